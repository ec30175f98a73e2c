/*
 * Reveals the next slide through two sets of horizontal stripes that slide in from opposite sides
 * until they meet. The constructor paints alternating stripes into two fixed 1024×1024 masks. draw
 * positions the masks on an offscreen bitmap and paints the next slide through them. It then lays
 * that result over the previous slide and hands the canvas to the parent class's draw.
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

public class HorizontalGridSlideShowTransition extends CustomMaskSlideShowTransition {

    /**
     * SRC_IN keeps source pixels only where the destination already has alpha, so the next image
     * appears only inside the stripes.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    Bitmap leftGrid;
    Bitmap rightGrid;
    Bitmap bmp;
    Paint tmpPaint;
    Canvas tmpCanvas;
    private Paint createPaint(boolean antiAlias) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(antiAlias);
        p.setFilterBitmap(true);
        p.setDither(false);
        return p;
    }
    public HorizontalGridSlideShowTransition() {
        this.indexOfTransition = 25;
        this.iconForFooter = R.drawable.transition_icon_checkers_close_horizontal;

        leftGrid = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
        Canvas leftGridCanvas = new Canvas(leftGrid);
        rightGrid = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
        Canvas rightGridCanvas = new Canvas(rightGrid);
        boolean right = true;
        Paint p = new Paint();
        p.setColor(Color.BLACK );
        // Alternate horizontal stripes between the two grid masks
        for(int i=0; i< 10; i++)
        {
            // Ten 102.4 px bands cover rows 0 to 1024. Even bands go to leftGrid and odd bands to
            // rightGrid.
            RectF rect1 = new RectF(0, 102.4f * i, 1024f, 102.4f * (i+1));
            if(right)
            {
                leftGridCanvas.drawRect(rect1, p);

            }
            else
            {
                rightGridCanvas.drawRect(rect1, p);
            }
            right = !right;
        }

        bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        tmpPaint = createPaint(false);
        tmpPaint.setXfermode(mPorterDuffXferMode);
    }
    @Override
    public void draw(Canvas canvas, float timePos) {
        // bmp is never cleared between frames, so a fresh transparent buffer is allocated at the
        // start of a run. Stripe coverage only grows as timePos rises, so leftovers from earlier
        // frames stay covered.
        if(timePos == 0)
        {
            bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        }
        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();

        canvas.drawBitmap(prevImage, 0, 0, getPaint());
        tmpCanvas = new Canvas(bmp);
        // With width 1024 and timePos 0.25, leftGrid sits at x −768 and its stripes cover x 0 to
        // 256, while rightGrid sits at 768 and covers x 768 to 1024.
        tmpCanvas.drawBitmap(leftGrid, ( timePos + (-1)) * (  canvas.getWidth()), 0, null);
        tmpCanvas.drawBitmap(rightGrid,  ( 1-timePos) * canvas.getWidth(), 0, null);
        tmpCanvas.drawBitmap(nextImage, 0, 0,
         tmpPaint
        );
        canvas.drawBitmap(bmp, 0, 0, getPaint());
        super.draw(canvas, timePos);
    }
}
