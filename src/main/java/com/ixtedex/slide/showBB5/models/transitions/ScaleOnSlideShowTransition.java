/*
 * Replaces the previous slide with the next one. draw cross-fades the next slide in, with an alpha
 * that rises with progress. preview keeps the previous slide in the given view and grows an
 * overlay holding the next slide from zero to full size. It then removes the overlay and hands the
 * view to the base preview; stopPreview cancels the growth.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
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

public class ScaleOnSlideShowTransition extends SlideShowTransition {

    public ScaleOnSlideShowTransition() {
        indexOfTransition = 19;
        iconForFooter = R.drawable.transition_icon_zoom_out;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Progress 0.25 gives alpha 63, the fraction of 255 truncated to an int.
        getPaint().setAlpha((int) (progress * 255));
        canvas.drawBitmap(nextBitmap, 0, 0, getPaint());
        // The paint is shared with the next frame, which draws the previous slide with it.
        getPaint().setAlpha(255);

        UIApplication.drawWatermark(canvas);
    }

    ImageView imageView;
    ViewGroup parent;
    SquareImageView newImageView;

    AnimatorSet scaleAnimator;

    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();

        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        imageView.setImageBitmap(getPrevBitmap());
        // Here the overlay carries the incoming slide, the reverse of the scale-off transition.
        newImageView.setImageBitmap(getNextBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

        ObjectAnimator xScaleAnimator =
                ObjectAnimator.ofFloat(newImageView, View.SCALE_X, 0f, 1f);

        ObjectAnimator yScaleAnimator =
                ObjectAnimator.ofFloat(newImageView, View.SCALE_Y, 0f, 1f);

        scaleAnimator = new AnimatorSet();
        // Both scale axes run together from 0 to 1, so the overlay starts invisible and grows
        // evenly.
        scaleAnimator.playTogether(xScaleAnimator, yScaleAnimator);
        scaleAnimator.setDuration(duration);

        scaleAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes the grown overlay; the base preview then takes over the original view.
                parent.removeView(newImageView);
                newImageView = null;
                ScaleOnSlideShowTransition.super.preview(ScaleOnSlideShowTransition.this.imageView);
                ScaleOnSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    // A cancel jumps the view straight to the next slide, since the overlay that
                    // held it is removed.
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    ScaleOnSlideShowTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        scaleAnimator.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        // Stays null until preview has run, so an early stopPreview does only the base work.
        if (scaleAnimator != null)
            scaleAnimator.cancel();
    }
}
