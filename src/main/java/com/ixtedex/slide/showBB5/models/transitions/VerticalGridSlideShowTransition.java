/*
 * Plays a transition in which vertical stripes close in from the top and bottom edges of the
 * frame, uncovering the next slide over the previous one. The constructor builds two fixed stripe
 * masks once. Each draw call slides the masks towards each other by progress, then uses them as a
 * mask for the next slide in an off-screen bitmap. It then lays that bitmap over the previous
 * slide before the parent class draws its own layer.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ixtedex.slide.showBB5.R;

public class VerticalGridSlideShowTransition extends CustomMaskSlideShowTransition {
    /**
     * topGrid holds the even-numbered stripes and bottomGrid the odd ones; bmp is the off-screen
     * bitmap where the next slide is masked.
     */
    Bitmap topGrid, bottomGrid, bmp;
    Canvas tmpCanvas;

    /**
     * SRC_IN keeps the next slide's pixels only where bmp already holds mask pixels.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    Paint tmpPaint;

    public VerticalGridSlideShowTransition() {
        super();
        indexOfTransition = 24;
        iconForFooter = R.drawable.transition_icon_checkers_close_vertical;

        topGrid = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
        Canvas cTop = new Canvas(topGrid);
        bottomGrid = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
        Canvas cBot = new Canvas(bottomGrid);

        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        // alternating vertical stripes go to the top and bottom grid
        boolean top = true;
        // Ten stripes of 102.4 px span exactly 1024 px; indices 0, 2, 4, 6, 8 go to topGrid and 1,
        // 3, 5, 7, 9 to bottomGrid.
        for (int i = 0; i < 10; i++) {
            RectF rectF = new RectF(i * 102.4F, 0, (i + 1) * 102.4F, 1024.0F);
            if (top) {
                cTop.drawRect(rectF, blackPaint);
            } else {
                cBot.drawRect(rectF, blackPaint);
            }
            top = !top;
        }

        bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        tmpPaint = createPaint(false);
        tmpPaint.setXfermode(mPorterDuffXferMode);
    }

    private Paint createPaint( boolean antiAlias ) {
        // The flag passed to the constructor is overridden by setAntiAlias, so the argument alone
        // decides anti-aliasing.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(antiAlias);
        p.setFilterBitmap(true);
        p.setDither(false);
        return p;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        // bmp is recreated only on a progress-0 frame, so mask pixels from earlier frames remain
        // in it until then.
        if (progress==0) {
            bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap1 = getPrevBitmap();
        Bitmap bitmap2 = getNextBitmap();
        canvas.drawBitmap(bitmap1, 0, 0, getPaint());
        tmpCanvas = new Canvas(bmp);
        // With height 1024 and progress 0.25, topGrid sits at y = -768 and covers rows 0 to 256,
        // while bottomGrid sits at y = 768 and covers rows 768 to 1024.
        tmpCanvas.drawBitmap(topGrid, 0, canvas.getHeight()*(-1 + progress), null);
        tmpCanvas.drawBitmap(bottomGrid, 0, canvas.getHeight()*(1 - progress), null);
        // Drawing the next slide last, with the SRC_IN paint, clips it to the stripe pixels
        // already in bmp.
        tmpCanvas.drawBitmap(bitmap2, 0, 0, tmpPaint);

        canvas.drawBitmap(bmp, 0, 0, getPaint());

        super.draw(canvas, progress);
    }
}
