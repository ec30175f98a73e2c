/*
 * Renders the current slideshow into an MP4 file as a scheduled job and reports progress,
 * completion or failure through local broadcasts and a notification. startService schedules the
 * job on Android O and later. onStartJob then posts a render notification and starts an AsyncTask
 * whose background thread runs render. render writes still frames and transition frames for each
 * saved bitmap. It optionally loops a music track under the video and, on Android Q and later,
 * copies the result into MediaStore. onStopJob cancels the task, and render checks this only while
 * writing still frames. notificationManager comes from onCreate, the notification builders from
 * onStartJob, and videoFile from render, so these calls must happen in that order.
 */
package com.ixtedex.slide.showBB5.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.activities.SSMFinishShareActivity;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;
import com.ixtedex.slide.showBB5.models.transitions.MaskSlideShowTransition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class SlideShowRenderServiceNew extends JobService {
    public static final String ACTION_PROGRESS = "com.slideshow.creator.ACTION_PROGRESS";	// Intent action containing rendering progress
    public static final String ACTION_DONE = "com.slideshow.creator.ACTION_DONE";			// Intent action signaling rendering has finished
    public static final String ACTION_ERROR = "com.slideshow.creator.ACTION_ERROR";			// Intent action signaling rendering has failed
    /**
     * Foreground notification id used only on the pre-O path; the O and later path posts
     * everything under id 1250.
     */
    public static final int RENDER_NOTIFICATION_ID = 1806992;
    public static final String LOG_TAG = "RenderService";

    private NotificationCompat.Builder notification;
    /**
     * Separate id for the pre-O completion notice, so it does not reuse the foreground
     * notification's id.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 26051994;
    /**
     * As a true constant, it leaves the SDK version as the only deciding condition in each branch
     * that tests it.
     */
    private static final boolean USE_JOB_SCHEDULER = true;
    private static final String CHANNEL_ONE_ID = "com.slideshow.creator";
    /**
     * Channel created in getNotificationManager and used by every Notification.Builder on the O
     * and later path.
     */
    String CHANNEL_ID = "LNA";
    String CHANNEL_NAME = "Primary Channel";

    NotificationManager notificationManager;
    /**
     * O and later progress builder; set in onStartJob, reused by updateNotificationProgress, and
     * replaced by updateNotificationCompleted.
     */
    Notification.Builder builder;

    /**
     * Set in onStartJob; render polls its cancelled flag to stop early.
     */
    private MJobExecutor executor;
    private FFmpegFrameRecorder recorder;
    private int sampleAudioRateInHz = 44100;
    private int imageWidth = 1024;
    private int imageHeight = 1024;
    private int frameRate = 24;

    private File videoFile;

    public static Intent getIntent(final Context context) {
        return new Intent(context, SlideShowRenderServiceNew.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the manager and channel here makes them exist before onStartJob posts to
        // notificationManager directly.
        getNotificationManager();
    }

    public static void startService(final Context context) {
        // On Android O and later the render runs as a scheduled job. Earlier versions start the
        // old service directly, since a JobService started by startService never gets onStartJob.
        if (USE_JOB_SCHEDULER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(LOG_TAG, "usao u use job scheduler");
            scheduleJob(context);
        } else {
            final Intent intent = SlideShowRenderServiceOld.getIntent(context);
            context.startService(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void scheduleJob(Context context) {
        ComponentName myService = new ComponentName(context, SlideShowRenderServiceNew.class);
        // The job id must match the one cancelled in onPostExecute. A zero minimum latency and a
        // 1000 ms override deadline make the job run at once or within one second.
        JobInfo jobInfo = new JobInfo.Builder(32165445, myService)
                .setMinimumLatency(0L)
                .setOverrideDeadline(1000)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        }

    }

    private NotificationManager getNotificationManager() {
        // Lazily created, so the channel is registered once per service instance.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateNotificationProgress(int progress) {
        // On O and later the notification under id 1250 is re-posted; setOnlyAlertOnce from
        // onStartJob keeps the updates silent. The pre-O path refreshes the foreground
        // notification through startForeground.
        if (USE_JOB_SCHEDULER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setProgress(100, progress, false);
            notificationManager.notify(1250, builder.build());
        } else {
            notification
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, progress, false)
                    .setOngoing(true);

            startForeground(RENDER_NOTIFICATION_ID, notification.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateNotificationCompleted() {
        Intent i = new Intent(this, SSMFinishShareActivity.class);
        // videoFile is set by render(), which must have run before this.
        i.putExtra("path", videoFile.getPath());
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, 0);

        // On O and later a new builder is posted under 1250 and replaces the ongoing progress
        // notification with a dismissible one that opens the share screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(intent)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.video_ready))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            builder.setAutoCancel(true);

            notificationManager.notify(1250, builder.build());
        } else {
            notification
                    .setContentIntent(intent)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.video_ready))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateNotificationError() {
        // Passing false leaves the foreground state but keeps the current notification shown; the
        // error notice then replaces it under id 1250.
        stopForeground(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText("Error loading")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            builder.setAutoCancel(true);

            notificationManager.notify(1250, builder.build());
        } else {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText("Error loading")
                    .setDefaults(Notification.DEFAULT_ALL);

            notificationManager.notify(1250, mBuilder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void render() {
        try {
            File f = null;
            // Q and later writes into the app's internal files directory and earlier versions into
            // its external Movies directory. The subfolder is named from the app name with only
            // letters and digits kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                f = new File(getApplicationContext().getFilesDir().getPath(), makeNameForFolderFromAppName(UIApplication.getApplicationName(getApplicationContext())));
            } else {
                f = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), makeNameForFolderFromAppName(UIApplication.getApplicationName(getApplicationContext())));
            }
            if (!f.exists()) {
                f.mkdir();
            }

            // The millisecond timestamp in the name keeps each render in its own file.
            videoFile = new File(f, "/video" + Calendar.getInstance().getTimeInMillis() + ".mp4");

            /* The number of audio channels to use for the output
             * (either 1 for mono or 2 for stereo).
             */
            recorder = new FFmpegFrameRecorder(videoFile, imageWidth, imageHeight, 1);
            recorder.setFormat("mp4"); // mp4
            // 10 * 1024 * 1024 gives 10,485,760 bits per second.
            recorder.setVideoBitrate(10 * 1024 * 1024);
            // the video is rendered at 16 frames per second
            recorder.setFrameRate(16);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);

            FrameGrabber grabber = null;
            // Music is optional: a grabber is created only when both the current music and its
            // path are non-null.
            if (Constants.getInstance().currentMusic != null && Constants.getInstance().currentMusic.path != null) {
                File file = new File(Constants.getInstance().currentMusic.path);
                // A music path that no longer exists ends the render through the error path below.
                if (!file.exists()){
                    throw new FileNotFoundException(file.getPath());
                }
                grabber = new FFmpegFrameGrabber(file.getPath());
                grabber.setFrameRate(1);
            }


            recorder.start();

            // Start time for the duration logged after the recorder is released.
            long t = System.currentTimeMillis();

            if (grabber != null) {
                grabber.start();
                recorder.setSampleRate(grabber.getSampleRate());
            }

            // With hasLastSlide the final bitmap is left out of the count and gets its own frames
            // later; for 5 saved bitmaps this gives 4.
            int numberOfImages = getResources().getBoolean(R.bool.hasLastSlide) ?
                    SlideShow.getInstance().bitmapsToSave.size() - 1 : SlideShow.getInstance().bitmapsToSave.size();

            // For a 1500 ms transition this gives 1500 / 1000 * 16 = 24 frames; a 3000 ms image
            // duration gives 3000 * 16 / 1000 = 48 frames.
            int transitionFrames = (int) (SlideShow.getInstance().getTransitionDuration() / 1000f * 16);
            int imageFrames = (int) (SlideShow.getInstance().getImageDuration() * 16 / 1000);

            // Used only as the denominator for progress; 4 images with 48 + 24 frames give 288.
            int maxNumFrames = (transitionFrames + imageFrames) * numberOfImages;

            float count = 0f;

            // Each image except the last counted one gets its still frames followed by a
            // transition, so the last counted image is handled after this loop.
            for (int i = 0; i < numberOfImages - 1; i++) {
                for (int j = 0; j < SlideShow.getInstance().getImageDuration() * 16 / 1000; j++) {
                    // A cancelled job ends the render here, during still frames, with its
                    // notification cleared and nothing announced.
                    if (executor != null && executor.isCancelled()) {
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                        recorder.release();
                        return;
                    }
                    // Each still frame converts the saved bitmap again through the shared
                    // converter.
                    Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(i));
                    recorder.record(frame);
                    updateProgress(count / maxNumFrames);
                    count++;
                }

                Bitmap orBitmap = SlideShow.getInstance().bitmapsToSave.get(i);
                // A mutable copy lets the transition draw on it without changing the saved bitmap;
                // the same copy is reused for every frame of this transition.
                Bitmap bitmap = orBitmap.copy(orBitmap.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);

                SlideShowTransition slideShowTransition = SlideShow.getInstance().mSlideShowTransitions.get(i);
                // Mask transitions get the application context before drawing.
                if (slideShowTransition instanceof MaskSlideShowTransition){
                    ((MaskSlideShowTransition)slideShowTransition).setMask(getApplicationContext());
                }

                // Progress runs from 0 up to (n-1)/n and never reaches 1; with 24 frames the
                // values are 0, 1/24 ... 23/24. When transitionFrames is 0 the loop is skipped, so
                // nothing divides by zero.
                for (int j = 0; j < transitionFrames; j++) {
                    slideShowTransition.draw(canvas, ((float) j) / transitionFrames);
                    Frame frame = converter.convert(bitmap);
                    recorder.record(frame);
                    updateProgress(count / maxNumFrames);
                    count++;
                }
            }

            // Without hasLastSlide, the last bitmap (index numberOfImages - 1, which is the list's
            // end) gets the usual image-duration frames here.
            int remainingFrames = (int) (SlideShow.getInstance().getImageDuration() * 16 / 1000);

            // With hasLastSlide the second-to-last bitmap gets its still frames first. The final
            // bitmap then gets 16 frames, which is one second at 16 fps, with no transition.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                for (int j = 0; j < SlideShow.getInstance().getImageDuration() * 16 / 1000; j++) {
                    Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(numberOfImages - 1));
                    recorder.record(frame);
                    updateProgress(count / maxNumFrames);
                    count++;
                }
                remainingFrames = 16;
            }

            for (int j = 0; j < remainingFrames; j++) {
                Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(SlideShow.getInstance().bitmapsToSave.size() - 1));
                recorder.record(frame);
                updateProgress(count / maxNumFrames);
                count++;
            }

            // loop the music over the whole video length
            if (grabber != null) {
                // The recorder's timestamp after the video frames marks how much audio is needed.
                long endtime = recorder.getTimestamp();

                long alltime = 0;
                // Audio is written from the start of the video, stamped with alltime.
                recorder.setTimestamp(0);
                long offset = 0;

                while (alltime < endtime) {
                    try {
                        Frame frame = grabber.grabFrame();
                        if (frame == null) {
                            // At the end of the track its length is added to offset and the track
                            // restarts. For a 30 s track and a 70 s video, passes run at offsets
                            // 0, 30 and 60 s and stop once alltime reaches 70 s.
                            offset += grabber.getTimestamp();
                            grabber.restart();
                            frame = grabber.grabFrame();
                        }
                        if (frame != null) {
                            recorder.setTimestamp(alltime);
                            recorder.record(frame);
                            alltime = grabber.getTimestamp() + offset;
                        } else {
                            // A track with no frame even after its restart cannot be looped. The
                            // recorder goes back to the video's end for the closing frame.
                            recorder.setTimestamp(endtime);
                            break;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }

            // With hasLastSlide one more frame of the final bitmap is recorded after the audio.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                Frame frame = converter.convert(SlideShow.getInstance().bitmapsToSave.get(SlideShow.getInstance().bitmapsToSave.size() - 1));
                if (frame != null) {
                    recorder.record(frame);
                }
            }

            if (grabber != null) {
                grabber.stop();
            }

            // stop finishes the file before release frees the recorder's resources.
            recorder.stop();
            recorder.release();

            Log.i("KRAJ", "Vreme: " + (System.currentTimeMillis() - t));

            // Asks the media scanner to index the new file; the callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            // On Q and later the file is also copied into the MediaStore video collection in
            // 4096-byte chunks. Failures in the copy are only printed and do not stop the done
            // notification and broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFile.getName());
                contentValues.put(MediaStore.MediaColumns.TITLE, videoFile.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                Uri uri = getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), contentValues);
                OutputStream stream = getApplicationContext().getContentResolver().openOutputStream(uri);
                // Try-with-resources closes both the MediaStore stream and the file stream,
                // including when the copy fails.
                try (OutputStream w = stream; FileInputStream r = new FileInputStream(videoFile)) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = r.read(buf)) != -1) {
                        w.write(buf, 0, len);
                    }
                    w.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Completion is announced by the notification and by an ACTION_DONE broadcast carrying
            // the file path, limited to this app's package.
            updateNotificationCompleted();
            Intent intent = new Intent(ACTION_DONE);
            intent.putExtra("path", videoFile.getPath());
            intent.setAction(ACTION_DONE);
            intent.setPackage(getApplicationContext().getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception ex) {
                ex.printStackTrace();
            }
            updateNotificationError();
            Intent intent = new Intent(ACTION_ERROR);
            intent.setAction(ACTION_ERROR);
            intent.setPackage(getApplicationContext().getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Keeps only letters and digits, so "My Slide-Show 2" becomes "MySlideShow2"; a name with none
     * of them gives an empty string.
     */
    public String makeNameForFolderFromAppName(String appName) {
        String folderName = "";
        for (int i = 0; i < appName.length(); i++) {
            char currentChar = appName.charAt(i);
            if (Character.isLetterOrDigit(currentChar)) {
                folderName = folderName + appName.charAt(i);
            }
        }
        return folderName;
    }

    /**
     * Shared by every conversion in render.
     */
    AndroidFrameConverter converter = new AndroidFrameConverter();

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateProgress(float progress) {
        Intent intent = new Intent(SlideShowRenderServiceNew.this, SSMEditorActivity.class);
        intent.setAction(ACTION_PROGRESS);
        Log.i("ACTION_TMP", "" + progress);
        int p = (int) (progress * 100);
        intent.putExtra("progress", Math.min(p, 99));

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNotificationProgress((int) (progress * 100));
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onStartJob(JobParameters params) {
        if (USE_JOB_SCHEDULER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 0, true)
                    .setOngoing(true);
            builder.setOnlyAlertOnce(true);

            notificationManager.notify(1250, builder.build());
        } else {
            notification = new NotificationCompat.Builder(this);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 0, true)
                    .setOngoing(true);

            startForeground(RENDER_NOTIFICATION_ID, notification.build());
        }

        executor = new MJobExecutor(this, params);
        executor.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (executor != null) {
            executor.cancel(true);
        }
        return false;
    }

    /**
     * Runs render on the AsyncTask background thread. onPostExecute runs on the main thread only
     * when the task was not cancelled, and then ends the job by cancelling its scheduled id.
     */
    private class MJobExecutor extends AsyncTask<Void, Void, String> {

        private WeakReference<JobService> jobServiceReference;
        private JobParameters params;

        MJobExecutor(JobService jobService, final JobParameters jobParameters) {
            jobServiceReference = new WeakReference<>(jobService);
            params = jobParameters;
        }

        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        protected String doInBackground(Void... voids) {
            // render handles its own errors, so this returns the same string whether rendering
            // succeeded or failed.
            render();
            return "Background task running";
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // The id matches the one used in scheduleJob.
                jobScheduler.cancel(32165445);
            }
        }
    }
}
