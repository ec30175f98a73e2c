/*
 * Lets the user pick gallery photos to add to the current slideshow and returns their URIs to the
 * caller. Once storage permission is granted, the gallery view is set to multi-pick. Each tapped
 * photo is copied into the photos list and shown as a thumbnail with a remove button in the
 * footer. Picks are capped so that the PreviewImage items already in the SlideShow singleton plus
 * the new picks stay below maxNumOfImages. Pressing done nests the URIs under "all_path" inside a
 * Bundle stored as "result", clears the selection and finishes with RESULT_OK. Denying permission
 * finishes without setting a result.
 */
package com.ixtedex.slide.showBB5.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;

import java.util.ArrayList;

public class SSMChoosePhotoActivity extends MasterAppCombatActivity implements CustomPickPhotoView.IProgressSetter, ThumbPhotoAdapter.IItemsListener {
    private RelativeLayout adView;
    private ImageView done;
    private LinearLayout footer;
    private CustomPickPhotoView gridGallery;
    /**
     * This activity's own copies of the picked photos, in pick order; the footer thumbnails and
     * the returned URIs both come from this list.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Time of the last accepted done tap, used for the one-second debounce.
     */
    private long mLastClickTime = 0;


    /**
     * The picked URIs come back through the activity result that this screen sets before
     * finishing.
     */
    public static Intent getActivityIntent(Context context) {
        return new Intent(context,
                SSMChoosePhotoActivity.class);
    }


    private void findViews() {
        adView = findViewById(R.id.adView);
        done = findViewById(R.id.done);
        footer = findViewById(R.id.footer);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_new_image_activity);
        findViews();

        // The progress setter is registered here and again once permission is granted.
        if (gridGallery != null)
            gridGallery.setProgressSetter(this);

        // Gallery setup and the done handler are attached only inside permissionAllowed, so
        // without the permission nothing is configured and the screen closes.
        checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123,
                getString(R.string.permission_storage),
                getString(R.string.no_storage_permission), new IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        if (gridGallery != null)
                            gridGallery.setProgressSetter(SSMChoosePhotoActivity.this);

                        // Configures the grid for multi-pick, passing maxNumOfImages; the other
                        // numeric arguments go through as they stand.
                        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_MULTIP_PICK, UIApplication.maxNumOfImages, true, -1, 0, 0, 7, 2);
                        gridGallery.refreshNativeAds(true, null);

                        done.setOnClickListener(v -> {
                            // Taps within 1000 ms of the last accepted one are ignored, so a
                            // double tap cannot finish twice. For example, after a tap at 5000 ms,
                            // a tap at 5600 ms is dropped.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            Intent intent;
                            // The launching intent is reused as the result, so the caller gets
                            // back its own extras plus "result".
                            intent = getIntent();

                            Bundle res = new Bundle();
                            // The URI list is built before photos is cleared below; done in the
                            // other order, an empty list would be returned.
                            res.putSerializable("all_path", getSelectedImages());

                            intent.putExtra("result", res);

                            gridGallery.deselectAll();
                            photos.clear();
                            footer.removeAllViews();
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });
    }

    /**
     * Maps each picked Photo to its Uri in pick order, giving an empty list when nothing was
     * picked; the local list shadows the field.
     */
    private ArrayList<Uri> getSelectedImages() {
        ArrayList<Uri> photos = new ArrayList<>();
        for (Photo photo : this.photos)
            photos.add(photo.getUri());

        return photos;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Forwarded so the gallery view can handle its own permission requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gridGallery != null)
            gridGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gridGallery != null) {
            // When the activity only goes to the background, native ads are refreshed; when it is
            // finishing, the gallery is stopped instead.
            if (!isFinishing())
                gridGallery.refreshNativeAds(false, null);
            if (isFinishing()) {
                gridGallery.stop();
            }
        }
    }

    /**
     * These progress and item callbacks are empty; selection is handled only in itemClick and
     * itemNumOverflow.
     */
    @Override
    public void startProgressBar() {
    }

    @Override
    public void dataReady() {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelectedFromResources() {
    }

    @Override
    public void allSelected() {
    }

    @Override
    public void stopProgressBar() {
    }

    @Override
    public void itemSelected(Object item) {
    }

    @Override
    public void itemDeselected(Object item) {
    }

    @Override
    public void itemMaxReached(Object item) {
    }

    @Override
    public void itemSingleClicked(Object item) {
    }

    @Override
    public void itemClick(Object item) {
        // Counts images already in the slideshow, so the limit covers existing plus newly picked
        // images.
        int currentItems = 0;
        for (SlideShowItem slideShowItem : SlideShow.getInstance().elements)
            if (slideShowItem instanceof PreviewImage)
                currentItems++;

        // Example with limit 12: 5 existing and 6 picked gives 11 < 12, so a 12th is accepted; the
        // next tap gives 5 + 7 = 12 and shows the alert. A non-Photo item under the limit is
        // ignored silently.
        if (currentItems + photos.size() < UIApplication.maxNumOfImages) {
            if (item instanceof Photo) {
                // Copies id, item type and uri into a new Photo, so the list holds its own objects
                // rather than the gallery's item.
                Photo newPhoto = new Photo();
                newPhoto.setId(((Photo) item).getId());
                newPhoto.setItemType(((Photo) item).getItemType());
                newPhoto.setUri(((Photo) item).getUri());

                photos.add(newPhoto);
                addNewImageToList(newPhoto);
            }
        } else
            new AlertDialog.Builder(SSMChoosePhotoActivity.this)
                    .setTitle(getString(R.string.alert_title_alert))
                    .setMessage(getString(R.string.too_many_images))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
    }

    private void addNewImageToList(Photo photo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_selected_from_gallery, null);
        // Each thumbnail is a square of side WIDTH / 5.5, for example 196 px on a 1080 px wide
        // display, with 5 px margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5f), (int) (UIApplication.WIDTH / 5.5f));
        layoutParams.setMargins(5, 5, 5, 5);
        footer.addView(view, layoutParams);

        ImageView imageView = view.findViewById(R.id.img);
        ImageView closeButton = view.findViewById(R.id.close_btn);

        Glide.with(SSMChoosePhotoActivity.this).load(photo.getUri()).into(imageView);
        closeButton.setImageResource(getRes("delete_icon"));
        // The tag carries this photo so the close listener removes exactly this entry from photos;
        // it then removes the close button's parent, the inflated item when close_btn is its
        // direct child.
        closeButton.setTag(photo);
        closeButton.setOnClickListener(v -> {
            Photo p = (Photo) v.getTag();
            photos.remove(p);

            footer.removeView((View) v.getParent());

            footer.invalidate();
        });
    }

    @Override
    public void itemNumOverflow(Object item) {
        // Shown when the gallery itself reports too many picks, with the same message as the limit
        // check in itemClick.
        new AlertDialog.Builder(SSMChoosePhotoActivity.this)
                .setTitle(getString(R.string.alert_title_alert))
                .setMessage(getString(R.string.too_many_images))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
