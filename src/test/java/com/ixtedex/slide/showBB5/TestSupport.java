package com.ixtedex.slide.showBB5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.adapters.SlideshowAdapter;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.SlideShow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: photos on the device, the editor opened as the gallery opens it. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes a JPEG photo of one colour into the shared Pictures folder. */
    public static Uri putPhoto(String name, int width, int height, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 120_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as a finger would, a while after the last tap (the screens ignore taps within a second). */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the gallery sends to the editor: the photos' Uris under "all_path" in "result". */
    public static Intent editorIntent(ArrayList<Uri> photos) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("all_path", photos);
        return new Intent(RuntimeEnvironment.getApplication(), SSMEditorActivity.class).putExtra("result", bundle);
    }

    /** Puts back the state a fresh start of the app has, which earlier tests in this JVM may have changed. */
    public static void freshStart() {
        SlideShow.getInstance().stop();
        SlideShow.getInstance().clearSlideshow();
        SlideShow.getInstance().imageDuration = 0;
        SlideShow.getInstance().transitionDuration = 1000;
        Constants.getInstance().currentMusic = null;
        Constants.getInstance().currentMusicPosition = 1;
        Constants.getInstance().slideShowCroppedMusics.clear();
        Constants.getInstance().currentTextBitmap = null;
        SlideshowAdapter.currentSelected = 0;
        SSMEditorActivity.LAST_SELECTED = SSMEditorActivity.IMAGE;
    }

    /** Opens the editor with photos of distinct colours, as the gallery does, and waits for its slides. */
    public static ActivityController<SSMEditorActivity> openEditor(int count) throws Exception {
        freshStart();
        grantStorage();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(putPhoto("photo" + i + ".jpg", 64 + 8 * i, 48, colors[i % colors.length]));
        }
        ActivityController<SSMEditorActivity> controller = Robolectric.buildActivity(SSMEditorActivity.class, editorIntent(photos)).setup();
        controller.windowFocusChanged(true);
        SSMEditorActivity editor = controller.get();
        idleUntil(() -> editor.findViewById(R.id.progressContainer).getVisibility() == View.GONE
                && SlideShow.getInstance().elements.size() == 2 * count - 1);
        return controller;
    }
}
