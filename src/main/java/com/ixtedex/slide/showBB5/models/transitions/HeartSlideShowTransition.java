/*
 * Configures MaskSlideShowTransition with a heart-shaped mask drawable, its footer icon, index 5
 * and a scaleIndex of 2.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class HeartSlideShowTransition extends MaskSlideShowTransition {
    public HeartSlideShowTransition() {
        this.indexOfTransition = 5;
        this.iconForFooter = R.drawable.transition_icon_heart;
        this.maskResource = R.drawable.transition_heart;
        this.scaleIndex = 2;
    }
}
