/*
 * A dialog for picking a start and end second of a music track on a range seek bar, then writing
 * that span to a new audio file and registering it. On the first window focus, the original file
 * is decoded into a SoundFile on a separate thread behind a cancellable progress dialog. Crop
 * clicks are ignored until that decode has produced a SoundFile. A crop is handed to AsyncHelper,
 * which writes the frame range, decodes the result as a check, records it in MediaStore, updates
 * the shared SlideShowCroppedMusic and adds it to Constants' list, then dismisses half a second
 * later. Every dismiss pauses MusicController playback.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.customComponents.RangeSeekBar;
import com.ixtedex.slide.showBB5.helpers.AsyncHelper;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.showBB5.helpers.MusicController;
import com.ixtedex.slide.showBB5.helpers.soundFile.SoundFile;
import com.ixtedex.slide.showBB5.models.music.SlideShowCroppedMusic;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

public class CropDialog extends Dialog {

    private Context mContext;
    private RangeSeekBar rangeSeekBar;
    private SlideShowCroppedMusic slideShowCroppedMusic;
    private TextView songName;
    private ImageView close;
    private ImageView crop;
    /**
     * Makes the load in onWindowFocusChanged happen once, even though focus can change many times.
     */
    private boolean firstInit = true;
    private ProgressDialog mProgressDialog;
    /**
     * Cleared when the progress dialog is cancelled, and handed back to SoundFile.create by the
     * progress listener on each report.
     */
    boolean mLoadingKeepGoing;
    /**
     * Time in milliseconds of the last progress bar update, used to limit updates to one per 100
     * ms.
     */
    long mLoadingLastUpdateTime;
    private String mFilename;
    /**
     * Stays null until the background decode succeeds; both the crop click and secondsToFrames
     * depend on it.
     */
    private SoundFile mSoundFile;

    public CropDialog(final Context context, SlideShowCroppedMusic slideShowCroppedMusic) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.slideShowCroppedMusic = slideShowCroppedMusic;

        mFilename = slideShowCroppedMusic.originalPath.replaceFirst("file://", "").replaceAll("%20", " ");

    }

    private void findViews() {
        close = findViewById(R.id.close);
        songName = findViewById(R.id.songName);
        crop = findViewById(R.id.crop);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop);
        findViews();
        setSeekBars();
        // The seek bar range is set in seconds by setSeekBars before the track is given to it.
        rangeSeekBar.setMusicFile(slideShowCroppedMusic);
        songName.setText(slideShowCroppedMusic.name);
        songName.setTextColor(ContextCompat.getColor(mContext, R.color.songTitleColor));

        crop.setOnClickListener(onCropClickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each extra run would open another progress dialog and start another decode thread.
        if (firstInit) {
            firstInit = false;
            mLoadingLastUpdateTime = getCurrentTime();
            mLoadingKeepGoing = true;

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle(R.string.progress_dialog_loading);
            // Back cancels the load through the listener below, while a touch outside the dialog
            // does not.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mLoadingKeepGoing = false;
                        }
                    });
            mProgressDialog.show();

            final SoundFile.ProgressListener listener =
                    new SoundFile.ProgressListener() {
                        public boolean reportProgress(double fractionComplete) {
                            long now = getCurrentTime();
                            // Throttles the bar to one update per 100 ms. Example: a fraction of
                            // 0.37 with a max of 100 sets the progress to 37.
                            if (now - mLoadingLastUpdateTime > 100) {
                                mProgressDialog.setProgress(
                                        (int) (mProgressDialog.getMax() * fractionComplete));
                                mLoadingLastUpdateTime = now;
                            }
                            // After a cancel this returns false on every later report.
                            return mLoadingKeepGoing;
                        }
                    };
            // Load the sound file in a background thread
            Thread mLoadSoundFileThread = new Thread() {
                public void run() {
                    try {
                        File mInputFile = new File(mFilename);
                        mSoundFile = SoundFile.create(mInputFile.getAbsolutePath(), listener);
                        // A null result or any exception only closes the progress dialog, so
                        // mSoundFile stays null and crop clicks do nothing.
                        if (mSoundFile == null) {
                            mProgressDialog.dismiss();
                            return;
                        }
                    } catch (final Exception e) {
                        mProgressDialog.dismiss();
                        e.printStackTrace();
                        return;
                    }
                    mProgressDialog.dismiss();
                }
            };
            mLoadSoundFileThread.start();
        }
    }

    View.OnClickListener onCropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The decode has not finished or has failed, so there is no audio to cut.
            if (mSoundFile == null) {
                return;
            }
            // The title is later stripped to letters and digits for the file name. Example:
            // "Cropped My Song!" gives CroppedMySong.
            if (slideShowCroppedMusic.name != null) {
                saveRingtone("Cropped " + slideShowCroppedMusic.name);
            } else {
                saveRingtone("Cropped song ");
            }

            // Playback animation is stopped as soon as the save work has been handed off, not
            // after it finishes.
            rangeSeekBar.stopAnimationSongPlay();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for the close button, for the delayed dismiss after saving and for any other
        // dismissal.
        MusicController.getInstance().pauseMusic();
    }


    private void setSeekBars() {
        // Duration is in milliseconds and is cut down to whole seconds, so all seek bar values are
        // seconds. Example: 185400 ms gives a range of 0 to 185.
        rangeSeekBar.setRangeValues(0, slideShowCroppedMusic.duration / 1000L);
    }

    private long getCurrentTime() {
        // Monotonic milliseconds, used only for throttling the progress bar.
        return System.nanoTime() / 1000000;
    }

    private int secondsToFrames(double seconds) {
        // Seconds times samples per second, divided by samples per frame, rounded half up.
        // Example: 10 s at 44100 Hz with 1152 samples per frame is 382.81, which becomes 383.
        return (int)(1.0 * seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    private void saveRingtone(final CharSequence title) {

        final int startTime = rangeSeekBar.getSelectedMinValue();
        final int endTime = rangeSeekBar.getSelectedMaxValue();
        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);
        // Both bounds are whole seconds, so this is their plain difference. Example: 15 to 40
        // gives 25, which is later stored as 25000 ms.
        final int duration = (int) (endTime - startTime + 0.5);

        // The progress container stays visible until the dialog is dismissed.
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);

        IOnAsyncTaskListener iAsyncTask = new IOnAsyncTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void inProgress() {

                // First attempt: WriteFile writes the frames from startFrame with a length of
                // endFrame minus startFrame to the first free .wav name. On any exception the
                // partial file is removed and the trace is logged.
                String outPath = makeRingtoneFilename(title, ".wav");
                File outFile = new File(outPath);
                Boolean fallbackToWAV = false;

                try {
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                } catch (Exception e) {
                    // log the error and try to create a .wav file instead
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));

                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());
                    fallbackToWAV = true;
                }

                // Try to create a ringtone in WAV format
                if (fallbackToWAV) {
                    // Second attempt: a new free name is chosen and WriteWAVFile writes the same
                    // range. If this fails too, the partial file is deleted and nothing is
                    // registered or added.
                    outPath = makeRingtoneFilename(title, ".wav");
                    outFile = new File(outPath);
                    try {
                        mSoundFile.WriteWAVFile(outFile, startFrame, endFrame - startFrame);
                    } catch (Exception e) {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        return;
                    }
                }
                // Read the written file back
                try {
                    // Decodes the written file once as a check. A failure here stops before the
                    // MediaStore record or the list entry is made.
                    SoundFile.create(outPath, new SoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            return true;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Only after a file that decodes again is it registered and the shared music
                // object added to Constants' list.
                afterSavingRingtone(title, outPath, duration);
                Constants.getInstance().slideShowCroppedMusics.add(slideShowCroppedMusic);
            }

            @Override
            public void onFinish() {
                // Closing comes 500 ms after the work finishes, and going through dismiss() also
                // pauses the music.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);
            }
        };
        new AsyncHelper(iAsyncTask);
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        // Prefers media/audio/music/ under external storage. If that path cannot be made into a
        // directory, the storage root is used instead.
        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        String parentDir = externalRootDir + "media/audio/music/";

        // Create the parent directory
        File parentDirFile = new File(parentDir);
        parentDirFile.mkdirs();

        // If we can't write to that special path, try just writing
        // directly to the sdcard
        if (!parentDirFile.isDirectory()) {
            parentDir = externalRootDir;
        }

        // Turn the title into a filename
        String filename = "";
        // Keeps only letters and digits, so an empty or all-symbol title yields a name made of
        // just the extension and any suffix.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }

        String outPath = null;

        // Tries the bare name and then name1 through name99 before the extension. Opening a
        // candidate for reading succeeds only when it can be read, so the first exception of any
        // kind marks a usable name. If all 100 open, the result stays null.
        for (int i = 0; i < 100; i++) {
            String candidate;
            if (i > 0) {
                // Try different suffix
                candidate = parentDir + filename + i + extension;
            } else {
                candidate = parentDir + filename + extension;
            }

            try {
                new RandomAccessFile(new File(candidate), "r").close();
            } catch (Exception e) {
                // Good, the file didn't exist
                outPath = candidate;
                break;
            }
        }

        return outPath;

    }


    private void afterSavingRingtone(CharSequence title, String outPath, int duration) {
        File outFile = new File(outPath);
        long fileSize = outFile.length();

        String mimeType;
        String artist;
        String filename = outPath;
        boolean is_notification = false;
        boolean is_music = true;
        boolean is_alarm = false;

        // The mime type is chosen by extension; the names made here always end in .wav, which
        // gives audio/wav.
        if (filename.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (filename.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else {
            // Mp3 is the only other type we support
            mimeType = "audio/mpeg";
        }

        // The application name is stored as the artist.
        artist = UIApplication.getApplicationName(mContext);

        // Create the database record, pointing to the existing file path
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filename);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        // The shared music object takes the title as its new name.
        slideShowCroppedMusic.name = title.toString();
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Seconds to milliseconds.
        values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);

        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, is_notification);
        values.put(MediaStore.Audio.Media.IS_ALARM, is_alarm);
        values.put(MediaStore.Audio.Media.IS_MUSIC, is_music);

        // Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        try {
            final Uri newUri = mContext.getContentResolver().insert(uri, values);
            slideShowCroppedMusic.path = newUri.getPath();
        } catch (Exception e) {

        }

        // The path always ends up as the written file's path, replacing any value taken from the
        // inserted URI above.
        slideShowCroppedMusic.path = outPath;
    }
}
