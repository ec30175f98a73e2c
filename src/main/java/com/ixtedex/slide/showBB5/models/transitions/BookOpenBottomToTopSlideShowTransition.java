/*
 * Draws one frame of the next slide swinging flat about the canvas's bottom edge over the
 * unchanged previous slide. The next slide comes from the vertically mirrored cache and is
 * projected through a Camera rotation about the X axis, hinged at the bottom-centre.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;

public class BookOpenBottomToTopSlideShowTransition extends BookSlideShowTransition {
    public BookOpenBottomToTopSlideShowTransition() {
        indexOfTransition = 20;
        iconForFooter = R.drawable.transition_icon_book_open_top;
    }
    Camera camera = new Camera();

    Bitmap nextBmp;

    // Vertically mirrored copy of the next slide, created once and cached
    @Override
    protected Bitmap getNextBitmap() {
        if (nextBmp==null) {
            Matrix matriz = new Matrix();
            matriz.preScale(1.0f, -1.0f);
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
        // Moves the origin to the bottom-centre so the rotation hinges on the bottom edge.
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight());

        Matrix matrix = new Matrix();

        // Saving and restoring around the rotation stops the shared Camera from piling up angles
        // across frames, so each frame's angle is absolute.
        camera.save();

        // The angle runs from 270 (edge-on) at value 0 to 180 at value 1, and value 0.5 gives 225.
        // The mirrored bitmap undoes the final 180-degree flip, so the slide lands upright.
        camera.rotate(270 - value * 90, 0, 0);

        camera.getMatrix(matrix);
        camera.restore();

        // Centres the bitmap horizontally on the camera axis. Its top row, which is the original
        // slide's bottom row after mirroring, lies on the hinge.
        matrix.preTranslate(-canvas.getWidth() / 2, 0);

        canvas.drawBitmap(rightBitmap, matrix, mPaint);

        // Restores the origin so the watermark is drawn in unshifted canvas coordinates.
        canvas.translate(-canvas.getWidth() / 2, -canvas.getHeight());

        UIApplication.drawWatermark(canvas);
    }
}
