package com.ixtedex.slide.showBB5;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixtedex.slide.showBB5.helpers.AdsHelper;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;

/**
 * Base of every screen: runtime permissions, drawables by name, a one-time hook for when the
 * layout has its sizes, and the interstitial and native ads.
 */
public class MasterAppCombatActivity extends AppCompatActivity {

    /**
     * One interstitial is shared by all screens, so a screen that never loads one can still show
     * the one loaded by an earlier screen.
     */
    private static InterstitialAd mInterstitialAd;

    private final SparseArray<IPermissionInterface> mPermissionListeners = new SparseArray<>();
    private boolean mFirstInitDone = false;

    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    /**
     * Answers listener at once when permission is already granted. Otherwise asks for it, first
     * explaining why with title and message when Android says an explanation is due, and answers
     * listener from the result for requestCode.
     */
    public void checkPermision(final String permission, final int requestCode, String title, String message, IPermissionInterface listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAllowed();
            return;
        }
        mPermissionListeners.put(requestCode, listener);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MasterAppCombatActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IPermissionInterface listener = mPermissionListeners.get(requestCode);
        if (listener == null)
            return;
        mPermissionListeners.remove(requestCode);
        // An empty result means the request was interrupted, which counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            listener.permissionAllowed();
        else
            listener.permissionDenied();
    }

    /**
     * The id of the drawable called name, or 0 when there is none.
     */
    public int getRes(String name) {
        return ResourcesHelper.getRes(name, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mFirstInitDone) {
            mFirstInitDone = true;
            onFirstInit();
        }
    }

    /**
     * Runs once, the first time the window gets focus, when the views have been laid out and
     * their sizes can be read.
     */
    protected void onFirstInit() {
    }

    public void initInterstitial() {
        InterstitialAd.load(getApplicationContext(), AdsHelper.INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                onInterstitialFailed();
            }
        });
    }

    /**
     * Returns false, leaving action to the caller, when no interstitial is loaded. Otherwise shows
     * it and returns true; onInterstitialClosed(action) runs when it closes.
     */
    public boolean showInterstitial(final String action) {
        if (mInterstitialAd == null)
            return false;
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onInterstitialClosed(action);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The caller left its action to onInterstitialClosed, so it must still run.
                onInterstitialClosed(action);
            }
        });
        InterstitialAd shown = mInterstitialAd;
        // An interstitial can be shown only once.
        mInterstitialAd = null;
        shown.show(this);
        return true;
    }

    /**
     * Loads the next interstitial. Subclasses extend this to run action.
     */
    public void onInterstitialClosed(String action) {
        initInterstitial();
    }

    /**
     * An interstitial failed to load. Subclasses may react; an interstitial loaded before stays.
     */
    public void onInterstitialFailed() {
    }

    public void initNative() {
        new AdLoader.Builder(getApplicationContext(), AdsHelper.NATIVE_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        onNativeLoaded(nativeAd);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Subclasses put the ad on screen, usually through populateUnifiedNativeAdView.
     */
    public void onNativeLoaded(NativeAd nativeAd) {
    }

    /**
     * A view showing nativeAd: its headline and call to action, and with showBody its body text
     * between them.
     */
    public View populateUnifiedNativeAdView(NativeAd nativeAd, boolean showBody) {
        NativeAdView adView = new NativeAdView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        adView.addView(content);

        TextView headline = new TextView(this);
        headline.setText(nativeAd.getHeadline());
        content.addView(headline);
        adView.setHeadlineView(headline);

        if (showBody && nativeAd.getBody() != null) {
            TextView body = new TextView(this);
            body.setText(nativeAd.getBody());
            content.addView(body);
            adView.setBodyView(body);
        }

        if (nativeAd.getCallToAction() != null) {
            Button callToAction = new Button(this);
            callToAction.setText(nativeAd.getCallToAction());
            content.addView(callToAction);
            adView.setCallToActionView(callToAction);
        }

        adView.setNativeAd(nativeAd);
        return adView;
    }
}
