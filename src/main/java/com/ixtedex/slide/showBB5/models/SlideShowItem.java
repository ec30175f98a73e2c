/*
 * Base element of the slideshow timeline. Its preview just passes control to the next element in
 * the shared list, so subclasses override preview to show themselves and later call this one to
 * advance.
 */
package com.ixtedex.slide.showBB5.models;

import android.graphics.Canvas;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.UIApplication;

public class SlideShowItem {
    public long duration = 1000L;

    /**
     * The position is found by indexOf in the singleton list and is -1 when the item is absent.
     */
    public int getMyIndex() {
        return SlideShow.getInstance().elements.indexOf(this);
    }

    public void draw(Canvas canvas, float scale) {
        UIApplication.drawWatermark(canvas);
    }

    public void preview(ImageView imageView) {
        if (getMyIndex() < SlideShow.getInstance().elements.size()-1) {
            SlideShow.getInstance().elements.get(getMyIndex() + 1).preview(imageView);
        } else {
            SlideShow.getInstance().isPlaying = false;
            SlideShow.getInstance().onPreviewStopped();
        }

    }

    public void recycle() {

    }

    public void stopPreview() {

    }
}
