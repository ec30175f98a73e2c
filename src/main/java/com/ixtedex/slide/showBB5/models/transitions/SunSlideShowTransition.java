/*
 * Mask transition that reveals the next slide through a sun drawable grown to 2.5 times the image
 * width.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class SunSlideShowTransition extends MaskSlideShowTransition {

    public SunSlideShowTransition() {
        indexOfTransition = 14;
        iconForFooter = R.drawable.transition_icon_sun;
        maskResource = R.drawable.transition_sun;
        scaleIndex = 2.5f;
    }
}
