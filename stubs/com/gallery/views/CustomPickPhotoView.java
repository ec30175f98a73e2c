/*
 * Stand-in for the photo grid component com.gallery (outside component, not served): a small
 * working replacement that shows the image files in the shared Pictures and DCIM folders in a
 * grid and hands a tapped photo to the hosting activity.
 */
package com.gallery.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A grid of the device's photos, newest first. Every tap hands the photo to the hosting
 * activity's ThumbPhotoAdapter.IItemsListener.itemClick; the activity keeps the picks and enforces
 * the maximum itself.
 */
public class CustomPickPhotoView extends FrameLayout {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();

        void dataReady();
    }

    private final RecyclerView mRecyclerView;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IProgressSetter mProgressSetter;
    private boolean mStopped = false;

    public CustomPickPhotoView(Context context) {
        this(context, null);
    }

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        mProgressSetter = progressSetter;
    }

    /**
     * Fills the grid with columns columns. The grid only lists photos, so the arguments besides
     * columns (selection and what else the original component offered) are accepted and not used.
     */
    public void setup(TYPE type, Object unusedItems, int unused2, int columns, int pickMode, int maxPick,
                      boolean unused6, int unused7, int unused8, int unused9, int unused10, int unused11) {
        final ThumbPhotoAdapter adapter = new ThumbPhotoAdapter((ThumbPhotoAdapter.IItemsListener) getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        mRecyclerView.setAdapter(adapter);

        if (mProgressSetter != null)
            mProgressSetter.startProgressBar();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = listPhotos();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStopped)
                            return;
                        adapter.setPhotos(photos);
                        if (mProgressSetter != null) {
                            mProgressSetter.stopProgressBar();
                            mProgressSetter.dataReady();
                        }
                    }
                });
            }
        });
    }

    /**
     * This grid shows no ads.
     */
    public void refreshNativeAds(boolean firstTime, Object ads) {
    }

    /**
     * The picks are kept by the hosting activity, not by this grid, so there is nothing to clear.
     */
    public void deselectAll() {
    }

    public void stop() {
        mStopped = true;
        mExecutor.shutdownNow();
    }

    /**
     * The grid asks for no permission of its own; the hosting activity does before setup.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    private static List<Photo> listPhotos() {
        List<File> files = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            Photo photo = new Photo();
            photo.setId(i);
            photo.setUri(Uri.fromFile(files.get(i)));
            photos.add(photo);
        }
        return photos;
    }

    private static void collectImages(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // null when the folder does not exist or cannot be read
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectImages(child, out);
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
                    out.add(child);
            }
        }
    }
}
