/*
 * Reveals the next slide through a shape mask that grows from the center over the previous one.
 * draw builds each frame on an offscreen 1024-pixel square: it draws the mask at its current size,
 * composites the next slide onto it with SRC_IN, and lays the result over the previous slide.
 * preview runs the same compositing on each animator step in an overlay view, then hands the view
 * back to the base preview. The mask must be loaded by setMask or preview before draw runs.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

public class MaskSlideShowTransition extends SlideShowTransition {
    /**
     * Drawable id that is decoded into mask; preview decodes it only when it is positive.
     */
    public int maskResource;
    /**
     * Final mask edge as a multiple of the image width; the shown subclasses use 1.5 to 3.5, so
     * the shape overshoots and covers the whole frame.
     */
    float scaleIndex;
    Bitmap frameBitmap;
    Bitmap mask;
    int imageWidth;
    Paint drawPaint = new Paint();
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public MaskSlideShowTransition() {
        getPaint().setAntiAlias(false);
        getPaint().setFilterBitmap(true);
        getPaint().setDither(false);
        // Sets the shared base paint to SRC_IN, so each draw made with getPaint() keeps only the
        // pixels where its target already has alpha.
        getPaint().setXfermode(mPorterDuffXferMode);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        imageWidth = 1024;

        canvas.drawBitmap(prevBitmap, 0, 0, drawPaint);

        frameBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frameBitmap);

        // The mask grows from the center; the next image is drawn only where the mask is opaque
        int w = (int) (imageWidth * scaleIndex * progress);
        // Example: with scaleIndex 1.5 at progress 0.5, w is 768 and x is 128, so the mask spans
        // 128 to 896; at progress 1, w is 1536 and x is -256, which pushes its edges past the
        // frame.
        int x = (imageWidth - w) / 2;
        frameCanvas.drawBitmap(mask, null, new Rect(x, x, x + w, x + w), drawPaint);
        frameCanvas.drawBitmap(nextBitmap, 0, 0, getPaint());
        // Copies only the masked part of the next slide onto the canvas, over the previous slide
        // drawn first.
        canvas.drawBitmap(frameBitmap, 0, 0, drawPaint);

        Log.i("", "");
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Decodes the mask at most once; draw dereferences mask, so this must run before the first
     * draw.
     */
    public void setMask(Context context) {
        if (mask == null)
            mask = BitmapFactory.decodeResource(context.getResources(), maskResource);
    }

    ViewGroup parent;
    ImageView imageView;
    SquareImageView newImageView;
    ValueAnimator valueAnimator;
    Canvas canvas;
    Bitmap bitmap;

    @Override
    public void preview(ImageView imageView) {
        // Reloads the mask on each call that has a view and a positive resource id; if no mask was
        // ever loaded, preview returns without animating.
        if (imageView != null && maskResource > 0)
            mask = BitmapFactory.decodeResource(imageView.getResources(), maskResource);

        if (mask == null)
            return;
        Paint mPaint = createPaint(false);

        mPaint.setXfermode(mPorterDuffXferMode);

        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();


        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());
        imageView.setImageBitmap(getPrevBitmap());
        newImageView.bringToFront();

        parent.addView(newImageView);


        imageWidth = getNextBitmap().getWidth();
        // Animates the mask edge length in pixels; for example, width 720 with scaleIndex 3 runs
        // from 0 to 2160.
        valueAnimator = ValueAnimator.ofInt(0, (int) (imageWidth * scaleIndex));
        valueAnimator.setDuration(Math.abs(duration));

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int val = (Integer) animator.getAnimatedValue();
                // After onAnimationEnd has cleared the overlay, any later update stops the
                // animator instead of drawing.
                if (newImageView == null) {
                    animator.cancel();
                    return;
                }

                bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bitmap);

                int x = (imageWidth - val) / 2;

                canvas.drawBitmap(mask, null, new Rect(x, x, x + val, x + val), drawPaint);
                canvas.drawBitmap(getNextBitmap(), 0, 0, mPaint);


                newImageView.setImageBitmap(bitmap);
            }

        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                MaskSlideShowTransition.super.preview(MaskSlideShowTransition.this.imageView);
                MaskSlideShowTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    MaskSlideShowTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        valueAnimator.start();
    }

    private Paint createPaint(boolean f) {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(f);
        p.setFilterBitmap(true);
        p.setDither(false);
        return p;
    }


    @Override
    public void stopPreview() {
        super.stopPreview();
        if (valueAnimator != null)
            valueAnimator.cancel();
    }
}
