/*
 * Stand-in for GPUImage (outside component, not served): the real library renders filters on the
 * phone's GPU through OpenGL ES, which this host lacks. This small working replacement keeps the
 * image it is given and hands back a new copy of its pixels for every request, so callers may
 * recycle either bitmap; the chosen filter does not change the pixels.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }
}
