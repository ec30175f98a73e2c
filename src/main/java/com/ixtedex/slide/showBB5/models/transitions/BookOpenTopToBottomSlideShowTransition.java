/*
 * Draws one frame of the next slide folding down flat about the canvas's top edge over the
 * unchanged previous slide. It uses a Camera rotation about the X axis, hinged at the top-centre.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;

public class BookOpenTopToBottomSlideShowTransition extends BookSlideShowTransition {
    public BookOpenTopToBottomSlideShowTransition() {
        indexOfTransition = 23;
        iconForFooter = R.drawable.transition_icon_book_open_bottom;
    }

    Camera camera = new Camera();

    @Override
    public void draw(Canvas canvas, float value) {
        Bitmap leftBitmap = getPrevBitmap();
        Bitmap rightBitmap = getNextBitmap();

        canvas.drawBitmap(leftBitmap, 0, 0, getPaint());
        // Places the hinge at the top-centre, with the bitmap's top row on the axis.
        canvas.translate(canvas.getWidth() / 2, 0);

        Matrix matrix = new Matrix();

        camera.save();


        // The angle runs from 270 (edge-on) at value 0 to 360 at value 1, a full turn that equals
        // no rotation, and value 0.5 gives 315. Because it ends unrotated, the slide needs no
        // mirroring.
        camera.rotate(270.f + 90.f * value, 0, 0);

        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-canvas.getWidth() / 2, 0);

        canvas.drawBitmap(rightBitmap, matrix, mPaint);

        // Restores the origin before the watermark is drawn.
        canvas.translate(-canvas.getWidth() / 2, 0);

        UIApplication.drawWatermark(canvas);
    }
}
