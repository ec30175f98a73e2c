/*
 * Stand-in for GPUImage's GPUImageSwirlFilter (outside component, not served): the real filter
 * draws a swirl effect on the GPU; here it only names that effect, and GPUImage copies the image
 * as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {

    public GPUImageSwirlFilter() {
    }
}
