/*
 * Stand-in for the Google Mobile Ads SDK (outside component, not served): a plain replacement in
 * which no ad ever loads. Every load reports "no fill" to the caller's failure callback.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
