/*
 * Slides the next slide up from below over the previous one. draw paints the previous slide at the
 * origin and the next one pushed down by the unfinished fraction of the canvas height. preview
 * uses views instead of draw: the ImageView shows the next slide, an overlay holding the previous
 * slide sits on it, and an ObjectAnimator lifts the overlay off the top to uncover it. On end the
 * overlay is removed and the inherited preview runs; on cancel the ImageView is left on the next
 * slide.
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

public class BottomToTopSlideShowTransition extends SlideShowTransition {
    SquareImageView newImageView;
    ViewGroup parent;
    ImageView   imageView;
    /**
     * Kept so that stopPreview can cancel a running slide.
     */
    ObjectAnimator slideAnimator;

    public BottomToTopSlideShowTransition() {
        indexOfTransition = 16;
        iconForFooter = R.drawable.transition_icon_up;
    }

    @Override
    public void draw(Canvas canvas, float value) {
        Bitmap leftBitmap = getPrevBitmap();
        Bitmap rightBitmap = getNextBitmap();

        canvas.drawBitmap(leftBitmap, 0, 0, getPaint());
        // At value 0.25 on an 800-px canvas the next slide starts at y=600 and covers the bottom
        // 200 px; at value 1 it covers the previous slide fully.
        canvas.drawBitmap(rightBitmap, 0, (1 - value) * canvas.getHeight(), getPaint());

        UIApplication.drawWatermark(canvas);
    }
    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;

        parent = (ViewGroup) imageView.getParent();
        this.newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());
        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());
        newImageView.bringToFront();
        parent.addView(newImageView);

        // The height is read once here, so a view not yet laid out reports 0 and the overlay would
        // not move.
        slideAnimator = ObjectAnimator.ofFloat(newImageView, View.Y, new float[]{0, -imageView.getHeight()});
        // duration must be non-negative here, because setDuration throws on a negative value.
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }
            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                // imageView is cleared only after the inherited preview receives it, so a later
                // onAnimationCancel finds null and does nothing.
                BottomToTopSlideShowTransition.super.preview(BottomToTopSlideShowTransition.this.imageView);
                BottomToTopSlideShowTransition.this.imageView = null;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                if (BottomToTopSlideShowTransition.this.imageView != null) {
                    BottomToTopSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    BottomToTopSlideShowTransition.this.imageView = null;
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
        // Cancelling triggers onAnimationCancel, which removes the overlay and leaves the next
        // slide showing.
        if (slideAnimator!=null)
            slideAnimator.cancel();
    }
}
