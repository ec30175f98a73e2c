/*
 * Drives SSMEditorActivity end to end under Robolectric. It covers timeline layout and playback,
 * the transition picker, dragging and deleting slides, adding photos through
 * SSMChoosePhotoActivity, and photos or songs that cannot be opened. The tests also check the
 * image limit in the photo chooser. State lives in the SlideShow singleton, whose elements
 * alternate photo, transition, photo, so n photos give 2n-1 elements. reset clears that state and
 * the static selection before each test, because singletons outlive a single test in the JVM.
 * Helpers fetch timeline cells by scrolling and idling first, and deleteSlide confirms that the
 * dialog previews the chosen slide before confirming.
 */
package com.ixtedex.slide.showBB5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.adapters.SlideshowAdapter;
import com.ixtedex.slide.showBB5.customComponents.dialogs.DeleteDialog;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.CircleSlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.DiamondSlideShowTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SSMEditorActivityTest {

    @Before
    public void reset() {
        // Playback is stopped and the slides cleared so the timers and elements left by an earlier
        // test do not carry into this one.
        SlideShow.getInstance().stop();
        SlideShow.getInstance().clearSlideshow();
        SlideshowAdapter.currentSelected = 0;
        SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.IMAGE;
    }

    private static void idleFor(long millis) {
        // idleFor advances the paused main looper's clock, so delayed posts such as playback steps
        // fire at once without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int imageRes(ImageView view) {
        // getCreatedFromResId reports which drawable resource a drawable was built from, letting
        // tests compare icons by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView.ViewHolder cell(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and then idling lets the list lay out and bind that position; without it the
        // holder lookup can return null.
        list.scrollToPosition(position);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static boolean selectedInTimeline(Activity editor, int position) {
        return cell(editor, R.id.footerList, position).itemView.findViewById(R.id.selected).getVisibility() == View.VISIBLE;
    }

    private static void deleteSlide(Activity editor, int position) {
        cell(editor, R.id.footerList, position).itemView.performClick();
        // The bitmap is read before deletion so it can be compared by identity with the dialog's
        // preview.
        Bitmap slide = ((PreviewImage) elements().get(position)).bitmap;
        editor.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog && dialog.isShowing());
        ImageView preview = dialog.findViewById(R.id.preview);
        assertSame(slide, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        dialog.findViewById(R.id.delete).performClick();
        idleFor(50);
    }

    private static List<SlideShowItem> elements() {
        return SlideShow.getInstance().elements;
    }

    @Test
    public void opensSlidesWithTransitionsAndPlaysThem() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(3).get();
        RecyclerView footerList = editor.findViewById(R.id.footerList);
        // Three photos give five elements, and the adapter adds one more cell, the AddHolder
        // checked below.
        assertEquals(6, footerList.getAdapter().getItemCount());
        for (int i = 0; i < elements().size(); i++) {
            RecyclerView.ViewHolder holder = cell(editor, R.id.footerList, i);
            // Even positions hold photos and odd positions hold transitions.
            if (i % 2 == 0) {
                PreviewImage image = (PreviewImage) elements().get(i);
                // Slide bitmaps are square even though openEditor writes 64x48, 72x48 and 80x48
                // photos.
                assertEquals(image.bitmap.getWidth(), image.bitmap.getHeight());
                assertTrue(holder instanceof SlideshowAdapter.ImagePreviewHolder);
            } else {
                assertTrue(elements().get(i) instanceof SlideShowTransition);
                assertTrue(holder instanceof SlideshowAdapter.TransitionHolder);
            }
        }
        assertTrue(cell(editor, R.id.footerList, 5) instanceof SlideshowAdapter.AddHolder);

        ImageView playPause = editor.findViewById(R.id.playPauseButton);
        // Playback starts on its own once the slides load, and the icon tracks the state through
        // each toggle.
        assertTrue(SlideShow.getInstance().isPlaying);
        assertEquals(R.drawable.pause_btn, imageRes(playPause));
        playPause.performClick();
        assertFalse(SlideShow.getInstance().isPlaying);
        assertEquals(R.drawable.play_btn, imageRes(playPause));
        playPause.performClick();
        assertTrue(SlideShow.getInstance().isPlaying);
        assertEquals(R.drawable.pause_btn, imageRes(playPause));
        assertTrue(selectedInTimeline(editor, 0));

        // 3 s on the first slide, 1 s of transition, then the second slide plays
        idleFor(4200);
        // 4200 ms passes the 4000 ms boundary with 200 ms of slack, and currentSelected counts
        // timeline cells, so the second photo sits at index 2.
        assertEquals(2, SlideshowAdapter.currentSelected);
        assertTrue(selectedInTimeline(editor, 2));
        assertFalse(selectedInTimeline(editor, 0));
    }

    @Test
    public void transitionPickerReplacesAppliesToAllAndRandomizes() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(3).get();
        // Index 1 holds the first transition and index 3 holds the second.
        SlideShowTransition first = (SlideShowTransition) elements().get(1);
        SlideShowItem second = elements().get(3);
        cell(editor, R.id.footerList, 1).itemView.performClick();
        RecyclerView transitionsList = editor.findViewById(R.id.transitionsList);
        // The picker offers 26 transition tiles.
        assertEquals(26, transitionsList.getAdapter().getItemCount());

        // The tile is chosen opposite to the current type, so the replacement always changes
        // class. Tile 0 gives a circle transition and tile 1 a diamond one; if the first
        // transition is already a circle, tile 1 is picked.
        int pick = first instanceof CircleSlideShowTransition ? 1 : 0;
        Class<?> picked = pick == 0 ? CircleSlideShowTransition.class : DiamondSlideShowTransition.class;
        cell(editor, R.id.transitionsList, pick).itemView.performClick();
        assertEquals(picked, elements().get(1).getClass());
        assertEquals(pick, ((SlideShowTransition) elements().get(1)).indexOfTransition);
        // Replacing one transition leaves the other untouched and keeps playback running.
        assertSame(second, elements().get(3));
        assertTrue(SlideShow.getInstance().isPlaying);
        assertEquals(R.drawable.pause_btn, imageRes(editor.findViewById(R.id.playPauseButton)));

        // applyToAll gives every transition the picked class, and each one is a separate object.
        editor.findViewById(R.id.applyToAll).performClick();
        assertEquals(picked, elements().get(1).getClass());
        assertEquals(picked, elements().get(3).getClass());
        assertNotSame(elements().get(1), elements().get(3));

        SlideShowItem[] before = {elements().get(1), elements().get(3)};
        // Random replaces each transition with a new object; the class may repeat, so only
        // identity is checked.
        editor.findViewById(R.id.random).performClick();
        assertNotSame(before[0], elements().get(1));
        assertNotSame(before[1], elements().get(3));
        assertTrue(elements().get(1) instanceof SlideShowTransition && elements().get(3) instanceof SlideShowTransition);
    }

    @Test
    public void draggingASlideAlongTheTimelineMovesIt() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(3).get();
        // Playback is paused first so the selected cell changes only through the drag.
        editor.findViewById(R.id.playPauseButton).performClick();
        List<SlideShowItem> before = new ArrayList<>(elements());
        RecyclerView footerList = editor.findViewById(R.id.footerList);
        float width = footerList.getChildAt(0).getWidth();
        float y = footerList.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The press is held a second before moving, past the platform long-press timeout. The
        // finger then moves 8 px every 20 ms from half a cell to two and a half cells plus 20 px.
        footerList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width / 2, y, 0));
        idleFor(1000);
        for (float x = width / 2; x <= 2.5f * width + 20; x += 8) {
            footerList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            idleFor(20);
        }
        footerList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2.5f * width + 20, y, 0));
        idleFor(500);

        PreviewImage dragged = (PreviewImage) before.get(0);
        int at = elements().indexOf(dragged);
        // The first photo has to end up later in the list, and the selection follows it to its new
        // index.
        assertTrue(at > 0);
        assertEquals(at, SlideshowAdapter.currentSelected);
        assertTrue(elements().containsAll(before) && elements().size() == before.size());
        // After the move the alternation still holds: even positions are photos and share the
        // first cell's view type, and odd positions do not.
        for (int i = 0; i < elements().size(); i++) {
            assertEquals(i % 2 == 0, elements().get(i) instanceof PreviewImage);
            assertEquals(i % 2 == 0, cell(editor, R.id.footerList, i).getItemViewType() == cell(editor, R.id.footerList, 0).getItemViewType());
        }
        ImageView shown = cell(editor, R.id.footerList, at).itemView.findViewById(R.id.element);
        // The moved cell shows the dragged photo's nativeBitmap, so the view was rebound and not
        // only the list reordered.
        assertSame(dragged.nativeBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void deleteAsksThenRemovesThePhotoWithItsTransition() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        SlideShowItem first = elements().get(0);
        // With two photos, cell 2 is the second photo; cancelling the dialog must leave all three
        // elements.
        cell(editor, R.id.footerList, 2).itemView.performClick();
        editor.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idleFor(50);
        assertEquals(3, elements().size());

        deleteSlide(editor, 2);
        // Deleting the second photo also drops the transition before it, leaving only the first
        // photo.
        assertEquals(1, elements().size());
        assertSame(first, elements().get(0));
        // The remaining photo plus the add cell gives two cells.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.footerList)).getAdapter().getItemCount());

        // With one photo left, delete shows the no_images_editor toast and no dialog, and nothing
        // is removed.
        editor.findViewById(R.id.delete).performClick();
        assertEquals(editor.getString(R.string.no_images_editor), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, elements().size());
    }

    @Test
    public void deleteDropsTheTransitionBesideTheFirstAMiddleAndTheLastPhoto() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(5).get();
        List<SlideShowItem> b = new ArrayList<>(elements());
        // Five photos give nine elements, b0 to b8. Deleting photo 0 drops b0 and b1. Deleting the
        // photo at index 2 (b4) drops b3 and b4. Deleting the last photo (b8) drops b7 and b8,
        // leaving b2, b5 and b6. The selection stays on index 0, then on index 2.
        deleteSlide(editor, 0);
        assertEquals(b.subList(2, 9), elements());
        assertEquals(0, SlideshowAdapter.currentSelected);
        deleteSlide(editor, 2);
        assertEquals(List.of(b.get(2), b.get(5), b.get(6), b.get(7), b.get(8)), elements());
        assertEquals(2, SlideshowAdapter.currentSelected);
        deleteSlide(editor, 4);
        assertEquals(List.of(b.get(2), b.get(5), b.get(6)), elements());
        assertEquals(2, SlideshowAdapter.currentSelected);
    }

    @Test
    public void addCellOpensThePickerAndItsPhotosAreAppendedAfterNewTransitions() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        editor.findViewById(R.id.settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.seekBarTransition)).setProgress(5);
        // TestSupport.tap moves the clock on two seconds so the screen's tap guard does not ignore
        // the done tap.
        TestSupport.tap(settings.findViewById(R.id.done));
        // With two photos there are three elements, so cell 3 is the add cell; 29 is the request
        // code for the photo chooser.
        cell(editor, R.id.footerList, 3).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(29, started.requestCode);
        assertEquals(SSMChoosePhotoActivity.class.getName(), started.intent.getComponent().getClassName());

        ArrayList<Uri> added = new ArrayList<>();
        added.add(TestSupport.putPhoto("added0.jpg", 40, 80, Color.WHITE));
        added.add(TestSupport.putPhoto("added1.jpg", 90, 30, Color.BLACK));
        Bundle bundle = new Bundle();
        bundle.putSerializable("all_path", added);
        // The result uses the same bundle shape as the gallery's intent: the Uris under "all_path"
        // inside "result".
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", bundle));
        TestSupport.idleUntil(() -> editor.findViewById(R.id.progressContainer).getVisibility() == View.GONE);

        // Each added photo brings a transition, so 3 + 2 × 2 = 7. The transitions sit at 3 and 5
        // and the photos at 4 and 6, in the order picked.
        assertEquals(7, elements().size());
        for (int i = 0; i < 2; i++) {
            assertTrue(elements().get(3 + 2 * i) instanceof SlideShowTransition);
            assertEquals(500, elements().get(3 + 2 * i).duration);
            PreviewImage image = (PreviewImage) elements().get(4 + 2 * i);
            assertEquals(added.get(i), image.uri);
            // Even 40x80 and 90x30 sources come out as square slide bitmaps.
            assertEquals(image.bitmap.getWidth(), image.bitmap.getHeight());
        }
        // Seven elements plus the add cell gives eight.
        assertEquals(8, ((RecyclerView) editor.findViewById(R.id.footerList)).getAdapter().getItemCount());
    }

    @Test
    public void photosThatCannotBeDecodedCloseTheEditorWithAMessage() throws Exception {
        TestSupport.freshStart();
        TestSupport.grantStorage();
        ArrayList<Uri> photos = new ArrayList<>();
        // The file is never written, so the photo cannot be decoded and the editor has to finish
        // with the no_images_editor toast.
        photos.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.jpg")));
        ActivityController<SSMEditorActivity> controller = Robolectric.buildActivity(SSMEditorActivity.class, TestSupport.editorIntent(photos)).setup();
        controller.windowFocusChanged(true);
        TestSupport.idleUntil(() -> controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.no_images_editor), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedSongThatCannotBeOpenedOpensNoCropDialog() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(1).get();
        Dialog before = ShadowDialog.getLatestDialog();
        // The song file does not exist; the result is fed directly with request code 27, and the
        // dialog left unchanged means no crop dialog was shown.
        File gone = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/gone.mp3");
        Uri uri = FileProvider.getUriForFile(editor, editor.getPackageName() + ".provider", gone);
        editor.onActivityResult(27, Activity.RESULT_OK, new Intent().setData(uri));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void choosePhotoCountsTheSlideshowsImagesAgainstTheLimit() throws Exception {
        TestSupport.grantStorage();
        for (int i = 0; i < 3; i++)
            TestSupport.putPhoto("pick" + i + ".jpg", 32, 32, Color.GRAY);
        // The slideshow is filled to two below the limit, so only two of the three picks fit.
        for (int i = 0; i < UIApplication.maxNumOfImages - 2; i++)
            elements().add(new PreviewImage());
        SSMChoosePhotoActivity chooser = Robolectric.buildActivity(SSMChoosePhotoActivity.class,
                SSMChoosePhotoActivity.getActivityIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The gallery view wraps its RecyclerView as its first child, and the tiles load in the
        // background, hence the wait.
        RecyclerView grid = (RecyclerView) ((ViewGroup) chooser.findViewById(R.id.gridGallery)).getChildAt(0);
        TestSupport.idleUntil(() -> grid.getChildCount() >= 3);
        for (int i = 0; i < 3; i++)
            grid.getChildAt(i).performClick();
        // The third tap is refused: the footer keeps two photos and the too_many_images alert
        // shows.
        assertEquals(2, ((ViewGroup) chooser.findViewById(R.id.footer)).getChildCount());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(chooser.getString(R.string.too_many_images), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // Two seconds of looper time pass before done, so the one-second tap guard does not drop
        // that tap.
        idleFor(2000);
        chooser.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result carries only the two accepted photos under "all_path".
        assertEquals(2, ((ArrayList<?>) shadowOf(chooser).getResultIntent().getBundleExtra("result").getSerializable("all_path")).size());
    }
}
