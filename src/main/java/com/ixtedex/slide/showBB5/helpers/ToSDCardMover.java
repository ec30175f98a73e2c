/*
 * An AsyncTask copies the asset on a background thread, then hands the absolute path of the copy
 * to the listener on the UI thread. The caller gives the file name and calls execute. The copy
 * keeps the asset's name, so copying the same song again writes over the earlier copy.
 */
package com.ixtedex.slide.showBB5.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtedex.slide.showBB5.customComponents.dialogs.MusicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets/songs/<nameInAsset> into the music cache folder so a player can open it by path.
 * The listener is read when the copy ends, so it may be set after execute.
 */
public class ToSDCardMover extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private String mNameInAsset;
    private TaskCompleteListener mTaskCompleteListener;

    public interface TaskCompleteListener {
        void onLoadFromAssetsComplete(String path);
    }

    public ToSDCardMover(Context context, String nameInAsset) {
        // Keeping the application context means the task, which can outlive the screen that
        // started it, holds no activity.
        mContext = context.getApplicationContext();
        mNameInAsset = nameInAsset;
    }

    public void setTaskCompleteListener(TaskCompleteListener taskCompleteListener) {
        mTaskCompleteListener = taskCompleteListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The copy goes into the folder MusicDialog.getCacheFolderPath gives, under the asset's
        // own file name.
        File outFile = new File(MusicDialog.getCacheFolderPath(mContext), mNameInAsset);
        try (InputStream in = mContext.getAssets().open("songs/" + mNameInAsset);
             OutputStream out = new FileOutputStream(outFile)) {
            // read returns how many bytes it filled, and only that many are written, so a short
            // last block adds no leftover bytes.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The error is only logged, and the path is returned either way.
            e.printStackTrace();
        }
        return outFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // A listener set after execute but before the copy ends is still called; with none set,
        // the path goes unused.
        if (mTaskCompleteListener != null) {
            mTaskCompleteListener.onLoadFromAssetsComplete(path);
        }
    }
}
