/*
 * Sets up the inherited mask transition with the diamonds mask drawable and footer icon, index 1
 * and scaleIndex 2.5.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class DiamondSlideShowTransition extends MaskSlideShowTransition {
    public DiamondSlideShowTransition() {
        indexOfTransition = 1;
        iconForFooter = R.drawable.transition_icon_diamonds;
        maskResource = R.drawable.transition_diamonds;
        scaleIndex = 2.5f;
    }
}
