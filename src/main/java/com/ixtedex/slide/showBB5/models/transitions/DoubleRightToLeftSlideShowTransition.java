/*
 * Slides the previous slide out to the left while the next slide follows it in from the right,
 * both when drawing to a canvas and in a live ImageView preview. draw places both bitmaps from a
 * time position running from 0 to 1. preview keeps the next image in the given view and stacks a
 * temporary SquareImageView with the previous image above it, then moves both together with one
 * AnimatorSet. When the set ends, the overlay is removed and the view is passed to the base
 * preview. stopPreview cancels the set, and the cancel listener puts the view back at X 0.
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

public class DoubleRightToLeftSlideShowTransition extends SlideShowTransition {
    /**
     * Holds the set built by preview. It stays null until preview gets a non-null view, which is
     * why stopPreview checks it.
     */
    AnimatorSet as;
    ImageView imageView;
    SquareImageView newImageView;
    ViewGroup parent;
    public DoubleRightToLeftSlideShowTransition() {
        this.indexOfTransition = 8;
        this.iconForFooter = R.drawable.transition_icon_left_move;
    }

    @Override
    public void draw(Canvas canvas, float timePos) {
        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();

        // Both bitmaps move left together: with width 800 and timePos 0.25 the previous slide is
        // at −200 and the next at (1−0.25)×800 = 600, and at timePos 1 the next is at 0.
        canvas.drawBitmap(prevImage, timePos * (-canvas.getWidth()), 0, getPaint());
        canvas.drawBitmap(nextImage, ( 1 -timePos) * (canvas.getWidth()), 0, getPaint());
        UIApplication.drawWatermark(canvas);

    }

    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;

        if(imageView == null)
        {
            Log.i("TAGG", "Preview FadeInTransition");
        }
        else {
            // imageView must sit inside a ViewGroup, because its parent is cast and then hosts the
            // overlay; the view shows the next image underneath and the overlay shows the previous
            // one.
            this.parent = (ViewGroup) imageView.getParent();
            this.newImageView = new SquareImageView(this.parent.getContext());
            this.newImageView.setLayoutParams(imageView.getLayoutParams());
            imageView.setImageBitmap(getNextBitmap());
            this.newImageView.setImageBitmap(getPrevBitmap());
            this.newImageView.bringToFront();
            this.parent.addView(this.newImageView);

            // The overlay moves from 0 to −width while the real view comes in from +width, so both
            // sweep left; a width of 0 before layout means neither moves.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(newImageView, View.X,  0, -imageView.getWidth());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView, View.X,  imageView.getWidth(), 0);

            this.as = new AnimatorSet();
            as.playTogether(anim1, anim2);
            as.setDuration(duration);
            as.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    parent.removeView(newImageView);
                    newImageView = null;

                    DoubleRightToLeftSlideShowTransition.super.preview(DoubleRightToLeftSlideShowTransition.this.imageView);
                    DoubleRightToLeftSlideShowTransition.this.imageView = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancel after onAnimationEnd finds imageView already null and does nothing.
                    // Otherwise X is put back to 0 because the view may have been stopped part-way
                    // in.
                    if(DoubleRightToLeftSlideShowTransition.this.imageView != null) {
                        DoubleRightToLeftSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                        DoubleRightToLeftSlideShowTransition.this.imageView.setX(0);
                        parent.removeView(newImageView);
                        DoubleRightToLeftSlideShowTransition.this.imageView = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            as.start();
            }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if(as  != null) {
            as.cancel();
        }
    }
}
