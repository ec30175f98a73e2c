/*
 * Pushes the previous slide up and out while the next slide follows one canvas height behind it.
 * draw paints both slides at offsets tied to value. preview animates two views together through an
 * AnimatorSet: an overlay holding the previous slide rises from 0 to minus the height, while the
 * ImageView, showing the next slide, rises from plus the height to 0. On end the overlay is
 * removed and the inherited preview runs. On cancel the ImageView is put back on the next slide at
 * Y 0.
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

public class DoubleBottomToTopSlideShowTransition extends SlideShowTransition {
    SquareImageView newImageView;
    ViewGroup parent;
    ImageView     imageView;
    /**
     * Kept so that stopPreview can cancel both moves at once.
     */
    AnimatorSet   as;

    public DoubleBottomToTopSlideShowTransition() {
        indexOfTransition = 17;
        iconForFooter = R.drawable.transition_icon_up_move;
    }

    @Override
    public void draw(Canvas canvas, float value) {
        Bitmap leftBitmap = getPrevBitmap();
        Bitmap rightBitmap = getNextBitmap();

        // Slides rise by value*height and stay one height apart; value 0.5 on a 1000-px canvas
        // puts prev at y=-500 and next at y=500.
        canvas.drawBitmap(leftBitmap, 0, canvas.getHeight() * -value, getPaint());
        canvas.drawBitmap(rightBitmap, 0, (1 - value) * canvas.getHeight(), getPaint());

        UIApplication.drawWatermark(canvas);
    }
    @Override
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        // A null ImageView returns before any view or animator is set up.
        if (imageView==null) {
            Log.i("TAGG", "Preview FadeInTransition");
            return;
        }
        parent = (ViewGroup) imageView.getParent();
        this.newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());
        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());
        newImageView.bringToFront();
        parent.addView(newImageView);
        // Both animators read the height once. For example, 600 px moves the overlay to Y=-600 and
        // the ImageView from Y=600 to 0, so the two stay exactly one height apart.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(newImageView, View.Y, new float[]{0,
                -imageView.getHeight()});
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView, View.Y, new float[]{imageView
                .getHeight(), 0});
        as = new AnimatorSet();
        as.playTogether(anim1, anim2);
        // The set's duration is applied to both child animators, keeping them in step.
        as.setDuration(duration);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }
            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                DoubleBottomToTopSlideShowTransition.super.preview(DoubleBottomToTopSlideShowTransition.this
                        .imageView);
                DoubleBottomToTopSlideShowTransition.this.imageView = null;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                if (DoubleBottomToTopSlideShowTransition.this.imageView!= null) {
                    DoubleBottomToTopSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                    // anim2 moved the ImageView itself, so a cancel part-way through must reset it
                    // to Y 0, or it would stay shifted down.
                    DoubleBottomToTopSlideShowTransition.this.imageView.setY(0);
                    parent.removeView(newImageView);
                    DoubleBottomToTopSlideShowTransition.this.imageView = null;
                }
            }
            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        as.start();
    }
    @Override
    public void stopPreview() {
        super.stopPreview();
        // Cancelling the set cancels both animators and runs onAnimationCancel above.
        if (as!=null)
            as.cancel();
    }
}
