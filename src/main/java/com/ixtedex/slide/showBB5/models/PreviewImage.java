/*
 * A photo slide holds the decoded photo (nativeBitmap), an optional GPUImage filter and a
 * background style, and renders them into the square bitmap field that draw, preview and
 * transitions read. getSquareBitmap or generateSquareBitmap must run first, otherwise bitmap is
 * null and nothing shows. During preview it displays that bitmap for the show's image duration and
 * then passes control to the next element. recycle frees both bitmaps and drops all references.
 */
package com.ixtedex.slide.showBB5.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ixtedex.slide.showBB5.UIApplication;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PreviewImage extends SlideShowItem {

    Paint mPaint = new Paint();
    public float scale = 1.0f;
    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 20f;

    public Uri uri;

    public Bitmap bitmap;
    public Bitmap nativeBitmap;
    public GPUImage gpuImage;

    public BackgroundImage mBackgroundImage;
    ImageView imageView;
    Handler mHandler;
    Runnable mRunnable;


    public PreviewImage() {
        mBackgroundImage = new BackgroundImage();
    }

    public PreviewImage(BackgroundImage backgroundImage) {
        mBackgroundImage = backgroundImage;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (gpuImage != null) {
            return gpuImage.getBitmapWithFilterApplied(nativeBitmap);
        } else {
            return nativeBitmap;
        }
    }

    public Bitmap getSquareBitmap(Context context) {

        if (gpuImage != null) {
            return generateSquareBitmap(gpuImage.getBitmapWithFilterApplied(nativeBitmap), context);
        }
        return generateSquareBitmap(nativeBitmap, context);

    }

    /**
     * The result is stored in the bitmap field as well as returned. Example with a blur background
     * and an 800x600 photo: size is 800, and the blurred background is 200x150 (aspect 1.33). It
     * is stretched to 1066x800 and drawn at (-133, 0), covering the square. The photo goes on top
     * at (0, 100). Finally the square is resized to the screen width, capped at 1024.
     */
    public Bitmap generateSquareBitmap(Bitmap src, Context context) {
        if (src == null) return null;
        int size = Math.max(src.getWidth(), src.getHeight());

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Bitmap background = getBackgroundImage(src, context, mBackgroundImage);

        float aspectRatio = (float) background.getWidth() / (float) background.getHeight();
        // When the background has about the source's aspect ratio, as the colour and blur ones do,
        // this scaling makes its shorter side equal the square's side, so it covers the whole
        // square.
        if (aspectRatio > 1) {
            int height = (int) (src.getHeight() * aspectRatio);
            int width = (int) (src.getWidth() * aspectRatio);
            background = Bitmap.createScaledBitmap(background, width, height, true);
        } else {
            int height = (int) (src.getHeight() / aspectRatio);
            int width = (int) (src.getWidth() / aspectRatio);
            background = Bitmap.createScaledBitmap(background, width, height, true);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, (bitmap.getWidth() - background.getWidth()) / 2, (bitmap.getHeight() - background.getHeight()) / 2, new Paint());
        // Only zoom-in is applied. A scale of 1 or less leaves the photo at native size; a larger
        // one makes it overflow the square, where the canvas crops it.
        if (scale > 1) {
            src = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
        }
        canvas.drawBitmap(src, (bitmap.getWidth() - src.getWidth()) / 2, (bitmap.getHeight() - src.getHeight()) / 2, new Paint());
        if (UIApplication.WIDTH > 1024) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) UIApplication.WIDTH, (int) UIApplication.WIDTH, true);
        }
        return bitmap;
    }

    /**
     * A null background counts as BLUR. Any type other than BLUR or COLOR is treated as a filter
     * background.
     */
    public Bitmap getBackgroundImage(Bitmap src, Context context, BackgroundImage backgroundImage) {
        if (backgroundImage == null || backgroundImage.myType == BackgroundImage.BLUR) {
            return BackgroundImage.blurImage(context, src, 25);
        } else if (backgroundImage.myType == BackgroundImage.COLOR) {
            return backgroundImage.getBitmapBuColor(src, backgroundImage.color);
        } else {
            return backgroundImage.getBitmapWithFilter(src, backgroundImage.filter, context);
        }
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        }
    }

    private void startHandler() {
        if (mHandler == null || mRunnable == null) {
            mHandler = new Handler();
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    PreviewImage.super.preview(imageView);
                    imageView = null;
                }
            };
        }
        // Waits the show's per-image duration, 3000 ms when unset; abs turns a negative setting
        // into a positive delay.
        mHandler.postDelayed(mRunnable, Math.abs(SlideShow.getInstance().getImageDuration()));
    }

    @Override
    public void preview(ImageView imageView) {
        SlideShow.getInstance().slideChanged(getMyIndex());
        Log.i("TAGG", "Preview ImagePreview");
        this.imageView = imageView;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            startHandler();
        } else {
            Log.i("TAGG", "Preview FadeInTransition");
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Both owned bitmaps are recycled, so a transition still holding bitmap from getPrevBitmap or
     * getNextBitmap must not draw it afterwards.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        if (nativeBitmap != null) {
            nativeBitmap.recycle();
        }
        nativeBitmap = null;
        gpuImage = null;
        mBackgroundImage = null;
        imageView = null;
    }
}
