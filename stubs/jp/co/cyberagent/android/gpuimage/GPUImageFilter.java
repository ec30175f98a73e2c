/*
 * Stand-in for GPUImage's GPUImageFilter (outside component, not served): the real filter is an
 * OpenGL ES shader program; here it only names the effect, and GPUImage copies the image as is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
