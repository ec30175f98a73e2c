/*
 * Stand-in for GPUImage's GPUImageSmoothToonFilter (outside component, not served): the real
 * filter draws a smooth toon effect on the GPU; here it only names that effect, and GPUImage
 * copies the image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSmoothToonFilter extends GPUImageFilter {

    public GPUImageSmoothToonFilter() {
    }
}
