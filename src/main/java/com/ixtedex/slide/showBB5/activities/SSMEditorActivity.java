/*
 * Runs the slideshow editor. On first start it decodes the image Uris passed in the launch intent
 * into the shared SlideShow singleton's element list, as images with a transition between each
 * pair. It then plays a preview with music in imagePreview and lets the user crop, filter, delete
 * and reorder images, add stickers, text and frames, and pick transitions. State is shared through
 * static and singleton fields, chiefly SlideShow.getInstance().elements,
 * SlideshowAdapter.currentSelected and LAST_SELECTED, so every edit goes through that list and
 * then refreshes the preview and footer adapter. Tapping done draws the frame, sticker and
 * watermark overlay onto a copy of each image, starts a render service and follows it through
 * progress, done and error broadcasts until the finish screen opens.
 */
package com.ixtedex.slide.showBB5.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.adapters.SlideShowFramesAdapter;
import com.ixtedex.slide.showBB5.adapters.SlideShowStickersAdapter;
import com.ixtedex.slide.showBB5.adapters.SlideShowTransitionsAdapter;
import com.ixtedex.slide.showBB5.adapters.SlideshowAdapter;
import com.ixtedex.slide.showBB5.customComponents.RenderHelper;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.customComponents.SquareImageViewMinValue;
import com.ixtedex.slide.showBB5.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.showBB5.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.showBB5.customComponents.StickerTextArea;
import com.ixtedex.slide.showBB5.customComponents.WrapContentLinearLayoutManager;
import com.ixtedex.slide.showBB5.customComponents.dialogs.CropDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.CropImageDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.DeleteDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.FilterDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.FrameDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.MusicDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.SettingsDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.StickersDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.WarningDialog;
import com.ixtedex.slide.showBB5.helpers.AsyncHelper;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.ExifUtil;
import com.ixtedex.slide.showBB5.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.showBB5.helpers.ImageHelper;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;
import com.ixtedex.slide.showBB5.helpers.dragAndDropFile.SimpleItemTouchHelperCallback;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;
import com.ixtedex.slide.showBB5.models.music.SlideShowCroppedMusic;
import com.ixtedex.slide.showBB5.models.transitions.BookOpenBottomToTopSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.BookOpenLeftToRightSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.BookOpenRightToLeftSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.BookOpenTopToBottomSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.BottomToTopSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.CircleSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DiamondSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DoubleBottomToTopSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DoubleLeftToRightSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DoubleRightToLeftSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DoubleTopToBottomSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.FadeInSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.HeartSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.HexagonSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.HorizontalGridSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.LeftToRightSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.RightToLeftSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.ScaleOffSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.ScaleOnSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.SkipSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.SquareSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.StarSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.SunSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.TopToBottomSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.TriangleSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.VerticalGridSlideShowTransition;
import com.ixtedex.slide.showBB5.services.SlideShowRenderServiceNew;
import com.ixtedex.slide.showBB5.services.SlideShowRenderServiceOld;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Besides being a screen, the activity receives SlideShow playback callbacks (onPreviewStopped,
 * onSlideChanged) once onResume registers it as the listener. It also gets sticker and frame picks
 * through onStickerClick and onFrameClick.
 */
