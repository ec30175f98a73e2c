/*
 * Robolectric tests of the photo picker. photo and cameraPhoto place 48×48 test photos through
 * TestSupport with set modification times, and cameraPhoto moves its photo into the DCIM Camera
 * folder. openGallery starts the gallery and idles until the grid lists the expected count.
 * tapCell scrolls a grid cell into view and clicks it, which adds a pick to the footer, and
 * alertMessage reads the latest dialog. The tests cover picking and removing photos, the editor
 * intent built from the picks, a denied storage permission, and the empty and over-limit alerts.
 */
package com.ixtedex.slide.showBB5.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SSMGalleryActivityTest {

    private static Uri photo(String name, long modified) throws Exception {
        Uri uri = TestSupport.putPhoto(name, 48, 48, Color.RED);
        // The grid order follows these times, as the first test's expected result shows, so a
        // failed set is caught at once.
        assertTrue(new File(uri.getPath()).setLastModified(modified));
        return uri;
    }

    private static Uri cameraPhoto(String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // The photo is written by TestSupport and then moved; a failed rename would leave it
        // outside the Camera folder.
        assertTrue(new File(TestSupport.putPhoto(name, 48, 48, Color.BLUE).getPath()).renameTo(file));
        assertTrue(file.setLastModified(modified));
        return Uri.fromFile(file);
    }

    /** Opens the gallery and waits until its grid holds count photos. */
    private static SSMGalleryActivity openGallery(int count) {
        SSMGalleryActivity gallery = Robolectric.setupActivity(SSMGalleryActivity.class);
        // The adapter can still be absent while photos load, so the check tests for null before
        // counting.
        TestSupport.idleUntil(() -> grid(gallery).getAdapter() != null && grid(gallery).getAdapter().getItemCount() == count);
        return gallery;
    }

    private static RecyclerView grid(SSMGalleryActivity gallery) {
        // The grid is the first child of the gridGallery container, not the container itself.
        return (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
    }

    private static void tapCell(SSMGalleryActivity gallery, int position) {
        RecyclerView grid = grid(gallery);
        // A cell has no view holder until it has been laid out, so the test scrolls and lets the
        // looper run 50 ms before looking the holder up.
        grid.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring the dialog to be showing means an earlier, dismissed alert cannot be read by
        // mistake.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void picksPhotosAndOpensTheEditorWithThem() throws Exception {
        // Storage is granted first, so the gallery loads photos instead of asking for permission.
        TestSupport.grantStorage();
        Uri older = photo("older.jpg", 1_600_000_000_000L);
        photo("newer.jpg", 1_600_000_100_000L);
        Uri camera = cameraPhoto("camera.jpg", 1_600_000_200_000L);
        SSMGalleryActivity gallery = openGallery(3);
        LinearLayout footer = gallery.findViewById(R.id.footer);

        // The grid lists the newest first, so cells 0, 1 and 2 are camera.jpg, newer.jpg and
        // older.jpg.
        tapCell(gallery, 0);
        tapCell(gallery, 1);
        tapCell(gallery, 2);
        assertEquals(3, footer.getChildCount());
        // Removing the second footer entry drops newer.jpg, which is why the editor receives
        // camera, then older.
        footer.getChildAt(1).findViewById(R.id.close_btn).performClick();
        assertEquals(2, footer.getChildCount());

        TestSupport.tap(gallery.findViewById(R.id.createVideo));
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SSMEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(camera, older)), started.getBundleExtra("result").getSerializable("all_path"));
        // Creating the video empties the footer.
        assertEquals(0, footer.getChildCount());
    }

    @Test
    public void deniedStoragePermissionClosesTheGallery() {
        // Without a grant the gallery asks for WRITE_EXTERNAL_STORAGE on start, and answering with
        // a denial must finish it.
        SSMGalleryActivity gallery = Robolectric.setupActivity(SSMGalleryActivity.class);
        String[] asked = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void createWithNothingPickedAndPickPastTheMaximumShowAlerts() throws Exception {
        TestSupport.grantStorage();
        // One photo more than the limit, so that a pick past the limit can be tried.
        int count = UIApplication.maxNumOfImages + 1;
        for (int i = 0; i < count; i++) {
            // Times ten seconds apart give every photo a distinct place in the order.
            photo("p" + i + ".jpg", 1_600_000_000_000L + i * 10_000L);
        }
        SSMGalleryActivity gallery = openGallery(count);
        LinearLayout footer = gallery.findViewById(R.id.footer);

        TestSupport.tap(gallery.findViewById(R.id.createVideo));
        assertEquals(gallery.getString(R.string.no_images), alertMessage());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Dismissed so that the later alertMessage fails unless a new alert is showing.
        ShadowDialog.getLatestDialog().dismiss();

        for (int i = 0; i < UIApplication.maxNumOfImages; i++) {
            tapCell(gallery, i);
        }
        assertEquals(UIApplication.maxNumOfImages, footer.getChildCount());
        tapCell(gallery, UIApplication.maxNumOfImages);
        // Lets the over-limit alert be shown before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.too_many_images), alertMessage());
        // The refused pick adds nothing to the footer.
        assertEquals(UIApplication.maxNumOfImages, footer.getChildCount());
    }
}
