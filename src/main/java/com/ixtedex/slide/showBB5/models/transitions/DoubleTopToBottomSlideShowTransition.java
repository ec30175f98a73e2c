/*
 * Slides the previous slide down out of the frame while the next slide follows it down from the
 * top, both when drawing to a canvas and in a live ImageView preview. draw offsets both bitmaps
 * vertically by a time position running from 0 to 1. preview keeps the next image in the given
 * view and puts a temporary SquareImageView with the previous image above it, then moves both
 * views down together with one AnimatorSet. When the set ends, the overlay is removed and the view
 * goes to the base preview. stopPreview cancels the set, and the cancel listener puts the view
 * back at Y 0.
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

public class DoubleTopToBottomSlideShowTransition extends SlideShowTransition {
    /**
     * Built by preview, so it is null until preview gets a non-null view; stopPreview checks it
     * before cancelling.
     */
    AnimatorSet as;
    ImageView imageView;
    SquareImageView newImageView;
    ViewGroup parent;
    public DoubleTopToBottomSlideShowTransition() {
        this.indexOfTransition = 3;
        this.iconForFooter = R.drawable.transition_icon_down_move;
    }

    @Override
    public void draw(Canvas canvas, float timePos) {
        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();

        canvas.drawBitmap(prevImage, 0, timePos * (canvas.getHeight()), getPaint());
        // In draw, the previous slide drops by timePos × height while the next comes down from the
        // top edge. With height 600 and timePos 0.5, they are at 300 and -300.
        canvas.drawBitmap(nextImage, 0, ( timePos - 1) * (canvas.getHeight()), getPaint());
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
            // The view's parent is cast to ViewGroup and used to host the overlay, so imageView
            // must sit inside one; the overlay copies its layout params so it covers the same
            // area.
            this.parent = (ViewGroup) imageView.getParent();
            this.newImageView = new SquareImageView(this.parent.getContext());
            this.newImageView.setLayoutParams(imageView.getLayoutParams());
            imageView.setImageBitmap(getNextBitmap());
            this.newImageView.setImageBitmap(getPrevBitmap());
            this.newImageView.bringToFront();
            this.parent.addView(this.newImageView);

            // This is the vertical form of the slide: the overlay drops from Y 0 to the view's
            // height while the real view descends from −height to 0. A height of 0 before layout
            // gives no motion.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(newImageView, View.Y,  0, imageView.getHeight());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView, View.Y,  -imageView.getHeight(), 0);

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

                    DoubleTopToBottomSlideShowTransition.super.preview(DoubleTopToBottomSlideShowTransition.this.imageView);
                    DoubleTopToBottomSlideShowTransition.this.imageView = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // onAnimationEnd clears imageView, so a later cancel finds it null and does
                    // nothing. Otherwise Y is reset to 0 because a cancelled animation can leave
                    // the view part-way up.
                    if(DoubleTopToBottomSlideShowTransition.this.imageView != null) {
                        DoubleTopToBottomSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                        DoubleTopToBottomSlideShowTransition.this.imageView.setY(0);
                        parent.removeView(newImageView);
                        DoubleTopToBottomSlideShowTransition.this.imageView = null;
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
