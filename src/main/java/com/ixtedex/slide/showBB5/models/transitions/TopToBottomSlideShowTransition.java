/*
 * Swaps the previous slide for the next one. draw cross-fades the two, with the next slide's alpha
 * following progress. preview shows the next slide in the given view and slides an overlay holding
 * the previous slide down by the view's height, uncovering it. It then hands the view to the base
 * preview; stopPreview cancels the slide if one was started.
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

public class TopToBottomSlideShowTransition extends SlideShowTransition {
    public TopToBottomSlideShowTransition() {
        indexOfTransition = 2;
        iconForFooter = R.drawable.transition_icon_down;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // At progress 0.75 the next slide is drawn with alpha 191.
        getPaint().setAlpha((int) (progress * 255));
        canvas.drawBitmap(nextBitmap, 0, 0, getPaint());
        // The paint is shared with the next frame, which draws the previous slide with it.
        getPaint().setAlpha(255);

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
        // The overlay copies the view's layout params so it covers the same area.
        newImageView.setLayoutParams(imageView.getLayoutParams());

        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        // Added as the parent's last child, so it draws above the original view.
        parent.addView(newImageView);

        // Moves the overlay from y 0 to a y equal to the view's height, which is read once when
        // preview starts.
        slideAnimator = ObjectAnimator.ofFloat(newImageView, View.Y,
                0, imageView.getHeight());
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Takes the overlay out and passes the original view to the base preview; Android
                // also calls this after onAnimationCancel.
                parent.removeView(newImageView);
                newImageView = null;
                TopToBottomSlideShowTransition.super.preview(TopToBottomSlideShowTransition.this.imageView);
                TopToBottomSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    // If the slide is cancelled, the view is set to the next slide and the overlay
                    // is removed.
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    TopToBottomSlideShowTransition.this.imageView = null;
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
