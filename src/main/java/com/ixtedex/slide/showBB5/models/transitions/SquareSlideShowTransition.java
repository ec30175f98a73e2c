/*
 * Mask transition that reveals the next slide through a square drawable grown to 1.5 times the
 * image width.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class SquareSlideShowTransition extends MaskSlideShowTransition {

    public SquareSlideShowTransition() {
        indexOfTransition = 12;
        iconForFooter = R.drawable.transition_icon_square;
        maskResource = R.drawable.transition_square;
        scaleIndex = 1.5f;
    }
}
