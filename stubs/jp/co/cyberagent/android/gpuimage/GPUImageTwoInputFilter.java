/*
 * Stand-in for GPUImage's GPUImageTwoInputFilter (outside component, not served): the real filter
 * blends the image with a second bitmap on the GPU; with no GPU here the second bitmap is taken
 * and not drawn.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    public GPUImageTwoInputFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
    }
}
