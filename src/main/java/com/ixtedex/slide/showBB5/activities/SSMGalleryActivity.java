/*
 * Lets the user pick photos from a device gallery grid and sends their URIs to SSMEditorActivity.
 * Once storage permission is granted, the grid view is set up and reports taps through itemClick.
 * itemClick copies each tapped Photo into the photos list and adds a matching thumbnail to the
 * footer strip, and the thumbnail's close button removes both, so the list and the footer children
 * stay in step. The createVideo button is wired only after permission is granted; it hands over
 * the selection and then empties the grid selection, the list and the footer. Denying permission
 * closes the activity.
 */
package com.ixtedex.slide.showBB5.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.helpers.AdsHelper;

import java.util.ArrayList;

/**
 * custom gallery activity that uses the gallery component
 */
public class SSMGalleryActivity extends MasterAppCombatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    /**
     * Loaded from the bundled Roboto Bold asset on every onCreate. Being static, it is shared by
     * all instances and outlives the activity.
     */
    public static Typeface typeface;
    /**
     * Current selection in tap order. Each entry is a copy made in itemClick, and the same object
     * is stored as the tag of its thumbnail's close button so it can be found and removed again.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private CustomPickPhotoView gridGallery;
    private ImageView createVideo;
    private LinearLayout footer;
    /**
     * Time of the last accepted createVideo click, taken from SystemClock.elapsedRealtime, used to
     * drop quick repeat clicks.
     */
    private long mLastClickTime = 0;

    /**
     * Must run after setContentView, because the lookups search the inflated layout.
     */
    private void findViews() {
        footer = findViewById(R.id.footer);
        createVideo = findViewById(R.id.createVideo);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        findViews();
        // With no shared AdsHelper yet, one is constructed here; otherwise the existing one is
        // asked to start loading for this activity.
        if (AdsHelper.getInstance() == null) {
            //ads
            new AdsHelper(this, null);
        } else {
            AdsHelper.getInstance().startLoading(this);
        }
        //inter
        initInterstitial();

        //check permission for showing gallery
        checkPermision(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                123,
                getString(R.string.permission_storage),
                getString(R.string.no_storage_permission),
                new IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        if (null != gridGallery) {
                            gridGallery.setProgressSetter(SSMGalleryActivity.this);
                            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_MULTIP_PICK, UIApplication.maxNumOfImages, true, -1, 0, 0, 7, 2);
                            gridGallery.refreshNativeAds(true, null);
                        }

                        createVideo.setOnClickListener(v -> {
                            // Clicks less than 1000 ms after the last accepted one are ignored.
                            // With an accepted click at 5000 ms, a click at 5600 ms returns early
                            // and does not move mLastClickTime, so a click at 6100 ms is accepted.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            if (getSelectedImages().size() > 0) {
                                // The URIs travel as a serializable ArrayList under "all_path",
                                // inside a Bundle stored as the "result" extra. After the editor
                                // starts, the grid selection, the list and the footer are all
                                // cleared, so coming back starts from an empty selection.
                                Intent i = new Intent(SSMGalleryActivity.this, SSMEditorActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("all_path", getSelectedImages());
                                i.putExtra("result", b);
                                startActivity(i);
                                gridGallery.deselectAll();
                                photos.clear();
                                footer.removeAllViews();
                            } else {
                                // With nothing selected, only an alert is shown and no activity
                                // starts.
                                new AlertDialog.Builder(SSMGalleryActivity.this)
                                        .setTitle(getString(R.string.alert_title_alert))
                                        .setMessage(getString(R.string.no_images))
                                        .setPositiveButton(android.R.string.ok, null).show();

                            }
                        });
                    }

                    @Override
                    public void permissionDenied() {
                        // Without storage permission the gallery cannot be shown, so the activity
                        // closes.
                        finish();
                    }
                });
    }

    /**
     * Builds a fresh list of URIs in selection order on each call. It is empty when nothing is
     * selected, so the size check and the extra each build their own copy.
     */
    private ArrayList<Uri> getSelectedImages() {
        ArrayList<Uri> paths = new ArrayList<>();
        for (Photo p : photos) {
            paths.add(p.getUri());
        }
        return paths;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != gridGallery) {
            // Forwarded so the grid view can react to the results of its own permission requests.
            gridGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the activity is only being hidden, the native ads are refreshed with false. When
        // it is finishing, the grid is stopped instead, so each onStop takes exactly one of the
        // two branches.
        if (gridGallery != null) {
            if(!isFinishing()) {
                gridGallery.refreshNativeAds(false, null);
            }
            if (isFinishing()) {
                gridGallery.stop();
            }
        }
    }

    @Override
    public void itemClick(Object o) {
        // Only Photo items count. A new Photo with the same id, item type and URI is stored rather
        // than the tapped object. There is no duplicate check, so tapping the same photo twice
        // adds two entries and two thumbnails.
        if (o instanceof Photo) {

            Photo photo = new Photo();
            photo.setId(((Photo) o).getId());
            photo.setItemType(((Photo) o).getItemType());
            photo.setUri(((Photo) o).getUri());


            // With a limit of 3, taps are accepted at sizes 0, 1 and 2. The fourth tap finds size
            // 3 and shows the overflow alert instead.
            if (photos.size() < UIApplication.maxNumOfImages) {
                photos.add(photo);
                addNewImageToList(photo);
            } else {
                itemNumOverflow(o);
            }
        }
    }

    private void addNewImageToList(Photo photo) {
        // Inflated with no parent, so the params below decide its size when it is added to the
        // footer.
        View view = LayoutInflater.from(this).inflate(R.layout.item_selected_from_gallery, null);
        // Each thumbnail is a square one 5.5th of UIApplication.WIDTH, plus a 5-pixel margin on
        // every side. A width of 1080 gives (int) 196.36 = 196 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5f), (int) (UIApplication.WIDTH / 5.5f));
        lp.setMargins(5,5,5,5);
        footer.addView(view, lp);
        ImageView img = view.findViewById(R.id.img);
        ImageView closeButton = view.findViewById(R.id.close_btn);

        Glide.with(this).load(photo.getUri()).into(img);
        closeButton.setImageResource(getRes("delete_icon"));
        closeButton.setTag(photo);
        // The close button reads back its tagged Photo and drops it from photos. It then removes
        // its own parent, the thumbnail view, from the footer, keeping the list and the strip in
        // step.
        closeButton.setOnClickListener((View v) -> {
            Photo p = (Photo) v.getTag();
            photos.remove(p);
            footer.removeView((View) v.getParent());
            footer.invalidate();
        });

    }

    @Override
    public void itemNumOverflow(Object o) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_alert))
                .setMessage(getString(R.string.too_many_images))
                .setPositiveButton(android.R.string.ok, null).show();

    }

    /**
     * The selection is built from itemClick alone, so these selection callbacks leave it
     * untouched.
     */
    @Override
    public void itemSelected(Object o) {
    }

    @Override
    public void itemDeselected(Object o) {
    }

    @Override
    public void allSelected() {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelectedFromResources() {
    }

    /**
     * Progress callbacks from the grid are accepted but show nothing.
     */
    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void itemSingleClicked(Object o) {
    }

    @Override
    public void itemMaxReached(Object o) {
    }

    @Override
    public void dataReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
