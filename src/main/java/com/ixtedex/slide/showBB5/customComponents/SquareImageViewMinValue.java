/*
 * Image view that keeps itself square, using the smaller of the two sides it measured for its own
 * size.
 */
package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewMinValue extends ImageView {

    public SquareImageViewMinValue(Context context) {
        super(context);
    }

    public SquareImageViewMinValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewMinValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, measured at 300x200 the view ends up 200x200, so it never grows past either
        // measured side.
        int minimum = Math.min(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(minimum, minimum);
    }
}
