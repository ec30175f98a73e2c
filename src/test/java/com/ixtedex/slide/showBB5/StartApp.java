/*
 * Launches the app as a home-screen tap would, under Robolectric, and prints the visible view tree
 * to standard output. launch grants storage permissions and asks the package manager for the
 * package's launcher activity. It builds and sets up that activity, gives it window focus and
 * drains the main looper, then returns it. start calls launch and then print, which walks the
 * decor view depth first. idName turns each view id into its resource entry name.
 */
package com.ixtedex.slide.showBB5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Starts the app as a phone does when its icon is tapped, and prints what is on screen. Kept out of
 * the normal test run; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static Activity launch() throws Exception {
        // Granting storage before the activity is built means permission checks made during its
        // creation already see the permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first resolved activity is used; if nothing matches the launcher intent, get(0)
        // throws IndexOutOfBoundsException.
        Class<? extends Activity> activityClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass,
                launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)).setup();
        // Window focus plus a drained main looper lets work the activity posted during setup run
        // before the activity is handed back.
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids get a "#name"; View.NO_ID (-1) and other non-positive ids print
        // nothing.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // When the id has no resource entry, the lookup throws and the raw number is printed
            // instead.
            return String.valueOf(view.getId());
        }
    }
}