public class SSMEditorActivity extends MasterAppCombatActivity implements SlideShow.ISlideshowListener, SlideShowStickersAdapter.IOnStickerClickListener, SlideShowFramesAdapter.IOnFramesClickListener {
    /**
     * Set when the render's done broadcast arrives while the activity is not resumed. onResume
     * then clears it and opens the finish screen, so the result is not lost while the user is
     * away.
     */
    public boolean shouldOpenFinishActivity = false;
    /**
     * True from the moment a render service is started in the done flow until an error or done
     * broadcast arrives or the user cancels. onBackBtnPressed reads it to decide whether to ask
     * before leaving.
     */
    public boolean renderInProgress = false;
    /**
     * STICKER and IMAGE are the two values LAST_SELECTED can hold. The delete button and the
     * delete dialog branch on them.
     */
    public static final int STICKER = 0;
    public static final int IMAGE = 1;
    /**
     * Static, so its value outlives any single activity instance. In this class it is only reset,
     * to IMAGE, once the last sticker has been deleted.
     */
    public static int LAST_SELECTED = IMAGE;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;
    @BindView(R.id.header)
    ImageView header;
    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.footerList)
    RecyclerView footerList;
    @BindView(R.id.transitionsContainer)
    ImageView transitionsContainer;
    @BindView(R.id.applyToAll)
    ImageView applyToAll;
    @BindView(R.id.random)
    ImageView random;
    @BindView(R.id.editContainer)
    View editContainer;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.delete)
    ImageView delete;
    @BindView(R.id.music)
    ImageView music;
    @BindView(R.id.settings)
    ImageView settings;
    @BindView(R.id.addSticker)
    ImageView addSticker;
    @BindView(R.id.addFrame)
    ImageView addFrame;
    @BindView(R.id.preview)
    SquareRelativeLayoutHeight preview;
    /**
     * Not bound from the layout. onFirstInit creates it in its onStart step and adds it to
     * preview, so it is null until then. playVideo, refreshPreview and the transition previews all
     * draw into it.
     */
    private SquareImageViewMinValue imagePreview;
    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.shop)
    ImageView shop;
    @BindView(R.id.watermark)
    ImageView watermark;
    @BindView(R.id.footer)
    public ImageView footer;
    @BindView(R.id.transitionsList)
    RecyclerView transitionsList;
    /**
     * Null until the first showTransitions call builds it. The random and applyToAll handlers do
     * nothing while it is null. Its currentPosition is the transition id highlighted in the open
     * list.
     */
    SlideShowTransitionsAdapter mSlideShowTransitionsAdapter;
    @BindView(R.id.playButtonContainer)
    SquareRelativeLayout playButtonContainer;
    @BindView(R.id.stickerTextArea)
    StickerTextArea stickerTextArea;
    @BindView(R.id.addFilters)
    ImageView addFilters;
    @BindView(R.id.crop)
    ImageView crop;
    @BindView(R.id.addText)
    ImageView addText;
    @BindView(R.id.empty)
    ImageView empty;
    @BindView(R.id.frame)
    SquareImageView frame;
    @BindView(R.id.adView)
    RelativeLayout adView;
    /**
     * Created in onFirstInit's onFinish step, after the element list exists. Every edit calls
     * notifyDataSetChanged on it so the footer thumbnails follow the list.
     */
    SlideshowAdapter mSlideshowAdapter;
    /**
     * Element index of the transition most recently opened through showTransitions. A second tap
     * on the same index closes the list, and the random handler uses it to keep the open list's
     * highlight in step.
     */
    int lastClickedPosition;
    SettingsDialog settingsDialog;
    MusicDialog musicDialog;
    DeleteDialog deleteDialog;
    CropImageDialog cropImageDialog;
    StickersDialog stickersDialog;
    FilterDialog filterDialog;
    FrameDialog frameDialog;
    CropDialog cropDialog;
    /**
     * startX and startY hold the play button's resting position. onFirstInit records them before
     * the first playVideo moves it, and onStopAnimationPlayButton animates the button back there.
     */
    int startX;
    int startY;
    /**
     * Attached to footerList in onFirstInit with a callback built on mSlideshowAdapter, which
     * gives the footer its drag-to-reorder handling.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Created only when a render starts and set back to null on cancel, so a non-null value means
     * a render was started from this screen. Progress and finish broadcasts are forwarded to it.
     */
    RenderHelper mRenderHelper;
    /**
     * Rebuilt on every done tap with the three render actions the receiver handles.
     */
    IntentFilter filter;
    /**
     * Output path taken from the done broadcast. It is kept in a field so onResume can still open
     * the finish screen when the broadcast arrived in the background.
     */
    String path;
    /**
     * True only between onResume and onPause. The done broadcast uses it to choose between opening
     * the finish screen at once and deferring it.
     */
    boolean isActivityActive = false;
    /**
     * Handles the three render actions. A missing progress extra reads as -1. Broadcasts with no
     * action are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.slideshow.creator.ACTION_PROGRESS":
                        if (mRenderHelper != null)
                            mRenderHelper.updateProgress(intent.getIntExtra("progress", -1));
                        Log.i("ACTION", "" + intent.getIntExtra("progress", -1));
                        break;
                    case "com.slideshow.creator.ACTION_ERROR":
                        Log.i("ACTION", "" + intent.getIntExtra("progress", -1));
                        // An error ends the render state just as done does but opens no finish
                        // screen. The progress extra is only logged.
                        renderInProgress = false;
                        if (mRenderHelper != null) mRenderHelper.updateFinished();
                        break;
                    case "com.slideshow.creator.ACTION_DONE":
                        renderInProgress = false;
                        Log.i("ACTION", "com.slideshow.creator.ACTION_DONE");
                        if (mRenderHelper != null) mRenderHelper.updateFinished();
                        path = intent.getStringExtra("path");
                        // Publishes this activity in the Constants singleton before the finish
                        // screen is opened or deferred.
                        Constants.getInstance().mSSMEditorActivity = SSMEditorActivity.this;
                        // If the screen is in front, the finish screen opens now after the app's
                        // notifications are cleared. Otherwise the flag makes onResume do the same
                        // later.
                        if (isActivityActive) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (notificationManager != null) notificationManager.cancelAll();
                            startActivity(SSMFinishShareActivity.getIntent(SSMEditorActivity.this, path));
                        } else
                            shouldOpenFinishActivity = true;
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Must run before setOnClickListeners, because the bound view fields stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        setOnClickListeners();
        // Both the transition picker and the footer of slides scroll horizontally.
        transitionsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        footerList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        initDrawable();
        // The hasWatermark resource flag decides whether the watermark view is hidden or given its
        // drawable.
        if (!getResources().getBoolean(R.bool.hasWatermark))
            watermark.setVisibility(View.GONE);
        else
            watermark.setImageResource(getRes("watermark"));
    }

    /**
     * Sets the play icon, looked up by name through getRes, so the button starts in the paused
     * look.
     */
    public void initDrawable() {
        playPauseButton.setImageResource(getRes("play_btn"));
    }


    /**
     * Maps a transition id to a new transition object. Ids 0 to 25 each pick one of 26 classes,
     * and any other id falls back to fade in, so getTransition(4) and getTransition(99) both give
     * FadeInSlideShowTransition. The random callers draw nextInt(26), which covers exactly 0 to
     * 25. The transitions adapter's click positions are passed straight in here, so its item order
     * must match these case numbers.
     */
    private SlideShowTransition getTransition(int id) {
        switch (id) {
            case 0:
                return new CircleSlideShowTransition();
            case 1:
                return new DiamondSlideShowTransition();
            case 2:
                return new TopToBottomSlideShowTransition();
            case 3:
                return new DoubleTopToBottomSlideShowTransition();
            case 4:
                return new FadeInSlideShowTransition();
            case 5:
                return new HeartSlideShowTransition();
            case 6:
                return new HexagonSlideShowTransition();
            case 7:
                return new RightToLeftSlideShowTransition();
            case 8:
                return new DoubleRightToLeftSlideShowTransition();
            case 9:
                return new LeftToRightSlideShowTransition();
            case 10:
                return new DoubleLeftToRightSlideShowTransition();
            case 11:
                return new SkipSlideShowTransition();
            case 12:
                return new SquareSlideShowTransition();
            case 13:
                return new StarSlideShowTransition();
            case 14:
                return new SunSlideShowTransition();
            case 15:
                return new TriangleSlideShowTransition();
            case 16:
                return new BottomToTopSlideShowTransition();
            case 17:
                return new DoubleBottomToTopSlideShowTransition();
            case 18:
                return new ScaleOffSlideShowTransition();
            case 19:
                return new ScaleOnSlideShowTransition();
            case 20:
                return new BookOpenBottomToTopSlideShowTransition();
            case 21:
                return new BookOpenLeftToRightSlideShowTransition();
            case 22:
                return new BookOpenRightToLeftSlideShowTransition();
            case 23:
                return new BookOpenTopToBottomSlideShowTransition();
            case 24:
                return new VerticalGridSlideShowTransition();
            case 25:
                return new HorizontalGridSlideShowTransition();
        }
        return new FadeInSlideShowTransition();
    }

    private void setOnClickListeners() {
        // An empty click listener makes the progress overlay consume taps, so views underneath
        // cannot be pressed while it is shown.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back.setOnClickListener(mOnClickListener);
        settings.setOnClickListener(mOnClickListener);
        music.setOnClickListener(mOnClickListener);
        playPauseButton.setOnClickListener(mOnClickListener);
        applyToAll.setOnClickListener(mOnClickListener);
        random.setOnClickListener(mOnClickListener);
        edit.setOnClickListener(mOnClickListener);
        delete.setOnClickListener(mOnClickListener);
        done.setOnClickListener(mOnClickListener);
        // Tapping the transitions strip slides it and the list back down to the footer.
        transitionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTransition();
            }
        });
    }

    /**
     * Handles the edit tools. Each one opens a full-screen dialog and pauses playback right after
     * showing it, and most of them resume playback when the dialog is dismissed.
     */
    @OnClick({R.id.addText, R.id.addSticker, R.id.addFilters, R.id.addFrame, R.id.crop})
    public void onItemFromEditClickListener(View v) {
        switch (v.getId()) {
            case R.id.crop:
                // The cast relies on SlideshowAdapter.currentSelected pointing at a PreviewImage,
                // not at a transition.
                PreviewImage previewImage1 = (PreviewImage) SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected);
                cropImageDialog = new CropImageDialog(this, previewImage1);
                if (cropImageDialog.getWindow() != null) {
                    cropImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    cropImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                cropImageDialog.show();
                // After cropping, the preview and footer thumbnails are regenerated from the
                // changed image before playback resumes.
                cropImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SSMEditorActivity.this.refreshPreview(SlideshowAdapter.currentSelected);
                        mSlideshowAdapter.notifyDataSetChanged();
                        playVideo();
                    }
                });
                pauseVideo();
                break;
            case R.id.addText:
                // Stickers and text share one limit. A count of 5 still lets a sixth be added,
                // while 6 shows the max_stickers toast.
                if (stickerTextArea.getNumOfImages() < 6)
                    startActivityForResult(SSMKeyboardActivity.getIntent(this), 28);
                else
                    Toast.makeText(this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                break;
            case R.id.addFilters:
                // nativeBitmap is the decoded source image. When it is null the filter dialog is
                // not opened and playback is not paused.
                Bitmap currentBitmap = ((PreviewImage) SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected)).nativeBitmap;
                if (currentBitmap != null) {
                    // The dialog gets a 20% copy for its previews, so a 1000x800 image is offered
                    // as 200x160. The full image is filtered only after the user chooses the
                    // scope.
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (currentBitmap.getWidth() * 0.2f), (int) (currentBitmap.getHeight() * 0.2f), true);
                    filterDialog = new FilterDialog(this, currentBitmap);
                    if (filterDialog.getWindow() != null) {
                        filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    filterDialog.show();
                    filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // selectedFilter stays null when the dialog is closed without a pick,
                            // and then nothing is applied.
                            FilterDialog filterDialog = (FilterDialog) dialog;
                            if (filterDialog.selectedFilter != null) {
                                final GPUImageFilter filter = filterDialog.selectedFilter;
                                // The warning dialog asks whether the filter applies to every
                                // image or only to the current one, and its myType carries the
                                // answer.
                                WarningDialog warningDialog = new WarningDialog(SSMEditorActivity.this, WarningDialog.FILTER);
                                if (warningDialog.getWindow() != null) {
                                    warningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                }
                                warningDialog.show();
                                warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        WarningDialog warningDialog = (WarningDialog) dialog;
                                        // VIDEO: apply the filter to every image, PHOTO: only to the selected one
                                        switch (warningDialog.myType) {
                                            case WarningDialog.VIDEO:
                                                // Runs the listener's onStart, inProgress and
                                                // onFinish steps. The progress overlay covers the
                                                // screen between the first and last of them.
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        // Transitions are skipped by the instanceof test.
                                                        // Each image gets its own GPUImage, but all of them
                                                        // share the same filter object.
                                                        for (int i = 0; i < SlideShow.getInstance().elements.size(); i++) {
                                                            if (SlideShow.getInstance().elements.get(i) instanceof PreviewImage) {
                                                                GPUImage gpuImage = new GPUImage(SSMEditorActivity.this);
                                                                gpuImage.setFilter(filter);
                                                                PreviewImage previewImage = (PreviewImage) SlideShow.getInstance().elements.get(i);
                                                                previewImage.gpuImage = gpuImage;
                                                                // The square bitmap is rebuilt from the filtered
                                                                // image so the preview and the rendered output both
                                                                // show the filter.
                                                                previewImage.generateSquareBitmap(previewImage.getBitmapWithFilterApplied(), getApplicationContext());
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        progressContainer.setVisibility(View.GONE);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                            case WarningDialog.PHOTO:
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        // Same steps as the all-images branch, but only for
                                                        // the element at SlideshowAdapter.currentSelected.
                                                        GPUImage gpuImage = new GPUImage(SSMEditorActivity.this);
                                                        gpuImage.setFilter(filter);
                                                        PreviewImage previewImage = (PreviewImage) SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected);
                                                        previewImage.gpuImage = gpuImage;
                                                        previewImage.generateSquareBitmap(previewImage.getBitmapWithFilterApplied(), getApplicationContext());
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        progressContainer.setVisibility(View.GONE);
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                        }

                                    }
                                });
                            }
                        }
                    });
                    pauseVideo();
                }
                break;
            case R.id.addSticker:
                if (stickerTextArea.getNumOfImages() < 6) {
                    // The chosen sticker comes back through onStickerClick, which dismisses this
                    // dialog and so triggers the playVideo below.
                    stickersDialog = new StickersDialog(this);
                    if (stickersDialog.getWindow() != null) {
                        stickersDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        stickersDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    stickersDialog.show();
                    stickersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    pauseVideo();
                } else
                    Toast.makeText(this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                break;
            case R.id.addFrame:
                // The chosen frame comes back through onFrameClick, which dismisses this dialog.
                frameDialog = new FrameDialog(this);
                if (frameDialog.getWindow() != null) {
                    frameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    frameDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                frameDialog.show();
                frameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        playVideo();
                    }
                });
                pauseVideo();
                break;
        }
    }

    /**
     * Returns a snapshot of a view at its current size, or null when the view has no size yet,
     * such as before layout. The view is laid out at the origin with its own size so drawing fills
     * the bitmap from its top-left corner.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        if (w <= 0 || h <= 0)
            return null;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return bm;
    }

    /**
     * Builds the 1024x1024 overlay that is later drawn onto every slide. The frame goes down
     * first, the sticker and text layer above it, and the watermark last. The result is stored on
     * the SlideShow singleton for concatenateOverAllBitmapToSlideshowImage to use.
     */
    private void createOverAllImage() {
        SlideShow.getInstance().overAllImage = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(SlideShow.getInstance().overAllImage);
        canvas.drawBitmap(loadBitmapFromView(frame), null, new RectF(0, 0, 1024, 1024), null);
        canvas.drawBitmap(loadBitmapFromView(stickerTextArea), null, new RectF(0, 0, 1024, 1024), null);
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Draws the stored overlay into the square from (0,0) to (1024,1024) of the given bitmap,
     * whatever that bitmap's size, and returns the same bitmap. A Canvas needs a mutable bitmap,
     * which is why the callers pass copy(config, true).
     */
    private Bitmap concatenateOverAllBitmapToSlideshowImage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(SlideShow.getInstance().overAllImage, null, new RectF(0, 0, 1024, 1024), null);
        return bitmap;
    }

    /**
     * Deletes children before their directory, because File.delete does not remove a directory
     * that still has entries.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * One listener for the header and footer buttons. It dispatches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.delete:
                    // Delete works on whichever kind of item LAST_SELECTED names: the newest
                    // sticker or the currently selected image.
                    switch (LAST_SELECTED) {
                        case STICKER:
                            if (stickerTextArea.getLastImage() != null) {
                                // The sticker's bitmap is passed so the confirmation dialog can
                                // show what will be removed.
                                showDeleteDialog((stickerTextArea.getLastImage().b));
                            }
                            break;
                        case IMAGE:
                            pauseVideo();
                            // The size counts transitions too: two images give [image, transition,
                            // image], which is size 3. A list holding a single image has size 1
                            // and is refused with a toast.
                            if (SlideShow.getInstance().elements.size() > 1) {
                                if (SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof PreviewImage) {
                                    showDeleteDialog((((PreviewImage) SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap));
                                    // While playback runs, the slideshow drives the preview
                                    // itself, so a manual refresh is only done when it is stopped.
                                    if (!SlideShow.getInstance().isPlaying)
                                        refreshPreview(SlideshowAdapter.currentSelected);
                                }
                            } else
                                Toast.makeText(SSMEditorActivity.this, getString(R.string.no_images_editor), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case R.id.settings:
                    settingsDialog = new SettingsDialog(SSMEditorActivity.this);
                    if (settingsDialog.getWindow() != null) {
                        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        settingsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    settingsDialog.show();
                    settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    pauseVideo();
                    break;
                case R.id.music:
                    musicDialog = new MusicDialog(SSMEditorActivity.this);
                    musicDialog.show();
                    musicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    if (musicDialog.getWindow() != null) {
                        musicDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        musicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    pauseVideo();
                    break;
                case R.id.random:
                    // Replaces every transition with a new random one carrying the current
                    // transition duration. If the replaced index is the one whose list is open,
                    // the adapter's highlight moves to the new id so the list shows it.
                    if (mSlideShowTransitionsAdapter != null) {
                        for (int i = 0; i < SlideShow.getInstance().elements.size(); i++) {
                            if (SlideShow.getInstance().elements.get(i) instanceof SlideShowTransition) {
                                int newTransitionId = new Random().nextInt(26);
                                SlideShowTransition newT = getTransition(newTransitionId);
                                newT.duration = SlideShow.getInstance().getTransitionDuration();
                                SlideShow.getInstance().elements.set(i, newT);
                                if (lastClickedPosition == i) {
                                    mSlideShowTransitionsAdapter.currentPosition = newTransitionId;
                                }
                            }
                        }
                        mSlideshowAdapter.notifyDataSetChanged();
                        mSlideShowTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();
                    }
                    break;
                case R.id.applyToAll:
                    if (mSlideShowTransitionsAdapter != null) {
                        // Takes the id highlighted in the open list and puts a new instance of it,
                        // with the current duration, at every transition slot, so no two slots
                        // share one object.
                        int levelTransition = mSlideShowTransitionsAdapter.currentPosition;
                        for (int i = 0; i < SlideShow.getInstance().elements.size(); i++) {
                            if (SlideShow.getInstance().elements.get(i) instanceof SlideShowTransition) {
                                SlideShowTransition newT = getTransition(levelTransition);
                                newT.duration = SlideShow.getInstance().getTransitionDuration();
                                SlideShow.getInstance().elements.set(i, newT);
                            }
                        }
                        mSlideshowAdapter.notifyDataSetChanged();
                        mSlideShowTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();
                    }
                    break;
                case R.id.playPauseButton:
                    // The button toggles based on the singleton's isPlaying flag, not on its own
                    // icon.
                    if (!SlideShow.getInstance().isPlaying) {
                        playVideo();
                    } else {
                        pauseVideo();
                    }
                    break;
                case R.id.done:
                    filter = new IntentFilter();
                    filter.addAction("com.slideshow.creator.ACTION_PROGRESS");
                    filter.addAction("com.slideshow.creator.ACTION_DONE");
                    filter.addAction("com.slideshow.creator.ACTION_ERROR");
                    // The same receiver is registered with the system and with
                    // LocalBroadcastManager, so progress and done broadcasts arrive whichever way
                    // they are sent. An earlier tap's LocalBroadcastManager registration is
                    // dropped first, so each broadcast reaches the receiver once.
                    ContextCompat.registerReceiver(SSMEditorActivity.this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    LocalBroadcastManager.getInstance(SSMEditorActivity.this).unregisterReceiver(receiver);
                    LocalBroadcastManager.getInstance(SSMEditorActivity.this)
                            .registerReceiver(receiver, filter);
                    // The render flow runs only after write-storage permission is granted, using
                    // request code 100. A denial leaves the screen unchanged.
                    checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, getString(R.string.permission_storage), getString(R.string.permission_storage_save_settings), new IPermissionInterface() {
                        @Override
                        public void permissionAllowed() {
                            new AsyncHelper(new IOnAsyncTaskListener() {
                                @Override
                                public void onStart() {
                                    progressContainer.setVisibility(View.VISIBLE);
                                    // The overlay is captured in onStart, before inProgress copies
                                    // the slides that use it.
                                    createOverAllImage();
                                }

                                @Override
                                public void inProgress() {
                                    // Empties the app-named folder under external storage before
                                    // the new render data is prepared.
                                    DeleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UIApplication.getApplicationName(getApplicationContext()) + File.separator));
                                    // Both output lists are rebuilt in element order, splitting
                                    // images from transitions. For example [img0, t0, img1] gives
                                    // bitmapsToSave [img0 with overlay, img1 with overlay] and
                                    // mSlideShowTransitions [t0]. Any element that is not a
                                    // PreviewImage is cast to a transition.
                                    SlideShow.getInstance().bitmapsToSave.clear();
                                    SlideShow.getInstance().mSlideShowTransitions.clear();
                                    for (SlideShowItem element : SlideShow.getInstance().elements) {
                                        if (element instanceof PreviewImage) {
                                            // A mutable copy is drawn on, so the stored slide
                                            // images stay free of the overlay and can still be
                                            // edited.
                                            SlideShow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(((PreviewImage) element).bitmap.copy(((PreviewImage) element).bitmap.getConfig(), true)));
                                            continue;
                                        }
                                        SlideShow.getInstance().mSlideShowTransitions.add((SlideShowTransition) element);
                                    }
                                    // With hasLastSlide, the last_frame drawable is added as one
                                    // more overlaid bitmap after the images, with no matching
                                    // transition added.
                                    if (getResources().getBoolean(R.bool.hasLastSlide)) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourcesHelper.getRes("last_frame", getApplicationContext()));
                                        SlideShow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(bitmap.copy(bitmap.getConfig(), true)));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    progressContainer.setVisibility(View.GONE);
                                    // The render helper and flag are set before the service
                                    // starts, so the first progress broadcast has a helper to
                                    // update.
                                    mRenderHelper = new RenderHelper(findViewById(R.id.renderHelper));
                                    renderInProgress = true;
                                    // Android O and later go through SlideShowRenderServiceNew's
                                    // own startService helper. Older versions start
                                    // SlideShowRenderServiceOld with a plain startService.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        SlideShowRenderServiceNew.startService(SSMEditorActivity.this);
                                    } else {
                                        startService(SlideShowRenderServiceOld.getIntent(SSMEditorActivity.this));
                                    }
                                }
                            });
                        }

                        @Override
                        public void permissionDenied() {

                        }
                    });
                    break;
                case R.id.edit:
                    // Toggles the edit tool panel between visible and gone.
                    if (editContainer.getVisibility() == View.VISIBLE)
                        editContainer.setVisibility(View.GONE);
                    else
                        editContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    /**
     * Needs imagePreview, so it is only usable once onFirstInit's onStart step has run. Music is
     * reloaded from Constants on every start, so a track chosen in the music dialog is picked up
     * on resume.
     */
    private void playVideo() {
        SlideShow.getInstance().start(imagePreview);
        onStartAnimationPlayButton();
        MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
        MusicController.getInstance().playSong();
    }

    /**
     * Stops the slideshow, animates the button back to rest and pauses music. Most dialogs call it
     * right after show.
     */
    private void pauseVideo() {
        SlideShow.getInstance().stop();
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Shows the confirmation with the item's bitmap. The actual removal waits for a dismiss with
     * isDeleted set, and it goes to the kind of item LAST_SELECTED names at that moment.
     */
    private void showDeleteDialog(Bitmap bitmap) {
        deleteDialog = new DeleteDialog(SSMEditorActivity.this, bitmap);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        deleteDialog.show();
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeleteDialog deleteDialog = ((DeleteDialog) dialog);
                if (deleteDialog.isDeleted) {
                    switch (LAST_SELECTED) {
                        case STICKER: {
                            if (stickerTextArea.getLastImage() != null) {
                                // The sticker area removes the most recently added image, the same
                                // one the dialog showed.
                                stickerTextArea.removeLastImage();
                                stickerTextArea.invalidate();
                            }
                            // Once no stickers remain, delete goes back to acting on images.
                            if (stickerTextArea.getNumOfImages() <= 0)
                                LAST_SELECTED = IMAGE;
                            break;
                        }
                        case IMAGE: {
                            // The element's bitmaps are recycled before it leaves the list.
                            SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected).recycle();
                            SlideShow.getInstance().elements.remove(SlideshowAdapter.currentSelected);
                            // also drop the transition next to the removed image
                            if (SlideshowAdapter.currentSelected - 1 > 0) {
                                if (SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected - 1) instanceof SlideShowTransition) {
                                    SlideShow.getInstance().elements.remove(SlideshowAdapter.currentSelected - 1);
                                }
                            } else {
                                if (SlideshowAdapter.currentSelected < SlideShow.getInstance().elements.size()) {
                                    if (SlideShow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof SlideShowTransition) {
                                        SlideShow.getInstance().elements.remove(SlideshowAdapter.currentSelected);
                                    }
                                }
                            }
                            // Clamps the selection to the new last element, so deleting the last
                            // image of [i0, t0, i1, t1, i2] moves currentSelected from 4 to 2. It
                            // never goes below 0.
                            if (SlideshowAdapter.currentSelected >= SlideShow.getInstance().elements.size()) {
                                SlideshowAdapter.currentSelected = SlideShow.getInstance().elements.size() - 1;
                                if (SlideshowAdapter.currentSelected < 0)
                                    SlideshowAdapter.currentSelected = 0;
                            }
                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
        pauseVideo();
    }

    /**
     * Opens the photo picker with request code 29, which onActivityResult handles, and closes the
     * transition list.
     */
    public void addNewImage() {
        startActivityForResult(SSMChoosePhotoActivity.getActivityIntent(this), 29);
        closeTransitionsList();
    }

    /**
     * Regenerates the square bitmap for the element at the given index and shows it. Any
     * exception, such as a ClassCastException when the index holds a transition, leaves the
     * preview as it was.
     */
    private void refreshPreview(int currentPosition) {
        try {
            PreviewImage previewImage = (PreviewImage) SlideShow.getInstance().elements.get(currentPosition);
            imagePreview.setImageBitmap(previewImage.generateSquareBitmap(previewImage.getBitmapWithFilterApplied(), getApplicationContext()));
        } catch (Exception e) {
        }
    }

    /**
     * Over 300 ms, moves the play button to (0,0) in its parent and shrinks it to 60%, then shows
     * the pause icon.
     */
    public void onStartAnimationPlayButton() {
        ObjectAnimator positionAnimatorX = ObjectAnimator.ofFloat(playPauseButton, View.X, 0);
        ObjectAnimator positionAnimatorY = ObjectAnimator.ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 0.6f);
        AnimatorSet animatorPlaySet = new AnimatorSet();
        animatorPlaySet.playTogether(positionAnimatorX, positionAnimatorY, scaleAnimatorX, scaleAnimatorY);
        animatorPlaySet.setDuration(300);
        animatorPlaySet.start();
        playPauseButton.setImageResource(getRes("pause_btn"));
    }

    /**
     * Reverses the play animation, returning the button to startX and startY at full scale with
     * the play icon.
     */
    public void onStopAnimationPlayButton() {
        ObjectAnimator positionAnimatorX = ObjectAnimator.ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator positionAnimatorY = ObjectAnimator.ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 1);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 1);
        AnimatorSet animatorPlaySet = new AnimatorSet();
        animatorPlaySet.playTogether(positionAnimatorX, positionAnimatorY, scaleAnimatorX, scaleAnimatorY);
        animatorPlaySet.setDuration(300);
        animatorPlaySet.start();
        playPauseButton.setImageResource(getRes("play_btn"));
    }


    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    @Override
    public void onSlideChanged(int position) {
        try {
            if (mSlideshowAdapter != null) {
                mSlideshowAdapter.setSelection(position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if ((SlideShow.getInstance().elements != null) && (SlideShow.getInstance().elements.size() > 0)) {
                for (int i = 0; i < SlideShow.getInstance().elements.size(); i++) {
                    if (SlideShow.getInstance().elements.get(i) instanceof PreviewImage) {
                        PreviewImage pi = (PreviewImage) SlideShow.getInstance().elements.get(i);
                        if (pi != null && pi.nativeBitmap != null) {
                            if (!pi.nativeBitmap.isRecycled())
                                pi.nativeBitmap.recycle();
                            pi.nativeBitmap = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            // Request 27 turns the picked Uri into a file and reads its tags into a
            // SlideShowCroppedMusic.
            Uri uri = data.getData();
            if (uri != null && uri.getPath() != null) {
                final File file = Utils.getFileForUri(uri);
                SlideShowCroppedMusic musicFile = new SlideShowCroppedMusic();
                musicFile.originalPath = file.getAbsolutePath();
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                // Try-with-resources closes the stream once setDataSource has read the file
                // descriptor. If the file cannot be opened or read, the method returns without
                // opening the crop dialog.
                try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
                    metaRetriver.setDataSource(in.getFD());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The duration tag is in milliseconds and is parsed into a long.
                musicFile.duration = Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                musicFile.artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                // The name is "title - artist" when a title tag exists, and otherwise "Song"
                // followed by the current time in milliseconds, so untitled tracks still get names
                // that differ.
                if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                    musicFile.name = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + " - " + musicFile.artist;
                else
                    musicFile.name = "Song" + Calendar.getInstance().getTimeInMillis();
                // release is declared to throw IOException, so a failure there is only logged and
                // the crop dialog still opens.
                try {
                    metaRetriver.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cropDialog = new CropDialog(SSMEditorActivity.this, musicFile);
                cropDialog.show();
                // If the music dialog is still open underneath, it reloads its contents so the
                // newly cropped track shows up.
                cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (musicDialog != null && musicDialog.isShowing())
                            musicDialog.refresh();
                    }
                });
            }
        } else if (requestCode == 28 && resultCode == Activity.RESULT_OK) {
            // The keyboard screen leaves its options and rendered text bitmap in the Constants
            // singleton. Text is added with type 2 at the chosen position, while stickers use type
            // 1.
            if (Constants.getInstance().mTextOptions != null) {
                KeyboardController.TextOptions o = Constants.getInstance().mTextOptions;
                if (Constants.getInstance().currentTextBitmap != null) {
                    stickerTextArea.addImage(Constants.getInstance().currentTextBitmap, 2, o.mPosition);
                }
            }
        } else if (requestCode == 29 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getBundleExtra("result");
                // The picker returns its Uris under "all_path" inside the "result" bundle, the
                // same layout that onFirstInit reads from the launch intent.
                final ArrayList<Uri> newImages = (ArrayList<Uri>) bundle.getSerializable("all_path");
                if (newImages != null && newImages.size() > 0) {
                    new AsyncHelper(new IOnAsyncTaskListener() {
                        @Override
                        public void onStart() {
                            progressContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void inProgress() {
                            // Each new image is appended after a new random transition, so a list
                            // ending in an image stays alternating: [.., iN] becomes [.., iN, t,
                            // new].
                            for (int i = 0; i < newImages.size(); i++) {
                                PreviewImage newImage = new PreviewImage();
                                newImage.duration = SlideShow.getInstance().getImageDuration();
                                newImage.uri = newImages.get(i);
                                // The decode size is (scale + 0.5) * 200 on each side, so a scale
                                // of 2.0 asks for 500x500. The result is then rotated by
                                // rotateBitmap using the image's EXIF data.
                                newImage.nativeBitmap = ExifUtil.rotateBitmap(SSMEditorActivity.this, newImages.get(i), ImageHelper.decodeSampledBitmapFromUri(SSMEditorActivity.this, newImages.get(i), (int) ((UIApplication.scale + 0.5f) * 200.0f), (int) ((UIApplication.scale + 0.5f) * 200.0f)));
                                newImage.generateSquareBitmap(newImage.nativeBitmap, getApplicationContext());
                                SlideShowTransition newT = getTransition(new Random().nextInt(26));
                                newT.duration = SlideShow.getInstance().getTransitionDuration();
                                SlideShow.getInstance().elements.add(newT);
                                SlideShow.getInstance().elements.add(newImage);
                            }
                            // Here elementsCount becomes the full element count, transitions
                            // included.
                            SlideShow.getInstance().elementsCount = SlideShow.getInstance().elements.size();
                        }

                        @Override
                        public void onFinish() {
                            progressContainer.setVisibility(View.GONE);
                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        new AsyncHelper(new IOnAsyncTaskListener() {
            @Override
            public void onStart() {
                progressContainer.setVisibility(View.VISIBLE);
                imagePreview = new SquareImageViewMinValue(getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imagePreview.setLayoutParams(params);
                preview.addView(imagePreview);
            }

            @Override
            public void inProgress() {
                // The launch intent carries the picked Uris under "all_path" inside the "result"
                // bundle.
                Bundle bundle = getIntent().getBundleExtra("result");
                final ArrayList<Uri> newImages = (ArrayList<Uri>) bundle.getSerializable("all_path");
                if (newImages != null && newImages.size() > 0) {
                    SlideShow.getInstance().elements.clear();
                    // Unlike the add-image path, this sets elementsCount to the number of Uris
                    // passed, before any decoding.
                    SlideShow.getInstance().elementsCount = newImages.size();
                    for (int i = 0; i < newImages.size(); i++) {
                        PreviewImage newImage = new PreviewImage();
                        newImage.duration = SlideShow.getInstance().getImageDuration();
                        newImage.uri = newImages.get(i);
                        newImage.nativeBitmap = ExifUtil.rotateBitmap(SSMEditorActivity.this, newImages.get(i), ImageHelper.decodeSampledBitmapFromUri(SSMEditorActivity.this, newImages.get(i), (int) ((UIApplication.scale + 0.5f) * 200.0f), (int) ((UIApplication.scale + 0.5f) * 200.0f)));
                        // An image that fails to decode is skipped together with its transition.
                        // Each image that does decode adds [image, transition], and the trailing
                        // transition is removed afterwards, so three good images give [i, t, i, t,
                        // i].
                        if (newImage.nativeBitmap != null) {
                            newImage.generateSquareBitmap(newImage.nativeBitmap, getApplicationContext());
                            SlideShow.getInstance().elements.add(newImage);
                            SlideShowTransition newT = getTransition(new Random().nextInt(26));
                            newT.duration = SlideShow.getInstance().getTransitionDuration();
                            SlideShow.getInstance().elements.add(newT);
                        }
                    }
                    if (!SlideShow.getInstance().elements.isEmpty())
                        SlideShow.getInstance().elements.remove(SlideShow.getInstance().elements.size() - 1);
                }
            }

            @Override
            public void onFinish() {
                // None of the launch images could be decoded.
                if (SlideShow.getInstance().elements.isEmpty()) {
                    Toast.makeText(SSMEditorActivity.this, getString(R.string.no_images_editor), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Footer thumbnails get 80% of the footer list's measured height, so the list must
                // already be laid out here.
                mSlideshowAdapter = new SlideshowAdapter(SSMEditorActivity.this, (int) (footerList.getHeight() * 0.8f));
                footerList.setAdapter(mSlideshowAdapter);
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mSlideshowAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(footerList);
                ImageView empty = findViewById(R.id.empty);
                // The spacer and the edit panel's bottom padding both take half the edit button's
                // height.
                empty.getLayoutParams().height = edit.getHeight() / 2;
                editContainer.setPadding(0, 0, 0, edit.getHeight() / 2);
                editContainer.setVisibility(View.GONE);
                try {
                    crop.setVisibility(getResources().getBoolean(R.bool.hasCrop) ? View.VISIBLE : View.GONE);
                    addFilters.setVisibility(getResources().getBoolean(R.bool.hasFilters) ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                }
                // The sticker area's measured size is stored in its own fields for the sticker
                // code to use.
                stickerTextArea.myWidth = stickerTextArea.getWidth();
                stickerTextArea.myHeight = stickerTextArea.getHeight();
                progressContainer.setVisibility(View.GONE);
                // The first element is always an image because the list starts with one, so it is
                // shown directly before playback begins.
                imagePreview.setImageBitmap(((PreviewImage) SlideShow.getInstance().elements.get(0)).bitmap);
                // The button's position is captured before playVideo animates it away, so the stop
                // animation can return it here.
                startX = (int) playPauseButton.getX();
                startY = (int) playPauseButton.getY();
                playVideo();
            }
        });
    }

    /**
     * position must be the element index of a transition. A closed list, detected by the container
     * resting at the footer's Y, opens and plays that transition. Tapping the same transition
     * again while the list is open closes it without playing. Tapping a different one switches the
     * list and plays it.
     */
    public void showTransitions(int position) {
        pauseVideo();
        refreshPreview(SlideshowAdapter.currentSelected);
        if (transitionsContainer.getY() == footer.getY()) {
            openTransitionsList();
            setTransitionAdapter(position, true);
        } else {
            if (position == lastClickedPosition) {
                closeTransitionsList();
                setTransitionAdapter(position, false);
            } else {
                setTransitionAdapter(position, true);
            }
        }
        lastClickedPosition = position;
    }

    /**
     * Slides the transitions strip and list up so they rest just above the footer, with the
     * apply-to-all and random buttons stacked on top of the strip.
     */
    private void openTransitionsList() {
        ObjectAnimator container = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator transitionYObj = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator transitionApplyToAllYObj = ObjectAnimator.ofFloat(applyToAll, View.Y, footer.getY() - transitionsContainer.getHeight() - applyToAll.getHeight());
        ObjectAnimator transitionRandomYObj = ObjectAnimator.ofFloat(random, View.Y, footer.getY() - transitionsContainer.getHeight() - random.getHeight());
        AnimatorSet ansSet = new AnimatorSet();
        ansSet.playTogether(container, transitionYObj, transitionApplyToAllYObj, transitionRandomYObj);
        ansSet.setDuration(250);
        ansSet.start();
    }

    /**
     * The strip drops back to the footer's Y while the list and both buttons move to
     * UIApplication.HEIGHT. Because the strip ends at the footer's Y, showTransitions reads the
     * list as closed.
     */
    private void closeTransitionsList() {
        ObjectAnimator container = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator transitionYObj = ObjectAnimator.ofFloat(transitionsList, View.Y, UIApplication.HEIGHT);
        ObjectAnimator transitionApplyToAllYObj = ObjectAnimator.ofFloat(applyToAll, View.Y, UIApplication.HEIGHT);
        ObjectAnimator transitionRandomYObj = ObjectAnimator.ofFloat(random, View.Y, UIApplication.HEIGHT);
        AnimatorSet ansSet = new AnimatorSet();
        ansSet.playTogether(container, transitionYObj, transitionApplyToAllYObj, transitionRandomYObj);
        ansSet.setDuration(250);
        ansSet.start();
    }

    /**
     * Called when a footer image is tapped. The preview changes only when playback is stopped, and
     * the transition list always closes.
     */
    public void onImageFromSlideshowAdapterClicked(int imagePosition) {
        if (!SlideShow.getInstance().isPlaying)
            refreshPreview(imagePosition);
        closeTransitionsList();
    }


    /**
     * Rebuilds the transitions adapter with the current transition's index highlighted. Picking an
     * item puts a new transition of that id, with the current duration, at positionInSlideshow and
     * previews just that transition. startPlaying false only swaps the adapter without previewing.
     */
    private void setTransitionAdapter(final int positionInSlideshow, boolean startPlaying) {
        mSlideShowTransitionsAdapter = new SlideShowTransitionsAdapter(SSMEditorActivity.this, ((SlideShowTransition) SlideShow.getInstance().elements.get(positionInSlideshow)).indexOfTransition, new SlideShowTransitionsAdapter.ListViewClickListener() {
            @Override
            public void listViewClickListener(View v, int position) {
                SlideShowTransition newT = getTransition(position);
                newT.duration = SlideShow.getInstance().getTransitionDuration();
                SlideShow.getInstance().elements.set(positionInSlideshow, newT);
                onStartAnimationPlayButton();
                SlideShow.getInstance().playOnlyTransition(newT, imagePreview);
                mSlideshowAdapter.notifyDataSetChanged();
            }
        });
        transitionsList.setAdapter(mSlideShowTransitionsAdapter);
        if (startPlaying) {
            onStartAnimationPlayButton();
            SlideShow.getInstance().playOnlyTransition(((SlideShowTransition) SlideShow.getInstance().elements.get(positionInSlideshow)), imagePreview);
        }
    }

    /**
     * Moves only the strip and list to the footer's Y, over 500 ms. Unlike closeTransitionsList,
     * it leaves the apply-to-all and random buttons where they are.
     */
    private void hideTransition() {
        ObjectAnimator container = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator transitionPlaceY = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY());
        AnimatorSet ansSet = new AnimatorSet();
        ansSet.playTogether(container, transitionPlaceY);
        ansSet.setDuration(500);
        ansSet.start();
    }

    @Override
    public void onStickerClick(int id) {
        if (stickersDialog != null && stickersDialog.isShowing()) {
            stickersDialog.dismiss();
            int resId = ResourcesHelper.getRes("sticker_" + (id + 1), getApplicationContext());
            stickerTextArea.addImage(resId, 1, null);
        }
    }

    @Override
    public void onFrameClick(int id) {
        if (frameDialog != null && frameDialog.isShowing()) {
            frameDialog.dismiss();
            if (id == 0)
                frame.setImageResource(0);
            else {
                int resId = ResourcesHelper.getRes("frame_" + (id), getApplicationContext());
                frame.setImageResource(resId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;
        SlideShow.getInstance().setListener(this);
        if (shouldOpenFinishActivity) {
            shouldOpenFinishActivity = false;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
            startActivity(SSMFinishShareActivity.getIntent(SSMEditorActivity.this, path));
        }
    }

    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
        isActivityActive = false;
        if (isFinishing())
            SlideShow.getInstance().clearSlideshow();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }
        try {
            // A NoClassDefFoundError from touching SlideShowRenderServiceNew is ignored, so
            // destruction goes on.
            stopService(SlideShowRenderServiceNew.getIntent(this));
        } catch (NoClassDefFoundError e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getResources().getInteger(R.integer.interstitial_frequency) > new Random().nextInt(100)) {
            if (!showInterstitial(getString(R.string.action_back))) {
                onBackBtnPressed();
            }
        } else
            onBackBtnPressed();
    }

    @Override
    public void onInterstitialClosed(String action) {
        super.onInterstitialClosed(action);
        onBackBtnPressed();
    }

    /**
     * With a render running, it asks before leaving. Going back stops both render services,
     * cancels the scheduled job, unregisters the receiver, sends a "stop" broadcast and resets the
     * render state, but the screen stays open. Without a running render it pauses and finishes.
     */
    private void onBackBtnPressed() {
        if (mRenderHelper != null) {
            if (renderInProgress) {
                new AlertDialog
                        .Builder(this)
                        .setMessage(getString(R.string.video_cancel_info))
                        .setPositiveButton(R.string.go_back, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    stopService(SlideShowRenderServiceNew.getIntent(SSMEditorActivity.this));
                                    // A scheduled render is cancelled by the id that scheduleJob
                                    // gives it, so the system stops the job.
                                    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    if (jobScheduler != null) {
                                        jobScheduler.cancel(32165445);
                                    }
                                    unregisterReceiver(receiver);
                                } catch (NoClassDefFoundError e) {
                                }
                                // Each teardown step has its own try block, so a failure in one
                                // does not skip the ones after it.
                                try {
                                    stopService(SlideShowRenderServiceOld.getIntent(SSMEditorActivity.this));
                                } catch (NoClassDefFoundError | Exception e) {
                                }
                                try {
                                    LocalBroadcastManager.getInstance(SSMEditorActivity.this).unregisterReceiver(receiver);
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent();
                                // Sends a global broadcast with the action "stop".
                                intent.setAction("stop");
                                sendBroadcast(intent);
                                // The helper is told the render has finished and dropped, so a
                                // later back press takes the finish branch.
                                mRenderHelper.updateFinished();
                                mRenderHelper = null;
                                renderInProgress = false;
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                pauseVideo();
                finish();
            }
        } else {
            pauseVideo();
            finish();
        }
    }
}
