/*
 * Each way of closing a filter WarningDialog reports its myType to the dismiss listener: the video
 * button, the photo button, and back, which gives 0.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest {

    @Test
    public void eachAnswerClosesWithItsTypeAndBackClosesWithNone() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each case pairs a button id with the expected type, and button 0 means pressing back.
        int[][] cases = {{R.id.video, WarningDialog.VIDEO}, {R.id.photo, WarningDialog.PHOTO}, {0, 0}};
        for (int[] answer : cases) {
            WarningDialog dialog = new WarningDialog(activity, WarningDialog.FILTER);
            // -1 marks that the dismiss listener has not run yet.
            int[] seen = {-1};
            dialog.setOnDismissListener(d -> seen[0] = ((WarningDialog) d).myType);
            dialog.show();
            if (answer[0] != 0) {
                dialog.findViewById(answer[0]).performClick();
            } else {
                dialog.onBackPressed();
            }
            TestSupport.idleUntil(() -> seen[0] != -1);
            assertFalse(dialog.isShowing());
            assertEquals(answer[1], seen[0]);
        }
    }
}
