/*
 * Cross-fades from the previous slide to the next, both when drawing to a canvas and in a live
 * preview. draw paints the previous bitmap at full strength and the next one over it with alpha
 * that rises with time. preview keeps the previous image in the given view and fades in a
 * temporary SquareImageView holding the next image above it. When the fade ends, the overlay is
 * removed and the view goes to the base preview. stopPreview cancels the fade, and the cancel
 * listener leaves the view showing the next image.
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

public class FadeInSlideShowTransition extends SlideShowTransition {

    ObjectAnimator alphaAnimator;
    ImageView imageView;
    SquareImageView newImageView;
    ViewGroup parent;
    public FadeInSlideShowTransition() {
        this.indexOfTransition = 4;
        this.iconForFooter = R.drawable.transition_icon_fade;
    }

    @Override
    public void draw(Canvas canvas, float timePos) {

        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();
        canvas.drawBitmap(prevImage, 0, 0, getPaint());
        // Alpha rises linearly with timePos and is truncated to an int: timePos 0.5 gives
        // (int)127.5 = 127, and timePos 1 gives 255.
        getPaint().setAlpha((int) (timePos * 255));
        canvas.drawBitmap(nextImage, 0, 0, getPaint());
        // Puts alpha on the Paint from getPaint back to 255, so drawing with it after this call is
        // opaque.
        getPaint().setAlpha(255);
        UIApplication.drawWatermark(canvas);

    }

    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        // There is no null check here, so imageView must be non-null and have a ViewGroup parent.
        this.parent = (ViewGroup) imageView.getParent();
        this.newImageView = new SquareImageView(this.parent.getContext());
        this.newImageView.setLayoutParams(imageView.getLayoutParams());
        imageView.setImageBitmap(getPrevBitmap());
        // Here the overlay carries the next image and the view carries the previous one, the
        // reverse of the slide transitions.
        this.newImageView.setImageBitmap(getNextBitmap());
        this.newImageView.bringToFront();
        this.parent.addView(this.newImageView);

        alphaAnimator = ObjectAnimator.ofFloat(newImageView, View.ALPHA,  0, 1);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                FadeInSlideShowTransition.this.parent.removeView(FadeInSlideShowTransition.this.newImageView);
                FadeInSlideShowTransition.this.newImageView = null;

                FadeInSlideShowTransition.super.preview(FadeInSlideShowTransition.this.imageView);
                FadeInSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // onAnimationEnd sets imageView to null, so a cancel after the fade has finished
                // does nothing.
                if(FadeInSlideShowTransition.this.imageView != null) {
                    FadeInSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                    FadeInSlideShowTransition.this.parent.removeView(FadeInSlideShowTransition.this.newImageView);
                    FadeInSlideShowTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnimator.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if(alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }
}
