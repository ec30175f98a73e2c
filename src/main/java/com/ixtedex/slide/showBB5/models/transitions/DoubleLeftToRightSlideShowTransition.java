/*
 * Slides the previous slide out to the right while the next slide follows it in from the left,
 * both when drawing to a canvas and in a live ImageView preview. draw places both bitmaps from a
 * time position running from 0 to 1. preview puts a temporary SquareImageView holding the previous
 * image over the given view and moves both views together with one AnimatorSet. When the set ends,
 * the overlay is removed and the view is passed to the base preview. stopPreview cancels the set,
 * and the cancel listener restores the view and drops the overlay.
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

public class DoubleLeftToRightSlideShowTransition extends SlideShowTransition {
    /**
     * Created by preview and null until preview runs with a non-null view, which is why
     * stopPreview checks it.
     */
    AnimatorSet as;
    ImageView imageView;
    SquareImageView newImageView;
    ViewGroup parent;
    public DoubleLeftToRightSlideShowTransition() {
        this.indexOfTransition = 10;
        this.iconForFooter = R.drawable.transition_icon_right_move;
    }

    @Override
    public void draw(Canvas canvas, float timePos) {
        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();

        // Both bitmaps move right together, one canvas width apart: with width 800 and timePos
        // 0.25 the previous slide is at x 200 and the next at (−0.25+1)×(−800) = −600, and the
        // next reaches 0 at timePos 1.
        canvas.drawBitmap(prevImage, timePos * canvas.getWidth(), 0, getPaint());
        canvas.drawBitmap(nextImage, ( timePos *(-1)+1) * (- canvas.getWidth()), 0, getPaint());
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
            this.parent = (ViewGroup) imageView.getParent();
            this.newImageView = new SquareImageView(this.parent.getContext());
            this.newImageView.setLayoutParams(imageView.getLayoutParams());
            imageView.setImageBitmap(getNextBitmap());
            this.newImageView.setImageBitmap(getPrevBitmap());
            this.newImageView.bringToFront();
            this.parent.addView(this.newImageView);

            // Offsets come from the view's current width, so a width of 0 before layout gives no
            // movement; the overlay leaves to the right while the real view enters from the left.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(newImageView, View.X,  0, imageView.getWidth());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView, View.X,  -imageView.getWidth(), 0);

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

                    DoubleLeftToRightSlideShowTransition.super.preview(DoubleLeftToRightSlideShowTransition.this.imageView);
                    DoubleLeftToRightSlideShowTransition.this.imageView = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // The null check makes a cancel that comes after onAnimationEnd do nothing,
                    // because onAnimationEnd has already cleared imageView. X is reset because a
                    // cancelled slide can leave the view away from 0.
                    if(DoubleLeftToRightSlideShowTransition.this.imageView != null) {
                        DoubleLeftToRightSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                        DoubleLeftToRightSlideShowTransition.this.imageView.setX(0);
                        parent.removeView(DoubleLeftToRightSlideShowTransition.this.newImageView);
                        DoubleLeftToRightSlideShowTransition.this.imageView = null;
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
