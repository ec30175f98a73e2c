/*
 * Stand-in for GPUImage's GPUImageBoxBlurFilter (outside component, not served): the real filter
 * draws a box blur effect on the GPU; here it only names that effect, and GPUImage copies the
 * image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    public GPUImageBoxBlurFilter() {
    }
}
