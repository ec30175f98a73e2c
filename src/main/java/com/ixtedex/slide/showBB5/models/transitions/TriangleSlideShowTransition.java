/*
 * Mask transition that reveals the next slide through a triangle drawable grown to 3.5 times the
 * image width.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class TriangleSlideShowTransition extends MaskSlideShowTransition {

    public TriangleSlideShowTransition() {
        indexOfTransition = 15;
        iconForFooter = R.drawable.transition_icon_triangle;
        maskResource = R.drawable.transition_triangle;
        scaleIndex = 3.5f;
    }
}
