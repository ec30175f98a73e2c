/*
 * Describes how a slide's background is made: a solid colour, a GPUImage filter applied to the
 * photo, or a blurred, downscaled copy. myType picks the style and PreviewImage.getBackgroundImage
 * reads it. Each helper returns a new bitmap.
 */
package com.ixtedex.slide.showBB5.models;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class BackgroundImage {
    public static final int COLOR = 0;
    public static final int FILTER = 1;
    public static final int BLUR = 2;
    public GPUImageFilter filter;
    public int color;
    public int cropImageFilterPosition = 0;

    /**
     * Field initializers run before this body, so the type passed in replaces the BLUR default;
     * the no-argument constructor keeps BLUR.
     */
    public BackgroundImage(int type) {
        this.myType = type;
    }

    public BackgroundImage() {
    }

    public int myType = BLUR;

    /**
     * Works at quarter size, e.g. 800x600 becomes 200x150 before a default Gaussian blur, and
     * returns that smaller bitmap. A source under 4 pixels on a side gives a zero dimension, which
     * createScaledBitmap rejects.
     */
    public static Bitmap blurImage(Context context, Bitmap src, int radius) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, src
                .getWidth() / 4, src.getHeight() / 4, true);
        GPUImage mGPUImage = new GPUImage(context);
        GPUImageGaussianBlurFilter mFilter = new GPUImageGaussianBlurFilter();
        mGPUImage.setFilter(mFilter);
        return mGPUImage.getBitmapWithFilterApplied(scaledBitmap);
    }

    /**
     * Only the source's dimensions are used; the result is a fresh ARGB_4444 bitmap filled with
     * one colour.
     */
    public Bitmap getBitmapBuColor(Bitmap src, int color) {
        Bitmap output = Bitmap.createBitmap(src
                .getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
        output.eraseColor(color);
        return output;
    }

    public Bitmap getBitmapWithFilter(Bitmap src, GPUImageFilter filter, Context context) {
        GPUImage mImage = new GPUImage(context);
        mImage.setFilter(filter);
        return mImage.getBitmapWithFilterApplied(src);
    }

    /**
     * Shallow copy: both instances share the same filter object.
     */
    public BackgroundImage copy() {
        BackgroundImage backgroundImage = new BackgroundImage();
        backgroundImage.myType = this.myType;
        backgroundImage.filter = this.filter;
        backgroundImage.color = this.color;
        backgroundImage.cropImageFilterPosition = this.cropImageFilterPosition;
        return backgroundImage;
    }
}
