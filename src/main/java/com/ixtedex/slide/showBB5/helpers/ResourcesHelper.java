package com.ixtedex.slide.showBB5.helpers;

import android.content.Context;

import com.ixtedex.slide.showBB5.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class ResourcesHelper {

    /**
     * Id of the drawable with this name, or 0 when there is none.
     */
    public static int getRes(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Counts the drawables named prefix followed by a number only. With "frame_", frame_1 to
     * frame_9 count 9, while frame_big or no_frame do not count.
     */
    public static int countDrawableWithDigits(String prefix) {
        int count = 0;
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.length() > prefix.length() && name.startsWith(prefix) && name.substring(prefix.length()).matches("[0-9]+"))
                count++;
        }
        return count;
    }

    public static int countFilesFromAssets(Context context, String folder) throws IOException {
        return context.getAssets().list(folder).length;
    }
}
