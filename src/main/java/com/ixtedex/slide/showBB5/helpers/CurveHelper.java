package com.ixtedex.slide.showBB5.helpers;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

/**
 * Filters offered by the filter dialog, in the order it shows them.
 */
public class CurveHelper {

    /**
     * Returns a new list each call, because the filter dialog clears the list it was given when it
     * closes. The first entry, the plain GPUImageFilter, leaves the photo as it is.
     */
    public ArrayList<GPUImageFilter> getFilters() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new GPUImageFilter());
        filters.add(new GPUImageGaussianBlurFilter());
        filters.add(new GPUImageBoxBlurFilter());
        filters.add(new GPUImageSwirlFilter());
        filters.add(new GPUImageSmoothToonFilter());
        return filters;
    }
}
