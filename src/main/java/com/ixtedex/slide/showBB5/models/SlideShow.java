/*
 * A process-wide singleton holds the slideshow being edited: the ordered list of slides and
 * transitions, timing settings, preview state, the filter catalogue and bitmaps waiting to be
 * saved. Playback starts by calling preview on the first element. Each element then chains to the
 * next and reports back through slideChanged and onPreviewStopped, which forward to the one
 * registered listener. clearSlideshow releases the elements and bitmaps.
 */
package com.ixtedex.slide.showBB5.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class SlideShow {
    private static SlideShow myInstance;

    /**
     * Times are in milliseconds.
     */
    public long slideshowDuration = 12000;
    public long transitionDuration = 1000;
    public long imageDuration;
    public int elementsCount;
    public Bitmap overAllImage;

    public ArrayList<GPUImageFilter> filters;
    Bitmap amatorka;

    public boolean isPlaying = false;
    public ArrayList<SlideShowItem> elements = new ArrayList<>();
    public ArrayList<Bitmap> bitmapsToSave = new ArrayList<>();
    public ArrayList<SlideShowTransition> mSlideShowTransitions = new ArrayList<>();

    ISlideshowListener listener;

    public int getElementsCount() {
        return elements.size();
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public long getImageDuration() {
        // An unset or zeroed duration is lazily replaced with 3000 ms, so callers never get a zero
        // delay from here.
        if (imageDuration == 0) imageDuration = 3000L;
        return imageDuration;
    }

    /**
     * Fractions are truncated, e.g. 2500.7 becomes 2500; zero resets to the 3000 ms default.
     */
    public void setImageDuration(float imageDuration) {
        if (imageDuration == 0) {
            this.imageDuration = 3000L;
        } else {
            this.imageDuration = (long) imageDuration;
        }
    }

    public static SlideShow getInstance() {
        if (myInstance == null) {
            myInstance = new SlideShow();
        }

        return myInstance;
    }

    // check currentTime is pointing to image slide or transition
    public int getElementIndexByCurrentTime(long currentTime) {
        // The timeline alternates image and transition, so each period of imageDuration +
        // transitionDuration adds two indexes. With 3000 and 1000, time 3500 gives period 0 and
        // leftover 3500 > 3000, so index 1, a transition. Time 5500 gives period 1 and leftover
        // 1500, so index 2. This reads the field directly, so the 3000 default applies only after
        // getImageDuration has run.
        long transitionCount = currentTime / (imageDuration + transitionDuration);
        long leftover = currentTime % (transitionDuration + imageDuration);
        return (int) ((transitionCount * 2) + (leftover > imageDuration ? 1 : 0));
    }

    /**
     * Does nothing for an empty list. isPlaying is cleared again by the last element's preview or
     * by stop.
     */
    public void start(ImageView mImageView) {
        if (elements != null && elements.size() > 0) {
            isPlaying = true;
            elements.get(0).preview(mImageView);
        }
    }

    /**
     * Plays one transition outside the element chain: the flag makes SlideShowTransition.preview
     * end playback instead of advancing.
     */
    public void playOnlyTransition(SlideShowTransition slideShowTransition, ImageView mImageView) {
        isPlaying = true;
        slideShowTransition.setOnlyOnePreview(true);
        slideShowTransition.preview(mImageView);
    }

    /**
     * Cancels pending delayed hand-offs on every element; the listener is not notified.
     */
    public void stop() {
        isPlaying = false;
        if (elements != null) {
            for (SlideShowItem item : elements) {
                item.stopPreview();
            }
        }
    }

    public void onPreviewStopped() {
        if (listener != null) {
            listener.onPreviewStopped();
        }
    }

    public void setListener(ISlideshowListener listener) {
        this.listener = listener;
    }

    public void slideChanged(int index) {
        if (listener != null) {
            listener.onSlideChanged(index);
        }
    }

    public interface ISlideshowListener {
        void onPreviewStopped();

        void onSlideChanged(int index);
    }

    private SlideShow() {
    }

    /**
     * Must run before filters is read. The blend filters take the amatorka2 drawable as their
     * second input, so it is decoded first.
     */
    public void initFilters(final Context context) {
        filters = new ArrayList<GPUImageFilter>();
        filters.add(new GPUImageSwirlFilter());
        filters.add(new GPUImageSmoothToonFilter());
        filters.add(new GPUImageBoxBlurFilter());

        int amatorkaId = context.getResources().getIdentifier("amatorka2", "drawable", context.getPackageName());
        amatorka = BitmapFactory.decodeResource(context.getResources(), amatorkaId);

        filters.add(createBlendFilter(GPUImageDissolveBlendFilter.class));
        filters.add(createBlendFilter(GPUImageColorDodgeBlendFilter.class));
        filters.add(createBlendFilter(GPUImageDifferenceBlendFilter.class));
    }

    /**
     * Any reflection or setup failure is printed and yields null, which initFilters then adds to
     * the list.
     */
    public GPUImageFilter createBlendFilter(final Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(amatorka);
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Filters and the blend bitmap survive this call.
     */
    public void clearSlideshow() {
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).recycle();
            }
            elements.clear();
        }

        if (bitmapsToSave != null) {
            for (int i = 0; i < bitmapsToSave.size(); i++) {
                if (bitmapsToSave.get(i) != null) {
                    bitmapsToSave.get(i).recycle();
                }
                bitmapsToSave.set(i, null);
            }
            bitmapsToSave.clear();
        }

        if (overAllImage != null) {
            overAllImage.recycle();
        }

        overAllImage = null;
    }

}
