/*
 * Sets up the inherited mask transition with the circle mask drawable and footer icon, index 0 and
 * scaleIndex 1.5.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class CircleSlideShowTransition extends MaskSlideShowTransition {
    public CircleSlideShowTransition() {
        indexOfTransition = 0;
        iconForFooter = R.drawable.transition_icon_circle;
        maskResource = R.drawable.transition_circle;
        scaleIndex = 1.5f;
    }
}
