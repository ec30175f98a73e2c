package com.ixtedex.slide.showBB5.helpers;

import android.os.AsyncTask;

/**
 * Starts as soon as it is created, so it must be created on the UI thread. Tasks run one after
 * another, so two of them never change the slideshow at the same time.
 */
public class AsyncHelper extends AsyncTask<Void, Void, Void> {

    private IOnAsyncTaskListener mListener;

    public AsyncHelper(IOnAsyncTaskListener listener) {
        mListener = listener;
        execute();
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        mListener.inProgress();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onFinish();
    }
}
