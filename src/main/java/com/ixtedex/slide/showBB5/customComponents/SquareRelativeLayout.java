/*
 * A RelativeLayout whose own measured height is replaced by its measured width once the normal
 * measure pass is done.
 */
package com.ixtedex.slide.showBB5.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the parent's original constraints; only this layout's
        // size is changed afterwards, with no second pass over them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height follows the measured width. For example, 300x200 becomes 300x300.
        int width = getMeasuredWidth();

        setMeasuredDimension(width, width);
    }
}
