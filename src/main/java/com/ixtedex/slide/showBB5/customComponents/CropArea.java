package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one image centred over the view's background; the user pinches to zoom it. The view never
 * lets the image get smaller than the size at which it fits.
 */
public class CropArea extends View {

    /**
     * Current scale of the image, in view pixels per image pixel.
     */
    public static float lastScaleX = 1f;
    /**
     * The view's size, which must be set once it is laid out and before addImage.
     */
    public int myWidth;
    public int myHeight;
    /**
     * The scale at which the whole image just fits the view.
     */
    public float minScale = 1f;

    private Bitmap mBitmap;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;

    public CropArea(Context context) {
        super(context);
        init(context);
    }

    public CropArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastScaleX = Math.max(minScale, lastScaleX * detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows bitmap at scale times the size that fits. For example, a 400x200 image in a 600x600
     * view fits at 1.5, so a scale of 2 shows it at 1200x600.
     */
    public void addImage(Bitmap bitmap, int type, float scale) {
        mBitmap = bitmap;
        minScale = Math.min((float) myWidth / bitmap.getWidth(), (float) myHeight / bitmap.getHeight());
        lastScaleX = minScale * scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null)
            return;
        float width = mBitmap.getWidth() * lastScaleX;
        float height = mBitmap.getHeight() * lastScaleX;
        mRect.set((myWidth - width) / 2, (myHeight - height) / 2, (myWidth + width) / 2, (myHeight + height) / 2);
        canvas.drawBitmap(mBitmap, null, mRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
