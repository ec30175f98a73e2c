package com.ixtedex.slide.showBB5.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Keeps one native ad loaded ahead of time for the dialogs, which show it the moment they open.
 * The first activity creates the instance; later ones restart loading through startLoading.
 */
public class AdsHelper {
    // Google's published sample ad units, which serve test ads only.
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
    public static final String APP_OPEN_AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";

    private static AdsHelper mInstance;

    private NativeAd mNativeAd;
    private NativeAd.OnNativeAdLoadedListener mListener;

    public static AdsHelper getInstance() {
        return mInstance;
    }

    /**
     * listener, when not null, also gets each native ad as it loads.
     */
    public AdsHelper(Activity activity, NativeAd.OnNativeAdLoadedListener listener) {
        mInstance = this;
        mListener = listener;
        startLoading(activity);
    }

    public void startLoading(Activity activity) {
        new AdLoader.Builder(activity.getApplicationContext(), NATIVE_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        mNativeAd = nativeAd;
                        if (mListener != null)
                            mListener.onNativeAdLoaded(nativeAd);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Null until a native ad has loaded.
     */
    public NativeAd getNativeAd() {
        return mNativeAd;
    }
}
