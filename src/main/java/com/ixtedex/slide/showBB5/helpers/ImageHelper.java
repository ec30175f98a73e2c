package com.ixtedex.slide.showBB5.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Decodes the image behind uri at the largest power-of-two reduction that still keeps both
     * sides at least reqWidth by reqHeight. Returns null when the image cannot be read or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream bounds = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(bounds, null, options);
        } catch (IOException e) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try (InputStream image = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(image, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * For example, a 4000x3000 photo asked for at 500x500 gives 4, which decodes it at 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
