/*
 * Mask transition that reveals the next slide through a star drawable grown to three times the
 * image width.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class StarSlideShowTransition extends MaskSlideShowTransition {

    public StarSlideShowTransition() {
        indexOfTransition = 13;
        iconForFooter = R.drawable.transition_icon_star;
        maskResource = R.drawable.transition_star;
        scaleIndex = 3f;
    }
}
