/*
 * Switches from the previous slide to the next with a horizontal slide. In draw, the previous
 * bitmap stays still and the next one moves in over it from the left. In preview, the given view
 * shows the next image while a temporary SquareImageView holding the previous image slides away to
 * the right. When that animation ends, the overlay is removed and the view goes to the base
 * preview. stopPreview cancels the animator, and the cancel listener leaves the view on the next
 * image.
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

public class LeftToRightSlideShowTransition extends SlideShowTransition {
    ObjectAnimator slideAnimator;
    ImageView imageView;
    SquareImageView newImageView;
    ViewGroup parent;
    public LeftToRightSlideShowTransition() {
        this.indexOfTransition = 9;
        this.iconForFooter = R.drawable.transition_icon_right;
    }

    @Override
    public void draw(Canvas canvas, float timePos) {
        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();
        canvas.drawBitmap(prevImage, 0, 0, getPaint());
        // The next bitmap is drawn on top starting at x = (timePos−1)×width: width 800 and timePos
        // 0.25 put it at −600, so it covers x 0 to 200 of the previous slide.
        canvas.drawBitmap(nextImage, ( timePos +(-1)) * ( canvas.getWidth()), 0, getPaint());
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
            // imageView's parent must be a ViewGroup, because it is cast and used to host the
            // overlay, which copies the view's layout params.
            this.parent = (ViewGroup) imageView.getParent();
            this.newImageView = new SquareImageView(this.parent.getContext());
            this.newImageView.setLayoutParams(imageView.getLayoutParams());
            imageView.setImageBitmap(getNextBitmap());
            this.newImageView.setImageBitmap(getPrevBitmap());
            this.newImageView.bringToFront();
            this.parent.addView(this.newImageView);

            // Only the overlay moves and the real view stays at X 0, which is why the cancel
            // listener resets the bitmap but not X; a width of 0 before layout gives no motion.
            slideAnimator = ObjectAnimator.ofFloat(newImageView, View.X,  0, (imageView.getWidth()));
            slideAnimator.setDuration(duration);
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    parent.removeView(newImageView);
                    newImageView = null;

                    LeftToRightSlideShowTransition.super.preview(LeftToRightSlideShowTransition.this.imageView);
                    LeftToRightSlideShowTransition.this.imageView = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // imageView is null once onAnimationEnd has run, so a later cancel does
                    // nothing.
                    if(LeftToRightSlideShowTransition.this.imageView != null) {
                        LeftToRightSlideShowTransition.this.imageView.setImageBitmap(getNextBitmap());
                        parent.removeView(LeftToRightSlideShowTransition.this.newImageView);
                        LeftToRightSlideShowTransition.this.imageView = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            slideAnimator.start();
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        // slideAnimator is null until preview has run.
        if(slideAnimator != null) {
            slideAnimator.cancel();
        }
    }
}
