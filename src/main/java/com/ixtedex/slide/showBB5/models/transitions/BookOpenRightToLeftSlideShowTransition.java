/*
 * Draws one frame of the next slide swinging open about the canvas's right edge over the unchanged
 * previous slide. The next slide is mirrored left-to-right once and cached on the instance. It is
 * then projected through a Camera rotation about the Y axis, hinged at the midpoint of the right
 * edge.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;

public class BookOpenRightToLeftSlideShowTransition extends BookSlideShowTransition {
    public BookOpenRightToLeftSlideShowTransition() {
        indexOfTransition = 22;
        iconForFooter = R.drawable.transition_icon_book_open_left;
    }

    Camera camera = new Camera();
    Bitmap   nextBmp;

    // Horizontally mirrored copy of the next slide, created once and cached
    @Override
    protected Bitmap getNextBitmap() {
        if (nextBmp==null) {
            Matrix matriz = new Matrix();
            matriz.preScale(-1.0f, 1.0f);
            nextBmp = Bitmap.createBitmap(super.getNextBitmap(), 0, 0, super.getNextBitmap().getWidth(), super
                    .getNextBitmap().getHeight(), matriz, true);
            nextBmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }
        return nextBmp;
    }

    @Override
    public void draw(Canvas canvas, float value) {
        Bitmap leftBitmap = getPrevBitmap();
        Bitmap rightBitmap = getNextBitmap();

        canvas.drawBitmap(leftBitmap, 0, 0, getPaint());
        // Moves the origin to the right edge's midpoint so the rotation hinges there.
        canvas.translate(canvas.getWidth(), canvas.getHeight() / 2);

        Matrix matrix = new Matrix();

        // Save and restore keep the shared Camera free of leftover rotation, so each frame sets
        // its angle from scratch.
        camera.save();


        // The angle runs from 90 (edge-on) at value 0 to 180 at value 1, and value 0.5 gives 135.
        // The 180-degree turn carries the bitmap's x range 0..width to -width..0, which lands back
        // on the canvas after the translate. The cached mirror undoes the left-right reversal.
        camera.rotate(0, value * 90 + 90, 0);

        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(0, -canvas.getHeight() / 2);

        canvas.drawBitmap(rightBitmap, matrix, mPaint);

        // Restores the origin so the watermark is drawn in unshifted coordinates.
        canvas.translate(-canvas.getWidth(), -canvas.getHeight() / 2);

        UIApplication.drawWatermark(canvas);
    }
}
