/*
 * Robolectric tests cover the settings dialog opened from an editor with three photos. setUp
 * clears the shared SlideShow and sets 3000 ms per image and 1000 ms per transition before opening
 * the editor, so the labels start from known values. The tests check the length and transition
 * sliders, how done writes them into SlideShow and each transition, the per-network length caps
 * and their icons, setImageDuration on a zero duration, and the intents sent by the app buttons.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.TestSupport;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    private SSMEditorActivity editor;
    private Dialog dialog;
    private SeekBar length;

    @Before
    public void openSettingsFromTheEditor() throws Exception {
        // The SlideShow singleton keeps state between tests, so it is cleared and seeded before
        // the editor reads it.
        SlideShow.getInstance().clearSlideshow();
        SlideShow.getInstance().imageDuration = 3000;
        SlideShow.getInstance().transitionDuration = 1000;
        editor = TestSupport.openEditor(3).get();
        editor.findViewById(R.id.settings).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog && dialog.isShowing());
        // The length slider, which the cap test drives through its progress.
        length = dialog.findViewById(R.id.seekBarDuration);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The resource id the icon's drawable was built from.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        TestSupport.tap(dialog.findViewById(id));
    }

    @Test
    public void lengthSliderAndDoneSetTheDurations() {
        // 3 images of 3000 ms and 2 transitions of 1000 ms
        assertEquals("11", text(R.id.secondsDuration));
        // The 1000 ms transition is shown in seconds with one decimal.
        assertEquals("1.0", text(R.id.transitionDuration));

        // minValue is 3 * 1000 + 2 * 0.142, so the length is 43000 ms and the label one second more
        length.setProgress(40000);
        assertEquals("44", text(R.id.secondsDuration));
        // The icons follow the caps tested below: 44 s is over the 30 s cap but within 60 and 180.
        assertEquals(R.drawable.unselected_share, icon(R.id.twitterSelect));
        assertEquals(R.drawable.selected_share, icon(R.id.instagramSelect));
        assertEquals(R.drawable.selected_share, icon(R.id.viberSelect));
        assertEquals(R.drawable.selected_share, icon(R.id.whatsappSelect));
        ((SeekBar) dialog.findViewById(R.id.seekBarTransition)).setProgress(5);
        assertEquals("0.5", text(R.id.transitionDuration));

        tap(R.id.done);
        assertFalse(dialog.isShowing());
        // (43000 - 2 * 500) / 3
        assertEquals(14000, SlideShow.getInstance().getImageDuration());
        assertEquals(500, SlideShow.getInstance().getTransitionDuration());
        // Done also sets each transition element, and three photos give two transitions.
        int transitions = 0;
        for (SlideShowItem item : SlideShow.getInstance().elements) {
            if (item instanceof SlideShowTransition) {
                assertEquals(500, item.duration);
                transitions++;
            }
        }
        assertEquals(2, transitions);
    }

    @Test
    public void aFirstImageDurationIsKept() {
        // Starting from zero, the first duration set is kept as given.
        SlideShow.getInstance().imageDuration = 0;
        SlideShow.getInstance().setImageDuration(5000);
        assertEquals(5000, SlideShow.getInstance().getImageDuration());
    }

    @Test
    public void networkIconsCapTheLength() {
        // Each row holds a button, its icon and the cap in seconds.
        int[][] caps = {
                {R.id.twitter, R.id.twitterSelect, 30},
                {R.id.instagram, R.id.instagramSelect, 60},
                {R.id.whatsapp, R.id.whatsappSelect, 180},
                {R.id.viber, R.id.viberSelect, 180}};
        for (int[] cap : caps) {
            // Each round starts from the longest length, so every cap has to cut it.
            length.setProgress(length.getMax());
            assertEquals(R.drawable.unselected_share, icon(cap[1]));
            dialog.findViewById(cap[0]).performClick();
            int seconds = Integer.parseInt(text(R.id.secondsDuration));
            // The label may land up to one second under the cap; for example, a 30 s cap accepts
            // 29 or 30.
            assertTrue(cap[2] + " s cap gave " + seconds, seconds <= cap[2] && seconds >= cap[2] - 1);
            assertEquals(R.drawable.selected_share, icon(cap[1]));
        }
        // Viber, last in the loop, shares WhatsApp's 180 s cap, so both icons stay selected.
        assertEquals(R.drawable.selected_share, icon(R.id.whatsappSelect));

        length.setProgress(10000);
        dialog.findViewById(R.id.twitter).performClick();
        // A length already under the cap is left unchanged.
        assertEquals(10000, length.getProgress());
    }

    @Test
    public void appButtonsSendTheirIntents() {
        ShadowActivity activity = shadowOf(editor);
        // Cleared, so each getNextStartedActivity below returns only what the following tap
        // started.
        activity.clearNextStartedActivities();
        String pkg = editor.getPackageName();

        tap(R.id.rateApp);
        Intent rate = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + pkg), rate.getData());

        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + editor.getString(R.string.moreApps)));
        tap(R.id.moreApps);
        // Without an app that resolves the search intent, the button starts nothing.
        assertNull("no store installed", activity.getNextStartedActivity());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Search";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(search, store);
        tap(R.id.moreApps);
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(search.filterEquals(activity.getNextStartedActivity()));

        tap(R.id.sendFeedback);
        Intent mail = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + editor.getString(R.string.feedback_mail)), mail.getData());
        // The mail subject is the application's label.
        assertEquals(editor.getString(editor.getApplicationInfo().labelRes), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(R.id.shareApp);
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain text share whose text contains the share link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(editor.getString(R.string.shareLink)));

        dialog.findViewById(R.id.privacyPolicy).performClick();
        Intent privacy = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(editor.getString(R.string.privacyPolicyURL)), privacy.getData());
    }
}
