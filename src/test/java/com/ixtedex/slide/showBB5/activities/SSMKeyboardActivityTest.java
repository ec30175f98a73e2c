/*
 * Robolectric tests of the text-entry screen. setUp clears the stored text bitmap and the selected
 * slide index. withSlide puts one 64×64 slide into the shared slideshow and builds the screen's
 * intent, and open starts the screen with window focus and 300 ms of looper time. The option test
 * finds controls in the keyboard controller's view tree by label or background colour and drags
 * its sliders by touch. It then checks the edit text's typeface, colour and gravity, plus the
 * paint passes that textPasses records, and checks that back cancels. The other test checks how
 * getMaskBorder crops a bitmap to its drawn pixels.
 */
package com.ixtedex.slide.showBB5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.adapters.SlideshowAdapter;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SSMKeyboardActivityTest {

    @Before
    public void setUp() {
        // Both values are static or singleton state that outlives a test, so each test starts with
        // no stored text and the first slide selected.
        Constants.getInstance().currentTextBitmap = null;
        SlideshowAdapter.currentSelected = 0;
    }

    @Test
    public void optionsChangeTheTextAndBackReturnsNone() throws Exception {
        SSMKeyboardActivity keyboard = open(withSlide());
        View controller = keyboard.keyboardController;
        TextView editText = keyboard.findViewById(R.id.editText);
        keyboard.keyboardController.hiddenEdit.setText("Hi");

        // label matches a TextView whose whole text equals the string, so "bold" does not match a
        // longer label.
        click(controller, label("bold"));
        assertEquals(Typeface.BOLD, editText.getTypeface().getStyle());
        click(controller, label("DejaVuSerif"));
        // The family name is the asset path of the chosen font.
        assertEquals("fonts/DejaVuSerif.ttf", shadowOf(editText.getTypeface()).getFontDescription().getFamilyName());

        // Colour swatches are found as clickable views whose plain colour background is red.
        click(controller, view -> view.hasOnClickListeners() && view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == Color.RED);
        assertEquals(Color.RED, editText.getCurrentTextColor());
        // Half of the opacity track gives alpha 0x7F, that is 127 of 255, over the red 0xFF0000.
        touch(keyboard.keyboardController.opacitySlider, 0.5f);
        assertEquals(0x7FFF0000, editText.getCurrentTextColor());

        // Before the outline is changed, the text draws once as a 2 px white stroke.
        assertEquals("STROKE 2.0 ffffffff", textPasses(editText).get(0));
        // At half of the outline track the stroke is 10 px and black, and it is followed by a fill
        // pass in the half-transparent red.
        touch(keyboard.keyboardController.outlineSlider, 0.5f);
        List<String> passes = textPasses(editText);
        assertEquals("STROKE 10.0 ff000000", passes.get(0));
        assertTrue(passes.get(1).matches("FILL .* 7fff0000"));

        click(controller, label("Left"));
        // Only the horizontal bits are compared, since the gravity may also carry vertical bits.
        assertEquals(Gravity.LEFT, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(controller, label("Right"));
        assertEquals(Gravity.RIGHT, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(controller, label("Centre"));
        assertEquals(Gravity.CENTER_HORIZONTAL, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        keyboard.findViewById(R.id.back).performClick();
        assertTrue(keyboard.isFinishing());
        // Back gives a cancelled result and leaves no text bitmap stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keyboard).getResultCode());
        assertNull(Constants.getInstance().currentTextBitmap);
    }

    @Test
    public void maskBorderCropsToTheInkAndLeavesABlankBitmapWhole() throws Exception {
        SSMKeyboardActivity keyboard = open(withSlide());
        // The ink fills x 10 to 250 and y 20 to 80, a block 241 by 61 pixels in a 300 by 100
        // bitmap.
        Bitmap ink = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        for (int x = 10; x <= 250; x++) {
            for (int y = 20; y <= 80; y++) {
                ink.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap cropped = keyboard.getMaskBorder(ink);
        // The crop has 61 rows, exactly the ink's height, but 250 columns. The ink starts at
        // column 9 of the crop, so the crop begins at x 1 and ends at x 250, the last ink column.
        assertEquals(250, cropped.getWidth());
        assertEquals(61, cropped.getHeight());
        assertEquals(Color.TRANSPARENT, cropped.getPixel(8, 0));
        assertEquals(Color.WHITE, cropped.getPixel(9, 0));

        Bitmap blank = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // With no ink the same bitmap is returned uncropped, and null yields null.
        assertSame(blank, keyboard.getMaskBorder(blank));
        assertNull(keyboard.getMaskBorder(null));
    }

    static Intent withSlide() {
        SlideShow.getInstance().elements.clear();
        PreviewImage slide = new PreviewImage();
        slide.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        SlideShow.getInstance().elements.add(slide);
        return SSMKeyboardActivity.getIntent(RuntimeEnvironment.getApplication());
    }

    static SSMKeyboardActivity open(Intent intent) {
        ActivityController<SSMKeyboardActivity> controller = Robolectric.buildActivity(SSMKeyboardActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // Lets delayed work posted during start-up run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    /** Style, stroke width and colour of the view's paint at each pass it draws its text in. */
    private static List<String> textPasses(TextView view) {
        List<String> passes = new ArrayList<>();
        // The canvas draws nothing. Each drawText call records the view's own paint style, stroke
        // width and current text colour, so text drawn in several passes gives one entry per pass.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                passes.add(view.getPaint().getStyle() + " " + view.getPaint().getStrokeWidth() + " " + Integer.toHexString(view.getCurrentTextColor()));
            }
        };
        view.draw(canvas);
        return passes;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first walk that clicks every matching view and does not look inside a view once it
     * matches.
     */
    private static void click(View root, Predicate<View> match) {
        if (match.test(root)) {
            click(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), match);
            }
        }
    }

    private static Predicate<View> label(String text) {
        return view -> view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** A tap on the slider at this share of its track, as a finger gives it. */
    private static void touch(SeekBar slider, float share) {
        // x is the left padding plus the given share of the track between the paddings. On a 200
        // px slider with 10 px padding each side, 0.5 gives 10 + 0.5 × 180 = 100.
        float x = slider.getPaddingLeft() + share * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point on the vertical centre, with no move between them.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
