/*
 * Exercises the editor's overlay tools on a two-photo slideshow opened by TestSupport.openEditor.
 * It covers typed text from the keyboard activity, stickers and frames picked from dialogs, and
 * the delete button. Overlays land in the StickerTextArea, and text reaches it through
 * Constants.currentTextBitmap, which is set before the editor receives its result. Delete removes
 * overlays newest first and only then removes photos. Helpers click a view and drain the main
 * looper, so handlers and dialog dismissals finish before the assertions.
 */
package com.ixtedex.slide.showBB5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.customComponents.StickerTextArea;
import com.ixtedex.slide.showBB5.customComponents.dialogs.DeleteDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.FrameDialog;
import com.ixtedex.slide.showBB5.customComponents.dialogs.StickersDialog;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.SlideShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorOverlaysTest {

    private SSMEditorActivity editor;
    private StickerTextArea area;

    @Before
    public void setUp() throws Exception {
        editor = TestSupport.openEditor(2).get();
        area = editor.findViewById(R.id.stickerTextArea);
        // Advancing the clock two seconds keeps the first click in each test from falling inside
        // the screens' one-second tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    @Test
    public void typedTextIsPlacedOnTheSlides() {
        press(editor.findViewById(R.id.addText));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // 28 is the request code the editor uses when it starts the keyboard for text.
        assertEquals(28, started.requestCode);
        SSMKeyboardActivity keyboard = SSMKeyboardActivityTest.open(started.intent);
        // Text set on the controller's hidden edit field is mirrored into the visible editText, as
        // the next assertion checks.
        keyboard.keyboardController.hiddenEdit.setText("Hello");
        assertEquals("Hello", ((TextView) keyboard.findViewById(R.id.editText)).getText().toString());
        keyboard.findViewById(R.id.check).performClick();
        // Two hundred milliseconds of looper time let the delayed work after the check tap run, so
        // the keyboard is finishing with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(keyboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keyboard).getResultCode());
        Bitmap text = Constants.getInstance().currentTextBitmap;
        assertNotNull(text);

        // The result is delivered with null data, because the editor reads the text from
        // Constants.currentTextBitmap; that is why the very same Bitmap instance must appear as
        // the area's last image.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, area.getNumOfImages());
        assertSame(text, area.getLastImage().b);
        assertEquals(SSMEditorActivity.STICKER, SSMEditorActivity.LAST_SELECTED);
    }

    @Test
    public void stickerTileIsPlacedAndTextAndStickersStopAtSix() {
        RecyclerView grid = open(R.id.addSticker, StickersDialog.class).findViewById(R.id.stickerList);
        // There are six sticker tiles; tapping index 0 and index 5 covers the first and the last.
        assertEquals(6, grid.getAdapter().getItemCount());
        tap(grid, 0);
        assertEquals(1, area.getNumOfImages());
        assertEquals(SSMEditorActivity.STICKER, SSMEditorActivity.LAST_SELECTED);
        tap(open(R.id.addSticker, StickersDialog.class).findViewById(R.id.stickerList), 5);
        assertEquals(2, area.getNumOfImages());

        // Two stickers plus four texts make six overlays, which is the cap both buttons enforce.
        for (int i = 0; i < 4; i++) {
            addText();
        }
        assertEquals(6, area.getNumOfImages());
        // At the cap, addSticker must open no dialog, so the latest dialog stays the same object
        // and the max_stickers toast shows instead.
        Dialog before = ShadowDialog.getLatestDialog();
        press(editor.findViewById(R.id.addSticker));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(editor.getString(R.string.max_stickers), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assertion proves that addText shows its own toast, not
        // the one left by the sticker button.
        ShadowToast.reset();
        press(editor.findViewById(R.id.addText));
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(editor.getString(R.string.max_stickers), ShadowToast.getTextOfLatestToast());
        assertEquals(6, area.getNumOfImages());
    }

    @Test
    public void frameTileCoversTheSlidesAndNoFrameRemovesIt() {
        ImageView frame = editor.findViewById(R.id.frame);
        RecyclerView grid = open(R.id.addFrame, FrameDialog.class).findViewById(R.id.frameList);
        // There are four frame tiles: tile 3 sets frame_3 on the frame view, and tile 0 clears its
        // drawable.
        assertEquals(4, grid.getAdapter().getItemCount());
        tap(grid, 3);
        assertEquals(R.drawable.frame_3, shadowOf(frame.getDrawable()).getCreatedFromResId());

        tap(open(R.id.addFrame, FrameDialog.class).findViewById(R.id.frameList), 0);
        assertNull(frame.getDrawable());
    }

    @Test
    public void deleteTakesTheLastOverlayThenPhotosAgain() {
        tap(open(R.id.addSticker, StickersDialog.class).findViewById(R.id.stickerList), 0);
        Bitmap sticker = area.getLastImage().b;
        Bitmap text = addText();

        // The dialog previews the newest overlay, which is the text added after the sticker.
        DeleteDialog ask = delete();
        assertSame(text, ((BitmapDrawable) ((ImageView) ask.findViewById(R.id.preview)).getDrawable()).getBitmap());
        press(ask.findViewById(R.id.delete));
        assertEquals(1, area.getNumOfImages());
        assertSame(sticker, area.getLastImage().b);
        press(delete().findViewById(R.id.delete));
        assertEquals(0, area.getNumOfImages());
        // Once no overlays remain, LAST_SELECTED falls back to IMAGE, so the next delete targets
        // photos.
        assertEquals(SSMEditorActivity.IMAGE, SSMEditorActivity.LAST_SELECTED);

        // The third delete removes a photo together with its transition, so the three elements
        // (photo, transition, photo) become one.
        press(delete().findViewById(R.id.delete));
        assertEquals(1, SlideShow.getInstance().elements.size());
    }

    private Bitmap addText() {
        Bitmap text = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        // Sets in Constants what the keyboard activity leaves behind, so the editor can accept a
        // result without the keyboard being opened.
        Constants.getInstance().mTextOptions = new KeyboardController.TextOptions();
        Constants.getInstance().currentTextBitmap = text;
        press(editor.findViewById(R.id.addText));
        // Completes the round trip using the intent the editor just started, which also proves
        // that addText did start one.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return text;
    }

    private DeleteDialog delete() {
        press(editor.findViewById(R.id.delete));
        return (DeleteDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * cast throws ClassCastException if the newest dialog is of another type, which fails the test
     * at the call site.
     */
    private <T extends Dialog> T open(int button, Class<T> type) {
        press(editor.findViewById(button));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The grid is scrolled and idled first so the holder at that position is bound;
     * findViewHolderForAdapterPosition returns null otherwise. Picking a tile must also close its
     * dialog.
     */
    private static void tap(RecyclerView grid, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        press(grid.findViewHolderForAdapterPosition(position).itemView);
        assertFalse(dialog.isShowing());
    }
}
