/*
 * Base for transitions between photo slides. It gives subclasses the neighbouring photos' rendered
 * bitmaps and a shared Paint; its preview advances at once or, in single-preview mode, ends
 * playback.
 */
package com.ixtedex.slide.showBB5.models;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.widget.ImageView;

public class SlideShowTransition extends SlideShowItem {

    public Paint mPaint = new Paint();
    public int indexOfTransition;
    public int iconForFooter;
    boolean onlyOnePreview = false;

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Falls back step by step: the element just before (from index 2), then two before (from index
     * 3), else the first PreviewImage in the list, else null. At index 1 both lookbacks are
     * skipped and the list is scanned from the start.
     */
    protected Bitmap getPrevBitmap() {
        if (getMyIndex() > 1 && SlideShow.getInstance().elements.get(getMyIndex() - 1) instanceof PreviewImage) {
            return ((PreviewImage) SlideShow.getInstance().elements.get(getMyIndex() - 1)).bitmap;
        } else if (getMyIndex() > 2 && SlideShow.getInstance().elements.size() > 1 && SlideShow.getInstance().elements.get(getMyIndex() - 2) instanceof PreviewImage) {
            return ((PreviewImage) SlideShow.getInstance().elements.get(getMyIndex() - 2)).bitmap;
        } else {
            for (int i = 0; i < SlideShow.getInstance().elements.size(); i++) {
                if (SlideShow.getInstance().elements.get(i) instanceof PreviewImage) {
                    return ((PreviewImage) SlideShow.getInstance().elements.get(i)).bitmap;
                }
            }
            return null;
        }
    }

    /**
     * Precondition: the next element exists and is a PreviewImage, otherwise get or the cast
     * throws.
     */
    protected Bitmap getNextBitmap() {
        return ((PreviewImage) SlideShow.getInstance().elements.get(getMyIndex() + 1)).bitmap;
    }

    public boolean isOnlyOnePreview() {
        return onlyOnePreview;
    }

    public void setOnlyOnePreview(boolean onlyOnePreview) {
        this.onlyOnePreview = onlyOnePreview;
    }

    @Override
    public void preview(ImageView imageView) {
        if (!onlyOnePreview) {
            super.preview(imageView);
        } else {
            SlideShow.getInstance().isPlaying = false;
            SlideShow.getInstance().onPreviewStopped();
        }
        // Reset after every call, so a later full playback of the same transition chains normally.
        onlyOnePreview = false;
    }


}
