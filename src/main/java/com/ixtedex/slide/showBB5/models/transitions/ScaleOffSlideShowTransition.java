/*
 * Replaces the previous slide with the next one. draw cross-fades, painting the next slide over
 * the previous one with an alpha that rises with progress. preview instead shows the next slide in
 * the given view and shrinks an overlay holding the previous slide to nothing. It then removes the
 * overlay and hands the view to the base preview; stopPreview cancels that animation.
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

public class ScaleOffSlideShowTransition extends SlideShowTransition {

    public ScaleOffSlideShowTransition() {
        indexOfTransition = 18;
        iconForFooter = R.drawable.transition_icon_zoom_in;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Alpha runs from 0 to 255; progress 0.5 gives 127 after truncation.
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

        imageView.setImageBitmap(getNextBitmap());
        // The overlay carries the outgoing slide, so shrinking it uncovers the incoming one
        // already in imageView.
        newImageView.setImageBitmap(getPrevBitmap());
        newImageView.bringToFront();

        parent.addView(newImageView);

        ObjectAnimator xScaleAnimator =
                ObjectAnimator.ofFloat(newImageView, View.SCALE_X, 1f, 0f);

        ObjectAnimator yScaleAnimator =
                ObjectAnimator.ofFloat(newImageView, View.SCALE_Y, 1f, 0f);

        scaleAnimator = new AnimatorSet();
        // Both axes share one set and one duration, so the overlay shrinks evenly.
        scaleAnimator.playTogether(xScaleAnimator, yScaleAnimator);
        scaleAnimator.setDuration(duration);

        scaleAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls this after onAnimationCancel. Clearing the overlay field
                // makes a repeated preview build a new overlay.
                parent.removeView(newImageView);
                newImageView = null;
                ScaleOffSlideShowTransition.super.preview(ScaleOffSlideShowTransition.this.imageView);
                ScaleOffSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel, the view is left showing the next slide and the overlay is taken out.
                if (imageView != null) {
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    ScaleOffSlideShowTransition.this.imageView = null;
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
        // Stays null until the first preview, so calling stopPreview before any preview runs only
        // the base method.
        if (scaleAnimator != null)
            scaleAnimator.cancel();
    }
}
