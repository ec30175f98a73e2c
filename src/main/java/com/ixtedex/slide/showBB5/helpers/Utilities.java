package com.ixtedex.slide.showBB5.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class Utilities {

    /**
     * Unwraps context until it reaches the Activity it wraps, or returns null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
