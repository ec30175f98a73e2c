/*
 * Stand-in for GPUImage's GPUImageColorDodgeBlendFilter (outside component, not served): the real
 * filter blends the image with a second bitmap in color dodge mode on the GPU; here it only names
 * that blend, and GPUImage copies the image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorDodgeBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageColorDodgeBlendFilter() {
    }
}
