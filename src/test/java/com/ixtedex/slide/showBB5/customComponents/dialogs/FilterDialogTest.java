/*
 * Robolectric tests drive the filter dialog of an editor opened with three photos. They check the
 * preview rows, apply a tapped filter to one slide or to every slide through the warning dialog,
 * close the dialog without a choice, and close it while the preview render is still running.
 * Slides are read from the shared SlideShow singleton. Each test compares the slides' bitmaps and
 * GPUImage fields captured before an action with those after it.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.helpers.CurveHelper;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    /**
     * Opened again before each test, so no dialog or selection carries over between tests.
     */
    private SSMEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // Three photos, which the tests index as slides 0 to 2 through the slides helper.
        editor = TestSupport.openEditor(3).get();
    }

    @Test
    public void filterButtonShowsEachFilterAndAppliesTheTappedOneToThisPhotoOrAll() {
        // Footer row 2 is the photo the later asserts treat as slides[1]; rows alternate photo and
        // transition like the slide elements.
        tap(editor.findViewById(R.id.footerList), 2);
        PreviewImage[] slides = slides();
        // A snapshot of the bitmap references, so later asserts can tell a replaced bitmap from an
        // untouched one by identity.
        Bitmap[] before = bitmaps(slides);

        FilterDialog filters = openFilters();
        // One preview row for each filter, counted from a fresh CurveHelper.
        assertEquals(new CurveHelper().getFilters().size(), filters.filterList.getAdapter().getItemCount());
        // The expected preview source is the selected photo scaled to a fifth with filtering; for
        // example, 1000 x 800 gives 200 x 160.
        Bitmap source = Bitmap.createScaledBitmap(slides[1].nativeBitmap,
                (int) (slides[1].nativeBitmap.getWidth() * 0.2f), (int) (slides[1].nativeBitmap.getHeight() * 0.2f), true);
        for (Bitmap preview : filters.bitmaps) {
            // sameAs compares size, config and every pixel, so each preview must equal that scaled
            // source.
            assertTrue(preview.sameAs(source));
        }
        tap(filters.filterList, 3);
        // Compared by class because a fresh CurveHelper builds new filter instances.
        assertSame(new CurveHelper().getFilters().get(3).getClass(), filters.selectedFilter.getClass());
        WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.warning_text_filters), ((TextView) warning.findViewById(R.id.text)).getText().toString());
        // The photo answer touches only the selected slide, so only slides[1] gets a GPUImage and
        // a new bitmap, and the others keep the same objects.
        answer(warning, R.id.photo);
        assertNull(slides[0].gpuImage);
        assertNotNull(slides[1].gpuImage);
        assertNull(slides[2].gpuImage);
        assertSame(before[0], slides[0].bitmap);
        assertNotSame(before[1], slides[1].bitmap);
        assertSame(before[2], slides[2].bitmap);

        // Kept so the all-slides pass can be shown to replace this GPUImage rather than reuse it.
        GPUImage thisPhoto = slides[1].gpuImage;
        // A fresh snapshot, so the second pass is compared against the already filtered bitmap of
        // slides[1].
        before = bitmaps(slides);
        tap(openFilters().filterList, 1);
        // The video answer applies the filter to every slide.
        answer((WarningDialog) ShadowDialog.getLatestDialog(), R.id.video);
        for (int i = 0; i < slides.length; i++) {
            assertNotNull(slides[i].gpuImage);
            assertNotSame(before[i], slides[i].bitmap);
        }
        assertNotSame(thisPhoto, slides[1].gpuImage);
    }

    @Test
    public void closingFiltersWithoutATapAsksNothingAndKeepsTheSlides() {
        PreviewImage[] slides = slides();
        Bitmap[] before = bitmaps(slides);
        FilterDialog filters = openFilters();
        filters.findViewById(R.id.done).performClick();
        // Runs the posted dismissal before the dialog's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(filters.isShowing());
        // No warning dialog was shown, because the latest dialog is still the filter dialog.
        assertSame(filters, ShadowDialog.getLatestDialog());
        for (int i = 0; i < slides.length; i++) {
            assertNull(slides[i].gpuImage);
            assertSame(before[i], slides[i].bitmap);
        }
    }

    @Test
    public void closingWhilePreviewsRenderReleasesThemOnlyOnceTheyAreDone() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask runnables are collected instead of run, so the test can start the render on a
        // thread it controls.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        editor.findViewById(R.id.addFilters).performClick();
        FilterDialog filters = (FilterDialog) ShadowDialog.getLatestDialog();
        CountDownLatch rendering = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        List<Bitmap> rendered = new ArrayList<>();
        // Each add first signals that rendering has reached it, then blocks until the dialog is
        // closed, so at least one preview arrives after done; rendered records every preview
        // handed over.
        filters.bitmaps = new ArrayList<Bitmap>() {
            @Override
            public boolean add(Bitmap preview) {
                rendering.countDown();
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    // closing interrupts the task
                }
                rendered.add(preview);
                return super.add(preview);
            }
        };
        // The first queued task is taken as the preview render.
        Thread task = new Thread(tasks.get(0));
        task.start();
        // Waits until the task is blocked inside add, so done is clicked mid-render.
        rendering.await();
        filters.findViewById(R.id.done).performClick();
        closed.countDown();
        // After join every filter's preview has been added, and idling then runs whatever the task
        // posted to the main looper.
        task.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(filters.isShowing());
        assertEquals(new CurveHelper().getFilters().size(), rendered.size());
        for (Bitmap preview : rendered) {
            // Previews that finished after closing must still be recycled, as must the scaled
            // source.
            assertTrue(preview.isRecycled());
        }
        assertTrue(filters.bitmapForFilter.isRecycled());
    }

    private FilterDialog openFilters() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        editor.findViewById(R.id.addFilters).performClick();
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The adapter appears only once the dialog has its previews, so the list can be read after
        // this wait.
        TestSupport.idleUntil(() -> dialog.filterList.getAdapter() != null);
        return dialog;
    }

    /**
     * Waits for the warning to close and then for the editor's progress overlay to hide, which
     * marks the end of the filter work.
     */
    private void answer(WarningDialog warning, int button) {
        warning.findViewById(button).performClick();
        TestSupport.idleUntil(() -> !warning.isShowing());
        TestSupport.idleUntil(() -> editor.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
    }

    private static PreviewImage[] slides() {
        // Elements alternate photo and transition, so n photos give 2n - 1 elements; for example,
        // 5 elements give (5 + 1) / 2 = 3 photos at even indexes 0, 2 and 4.
        PreviewImage[] slides = new PreviewImage[(SlideShow.getInstance().elements.size() + 1) / 2];
        for (int i = 0; i < slides.length; i++) {
            slides[i] = (PreviewImage) SlideShow.getInstance().elements.get(2 * i);
        }
        return slides;
    }

    private static Bitmap[] bitmaps(PreviewImage[] slides) {
        Bitmap[] bitmaps = new Bitmap[slides.length];
        for (int i = 0; i < slides.length; i++) {
            bitmaps[i] = slides[i].bitmap;
        }
        return bitmaps;
    }

    /** Taps the row at position as a finger would, a while after the last tap. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The holder exists only after a layout pass, hence the wait after scrolling.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Rows with a stickerPreview view take the tap there, and other rows take it on the whole
        // row.
        View target = row.findViewById(R.id.stickerPreview);
        TestSupport.tap(target != null ? target : row);
    }
}
