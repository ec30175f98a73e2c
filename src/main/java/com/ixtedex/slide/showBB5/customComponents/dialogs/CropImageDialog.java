/*
 * A dialog for choosing the background (the blurred original, one per filter or one per configured
 * colour) and the scale of a PreviewImage shown in a CropArea. On the first window focus it draws
 * the image over its current background, then builds the choices in InitTask and fills a
 * horizontal list. A tap previews a choice on the PreviewImage at once. Done opens a WarningDialog
 * whose result applies the choice to this image or, through SaveTask, to every PreviewImage in the
 * SlideShow, regenerating square bitmaps in both cases.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.adapters.CropImageAdapter;
import com.ixtedex.slide.showBB5.customComponents.CropArea;
import com.ixtedex.slide.showBB5.models.BackgroundImage;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CropImageDialog extends Dialog {

    private ImageView close;
    private ImageView done;
    private CropArea imagePreview;
    private RecyclerView cropBackGroundList;
    private ProgressBar progress;

    private Activity mContext;
  private CropImageAdapter mCropImageAdapter;
  /**
   * Makes the first-focus setup in onWindowFocusChanged run once.
   */
  boolean firstInit = true;

  /**
   * Filled by InitTask in the order blur, filters, colours. Adapter positions index straight into
   * this list.
   */
  private ArrayList<BackgroundImage> mBackgroundImages = new ArrayList<>();
  private PreviewImage currentPreviewImage;
    private BackgroundImage lastBackground;
    private float lastScale;
  /**
   * The choice that done applies; it starts as the image's own background and changes on each tap.
   */
  private BackgroundImage currentSelected;

    private void findViews() {
        close = findViewById(R.id.close);
        done = findViewById(R.id.done);
        imagePreview = findViewById(R.id.imagePreview);
        cropBackGroundList = findViewById(R.id.cropBackGroundList);
        progress = findViewById(R.id.progress);
    }

    /**
     * Saves the starting background and scale so close and back can restore them. Previewing a
     * choice changes currentPreviewImage directly.
     */
    public CropImageDialog(final Activity context, PreviewImage previewImage) {
        super(context, R.style.Dialog);
        this.currentPreviewImage = previewImage;
        lastBackground = previewImage.mBackgroundImage;
        lastScale = currentPreviewImage.scale;
        this.mContext = context;
      currentSelected = previewImage.mBackgroundImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop_image);
        findViews();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPreviewImage.mBackgroundImage = lastBackground;
                currentPreviewImage.scale = lastScale;
                dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog warningDialog = new WarningDialog(mContext, WarningDialog.CROP);
                warningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                warningDialog.show();

              // Set after show, but it runs only when the warning dialog is dismissed.
              warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  // VIDEO applies the choice to all images and PHOTO to this one. Any other
                  // value leaves this dialog open and unchanged.
                  switch (((WarningDialog) dialog).myType) {
                    case WarningDialog.VIDEO: {
                      // Apply the selected background and zoom to every image
                      new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                          (Boolean[]) null);

                      break;
                    }
                    case WarningDialog.PHOTO: {
                      // Apply the selected background to the current image only
                      currentPreviewImage.scale =
                          CropArea.lastScaleX / imagePreview.minScale;
                      currentPreviewImage.mBackgroundImage = currentSelected;
                      currentPreviewImage.generateSquareBitmap(
                          currentPreviewImage.getBitmapWithFilterApplied(),
                          mContext);
                      dismiss();
                      break;
                    }
                  }
                }
              });


            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back acts like close, so previewed changes are rolled back.
        close.performClick();
    }

    @Override
    public void dismiss() {
        super.dismiss();
      // The adapter is null when the dialog closes before InitTask has finished.
      if (mCropImageAdapter != null) mCropImageAdapter.clearData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (firstInit) {

          firstInit = false;

          // Done on the first focus, when the view has been laid out and its width and height are
          // real values rather than zero.
          imagePreview.myWidth = (imagePreview.getWidth());
          imagePreview.myHeight = imagePreview.getHeight();
          imagePreview.addImage(currentPreviewImage.getBitmapWithFilterApplied(), 1,
              currentPreviewImage.scale);
          imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(
              currentPreviewImage.getBitmapWithFilterApplied(), mContext,
              currentPreviewImage.mBackgroundImage)));

          new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }
    }

    // Background types: 0 = color, 1 = filter, 2 = blurred original
    private Bitmap getBackgroundImage(Bitmap bitmap, Context context, BackgroundImage backgroundImage) {
        // A null background is drawn as the blurred original.
        if (backgroundImage == null || backgroundImage.myType == BackgroundImage.BLUR) {
            return BackgroundImage.blurImage(context, bitmap, 25);
        } else if (backgroundImage.myType == BackgroundImage.COLOR) {
            return backgroundImage.getBitmapBuColor(bitmap, backgroundImage.color);
        } else {
            return backgroundImage.getBitmapWithFilter(bitmap, backgroundImage.filter, context);
        }
    }


  /**
   * Gives each PreviewImage in the shared SlideShow currentSelected.copy() and the same relative
   * scale, then regenerates its square bitmap. The progress bar shows meanwhile, and the dialog
   * closes when the loop ends.
   */
  public class SaveTask extends AsyncTask<Boolean, Integer, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
      for (SlideShowItem item : SlideShow.getInstance().elements) {
        if (item instanceof PreviewImage) {
          PreviewImage previewImage = (PreviewImage) item;
          previewImage.mBackgroundImage = currentSelected.copy();
          previewImage.scale = CropArea.lastScaleX / imagePreview.minScale;

          previewImage.generateSquareBitmap(previewImage.getBitmapWithFilterApplied(),
              mContext);
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      progress.setVisibility(View.GONE);
      dismiss();
    }
  }

  /**
   * Rebuilds the choice list from scratch. It loads the SlideShow filters, then adds one blur
   * entry, one entry per filter and one per string in R.array.bg_colors.
   */
  public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
      // Cleared first so that a second run does not duplicate entries.
      mBackgroundImages.clear();
      SlideShow.getInstance().initFilters(mContext);
      BackgroundImage orignalImage =
          new BackgroundImage(BackgroundImage.BLUR);
      mBackgroundImages.add(orignalImage);

      for (int i = 0; i < SlideShow.getInstance().filters.size(); i++) {
        BackgroundImage filterImage =
            new BackgroundImage(BackgroundImage.FILTER);
        filterImage.filter = SlideShow.getInstance().filters.get(i);
        mBackgroundImages.add(filterImage);
      }

      List<String> strings = Arrays.asList(mContext.getResources().getStringArray(R.array.bg_colors));

      for (int i = 0; i < strings.size(); i++) {
        BackgroundImage colorImage =
            new BackgroundImage(BackgroundImage.COLOR);
        // Each string must be a colour that Color.parseColor accepts, such as #RRGGBB, or it
        // throws.
        colorImage.color = Color.parseColor(strings.get(i));
        mBackgroundImages.add(colorImage);
      }


      return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      progress.setVisibility(View.GONE);
      cropBackGroundList.setLayoutManager(
          new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
      // This runs on the UI thread, so the list can be set up here. The adapter receives the
      // list's current height and the PreviewImage being edited.
      mCropImageAdapter =
          new CropImageAdapter(mContext, cropBackGroundList.getHeight(), mBackgroundImages,
              new CropImageAdapter.IOnFilterClickListener() {
                @Override
                public void onFilterClick(int position) {
                  // A tap only previews the background. Close or back restores lastBackground, and
                  // done applies currentSelected.
                  BackgroundImage backgroundImage = mBackgroundImages.get(position);
                  currentSelected = backgroundImage;
                  currentPreviewImage.mBackgroundImage = backgroundImage;
                  imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(
                      currentPreviewImage.getBitmapWithFilterApplied(), mContext,
                      backgroundImage)));
                }
              }, currentPreviewImage);
      cropBackGroundList.setAdapter(mCropImageAdapter);
    }
  }
}
