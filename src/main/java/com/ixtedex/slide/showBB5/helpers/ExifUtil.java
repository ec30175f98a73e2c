/*
 * Reads the orientation tag through a fresh stream from the content resolver and maps each of the
 * seven non-normal EXIF values to a Matrix. The bitmap is then redrawn through that matrix once.
 */
package com.ixtedex.slide.showBB5.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtil {

    /**
     * Turns bitmap upright by the EXIF orientation of the photo behind uri. A turned bitmap
     * replaces the given one, which is recycled; without an orientation, or when the tags cannot
     * be read, the given bitmap is returned as it is.
     */
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        // Returns before the uri is opened.
        if (bitmap == null)
            return null;
        int orientation;
        // The stream serves only the tags and is closed by try-with-resources before any drawing.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A half turn followed by a mirror in x equals a mirror in y.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // TRANSPOSE and TRANSVERSE are each a quarter turn followed by a mirror in x.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // ORIENTATION_NORMAL, UNDEFINED and any unknown value need no change.
                return bitmap;
        }
        // The result is sized to the turned bounds, so a quarter turn of a 4000x3000 bitmap gives
        // 3000x4000; true asks for filtered resampling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same object, which must not be recycled then.
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }
}
