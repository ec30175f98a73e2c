/*
 * Shows a finished slideshow with a play/pause preview and a row of share buttons, and hands the
 * rendered video to sharing or saving. The video path arrives as an intent extra and becomes a
 * content URI in onCreate. Every share path then runs through saveVideo, which either shares at
 * once or, when no URI is held, asks for storage permission and runs InitTask first. Most buttons
 * and back first roll against an interstitial frequency, and onInterstitialClosed dispatches the
 * action string it receives. Playback, music and slideshow data live in shared singletons, so this
 * screen stops them on pause and clears them when a new video is started.
 */
package com.ixtedex.slide.showBB5.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.helpers.shareFile.ShareManager;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;

import java.io.File;
import java.util.Random;

public class SSMFinishShareActivity extends MasterAppCombatActivity implements ShareManager.IShareTaskStatus, View.OnClickListener, SlideShow.ISlideshowListener {
    /**
     * Content URI for the rendered video, built in onCreate. While it is null, saveVideo takes the
     * permission-and-InitTask path instead of sharing directly.
     */
    Uri uriToVideo = null;

    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;

    @BindView(R.id.header)
    ImageView header;

    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.newVideo)
    ImageView newVideo;

    @BindView(R.id.adView)
    RelativeLayout adView;

    @BindView(R.id.imagePreview)
    SquareImageView imagePreview;

    @BindView(R.id.overAllImageView)
    SquareImageView overAllImageView;

    @BindView(R.id.playButtonContainer)
    RelativeLayout playButtonContainer;

    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;

    @BindView(R.id.footer)
    ImageView footer;

    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;

    @BindView(R.id.instagram)
    ImageView instagram;

    @BindView(R.id.twitter)
    ImageView twitter;

    @BindView(R.id.facebook)
    ImageView facebook;

    @BindView(R.id.messenger)
    ImageView messenger;

    @BindView(R.id.gallery)
    ImageView gallery;

    @BindView(R.id.viber)
    ImageView viber;

    @BindView(R.id.whatsapp)
    ImageView whatsapp;

    @BindView(R.id.shareApp)
    ImageView shareApp;

    @BindView(R.id.nativeAdContainer)
    RelativeLayout nativeAdContainer;

    private boolean nativeAdAdded = false;
    /**
     * Elapsed-realtime stamp of the last click onClick accepted; rejected clicks leave it
     * unchanged.
     */
    private long mLastClickTime = 0;

    /**
     * Builds the launch intent, storing the path under the "path" key that onCreate reads back.
     */
    public static Intent getIntent(Context context, String finalVideoPath) {
        Intent intent = new Intent(context, SSMFinishShareActivity.class);
        intent.putExtra("path", finalVideoPath);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // The authority is the package name plus ".provider", so it must match a registered
            // FileProvider authority; for example, package a.b gives authority a.b.provider.
            uriToVideo = FileProvider.getUriForFile(SSMFinishShareActivity.this,
                    getApplicationContext().getPackageName() + ".provider", new File(getIntent().getStringExtra("path")));
        }
        initNative();
        setOnClickListeners();
        initDrawable();

        // Both bitmaps come from the shared SlideShow singleton, so they show whatever the editor
        // left there.
        overAllImageView.setImageBitmap(SlideShow.getInstance().overAllImage);
        // The first element is cast to PreviewImage. An empty list or an element of another type
        // throws, and the catch leaves the preview blank instead of crashing.
        try {
            imagePreview.setImageBitmap(((PreviewImage) SlideShow.getInstance().elements.get(0)).bitmap);
        } catch (Exception e) {

        }
    }

    /**
     * Starts the button in its play state; the start and stop animations switch between the
     * "play_btn" and "pause_btn" resources.
     */
    public void initDrawable() {
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    private void setOnClickListeners() {
        playPauseButton.setOnClickListener(this);
        instagram.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        messenger.setOnClickListener(this);
        gallery.setOnClickListener(this);
        viber.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        newVideo.setOnClickListener(this);
        // Back has its own listener, so it skips the one-second debounce in onClick and goes
        // through onBackPressed's interstitial roll.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Only accepted clicks move the stamp: clicks at 5000, 5600 and 6100 ms run, skip and run,
        // since 6100 − 5000 = 1100.
        mLastClickTime = SystemClock.elapsedRealtime();
        // Total length is the slide count times the per-slide duration, truncated to int. For
        // example, 13 slides at 2500 give 32500, which the twitter case rejects.
        int duration = (int) (SlideShow.getInstance().elements.size() * SlideShow.getInstance().getImageDuration());
        switch (view.getId()) {
            case R.id.whatsapp:
                // A length above 180000 only gets a toast, and nothing is shared.
                if (duration > 180000) {
                    Toast.makeText(this, getString(R.string.whatsapp_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    // nextInt(100) yields 0 to 99, so a frequency of 30 tries an interstitial on
                    // about 30 of 100 clicks; 0 never does, and 100 or more always does. If
                    // showInterstitial returns false, the share runs now; otherwise the same
                    // package string is dispatched in onInterstitialClosed.
                    if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                        if (!showInterstitial("com.whatsapp"))
                            saveVideo(true, "com.whatsapp");
                    } else {
                        saveVideo(true, "com.whatsapp");
                    }
                }
                break;
            case R.id.instagram:
                // This button has a tighter limit of 60000.
                if (duration > 60000) {
                    Toast.makeText(this, getString(R.string.instagram_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                        if (!showInterstitial("com.instagram.android"))
                            saveVideo(true, "com.instagram.android");
                    } else {
                        saveVideo(true, "com.instagram.android");
                    }
                }
                break;
            case R.id.messenger:
                if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                    if (!showInterstitial("com.facebook.orca"))
                        saveVideo(true, "com.facebook.orca");
                } else {
                    saveVideo(true, "com.facebook.orca");
                }
                break;
            case R.id.shareApp:
                if (getResources().getInteger(R.integer.interstitial_frequency) > (new java.util.Random()).nextInt(100)) {
                    // Uses the action_share string, which onInterstitialClosed maps back to
                    // saveVideo(true) with no target list.
                    if (!showInterstitial(getString(R.string.action_share)))
                        saveVideo(true);
                } else {
                    saveVideo(true);
                }
                break;
            case R.id.gallery:
                if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                    // For gallery, saveVideo(false) only shows a toast that the video is saved
                    // when a URI is already held.
                    if (!showInterstitial(getString(R.string.action_gallery)))
                        saveVideo(false);
                } else {
                    saveVideo(false);
                }
                break;
            case R.id.facebook:
                if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                    if (!showInterstitial("com.facebook.katana"))
                        saveVideo(true, "com.facebook.katana");
                } else {
                    saveVideo(true, "com.facebook.katana");
                }
                break;
            case R.id.twitter:
                // The limit here is 30000, the smallest per-target limit; exactly 30000 still
                // passes because the test is strictly greater.
                if (duration > 30000) {
                    Toast.makeText(this, getString(R.string.twitter_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                        if (!showInterstitial("com.twitter.android"))
                            saveVideo(true, "com.twitter.android");
                    } else {
                        saveVideo(true, "com.twitter.android");
                    }
                }
                break;
            case R.id.viber:
                if (duration > 180000) {
                    Toast.makeText(this, getString(R.string.viber_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                        if (!showInterstitial("com.viber.voip"))
                            saveVideo(true, "com.viber.voip");
                    } else {
                        saveVideo(true, "com.viber.voip");
                    }
                }
                break;
            case R.id.newVideo:
                if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
                    // onNextVideoClick tears down the shared slideshow, so when an interstitial is
                    // shown it runs only once onInterstitialClosed gets action_new_video.
                    if (!showInterstitial(getString(R.string.action_new_video)))
                        onNextVideoClick();
                } else {
                    onNextVideoClick();
                }
                break;
            case R.id.playPauseButton:
                // Toggles on the singleton's isPlaying flag. Starting plays the slides into
                // imagePreview, animates the button and plays the current music file from
                // Constants; stopping reverses all three.
                if (!SlideShow.getInstance().isPlaying) {
                    SlideShow.getInstance().start(imagePreview);
                    onStartAnimationPlayButton();
                    MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                    MusicController.getInstance().playSong();
                } else {
                    SlideShow.getInstance().stop();
                    onStopAnimationPlayButton();
                    MusicController.getInstance().pauseMusic();
                }
                break;
        }
    }

    /**
     * Resets for a new project in this order: it clears both image views, stops playback and
     * music, and finishes the editor activity kept in Constants and drops that reference. It then
     * empties the shared slideshow and closes this screen.
     */
    private void onNextVideoClick() {
        imagePreview.setImageResource(0);
        overAllImageView.setImageResource(0);
        SlideShow.getInstance().stop();
        MusicController.getInstance().pauseMusic();

        if (Constants.getInstance().mSSMEditorActivity != null)
            Constants.getInstance().mSSMEditorActivity.finish();
        Constants.getInstance().mSSMEditorActivity = null;

        SlideShow.getInstance().clearSlideshow();
        finish();
    }

    /**
     * Shares only when online; offline, only a toast is shown. ShareManager is reinitialized on
     * each call with the video URI, a store link built from the package name, and the message and
     * title strings. For a null list it calls shareViaSocialNetworks() with no arguments.
     */
    private void shareViaNetwork(String... socialNetworks) {
        if (UIApplication.isOnline(getApplicationContext())) {
            ShareManager.getInstance().initShareManagerForSharingVideoFromExternalStorage(this, uriToVideo, "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
            if (socialNetworks == null)
                ShareManager.getInstance().shareViaSocialNetworks();
            else
                ShareManager.getInstance().shareViaSocialNetworks(socialNetworks);
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * socialNetworks is varargs, so saveVideo(true) passes an empty array. With a URI held, true
     * shares and false only shows a toast. Without a URI, storage permission is requested with
     * code 100, and InitTask runs on the thread pool once granted; a denial does nothing.
     */
    private void saveVideo(boolean shareActionClicked, String... socialNetworks) {
        if (uriToVideo != null) {
            if (shareActionClicked) {
                shareViaNetwork(socialNetworks);
            } else {
                Toast.makeText(this, getString(R.string.videoAlreadySaved), Toast.LENGTH_SHORT).show();
            }
        } else {
            checkPermision("android.permission.WRITE_EXTERNAL_STORAGE", 100, getString(R.string.permission_storage), getString(R.string.permission_storage_save_settings), new IPermissionInterface() {
                @Override
                public void permissionAllowed() {
                    new InitTask(shareActionClicked, socialNetworks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                }

                @Override
                public void permissionDenied() {

                }
            });
        }
    }

    /**
     * Runs before sharing or saving when no URI is held. onPreExecute shows progressContainer, and
     * doInBackground trims the per-slide duration. onPostExecute then hides the overlay and either
     * shares or confirms the save.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        /**
         * Copied from saveVideo so onPostExecute can finish the same action afterwards.
         */
        boolean shareActionClicked;
        String[] socialNetworks;

        public InitTask(boolean shareActionClicked, String[] socialNetworks) {
            this.shareActionClicked = shareActionClicked;
            this.socialNetworks = socialNetworks;
        }

        @Override
        protected void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressContainer.setVisibility(View.GONE);
            if (shareActionClicked)
                shareViaNetwork(socialNetworks);
            else {
                // Skips the success dialog when the activity is already finishing, so none is
                // built on a closing window.
                if (!isFinishing()) {
                    new AlertDialog.Builder(SSMFinishShareActivity.this).setTitle(getString(R.string.alert_title_success)).setMessage(getString(R.string.video_saved)).setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }).show();
                }
            }
            // Asks the media scanner to index the file at the URI's path; the callback only logs
            // the scanned path and URI.
            MediaScannerConnection.scanFile(SSMFinishShareActivity.this, new String[]{uriToVideo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Lengths just under a target limit are pulled to a fixed margin below it. A total in
            // (29000, 30000], (59000, 60000] or (179000, 180000] resets the per-slide duration so
            // the total becomes 28900, 58900 or 178900. For example, 10 slides at 2950 give 29500,
            // so each slide becomes 2890. The ranges do not overlap, so at most one applies, and
            // the null result reaches onPostExecute unused.
            int duration = (int) (SlideShow.getInstance().elements.size() * SlideShow.getInstance().getImageDuration());
            if (29000 < duration && duration <= 30000) {
                SlideShow.getInstance().setImageDuration(28900.0f / SlideShow.getInstance().elements.size());
            }
            if (59000 < duration && duration <= 60000) {
                SlideShow.getInstance().setImageDuration(58900.0f / SlideShow.getInstance().elements.size());
            }
            if (179000 < duration && duration <= 180000) {
                SlideShow.getInstance().setImageDuration(178900.0f / SlideShow.getInstance().elements.size());
            }
            return null;
        }
    }

    /**
     * Resting position of the play button, which onStopAnimationPlayButton animates back to.
     */
    int startX, startY;

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // Records the resting position when onFirstInit runs.
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
    }

    /**
     * Re-reads the position first so stopping returns the button to where it was. Then, over 300
     * ms, it moves the button to imagePreview's x and to y 0, shrinks it to 60 percent, and
     * switches to the pause image.
     */
    public void onStartAnimationPlayButton() {
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(playPauseButton, View.X, imagePreview.getX() + 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 0.6f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY);
        animatorSet.setDuration(300);
        animatorSet.start();
        playPauseButton.setImageResource(getRes("pause_btn"));
    }

    /**
     * Reverses the start animation: over 300 ms the button returns to startX/startY at full scale,
     * with the play image.
     */
    public void onStopAnimationPlayButton() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 1);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY);
        animatorSet.setDuration(300);
        animatorSet.start();
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Called through SlideShow.ISlideshowListener; resets the button and pauses the music.
     */
    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Keeps only letters and digits, in order; for example, "My App 2!" gives "MyApp2", and an
     * empty name gives an empty string.
     */
    public String makeNameForFolderFromAppName(String appName) {
        String folderName = "";
        for (int i = 0; i < appName.length(); i++) {
            if (Character.isLetterOrDigit(appName.charAt(i))) {
                folderName = folderName + appName.charAt(i);
            }
        }
        return folderName;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the native ad views when the activity stops but is not finishing.
        if (!isFinishing())
            removeNativeAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
        // Registers this screen as the slideshow listener on every resume and tells the editor
        // held in Constants not to reopen this screen.
        SlideShow.getInstance().setListener(this);
        if (Constants.getInstance().mSSMEditorActivity != null)
            Constants.getInstance().mSSMEditorActivity.shouldOpenFinishActivity = false;
    }

    @Override
    public void onShareTaskFinished(boolean shareSuccess, String errorMessage) {
        // Only failures reach the user, as a toast of the error message.
        if (shareSuccess == false) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same frequency roll as onClick; when an interstitial is shown, finishing is
        // left to onInterstitialClosed with action_back.
        if (getResources().getInteger(R.integer.interstitial_frequency) > (new Random()).nextInt(100)) {
            if (!showInterstitial(getString(R.string.action_back)))
                finish();
        } else {
            finish();
        }
    }

    @Override
    public void onSlideChanged(int currentSlidePosition) {

    }

    @Override
    public void onInterstitialClosed(String nextAction) {
        super.onInterstitialClosed(nextAction);
        // Null or empty means there is no pending action. The fixed action strings are checked
        // first, and any other string is taken as a target package id and shared with
        // saveVideo(true, nextAction).
        if (nextAction != null && !nextAction.equals("")) {
            if (nextAction.equals(getString(R.string.action_back)))
                finish();
            else if (nextAction.equals(getString(R.string.action_new_video))) {
                onNextVideoClick();
            } else if (nextAction.equals(getString(R.string.action_share))) {
                saveVideo(true);
            } else if (nextAction.equals(getString(R.string.action_gallery))) {
                saveVideo(false);
            } else {
                saveVideo(true, nextAction);
            }
        }
    }

    @Override
    public void onInterstitialFailed() {
        super.onInterstitialFailed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPreviewStopped pauses music too, so the explicit call here is repeated. The preview is
        // stopped and the button is reset to its play state.
        SlideShow.getInstance().stop();
        MusicController.getInstance().pauseMusic();
        onPreviewStopped();
    }

    private void removeNativeAd(){
        nativeAdAdded = false;
        nativeAdContainer.removeAllViews();
    }

    @Override
    public void onNativeLoaded(NativeAd advertismentNativeAd) {
        // Looks the container up by id and adds the populated ad view to it.
        RelativeLayout adSpaceLayout = findViewById(R.id.nativeAdContainer);
        adSpaceLayout.addView(populateUnifiedNativeAdView(advertismentNativeAd, true));
    }
}
