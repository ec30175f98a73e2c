/*
 * Drives the slideshow render end to end under Robolectric and reads each resulting mp4 back with
 * FFmpegFrameGrabber. Each test opens an editor with two photos and taps done, which only
 * schedules a job; the test then runs either the JobScheduler service via onStartJob or the older
 * service via onHandleWork by hand. Outcomes arrive as local broadcasts collected by the receiver
 * registered in setUp. finishScreenPath pairs the first broadcast with the finish-screen activity
 * the editor started. Durations and music travel through the SlideShow and Constants singletons,
 * so tapDone sets them before clicking. Cases cover frame counts, looped music, cancelling, and
 * missing or silent songs.
 */
package com.ixtedex.slide.showBB5.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.activities.SSMFinishShareActivity;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFile;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    /**
     * This is the frame rate the render must produce; expectedFrames and every timing tolerance
     * derive from it.
     */
    private static final int FPS = 16;
    /**
     * This holds every done and error broadcast in arrival order; tests clear it between renders
     * so that get(0) is always the current render's result.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        // A phone's MediaStore takes the service's video/* for an .mp4 name; Robolectric's wants a
        // type that names the extension.
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/*");
        // Only done and error actions are recorded, so a stopped render that sends neither leaves
        // the list empty, which the cancel tests check.
        IntentFilter filter = new IntentFilter(SlideShowRenderServiceNew.ACTION_DONE);
        filter.addAction(SlideShowRenderServiceNew.ACTION_ERROR);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
    }

    @Test
    public void doneRendersThroughTheJobAndOpensTheFinishScreen() throws Exception {
        SSMEditorActivity editor = tapDone(500, 500, null);
        // The output is always 1024×1024, whatever the durations given to tapDone.
        assertEquals(1024, SlideShow.getInstance().overAllImage.getWidth());
        assertEquals(1024, SlideShow.getInstance().overAllImage.getHeight());
        assertEquals(3, SlideShow.getInstance().bitmapsToSave.size());
        assertEquals(1, SlideShow.getInstance().mSlideShowTransitions.size());
        // tapDone only schedules the job; nothing renders until onStartJob is called by hand on
        // the next line.
        JobInfo job = jobScheduler().getAllPendingJobs().get(0);
        assertEquals(SlideShowRenderServiceNew.class.getName(), job.getService().getClassName());

        // The service never reads its JobParameters.
        assertTrue(Robolectric.buildService(SlideShowRenderServiceNew.class).create().get().onStartJob(null));
        String path = finishScreenPath(editor);

        View render = editor.findViewById(R.id.renderHelper);
        assertEquals(View.GONE, render.getVisibility());
        // After the render the progress view is hidden, still showing the last value set, and the
        // job has left the scheduler.
        assertEquals("99%", ((TextView) render.findViewById(R.id.progress)).getText().toString());
        assertTrue(jobScheduler().getAllPendingJobs().isEmpty());
        // No music was set, so the video has no audio track.
        try (FFmpegFrameGrabber video = checkVideo(path, 500, 500)) {
            assertFalse(video.hasAudio());
        }
    }

    @Test
    public void eachRenderFromOneEditorOpensOneFinishScreen() throws Exception {
        SSMEditorActivity editor = TestSupport.openEditor(2).get();
        for (int render = 0; render < 2; render++) {
            results.clear();
            tapDone(editor, 500, 500, null);
            Robolectric.buildService(SlideShowRenderServiceNew.class).create().get().onStartJob(null);
            finishScreenPath(editor);
            // finishScreenPath consumed one started activity, so a null here means this render
            // opened no second finish screen from the reused editor.
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    @Test
    public void musicIsLoopedUnderTheWholeVideo() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // about one second of the four-second song, so the render has to loop it
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("songs/song_1.mp3");
             FileOutputStream out = new FileOutputStream(song)) {
            byte[] buffer = new byte[8000];
            // One read may return fewer than 8000 bytes; only what it returned is written, leaving
            // a clipped mp3.
            out.write(buffer, 0, in.read(buffer));
        }
        SlideShowMusicFile music = new SlideShowMusicFile();
        music.path = song.getPath();
        // With 750 ms images and a 250 ms transition, expectedFrames gives 12·2 + 4 + 16 + 1 = 45
        // frames, about 2.81 s, which is longer than the clipped song.
        SSMEditorActivity editor = tapDone(750, 250, music);
        Robolectric.buildService(SlideShowRenderServiceNew.class).create().get().onStartJob(null);
        String path = finishScreenPath(editor);
        // The audio end must then land within 0.25 s of 45 · 1 000 000 / 16 = 2 812 500 µs.
        try (FFmpegFrameGrabber video = checkVideo(path, 750, 250)) {
            assertTrue(video.hasAudio());
        }
        // The looped music stops a few audio frames before the last video frames.
        assertEquals(expectedFrames(750, 250) * 1_000_000L / FPS, audioEnd(path), 250_000);
    }

    @Test
    public void theOldServiceRendersTheSameVideo() throws Exception {
        SSMEditorActivity editor = tapDone(500, 500, null);
        // The old service saves into the public Movies folder, so the folder must exist first; the
        // startsWith check confirms where the file went.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        Intent intent = SlideShowRenderServiceOld.getIntent(editor);
        // onHandleWork runs the old service's whole render synchronously on this thread.
        Robolectric.buildService(SlideShowRenderServiceOld.class, intent).create().get().onHandleWork(intent);
        String path = finishScreenPath(editor);
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()));
        checkVideo(path, 500, 500).close();
    }

    @Test
    public void backDuringTheRenderAsksAndCancelsIt() throws Exception {
        // Long 8 s images keep the old service's render running through the dialog clicks below.
        SSMEditorActivity editor = tapDone(8000, 500, null);
        editor.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.video_cancel_info), shadowOf(dialog).getMessage().toString());
        // Negative dismisses the dialog and keeps the render going.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(editor.renderInProgress);
        // A second back opens a fresh dialog, which is answered only once the service is
        // listening.
        editor.findViewById(R.id.back).performClick();

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        Intent intent = SlideShowRenderServiceOld.getIntent(editor);
        SlideShowRenderServiceOld service = Robolectric.buildService(SlideShowRenderServiceOld.class, intent).create().get();
        // onHandleWork blocks until the render ends, so it runs on its own thread while the test
        // drives the main looper.
        Thread render = new Thread(() -> service.onHandleWork(intent));
        render.start();
        // Waiting until StopReceiver is registered ensures that the stop broadcast sent by the
        // positive button reaches the running render.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof SlideShowRenderServiceOld.StopReceiver));
        // Positive cancels the render: a "stop" broadcast goes out and the editor leaves render
        // mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "stop".equals(sent.getAction())));
        assertFalse(editor.renderInProgress);
        assertEquals(View.GONE, editor.findViewById(R.id.renderHelper).getVisibility());
        // The render thread must end after the stop.
        render.join();
        shadowOf(Looper.getMainLooper()).idle();
        // a stop is no error
        assertTrue(results.isEmpty());
        // A done broadcast that arrives after a cancel must be ignored, so no finish screen opens
        // and the editor stays open.
        LocalBroadcastManager.getInstance(editor).sendBroadcast(new Intent(SlideShowRenderServiceNew.ACTION_DONE).putExtra("path", "late.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cancelDuringTheJobsRenderCancelsTheJobAndAnnouncesNoVideo() throws Exception {
        // 30 s images keep the job rendering long enough for the progress text to reach 1–99%,
        // which the regex below matches.
        SSMEditorActivity editor = tapDone(30000, 500, null);
        SlideShowRenderServiceNew service = Robolectric.buildService(SlideShowRenderServiceNew.class).create().get();
        service.onStartJob(null);
        TextView progress = editor.findViewById(R.id.renderHelper).findViewById(R.id.progress);
        TestSupport.idleUntil(() -> progress.getText().toString().matches("[1-9]\\d?%"));
        editor.findViewById(R.id.back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling removes the pending job, but the running service stops only when onStopJob is
        // called, which is simulated next.
        assertTrue(jobScheduler().getAllPendingJobs().isEmpty());

        // the system's part: a cancelled job is stopped
        service.onStopJob(null);
        NotificationManager notifications = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once stopped, the service's notification is removed, and no broadcast or finish screen
        // follows.
        TestSupport.idleUntil(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(results.isEmpty());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aDeletedSongEndsEachServicesRenderWithAnError() throws Exception {
        SlideShowMusicFile music = new SlideShowMusicFile();
        // No file is ever created at this path, so loading the song fails.
        music.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.mp3").getPath();
        SSMEditorActivity editor = tapDone(500, 500, music);
        Robolectric.buildService(SlideShowRenderServiceNew.class).create().get().onStartJob(null);
        // An empty scheduler marks the end of the failed job, and the broadcast it sent must be
        // ACTION_ERROR.
        TestSupport.idleUntil(() -> jobScheduler().getAllPendingJobs().isEmpty());
        assertEquals(SlideShowRenderServiceNew.ACTION_ERROR, results.get(0).getAction());
        // back now leaves the editor instead of offering to cancel a render
        assertFalse(editor.renderInProgress);

        results.clear();
        Intent intent = SlideShowRenderServiceOld.getIntent(editor);
        // The receiver filters on the new service's actions, so for this assertion to pass the old
        // service's ACTION_ERROR must use the same action string.
        Robolectric.buildService(SlideShowRenderServiceOld.class, intent).create().get().onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlideShowRenderServiceOld.ACTION_ERROR, results.get(0).getAction());
    }

    @Test
    public void aSongWithNoSoundStillGivesEachServicesVideo() throws Exception {
        // a WAV file whose data chunk is empty
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is a 44-byte PCM header: mono, 44 100 Hz, byte rate 88 200 = 44 100 × 2, block
        // align 2, 16 bits and data size 0, with RIFF size 36 = 44 − 8.
        wav.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(0);
        SlideShowMusicFile music = new SlideShowMusicFile();
        music.path = Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "silent.wav").toPath(), wav.array()).toString();
        SSMEditorActivity editor = tapDone(500, 500, music);
        Robolectric.buildService(SlideShowRenderServiceNew.class).create().get().onStartJob(null);
        checkVideo(finishScreenPath(editor), 500, 500).close();

        results.clear();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        Intent intent = SlideShowRenderServiceOld.getIntent(editor);
        SlideShowRenderServiceOld service = Robolectric.buildService(SlideShowRenderServiceOld.class, intent).create().get();
        Thread render = new Thread(() -> service.onHandleWork(intent));
        render.start();
        // The 60 s bounded join makes a render that never finishes fail the assertion below
        // instead of hanging the test.
        render.join(60_000);
        assertFalse(render.isAlive());
        checkVideo(finishScreenPath(editor), 500, 500).close();
    }

    /** Taps done in an editor with two photos and waits until the render job is scheduled. */
    private SSMEditorActivity tapDone(long imageMs, long transitionMs, SlideShowMusicFile music) throws Exception {
        return tapDone(TestSupport.openEditor(2).get(), imageMs, transitionMs, music);
    }

    private SSMEditorActivity tapDone(SSMEditorActivity editor, long imageMs, long transitionMs, SlideShowMusicFile music) {
        // The values are set before the click so the render started by done sees them.
        Constants.getInstance().currentMusic = music;
        SlideShow.getInstance().imageDuration = imageMs;
        SlideShow.getInstance().transitionDuration = transitionMs;
        editor.findViewById(R.id.done).performClick();
        // Waits until the editor is marked as rendering and the job is pending.
        TestSupport.idleUntil(() -> editor.renderInProgress && !jobScheduler().getAllPendingJobs().isEmpty());
        // Since KitKat Android makes ARGB_8888 bitmaps when asked for ARGB_4444, as the slides are;
        // Robolectric keeps ARGB_4444, which the frame converter cannot read.
        SlideShow.getInstance().bitmapsToSave.replaceAll(bitmap -> bitmap.copy(Bitmap.Config.ARGB_8888, true));
        return editor;
    }

    private static JobScheduler jobScheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private String finishScreenPath(SSMEditorActivity editor) {
        // Blocks until the first done or error broadcast, then requires done and checks that the
        // finish screen received the same path.
        TestSupport.idleUntil(() -> !results.isEmpty());
        assertEquals(SlideShowRenderServiceNew.ACTION_DONE, results.get(0).getAction());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SSMFinishShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(results.get(0).getStringExtra("path"), next.getStringExtra("path"));
        return next.getStringExtra("path");
    }

    /** The first photo and its transition, the second photo, then the closing slide for a second and once more. */
    private static int expectedFrames(long imageMs, long transitionMs) {
        // For example, 500 ms images and a 500 ms transition give 8·2 + 8 + 16 + 1 = 41 frames;
        // image frames come from truncating integer division and transition frames from truncating
        // a float product.
        return (int) (imageMs * FPS / 1000) * 2 + (int) (transitionMs / 1000f * FPS) + FPS + 1;
    }

    private static FFmpegFrameGrabber checkVideo(String path, long imageMs, long transitionMs) throws Exception {
        FFmpegFrameGrabber video = new FFmpegFrameGrabber(path);
        video.start();
        assertEquals(1024, video.getImageWidth());
        assertEquals(1024, video.getImageHeight());
        assertEquals(FPS, video.getVideoFrameRate(), 0.01);
        int frames = 0;
        while (video.grabImage() != null) {
            frames++;
        }
        assertEquals(expectedFrames(imageMs, transitionMs), frames);
        // The container's duration must match frames / 16 s to within one frame, 62 500 µs.
        assertEquals(frames * 1_000_000L / FPS, video.getLengthInTime(), 1_000_000L / FPS);
        return video;
    }

    /** The end of the last audio frame in the file, in microseconds. */
    private static long audioEnd(String path) throws Exception {
        try (FFmpegFrameGrabber audio = new FFmpegFrameGrabber(path)) {
            audio.start();
            long end = 0;
            Frame frame;
            while ((frame = audio.grabSamples()) != null) {
                // Each frame ends at its timestamp plus its buffer length over the sample rate,
                // and the last frame's end is kept; for example, 1024 samples at 44 100 Hz add 23
                // 219 µs.
                end = frame.timestamp + 1_000_000L * frame.samples[0].limit() / audio.getSampleRate();
            }
            return end;
        }
    }
}
