/*
 * Moves between two slides horizontally. draw paints the previous slide, then paints the next one
 * shifted right by the unfinished fraction of the canvas width, so it enters from the right.
 * preview puts an overlay showing the previous slide on top of the view, which already shows the
 * next slide. It slides the overlay left by the view's width and then hands back to the base
 * preview.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

public class RightToLeftSlideShowTransition extends SlideShowTransition {

    public RightToLeftSlideShowTransition() {
        indexOfTransition = 7;
        iconForFooter = R.drawable.transition_icon_left;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Example: on a 1024-wide canvas, progress 0 puts the next slide at x 1024, off screen;
        // 0.5 puts it at 512; and 1 puts it at 0.
        canvas.drawBitmap(nextBitmap, (1 - progress) * canvas.getWidth(), 0, getPaint());

        UIApplication.drawWatermark(canvas);
    }

    ViewGroup parent;
    ImageView imageView;
    SquareImageView newImageView;

    ObjectAnimator slideAnimator;

    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();
        newImageView = new SquareImageView(parent.getContext());
        // Copies the layout params so the overlay is sized and placed like the view it covers.
        newImageView.setLayoutParams(imageView.getLayoutParams());

        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

        // Ends at minus the view width, so the overlay leaves fully past the left edge; the width
        // is read once, when preview starts.
        slideAnimator = ObjectAnimator.ofFloat(newImageView, View.X,
                0, -(imageView.getWidth()));
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes the overlay and lets the base preview take over the original view before
                // the reference is dropped.
                parent.removeView(newImageView);
                newImageView = null;
                RightToLeftSlideShowTransition.super.preview(RightToLeftSlideShowTransition.this.imageView);
                RightToLeftSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    RightToLeftSlideShowTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        slideAnimator.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (slideAnimator != null)
            slideAnimator.cancel();
    }
}
