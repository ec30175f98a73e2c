/*
 * Robolectric tests of the finish-and-share screen, which reaches the editor and the slideshow
 * through the SlideShow and Constants singletons. setUp builds the editor through TestSupport and
 * gives the slideshow an overall image. It registers the editor in Constants, pauses and stops it,
 * then starts the finish screen with a video path inside the editor's files directory. Each test
 * taps buttons through tap and checks the latest toast and the queue of started activities.
 * assertSharedTo takes one started intent off that queue and checks it is a send aimed at one
 * package, carrying the video's FileProvider URI with read permission.
 */
package com.ixtedex.slide.showBB5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SSMFinishShareActivityTest {

    private SSMEditorActivity editor;
    private SSMFinishShareActivity finish;
    private File video;

    @Before
    public void setUp() throws Exception {
        ActivityController<SSMEditorActivity> editorController = TestSupport.openEditor(2);
        editor = editorController.get();
        // The finish screen shows this bitmap in its overall image view, and the first test checks
        // it is this same instance.
        SlideShow.getInstance().overAllImage = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        // Registered so the finish screen can reach the editor; the new-video test checks that
        // this reference is cleared.
        Constants.getInstance().mSSMEditorActivity = editor;
        // Leaves the editor stopped but not finished, so the back test can show that closing the
        // finish screen does not finish it.
        editorController.pause().stop();
        // Only the path is used and no file is written; the expected share URI is built from the
        // same path.
        video = new File(editor.getFilesDir(), "video.mp4");
        ActivityController<SSMFinishShareActivity> controller = Robolectric.buildActivity(SSMFinishShareActivity.class,
                SSMFinishShareActivity.getIntent(editor, video.getPath())).setup();
        controller.windowFocusChanged(true);
        finish = controller.get();
    }

    @Test
    public void showsTheSlideshowPreviewsItAndBackCloses() {
        assertSame(((PreviewImage) SlideShow.getInstance().elements.get(0)).bitmap, shown(R.id.imagePreview));
        assertSame(SlideShow.getInstance().overAllImage, shown(R.id.overAllImageView));

        // ShadowMediaPlayer only plays a data source it has media info for; the info here gives
        // the song a length of 4000 ms and no preparation delay.
        SlideShowMusicFile music = new SlideShowMusicFile();
        music.path = new File(finish.getCacheDir(), "song.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Constants.getInstance().currentMusic = music;
        tap(R.id.playPauseButton);
        assertTrue(SlideShow.getInstance().isPlaying);
        // Reads the player held in MusicController's private mMediaPlayer field, so the check
        // covers the real player and not only the slideshow flag.
        MediaPlayer player = ReflectionHelpers.getField(MusicController.getInstance(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        tap(R.id.playPauseButton);
        assertFalse(SlideShow.getInstance().isPlaying);
        assertFalse(player.isPlaying());

        // Back closes just this screen, and the editor stays open beneath it.
        tap(R.id.back);
        assertTrue(finish.isFinishing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theCapsRefuseLongerVideosAndOtherwiseShareToTheApp() {
        // Each row holds a button id, the app's package, its length cap in milliseconds and the
        // toast shown when the video is longer.
        Object[][] apps = {
                {R.id.whatsapp, "com.whatsapp", 180000, R.string.whatsapp_video_too_long},
                {R.id.instagram, "com.instagram.android", 60000, R.string.instagram_video_too_long},
                {R.id.twitter, "com.twitter.android", 30000, R.string.twitter_video_too_long},
                {R.id.viber, "com.viber.voip", 180000, R.string.viber_video_too_long}};
        // the length the screen checks: every element, photos and transitions, at the image duration
        int elements = SlideShow.getInstance().elements.size();
        for (Object[] app : apps) {
            // The app is installed first, so a refusal can only come from the length cap and not
            // from a missing app.
            install((String) app[1]);
            // elements times (cap / elements + 1) is always above the cap. With 3 elements and the
            // 60000 ms cap this is 3 × 20001 = 60003 ms, which is refused; 20000 gives exactly
            // 60000, which is shared below.
            SlideShow.getInstance().imageDuration = (int) app[2] / elements + 1;
            tap((int) app[0]);
            assertEquals(finish.getString((int) app[3]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(finish).getNextStartedActivity());

            // Integer division keeps elements times this duration at or under the cap, so a video
            // no longer than the cap is shared.
            SlideShow.getInstance().imageDuration = (int) app[2] / elements;
            tap((int) app[0]);
            assertSharedTo((String) app[1]);
        }
    }

    @Test
    public void messengerAndFacebookShareToTheirAppsAndAMissingAppIsReported() {
        // Messenger is installed before its tap, while Facebook is first tapped while missing to
        // get the not-installed toast.
        install("com.facebook.orca");
        tap(R.id.messenger);
        assertSharedTo("com.facebook.orca");

        tap(R.id.facebook);
        assertEquals(finish.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finish).getNextStartedActivity());
        install("com.facebook.katana");
        tap(R.id.facebook);
        assertSharedTo("com.facebook.katana");
    }

    @Test
    public void shareOpensTheChooserAndGallerySaysTheVideoIsSaved() {
        // The chooser wraps a send intent with no package, so any app may take it, and it carries
        // the same video URI as the direct shares.
        tap(R.id.shareApp);
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(videoUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The video is already stored, so the gallery button only shows a toast and starts
        // nothing.
        tap(R.id.gallery);
        assertEquals(finish.getString(R.string.videoAlreadySaved), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finish).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheShareButtonsSayNoInternet() {
        install("com.whatsapp");
        // Sets the active network to a disconnected Wi-Fi one; then both a direct-app button and
        // the general share button must refuse.
        ConnectivityManager connectivity = (ConnectivityManager) finish.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (int button : new int[]{R.id.whatsapp, R.id.shareApp}) {
            // Cleared each round, since the previous button's identical toast would otherwise
            // satisfy the check.
            ShadowToast.reset();
            tap(button);
            assertEquals(finish.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(finish).getNextStartedActivity());
        }
    }

    @Test
    public void newVideoClosesTheEditorAndClearsTheSlideshow() {
        // One tap finishes the editor, drops the Constants reference to it, empties the
        // slideshow's elements and overall image, and finishes this screen.
        tap(R.id.newVideo);
        assertTrue(editor.isFinishing());
        assertNull(Constants.getInstance().mSSMEditorActivity);
        assertTrue(SlideShow.getInstance().elements.isEmpty());
        assertNull(SlideShow.getInstance().overAllImage);
        assertTrue(finish.isFinishing());
    }

    private void tap(int id) {
        TestSupport.tap(finish.findViewById(id));
    }

    /**
     * Assumes the view is an ImageView showing a BitmapDrawable; any other drawable makes the cast
     * throw.
     */
    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) finish.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Adds the package to the application's shadow package manager, so the screen finds the app as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The authority is the package name plus ".provider". The share assertions compare URIs, so
     * they pass only if the screen builds its URI with this authority for the same file.
     */
    private android.net.Uri videoUri() {
        return FileProvider.getUriForFile(finish, finish.getPackageName() + ".provider", video);
    }

    /**
     * Each call consumes the next started activity, so it must follow exactly one share tap.
     */
    private void assertSharedTo(String packageName) {
        Intent sent = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(packageName, sent.getPackage());
        assertEquals(videoUri(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
