/*
 * Tests how StickerTextArea places stickers and text bitmaps and drags them, with its size set
 * directly to 300 by 300 instead of through layout. Stickers are added by drawable id with kind 1,
 * and text bitmaps with kind 2 and an alignment of 0, 1 or 2. The area keeps its children in the
 * order they were added and removes from the end.
 */
package com.ixtedex.slide.showBB5.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerTextAreaTest {

    private StickerTextArea area;

    @Before
    public void setUp() {
        area = new StickerTextArea(RuntimeEnvironment.getApplication());
        area.myWidth = 300;
        area.myHeight = 300;
    }

    @Test
    public void textSitsLeftCentreOrRightAndRemovalTakesTheLastAdded() {
        // The text bitmap is half of UIApplication.WIDTH wide and 20 pixels high.
        Bitmap text = Bitmap.createBitmap((int) UIApplication.WIDTH / 2, 20, Bitmap.Config.ARGB_8888);
        area.addImage(R.drawable.sticker_1, 1, null);
        area.addImage(text, 2, 0);
        area.addImage(text, 2, 1);
        area.addImage(text, 2, 2);
        // The sticker is 100 wide at x 100, centred in the 300 area, since 100 + 100 / 2 = 150.
        assertEquals(100, area.getChildAt(0).getLayoutParams().width);
        assertEquals(100f, area.getChildAt(0).getX(), 0);
        // Alignments 0, 1 and 2 put the text at x 0, 75 and 150, which fits a text 150 wide: (300
        // − 150) / 2 = 75 and 300 − 150 = 150.
        assertEquals(0f, area.getChildAt(1).getX(), 0);
        assertEquals(75f, area.getChildAt(2).getX(), 0);
        assertEquals(150f, area.getChildAt(3).getX(), 0);

        View first = area.getChildAt(0);
        // Each removal takes the newest child, so the count falls 3, 2, 1 and the sticker added
        // first is what remains.
        for (int left = 3; left > 0; left--) {
            area.removeLastImage();
            assertEquals(left, area.getNumOfImages());
        }
        assertSame(first, area.getLastImage());
        area.removeLastImage();
        assertNull(area.getLastImage());
    }

    @Test
    public void touchSelectsAnImageAndDragsIt() {
        area.addImage(R.drawable.sticker_2, 1, null);
        View image = area.getLastImage();
        float y = image.getY();
        // Set to a different value first, so the test shows that the touch is what selects the
        // sticker.
        SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.IMAGE;

        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(SSMEditorActivity.STICKER, SSMEditorActivity.LAST_SELECTED);
        // The move is 20 right and 5 down from the press, so x goes from 100 to 120 and y grows by
        // 5.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 15, 0));
        assertEquals(120f, image.getX(), 0.01);
        assertEquals(y + 5, image.getY(), 0.01);
    }
}
