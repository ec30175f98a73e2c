/*
 * Shows a fixed drawable frame, waits one second, then hands control to SlideShowItem.preview.
 * That call moves on to the next element or, at the end of the list, stops playback and notifies
 * the listener. It draws nothing onto canvases.
 */
package com.ixtedex.slide.showBB5.models;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;

public class LastSlide extends SlideShowItem {
    Handler mHandler;
    Runnable mRunnable;
    ImageView imageView;

    @Override
    public void draw(Canvas canvas, float scale) {

    }

    /**
     * The handler and runnable are created once and reused, so stopPreview can cancel the pending
     * post. The no-argument Handler binds to the calling thread's Looper.
     */
    private void startHandler() {
        if (mHandler == null || mRunnable == null) {
            mHandler = new Handler();
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    // The view is dropped after being handed on, so this item keeps no reference
                    // to it.
                    LastSlide.super.preview(imageView);
                    imageView = null;
                }
            };
        }
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public void preview(ImageView imageView) {
        SlideShow.getInstance().slideChanged(getMyIndex());
        Log.i("TAGG", "Preview ImagePreview");
        this.imageView = imageView;
        if (imageView != null) {
            imageView.setImageResource(ResourcesHelper.getRes("last_frame", imageView.getContext()));
            startHandler();
        } else {
            Log.i("TAGG", "Preview FadeInTransition");
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        imageView = null;
    }
}
