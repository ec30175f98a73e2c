/*
 * Checks the launcher path that StartApp.launch takes: it passes through UIApplication into
 * SSMGalleryActivity, leaves UIApplication.scale positive, and has inflated the gallery grid and
 * the createVideo button.
 */
package com.ixtedex.slide.showBB5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtedex.slide.showBB5.activities.SSMGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherComesUpThroughTheApplication() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity.getApplication() instanceof UIApplication);
        assertEquals(SSMGalleryActivity.class, activity.getClass());
        assertTrue(UIApplication.scale > 0);
        assertNotNull(activity.findViewById(R.id.gridGallery));
        assertNotNull(activity.findViewById(R.id.createVideo));
    }
}
