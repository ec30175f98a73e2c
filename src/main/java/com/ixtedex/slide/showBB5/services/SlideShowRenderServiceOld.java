/*
 * Renders the current slideshow into a 1024x1024 MP4 file in a folder under the public Movies
 * directory, optionally adding a looped music track, while reporting progress through local
 * broadcasts and a foreground notification. onHandleWork builds the render notification, registers
 * StopReceiver and calls render(). render() records each image's still frames and its transition
 * frames, then the closing frames, then audio frames until they cover the video's length. It then
 * finishes the file and reports ACTION_DONE, or ACTION_ERROR if anything throws. The receiver and
 * the render loop share the stop flag; the update methods share the notification builder that
 * onHandleWork creates.
 */
package com.ixtedex.slide.showBB5.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMFinishShareActivity;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.MaskSlideShowTransition;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

/**
 * JobIntentService calls onHandleWork on a background thread, one queued intent at a time, so
 * render() may block for as long as encoding takes.
 */
public class SlideShowRenderServiceOld extends JobIntentService {

    /**
     * Created anew by each render() call; kept in a field so the error path can still stop and
     * release it.
     */
    private FFmpegFrameRecorder recorder;
    /**
     * Set by StopReceiver and polled by render() between still frames of the regular images.
     */
    private boolean stop = false;

    private int sampleAudioRateInHz = 44100;
    /**
     * Output frame size passed to the recorder; bitmaps are converted and recorded at whatever
     * size they have.
     */
    private int imageWidth = 1024;
    private int imageHeight = 1024;
    private int frameRate = 24;

    public static final String LOG_TAG = "RenderServiceOld";


    public static final int RENDER_NOTIFICATION_ID = 1806992;
    public static final String ACTION_PROGRESS = "com.slideshow.creator.ACTION_PROGRESS";
    public static final String ACTION_DONE = "com.slideshow.creator.ACTION_DONE";
    public static final String ACTION_ERROR = "com.slideshow.creator.ACTION_ERROR";
    /**
     * Completion and error notices share this id, so a later notice replaces an earlier one, and
     * both differ from the render progress id.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 26051994;

    /**
     * Created in onHandleWork and reused by every update method, so those methods must not run
     * before onHandleWork.
     */
    private NotificationCompat.Builder notification;

    NotificationManager notificationManager;

    StopReceiver receiver;

    /**
     * One converter is reused for every video frame.
     */
    AndroidFrameConverter converter = new AndroidFrameConverter();

    public static Intent getIntent(Context context) {
        return new Intent(context, SlideShowRenderServiceOld.class);
    }

    /**
     * Set by render() and read by the completion notification and the ACTION_DONE broadcast.
     */
    private File videoFile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Channel "LNA" is created here before any work runs, because onHandleWork builds its
        // notification on that same channel id; failures are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String channelId = "LNA";
                String channelName = "Primary Channel";

                NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.GREEN);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getNotificationManager().createNotificationChannel(chan);
                Notification.Builder notificationBuilder = new Notification.Builder(this, channelId);
                Notification notification = notificationBuilder.setContentTitle("Service")
                        .build();
                int notificationID = 12344321;
                startForeground(notificationID, notification);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Greska pri kreiranju notificationa za foreground service! \n" + ex);
            }
        }
    }

    /**
     * Lazily fetches the system service once and caches it in the field.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        notification = new NotificationCompat.Builder(this, "LNA");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notification.
                setContentTitle(UIApplication.getApplicationName(this)).
                setContentText(getString(R.string.render)).
                setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT)).
                setSmallIcon(R.drawable.ic_launcher).
                setProgress(100, 0, true).
                setOngoing(true);
        // Puts the service in the foreground with an indeterminate bar until the first progress
        // update sets a determinate value.
        startForeground(RENDER_NOTIFICATION_ID, notification.build());

        // Any broadcast sent with action "stop" sets the stop flag; the filter is registered
        // globally, not with LocalBroadcastManager.
        IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new StopReceiver();
        registerReceiver(receiver, filter);

        render();
        // The stop path in render() has unregistered the receiver already.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Re-posts the same foreground notification id with the new percentage; it is called once per
     * recorded video frame.
     */
    private void updateNotificationProgress(int progress) {
        notification.
                setContentTitle(UIApplication.getApplicationName(this)).
                setContentText(getString(R.string.render)).
                setSmallIcon(R.drawable.ic_launcher).
                setProgress(100, progress, false).
                setOngoing(true);
        startForeground(RENDER_NOTIFICATION_ID, notification.build());
    }

    private void updateNotificationCompleted() {
        // Tapping the completion notice opens SSMFinishShareActivity with the finished file's path
        // as the "path" extra.
        Intent returnIntent = new Intent(this, SSMFinishShareActivity.class);
        returnIntent.putExtra("path", videoFile.getPath());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, returnIntent, 0);
        notification.
                setContentIntent(pendingIntent).
                setContentTitle(UIApplication.getApplicationName(this)).
                setContentText(getString(R.string.video_ready)).
                setSmallIcon(R.drawable.ic_launcher).
                setProgress(0, 0, false).
                setOngoing(false);
        notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
    }

    private void updateNotificationError() {
        // Leaves foreground state but keeps the render notification, then posts the error notice
        // under the completion id.
        stopForeground(false);
        notification.
                setContentTitle(UIApplication.getApplicationName(this)).
                setContentText("Error loading").
                setSmallIcon(R.drawable.ic_launcher).
                setProgress(0, 0, false).
                setOngoing(false);
        notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
    }

    public void render() {
        try {
            File moviesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath(), makeNameForFolderFromAppName(UIApplication.getApplicationName(getApplicationContext())));
            if (!moviesDirectory.exists()) {
                // mkdir creates only this last level, so the public Movies directory must already
                // exist; its result is not checked.
                moviesDirectory.mkdir();
            }
            // The millisecond timestamp in the name gives each render its own file.
            videoFile = new File(moviesDirectory, "/video" + Calendar.getInstance().getTimeInMillis() + ".mp4");
            // The last argument is the audio channel count, so any music is recorded as mono.
            recorder = new FFmpegFrameRecorder(videoFile, imageWidth, imageHeight, 1);
            recorder.setFormat("mp4");
            recorder.setVideoBitrate(10 * 1024 * 1024);
            // 16 fps matches the factor of 16 used below to turn millisecond durations into frame
            // counts.
            recorder.setFrameRate(16);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);

            FFmpegFrameGrabber grabber = null;

            // A grabber exists only when a music path is set; without one the video has no audio
            // track.
            if (Constants.getInstance().currentMusic != null) {
                if (Constants.getInstance().currentMusic.path != null) {
                    File musicFile = new File(Constants.getInstance().currentMusic.path);
                    if (!musicFile.exists()) {
                        // A missing music file ends the job through the error path below.
                        throw new FileNotFoundException(musicFile.getPath());
                    }
                    grabber = new FFmpegFrameGrabber(musicFile.getPath());
                    grabber.setFrameRate(1);
                }
            }

            recorder.start();

            // Start time, used only for the elapsed-time log line after encoding.
            long start = System.currentTimeMillis();

            if (grabber != null) {
                grabber.start();
                recorder.setSampleRate(grabber.getSampleRate());
            }

            int frameOfImages;
            int imagesSize;

            // With hasLastSlide the final bitmap is a closing slide kept out of the regular image
            // count and appended after them.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                imagesSize = SlideShow.getInstance().bitmapsToSave.size() - 1;
            } else {
                imagesSize = SlideShow.getInstance().bitmapsToSave.size();
            }
            // Example: a 500 ms transition gives 0.5 * 16 = 8 frames. Still frames per image use
            // integer math, so 3000 ms gives 3000 * 16 / 1000 = 48 frames.
            int frameOfTransition = (int) ((SlideShow.getInstance().getTransitionDuration() / 1000f) * 16f);
            // Planned frame count used only as the progress denominator; with 5 images, 48 still
            // and 8 transition frames it is 5 * 56 = 280.
            int totalFrames = (int) (imagesSize * (SlideShow.getInstance().getImageDuration() * 16L / 1000L + frameOfTransition));

            float totalCurrentFrames = 0f;

            // Every regular image except the last gets its still frames followed by a transition;
            // the last regular image has no transition after it.
            for (int z = 0; z < imagesSize - 1; z++) {
                for (int i = 0; i < SlideShow.getInstance().getImageDuration() * 16L / 1000L; i++) {
                    if (stop) {
                        // Stopping unregisters and nulls the receiver so onHandleWork skips its
                        // own unregister, clears the notifications and returns without a done or
                        // error broadcast.
                        unregisterReceiver(receiver);
                        receiver = null;
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                        stopSelf();
                        recorder.release();
                        return;
                    }
                    final Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(z));
                    recorder.record(frame);
                    updateProgress(totalCurrentFrames / totalFrames);
                    totalCurrentFrames++;
                }
                Bitmap second;
                // A mutable copy is needed because the transition draws onto a canvas; the
                // original bitmap stays unchanged for any later use.
                second = SlideShow.getInstance().bitmapsToSave.get(z).copy(SlideShow.getInstance().bitmapsToSave.get(z).getConfig(), true);
                Canvas canvas = new Canvas(second);
                SlideShowTransition slideShowTransition = SlideShow.getInstance().mSlideShowTransitions.get(z);
                // Mask transitions need a context to load their mask before their first draw.
                if (slideShowTransition instanceof MaskSlideShowTransition) {
                    ((MaskSlideShowTransition) slideShowTransition).setMask(getApplicationContext());
                }

                for (int i = 0; i < frameOfTransition; i++) {
                    // Progress runs from 0 up to (n-1)/n; with 8 frames the last draw uses 0.875.
                    float progress = i / (float) frameOfTransition;
                    // Every step draws onto the same copy, so what earlier steps drew remains
                    // under later ones.
                    slideShowTransition.draw(canvas, progress);
                    final Frame frame = converter.convert(second);
                    recorder.record(frame);
                    updateProgress(totalCurrentFrames / totalFrames);
                    totalCurrentFrames++;
                }
            }
            // Still-frame count for the final stretch; without hasLastSlide it holds the last
            // regular image for a full image duration.
            frameOfImages = (int) (SlideShow.getInstance().getImageDuration() * 16L / 1000L);

            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                // With hasLastSlide the last regular image, at index imagesSize - 1, gets its
                // still frames here, and the closing slide then gets 16 frames, one second at 16
                // fps.
                for (int i = 0; i < SlideShow.getInstance().getImageDuration() * 16L / 1000L; i++) {
                    final Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(imagesSize - 1));
                    recorder.record(frame);
                    updateProgress(totalCurrentFrames / totalFrames);
                    totalCurrentFrames++;
                }
                frameOfImages = 16;
            }

            for (int i = 0; i < frameOfImages; i++) {
                // Both branches end on the list's last bitmap: the closing slide with
                // hasLastSlide, otherwise the last regular image.
                final Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(SlideShow.getInstance().bitmapsToSave.size() - 1));
                recorder.record(frame);
                updateProgress(totalCurrentFrames / totalFrames);
                totalCurrentFrames++;
            }

            if (grabber != null) {
                // Video length in microseconds; audio is then written from time zero until it
                // covers this length.
                long timestamp = recorder.getTimestamp();
                recorder.setTimestamp(0);
                long lastTimestamp = 0;
                // Time already covered by earlier passes of the looped audio track
                long timestampOffset = 0;
                while (lastTimestamp < timestamp) {
                    Frame curFrame = null;
                    try {

                        curFrame = grabber.grabFrame();
                        if (curFrame == null) {
                            // At the end of the track, its length is added to the offset and the
                            // track restarts, so it loops. Example: with a 10 s video and a 4 s
                            // track, passes start at 0, 4 and 8 s.
                            timestampOffset += grabber.getTimestamp();
                            grabber.restart();
                            curFrame = grabber.grabFrame();
                        }
                        // A track with no frame even after its restart cannot be looped. The
                        // recorder goes back to the video's end for the closing frame.
                        if (curFrame == null) {
                            recorder.setTimestamp(timestamp);
                            break;
                        }
                        recorder.setTimestamp(lastTimestamp);
                        recorder.record(curFrame);
                        // Next audio position on the video timeline: position in the current pass
                        // plus the time of earlier passes.
                        lastTimestamp = grabber.getTimestamp() + timestampOffset;
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            // The closing slide gets one more frame after the audio pass.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                final Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(SlideShow.getInstance().bitmapsToSave.size() - 1));
                if (frame != null) {
                    recorder.record(frame);
                }
            }

            if (grabber != null) {
                grabber.stop();
            }
            // Stopping the recorder finishes writing the MP4; release then frees its native
            // resources.
            recorder.stop();
            recorder.release();

            Log.i("KRAJ", "Vreme: " + (System.currentTimeMillis() - start));
            // Registers the new file with the media scanner so other apps can list it; the scan
            // result is ignored.
            MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            updateNotificationCompleted();
            Intent intent = new Intent();
            intent.putExtra("path", videoFile.getPath());
            intent.setAction(ACTION_DONE);
            // Listeners receive the finished file's location in the "path" extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Stops and releases the recorder on failure; an error from this cleanup is only
                // printed so the error notice and broadcast still go out.
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e1) {
                e1.printStackTrace();
            }
            updateNotificationError();
            Intent intent = new Intent();
            intent.setAction(ACTION_ERROR);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    /**
     * Inner, non-static class so that onReceive can write the service's stop flag.
     */
    public class StopReceiver extends BroadcastReceiver {
        public static final String ACTION_STOP = "stop";

        public StopReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            stop = true;
        }
    }

    /**
     * Keeps only letters and digits, so "Slide Show 2!" becomes "SlideShow2"; if no character
     * qualifies the result is empty.
     */
    public String makeNameForFolderFromAppName(String appName) {
        String folderName = "";
        for (int i = 0; i < appName.length(); i++) {
            if (Character.isLetterOrDigit(appName.charAt(i))) {
                folderName += appName.charAt(i);
            }
        }
        return folderName;
    }

    private void updateProgress(float progress) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS);
        int prog = (int) (progress * 100);
        // The broadcast value is capped at 99, so listeners learn of completion only from
        // ACTION_DONE; the notification gets the uncapped value.
        intent.putExtra("progress", Math.min(prog, 99));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNotificationProgress(prog);
    }

}
