/*
 * Configures MaskSlideShowTransition with a hexagon mask drawable, its footer icon, index 6 and a
 * scaleIndex of 1.8.
 */
package com.ixtedex.slide.showBB5.models.transitions;

import com.ixtedex.slide.showBB5.R;

public class HexagonSlideShowTransition extends MaskSlideShowTransition {
    public HexagonSlideShowTransition() {
        this.indexOfTransition = 6;
        this.iconForFooter = R.drawable.transition_icon_hexagon;
        this.maskResource = R.drawable.transition_hexagon;
        this.scaleIndex = 1.8f;
    }
}
