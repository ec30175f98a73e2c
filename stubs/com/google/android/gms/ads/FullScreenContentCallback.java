/*
 * Stand-in for the Google Mobile Ads SDK (outside component, not served): a plain replacement in
 * which no ad ever loads. Every load reports "no fill" to the caller's failure callback.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
