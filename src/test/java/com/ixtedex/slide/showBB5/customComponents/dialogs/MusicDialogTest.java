/*
 * Robolectric tests cover the music dialog, the crop dialog and the music file picker reached from
 * the editor. The current music, its position and the cropped songs live in the Constants
 * singleton, which setUp resets, and every MediaPlayer created is recorded so last() reaches the
 * newest. Media is simulated: durations and tags are registered with ShadowMediaPlayer and
 * ShadowMediaMetadataRetriever under a path before the code opens it. A device song goes through
 * the storage permission request, the picker result and the crop dialog, whose WAV output, media
 * store insert and new list row are checked.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.customComponents.MusicPickerActivity;
import com.ixtedex.slide.showBB5.customComponents.RangeSeekBar;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.nononsenseapps.filepicker.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDialogTest {

    /**
     * Players in creation order, filled by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Constants is a singleton, so its music fields are reset for each test; position 1 is the
        // "No music" row in the list read below.
        Constants.getInstance().currentMusic = null;
        Constants.getInstance().currentMusicPosition = 1;
        Constants.getInstance().slideShowCroppedMusics.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The clock moves on two seconds so the first click lands a while after any earlier tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    @Test
    public void songFromTheListIsCheckedPlayedAndKeptByDone() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        // Tapping the first bundled song copies it into the cache folder as song_1.mp3; the 4000
        // ms info lets the shadow player prepare that path.
        String cached = MusicDialog.getCacheFolderPath(editor) + "/song_1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MusicDialog dialog = openMusic(editor);
        RecyclerView list = dialog.findViewById(R.id.musicList);
        // Two fixed rows come before the three bundled songs.
        assertEquals(Arrays.asList("Add music", "No music", "Background Music 1", "Background Music 2", "Background Music 3"), rowNames(list));

        row(list, 2).performClick();
        TestSupport.idleUntil(() -> !players.isEmpty() && last().isPlaying());
        assertEquals(DataSource.toDataSource(cached), shadowOf(last()).getDataSource());
        // The copy is checked by its byte count.
        assertEquals(32640, new File(cached).length());
        assertEquals(R.drawable.checkbox_checked, checkRes(list, 2));

        // Done keeps the song playing and stores its cached path as the current music.
        dialog.findViewById(R.id.done).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());
        assertEquals(cached, Constants.getInstance().currentMusic.path);
        assertEquals(DataSource.toDataSource(cached), shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());

        MusicDialog again = openMusic(editor);
        // Choosing "No music" clears the current music and ends the player; END is the shadow
        // state after release.
        row(again.findViewById(R.id.musicList), 1).performClick();
        again.findViewById(R.id.done).performClick();
        TestSupport.idleUntil(() -> !again.isShowing());
        assertNull(Constants.getInstance().currentMusic);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last()).getState());
    }

    @Test
    public void songFromTheDeviceIsCroppedIntoTheList() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        RecyclerView list = openMusic(editor).findViewById(R.id.musicList);
        CropDialog crop = pickAndOpenCrop(editor, list, true);

        RangeSeekBar bar = crop.findViewById(R.id.rangeSeekBar);
        // Moves the left thumb from second 0 to 1 and the right one from 4 to 3, selecting seconds
        // 1 to 3 while playback goes on.
        drag(bar, 0, 1);
        drag(bar, 4, 3);
        assertEquals(1, (int) bar.getSelectedMinValue());
        assertEquals(3, (int) bar.getSelectedMaxValue());
        assertTrue(last().isPlaying());

        // The crop is written as a WAV named from the title and artist tags, registered with the
        // media store and listed as row 2.
        crop(crop);
        File out = new File(Environment.getExternalStorageDirectory(), "media/audio/music/CroppedPickedTester.wav");
        // WAV headers are little-endian: offset 22 holds the channel count, 24 the sample rate and
        // 40 the data size after a 44-byte header.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(24000, wav.getInt(24));
        // Data bytes over 2 bytes per sample times channels times 24000 gives seconds; a mono 2 s
        // crop is 96000 bytes, and a drift of up to 1024 samples is allowed.
        assertEquals(2.0, wav.getInt(40) / (2.0 * wav.getShort(22) * 24000), 1024.0 / 24000);
        assertEquals(out.getPath(), shadowOf(editor.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(out.getPath(), Constants.getInstance().slideShowCroppedMusics.get(0).path);
        assertEquals("Cropped Picked - Tester", rowNames(list).get(2));
    }

    @Test
    public void anEmptyCropLeavesTheListAsItWas() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        RecyclerView list = openMusic(editor).findViewById(R.id.musicList);
        CropDialog crop = pickAndOpenCrop(editor, list, true);
        List<String> before = rowNames(list);

        RangeSeekBar bar = crop.findViewById(R.id.rangeSeekBar);
        // Both thumbs end on second 2, an empty range, so the crop adds nothing.
        drag(bar, 0, 2);
        drag(bar, 4, 2);
        assertEquals(bar.getSelectedMinValue(), bar.getSelectedMaxValue());
        crop(crop);
        assertTrue(Constants.getInstance().slideShowCroppedMusics.isEmpty());
        assertEquals(before, rowNames(list));
    }

    @Test
    public void cropBeforeTheSongIsDecodedDoesNothing() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        // Without decoding there is nothing to crop, so the dialog stays open and shows no
        // progress.
        CropDialog crop = pickAndOpenCrop(editor, openMusic(editor).findViewById(R.id.musicList), false);
        crop.findViewById(R.id.crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crop.isShowing());
        assertEquals(View.GONE, crop.findViewById(R.id.progressContainer).getVisibility());
    }

    @Test
    public void aRowTappedWhileASongIsCopiedKeepsItsChoice() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        MusicDialog dialog = openMusic(editor);
        RecyclerView list = dialog.findViewById(R.id.musicList);
        // Rows are fetched before the clicks, while the dialog is still open.
        View song = row(list, 2);
        View none = row(list, 1);
        // the copy runs at once, and its end waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The copy starts, and its end is left waiting on the main looper while done and then "No
        // music" are tapped.
        song.performClick();
        dialog.findViewById(R.id.done).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        none.performClick();
        // Once the copy's end runs, the later "No music" choice still holds, and no player was
        // ever created.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(Constants.getInstance().currentMusic);
        assertTrue(players.isEmpty());
    }

    /** Puts a song in the Music folder, picks it through "Add music" and opens the crop dialog, which decodes it if asked. */
    private static CropDialog pickAndOpenCrop(SSMEditorActivity editor, RecyclerView list, boolean decode) throws Exception {
        // A copy of a bundled asset stands as the song on the device.
        File song = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/picked.mp3");
        song.getParentFile().mkdirs();
        try (InputStream in = editor.getAssets().open("songs/song_2.mp3")) {
            Files.copy(in, song.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // With the permission denied, "Add music" must ask for it before starting the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(list, 0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        TestSupport.grantStorage();
        // Granting and delivering the result is what starts the picker.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker starts in the Music folder under request code 27.
        assertEquals(27, picker.requestCode);
        assertEquals(MusicPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(song.getParentFile(), new File(picker.intent.getStringExtra("nononsense.intent.START_PATH")));

        // the editor reads the tags through a descriptor of the one file it opens
        String path = song.getPath();
        // Every descriptor maps to this path, so tag lookups through the opened descriptor find
        // the values registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> path);
        // 4080 ms is the 4-second song that drag's bar spacing assumes.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Picked");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tester");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4080, 0));
        // The picker's answer is a FileProvider URI under the package's ".provider" authority.
        Uri uri = FileProvider.getUriForFile(editor, editor.getPackageName() + ".provider", song);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        CropDialog crop = (CropDialog) ShadowDialog.getLatestDialog();
        assertEquals("Picked - Tester", ((TextView) crop.findViewById(R.id.songName)).getText().toString());
        if (decode) {
            // Decoding starts when the crop dialog gains focus and shows a progress dialog until
            // it ends.
            crop.onWindowFocusChanged(true);
            Dialog progress = ShadowDialog.getLatestDialog();
            TestSupport.idleUntil(() -> !progress.isShowing());
        }
        return crop;
    }

    private static void crop(CropDialog crop) {
        crop.findViewById(R.id.crop).performClick();
        // Idles in 100 ms steps so delayed posts run, until the crop dialog closes.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !crop.isShowing();
        });
    }

    @Test
    public void pickerReturnsTheTappedAudioFileOfItsFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        // One-byte files are enough, because the picker filters and sorts by name only.
        for (String name : new String[]{"b.wav", "a.mp3", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPickerActivity.class)
                .putExtra("nononsense.intent.START_PATH", dir.getPath());
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // notes.txt is left out, and the audio files are sorted by name, so a.mp3 comes before
        // b.wav.
        assertEquals(2, list.getCount());
        assertEquals("a.mp3", list.getItemAtPosition(0));
        assertEquals("b.wav", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Canonical files are compared, so different spellings of the same path still match.
        assertEquals(new File(dir, "b.wav").getCanonicalFile(), Utils.getFileForUri(shadowOf(picker).getResultIntent().getData()).getCanonicalFile());
    }

    private MediaPlayer last() {
        return players.get(players.size() - 1);
    }

    private static MusicDialog openMusic(SSMEditorActivity editor) {
        editor.findViewById(R.id.music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MusicDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lays the list out; a position not bound by then gives a null holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Every adapter item is scrolled into view in turn, so rows off screen are read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.musicName)).getText().toString());
        }
        return names;
    }

    private static int checkRes(RecyclerView list, int position) {
        // The resource id the check image's drawable was built from.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.check)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the thumb at second `from` to second `to` on the 4-second song's bar (thumbs 10dp wide). */
    private static void drag(RangeSeekBar bar, int from, int to) {
        // The bar has 4 steps between the thumb radii; for example, a width of 400 px at density 1
        // gives a 10 px radius and a 95 px step, so second 1 sits at x = 105. Down and up share
        // one timestamp, with no move between them.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * radius) / 4;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + step * from, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + step * to, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
