/*
 * Stand-in for GPUImage's GPUImageGaussianBlurFilter (outside component, not served): the real
 * filter draws a gaussian blur effect on the GPU; here it only names that effect, and GPUImage
 * copies the image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    public GPUImageGaussianBlurFilter() {
    }
}
