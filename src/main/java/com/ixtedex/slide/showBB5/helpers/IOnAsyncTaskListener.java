package com.ixtedex.slide.showBB5.helpers;

/**
 * Steps of an AsyncHelper task: onStart and onFinish run on the UI thread, inProgress on a
 * background thread between them.
 */
public interface IOnAsyncTaskListener {
    void onStart();

    void inProgress();

    void onFinish();
}
