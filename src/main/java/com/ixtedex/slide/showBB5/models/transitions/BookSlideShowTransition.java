/*
 * Animates a preview of a book-style transition inside an ImageView's parent. The ImageView shows
 * the previous slide while a square overlay view stacked on top gets a freshly rendered frame on
 * each animator tick. That frame comes from draw(canvas, value), which the Book subclasses
 * override. A ValueAnimator drives value from 0 to 1. On end the overlay is removed and the
 * inherited preview takes over the ImageView; on cancel the ImageView is left showing the next
 * slide. stopPreview cancels the animators, which leads into the cancel path.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

public class BookSlideShowTransition extends SlideShowTransition {
    SquareImageView  newImageView;
    ViewGroup        parent;
    ImageView        imageView;
    ObjectAnimator   alphaAnimator;
    ValueAnimator    valueAnimator;
    int              imageWidth;
    /**
     * Holds the latest rendered frame and its canvas; both are replaced, not reused, on every
     * tick.
     */
    Bitmap bitmap;
    Canvas canvas;

    @Override
    public void preview(final ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;

        parent = (ViewGroup) imageView.getParent();
        // The overlay copies the ImageView's layout params so it covers the same area. The parent
        // must be a ViewGroup or the cast throws ClassCastException.
        this.newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());
        imageView.setImageBitmap(getPrevBitmap());
        newImageView.bringToFront();
        parent.addView(newImageView);
        // The frame size comes from the next slide's width and is used for both sides, to match
        // the square overlay.
        imageWidth = getNextBitmap().getWidth();
        valueAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        // Math.abs keeps the duration non-negative, because ValueAnimator.setDuration rejects
        // negative values.
        valueAnimator.setDuration(Math.abs(duration));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the overlay has been cleared, a tick cancels the animator instead of
                // rendering.
                if (newImageView==null) {
                    animation.cancel();
                    return;
                }
                float newValue = (float) animation.getAnimatedValue();
                // A new ARGB_4444 bitmap is made per tick; for example, a 1080-px slide gives a
                // 1080x1080 frame of about 2.3 MB at 2 bytes per pixel.
                bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bitmap);
                draw(canvas, newValue);
                newImageView.setImageBitmap(bitmap);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // imageView is cleared only after the inherited preview receives it, so a later
                // onAnimationCancel finds null and does nothing.
                parent.removeView(newImageView);
                newImageView = null;
                BookSlideShowTransition.super.preview(BookSlideShowTransition.this.imageView);
                BookSlideShowTransition.this.imageView = null;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                // Acts only while a preview is still attached, leaving the ImageView on the next
                // slide as its final state.
                if (BookSlideShowTransition.this.imageView!= null) {
                    BookSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    BookSlideShowTransition.this.imageView = null;
                }
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.start();
    }
    @Override
    public void stopPreview() {
        // Cancelling the animator triggers onAnimationCancel above, which removes the overlay.
        super.stopPreview();
        if (valueAnimator!=null)
            valueAnimator.cancel();
        if (alphaAnimator!=null)
            alphaAnimator.cancel();
    }
}
