/*
 * Stand-in for GPUImage's GPUImageDifferenceBlendFilter (outside component, not served): the real
 * filter blends the image with a second bitmap in difference mode on the GPU; here it only names
 * that blend, and GPUImage copies the image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDifferenceBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageDifferenceBlendFilter() {
    }
}
