/*
 * Draws one frame of the next slide swinging open about the canvas's left edge over the unchanged
 * previous slide. It uses a Camera rotation about the Y axis, hinged at the midpoint of the left
 * edge.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;

public class BookOpenLeftToRightSlideShowTransition extends BookSlideShowTransition {
    public BookOpenLeftToRightSlideShowTransition() {
        indexOfTransition = 21;
        iconForFooter = R.drawable.transition_icon_book_open_right;
    }
    Camera camera = new Camera();

    @Override
    public void draw(Canvas canvas, float value) {
        Bitmap leftBitmap = getPrevBitmap();
        Bitmap rightBitmap = getNextBitmap();

        canvas.drawBitmap(leftBitmap, 0, 0, getPaint());
        canvas.translate(0, canvas.getHeight() / 2);

        Matrix matrix = new Matrix();

        camera.save();


        // The angle falls from 90 (edge-on) at value 0 to 0 (flat) at value 1, so no mirroring is
        // needed; value 0.5 gives 45.
        camera.rotate(0, 90 - value * 90, 0);

        camera.getMatrix(matrix);
        camera.restore();

        // Centres the bitmap vertically on the camera axis, which the earlier translate placed at
        // mid-height of the left edge.
        matrix.preTranslate(0, -canvas.getHeight() / 2);

        canvas.drawBitmap(rightBitmap, matrix, mPaint);

        // Restores the origin before the watermark is drawn.
        canvas.translate(0, -canvas.getHeight() / 2);

        UIApplication.drawWatermark(canvas);
    }
}
