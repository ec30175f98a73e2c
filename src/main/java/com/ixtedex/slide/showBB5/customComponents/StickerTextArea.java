package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;

/**
 * Layer over the editor preview holding the stickers and texts in the order they were added. Each
 * image is dragged with one finger and scaled with two. The editor caps the count at 6.
 */
public class StickerTextArea extends RelativeLayout {

    private static final int TEXT = 2;
    public int myWidth, myHeight;

    public StickerTextArea(Context context) {
        super(context);
    }

    public StickerTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addImage(int drawableId, int type, Integer position) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        addImage(bitmap, type, position);
    }

    /**
     * Text keeps the share of the slide it had on the keyboard screen, whose preview spans the
     * screen width; a sticker starts a third of the area wide. Both start vertically centred, text
     * at the left, centre or right for position 0, 1 or 2, a sticker in the centre.
     */
    public void addImage(Bitmap bitmap, int type, Integer position) {
        int width, height;
        if (type == TEXT) {
            width = (int) (bitmap.getWidth() * myWidth / UIApplication.WIDTH);
            height = (int) (bitmap.getHeight() * myWidth / UIApplication.WIDTH);
        } else {
            width = myWidth / 3;
            height = width * bitmap.getHeight() / bitmap.getWidth();
        }
        StickerImage image = new StickerImage(getContext(), bitmap);
        image.setLayoutParams(new LayoutParams(width, height));
        float x = (myWidth - width) / 2.0f;
        if (type == TEXT && position == 0)
            x = 0;
        else if (type == TEXT && position == 2)
            x = myWidth - width;
        image.setX(x);
        image.setY((myHeight - height) / 2.0f);
        image.setOnTouchListener(mOnTouchListener);
        addView(image);
        SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.STICKER;
    }

    public int getNumOfImages() {
        return getChildCount();
    }

    public StickerImage getLastImage() {
        if (getChildCount() == 0)
            return null;
        return (StickerImage) getChildAt(getChildCount() - 1);
    }

    public void removeLastImage() {
        removeView(getLastImage());
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        private float lastX, lastY, startDistance, startScale;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Points are taken in this area's coordinates, so moving or scaling the image under
            // the fingers does not shift them.
            MotionEvent e = MotionEvent.obtain(event);
            e.transform(v.getMatrix());
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.STICKER;
                    lastX = e.getX();
                    lastY = e.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = distance(e);
                    startScale = v.getScaleX();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = e.getActionIndex() == 0 ? 1 : 0;
                    lastX = e.getX(remaining);
                    lastY = e.getY(remaining);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (e.getPointerCount() > 1) {
                        float scale = startScale * distance(e) / startDistance;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    } else {
                        v.setX(v.getX() + e.getX() - lastX);
                        v.setY(v.getY() + e.getY() - lastY);
                        lastX = e.getX();
                        lastY = e.getY();
                    }
                    break;
            }
            e.recycle();
            return true;
        }

        private float distance(MotionEvent e) {
            return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
        }
    };

    public static class StickerImage extends AppCompatImageView {
        public Bitmap b;

        public StickerImage(Context context, Bitmap bitmap) {
            super(context);
            b = bitmap;
            setScaleType(ImageView.ScaleType.FIT_XY);
            setImageBitmap(bitmap);
        }
    }
}
