/*
 * Stand-in for the Google Mobile Ads SDK (outside component, not served): a plain replacement in
 * which no ad ever loads. Every load reports "no fill" to the caller's failure callback.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
