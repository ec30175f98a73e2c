/*
 * Two lifecycle sources feed one flow. The activity callbacks keep mCurrentActivity on the last
 * started activity, and the process-level onStart calls showAdIfAvailable, which either shows the
 * held ad or asks fetchAd for one. The flags isLoadingAd and isShowingAd allow one load and one
 * show at a time. Dismissing the ad, or failing to show it, drops the used ad and starts the next
 * load.
 */
package com.ixtedex.slide.showBB5.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, over the activity then on top,
 * if one has loaded by then. Without a loaded ad it only starts loading one for the next time.
 */
public class AppOpenManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    private AppOpenAd mAppOpenAd;
    private Activity mCurrentActivity;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    /**
     * Nothing is loaded here, and loading is asynchronous, so the first onStart finds no ad and
     * only starts a load.
     */
    public AppOpenManager(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * ProcessLifecycleOwner calls this when the app as a whole comes to the foreground, not for
     * each activity, so moving between screens shows no ad.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        showAdIfAvailable();
    }

    private void showAdIfAvailable() {
        if (isShowingAd)
            return;
        // With no ad held or no activity to show it over, only a load starts, so an ad can appear
        // on the next return to the foreground.
        if (mAppOpenAd == null || mCurrentActivity == null) {
            fetchAd();
            return;
        }
        // Either outcome clears the used ad, since an app-open ad is shown once, and starts
        // loading the next one.
        mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mAppOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mAppOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        // Set before show, so an activity started while the ad is up does not replace
        // mCurrentActivity.
        isShowingAd = true;
        mAppOpenAd.show(mCurrentActivity);
    }

    private void fetchAd() {
        // A load already running or an ad already waiting makes this return, so repeated
        // foreground starts never stack requests.
        if (isLoadingAd || mAppOpenAd != null)
            return;
        isLoadingAd = true;
        AppOpenAd.load(mApplication, AdsHelper.APP_OPEN_AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                mAppOpenAd = appOpenAd;
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // mAppOpenAd stays null, so the next foreground start tries again.
                isLoadingAd = false;
            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!isShowingAd)
            mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Drops the destroyed activity so no ad is shown over it; the next started activity takes
        // its place.
        if (mCurrentActivity == activity)
            mCurrentActivity = null;
    }
}
