/*
 * Robolectric tests of the crop dialog opened by the editor's crop button. setUp opens the editor
 * through TestSupport, whose slideshow holds photos at elements 0 and 2. The dialog's background
 * list and pinch zoom change the current slide's background and preview at once. Done asks through
 * a WarningDialog whether to apply them to this photo or to the whole video, while close or back
 * restores what the slide had before. openCrop opens and focuses the dialog and waits for its
 * list; pinch sends two-finger gestures built by fingers, and list taps go through
 * FilterDialogTest.tap.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.customComponents.CropArea;
import com.ixtedex.slide.showBB5.models.BackgroundImage;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropImageDialogTest {

    private SSMEditorActivity editor;
    private PreviewImage first;
    private PreviewImage second;

    @Before
    public void setUp() throws Exception {
        editor = TestSupport.openEditor(2).get();
        first = (PreviewImage) SlideShow.getInstance().elements.get(0);
        second = (PreviewImage) SlideShow.getInstance().elements.get(2);
    }

    @Test
    public void cropButtonAppliesTheChosenBackgroundAndZoomToThisPhotoOrAll() {
        Bitmap firstBefore = first.bitmap;
        Bitmap secondBefore = second.bitmap;
        BackgroundImage secondBackground = second.mBackgroundImage;
        CropImageDialog crop = openCrop();
        // The list holds one entry, then one per filter, then the bg_colors colours. colors is
        // therefore the index of the first colour, so colors + 1 is the second colour (white) and
        // colors is the first (black).
        int colors = 1 + SlideShow.getInstance().filters.size();
        RecyclerView list = crop.findViewById(R.id.cropBackGroundList);
        assertEquals(colors + editor.getResources().getStringArray(R.array.bg_colors).length, list.getAdapter().getItemCount());
        FilterDialogTest.tap(list, colors + 1);
        assertEquals(BackgroundImage.COLOR, first.mBackgroundImage.myType);
        assertEquals(Color.WHITE, first.mBackgroundImage.color);
        CropArea area = crop.findViewById(R.id.imagePreview);
        // The preview's background shows the chosen colour right away.
        assertEquals(Color.WHITE, ((BitmapDrawable) area.getBackground()).getBitmap().getPixel(0, 0));
        // The spans go 160, 200, 400, and the zoom lands at twice the minimum, the ratio of the
        // last two spans.
        pinch(area, 160, 200, 400);
        assertEquals(2 * area.minScale, CropArea.lastScaleX, 1e-4);

        crop.findViewById(R.id.done).performClick();
        WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.warning_text_crop), ((TextView) warning.findViewById(R.id.text)).getText().toString());
        // Backing out of the warning keeps the crop dialog open and applies nothing, so the
        // slide's scale is still 1.
        warning.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crop.isShowing());
        assertEquals(1f, first.scale, 0);

        crop.findViewById(R.id.done).performClick();
        // The photo choice applies the zoom and background only to the first slide and redraws its
        // bitmap. The second slide keeps its scale, its background object and its bitmap.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        TestSupport.idleUntil(() -> !crop.isShowing());
        assertEquals(2f, first.scale, 1e-4);
        assertEquals(Color.WHITE, first.mBackgroundImage.color);
        assertNotSame(firstBefore, first.bitmap);
        assertEquals(1f, second.scale, 0);
        assertSame(secondBackground, second.mBackgroundImage);
        assertSame(secondBefore, second.bitmap);

        secondBefore = second.bitmap;
        CropImageDialog again = openCrop();
        area = again.findViewById(R.id.imagePreview);
        // The dialog reopens at the zoom saved on the slide.
        assertEquals(2 * area.minScale, CropArea.lastScaleX, 1e-4);
        FilterDialogTest.tap(again.findViewById(R.id.cropBackGroundList), colors);
        // Black is chosen, and spans going from 200 to 300 add a factor of 1.5 to the saved 2,
        // giving 3.
        pinch(area, 160, 200, 300);
        again.findViewById(R.id.done).performClick();
        // The video choice applies scale 3 and the black background to both slides.
        ShadowDialog.getLatestDialog().findViewById(R.id.video).performClick();
        TestSupport.idleUntil(() -> !again.isShowing());
        for (PreviewImage slide : new PreviewImage[]{first, second}) {
            assertEquals(3f, slide.scale, 1e-4);
            assertEquals(BackgroundImage.COLOR, slide.mBackgroundImage.myType);
            assertEquals(Color.BLACK, slide.mBackgroundImage.color);
        }
        // Each slide gets its own background object, and the second slide's bitmap is redrawn.
        assertNotSame(first.mBackgroundImage, second.mBackgroundImage);
        assertNotSame(secondBefore, second.bitmap);
    }

    @Test
    public void closeOrBackRestoresTheOldBackgroundAndZoomAndZoomStopsWhereThePhotoFits() {
        BackgroundImage old = first.mBackgroundImage;
        CropImageDialog crop = openCrop();
        CropArea area = crop.findViewById(R.id.imagePreview);
        // The dialog opens at the minimum zoom, and a pinch that closes the fingers from 400 to
        // 200 cannot take it below that.
        assertEquals(area.minScale, CropArea.lastScaleX, 0);
        pinch(area, 400, 360, 200);
        assertEquals(area.minScale, CropArea.lastScaleX, 0);

        // Entry 1 is the first filter, and it is set on the slide at once.
        FilterDialogTest.tap(crop.findViewById(R.id.cropBackGroundList), 1);
        assertEquals(BackgroundImage.FILTER, first.mBackgroundImage.myType);
        assertSame(SlideShow.getInstance().filters.get(0), first.mBackgroundImage.filter);
        pinch(area, 160, 200, 400);
        // Close drops the filter and the zoom, putting back the very same background object.
        crop.findViewById(R.id.close).performClick();
        TestSupport.idleUntil(() -> !crop.isShowing());
        assertSame(old, first.mBackgroundImage);
        assertEquals(1f, first.scale, 0);

        CropImageDialog again = openCrop();
        // Back does the same after entry 2 has changed the background.
        FilterDialogTest.tap(again.findViewById(R.id.cropBackGroundList), 2);
        assertNotSame(old, first.mBackgroundImage);
        again.onBackPressed();
        TestSupport.idleUntil(() -> !again.isShowing());
        assertSame(old, first.mBackgroundImage);
    }

    /** Taps the editor's crop button and gives the dialog's window its first focus. */
    private CropImageDialog openCrop() {
        // Moves the clock on two seconds, so each tap of the crop button comes two seconds after
        // any earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        editor.findViewById(R.id.crop).performClick();
        CropImageDialog dialog = (CropImageDialog) ShadowDialog.getLatestDialog();
        // Runs the work posted while the dialog opens, before focus is given.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        RecyclerView list = dialog.findViewById(R.id.cropBackGroundList);
        // The list's adapter can arrive after focus, so the helper waits for it.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        return dialog;
    }

    /** Two fingers on the view's centre line, spread from one span through another to the last. */
    private static void pinch(View view, float... spans) {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down, then the second, with pointer index 1 packed into the action
        // bits.
        view.dispatchTouchEvent(fingers(view, down, down, MotionEvent.ACTION_DOWN, 1, spans[0]));
        view.dispatchTouchEvent(fingers(view, down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]));
        // Each move comes 20 ms after the last, with both fingers at the next span.
        for (int i = 1; i < spans.length; i++) {
            view.dispatchTouchEvent(fingers(view, down, down + 20L * i, MotionEvent.ACTION_MOVE, 2, spans[i]));
        }
        // Both fingers lift at the last span, the second one first.
        long up = down + 20L * spans.length;
        view.dispatchTouchEvent(fingers(view, down, up, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[spans.length - 1]));
        view.dispatchTouchEvent(fingers(view, down, up, MotionEvent.ACTION_UP, 1, spans[spans.length - 1]));
    }

    private static MotionEvent fingers(View view, long down, long time, int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about the centre, so their distance equals the span;
            // on a 300 px wide view a span of 200 puts them at x 50 and 250. A single-finger event
            // uses only the left position.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = view.getHeight() / 2f;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Unit precision, no meta or button state and a touchscreen source, as a finger on a
        // screen would give.
        return MotionEvent.obtain(down, time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
