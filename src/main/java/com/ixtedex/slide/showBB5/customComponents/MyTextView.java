package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that draws an outline round its text: the text is drawn once stroked in the outline
 * colour, then filled in the text colour over it.
 */
public class MyTextView extends AppCompatTextView {

    private float mStrokeWidth;
    private int mStrokeColor;
    private boolean mDrawingStroke;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStroke(float width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth > 0) {
            // Swapping the text colour for the stroke pass would otherwise ask for another draw.
            mDrawingStroke = true;
            ColorStateList textColors = getTextColors();
            setTextColor(mStrokeColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeJoin(Paint.Join.ROUND);
            getPaint().setStrokeWidth(mStrokeWidth);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            mDrawingStroke = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!mDrawingStroke)
            super.invalidate();
    }
}
