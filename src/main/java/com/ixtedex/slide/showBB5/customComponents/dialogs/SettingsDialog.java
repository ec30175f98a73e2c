/*
 * Shows a settings dialog where two seek bars set the slideshow's total length and its transition
 * length, and marks which share targets fit that length. The duration bar's progress is an offset
 * in milliseconds above minValue, which is worked out from the item counts in the SlideShow
 * singleton. Each change of the duration bar updates the seconds label, the transition bar's
 * maximum and the share icons. Pressing done turns both bars back into per-image and
 * per-transition durations and writes them into the singleton. Other buttons open store pages,
 * feedback mail, app sharing or the privacy policy.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.activities.SSMGalleryActivity;
import com.ixtedex.slide.showBB5.helpers.Constants;
import com.ixtedex.slide.showBB5.helpers.shareFile.ShareManager;
import com.ixtedex.slide.showBB5.models.PreviewImage;
import com.ixtedex.slide.showBB5.models.SlideShow;
import com.ixtedex.slide.showBB5.models.SlideShowItem;
import com.ixtedex.slide.showBB5.models.SlideShowTransition;

public class SettingsDialog extends Dialog implements View.OnClickListener {

    private ImageView done;
    private ImageView instagram;
    private ImageView instagramSelect;
    private ImageView twitter;
    private ImageView twitterSelect;
    private ImageView viber;
    private ImageView viberSelect;
    private ImageView whatsapp;
    private ImageView whatsappSelect;
    private TextView secondsDuration;
    private SeekBar seekBarDuration;
    private TextView transitionDuration;
    private SeekBar seekBarTransition;
    private ImageView rateApp;
    private ImageView sendFeedback;
    private ImageView shareApp;
    private ImageView moreApps;
    private ImageView privacyPolicy;

    /**
     * Filled by setSeekBars: every SlideShow element that is a PreviewImage counts as an image,
     * and every other element counts as a transition.
     */
    private int imageCount;
    private int transitionCount;

    /**
     * Shortest total length in ms, imageCount * 1000 plus 0.142 per transition; for example, 5
     * images and 4 transitions give 5000.568.
     */
    private float minValue;

    private Activity mActivity;

    /**
     * Clamps the length (progress plus minValue) to a second under the cap, so the label and the
     * icon fit it. setProgress fires onProgressChanged, which refreshes the label and the share icons.
     */
    private View.OnClickListener on180SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with minValue 5000 and progress 200000 the total is 205000, so progress
            // becomes 174000 and the total becomes 179000.
            if (seekBarDuration.getProgress() + minValue > 179000)
                seekBarDuration.setProgress((int) (179000 - minValue));

        }
    };

    /**
     * Caps the total just under 60 s, mirroring the 180 s clamp above; it is attached to the
     * instagram icon.
     */
    private View.OnClickListener on60SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() + minValue > 59000) {
                seekBarDuration.setProgress((int) (59000 - minValue));
            }
        }
    };

    /**
     * Caps the total just under 30 s; it is attached to the twitter icon.
     */
    private View.OnClickListener on30SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() + minValue > 29000)
                seekBarDuration.setProgress((int) (29000 - minValue));
        }
    };

    private boolean firstInit = true;
    /**
     * Time of the last click that onClick accepted, from elapsedRealtime, used for a one-second
     * debounce.
     */
    private long mLastClickTime = 0;

    /**
     * Must run after setContentView, because findViewById searches the dialog's content view.
     */
    private void findViews() {

        done = findViewById(R.id.done);
        instagram = findViewById(R.id.instagram);
        instagramSelect = findViewById(R.id.instagramSelect);
        twitter = findViewById(R.id.twitter);
        twitterSelect = findViewById(R.id.twitterSelect);
        viber = findViewById(R.id.viber);
        viberSelect = findViewById(R.id.viberSelect);
        whatsapp = findViewById(R.id.whatsapp);
        whatsappSelect = findViewById(R.id.whatsappSelect);
        secondsDuration = findViewById(R.id.secondsDuration);
        seekBarDuration = findViewById(R.id.seekBarDuration);
        transitionDuration = findViewById(R.id.transitionDuration);
        seekBarTransition = findViewById(R.id.seekBarTransition);
        rateApp = findViewById(R.id.rateApp);
        sendFeedback = findViewById(R.id.sendFeedback);
        shareApp = findViewById(R.id.shareApp);
        moreApps = findViewById(R.id.moreApps);
        privacyPolicy = findViewById(R.id.privacyPolicy);

    }

    /**
     * Keeps the activity for colors, strings and starting intents, and applies the R.style.Dialog
     * theme.
     */
    public SettingsDialog(@NonNull Activity mActivity) {
        super(mActivity, R.style.Dialog);
        this.mActivity = mActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        // Views are looked up before anything else here uses them, since setSeekBars and the
        // listeners read these fields.
        findViews();

        secondsDuration.setTypeface(SSMGalleryActivity.typeface);
        secondsDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTypeface(SSMGalleryActivity.typeface);

        setSeekBars();
        setClickListeners();
        // Each cap matches a threshold in onProgressChanged: 180 s for viber and whatsapp, 60 s
        // for instagram and 30 s for twitter.
        viber.setOnClickListener(on180SecondRestriction);
        whatsapp.setOnClickListener(on180SecondRestriction);
        instagram.setOnClickListener(on60SecondRestriction);
        twitter.setOnClickListener(on30SecondRestriction);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mActivity.getString(R.string.privacyPolicyURL);
                // An empty URL string does nothing, and any exception from startActivity, for
                // example when no activity handles the link, is swallowed.
                if (url.length() > 0) {
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(browse);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (firstInit) {
            firstInit = false;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setSeekBars() {
        imageCount = 0;
        transitionCount = 0;
        // The counts are reset first, so the loop gives fresh totals each time this runs.
        for (SlideShowItem item : SlideShow.getInstance().elements) {
            if (item instanceof PreviewImage)
                imageCount++;
            else
                transitionCount++;
        }

        secondsDuration.setText("1");
        minValue = (float) imageCount * 1000 + ((float) transitionCount * 0.142f);
        // The limit on the total is 239000 ms; for example, minValue 5000 gives a max progress of
        // 234000.
        seekBarDuration.setMax(239000 - (int) minValue);
        seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Total length in ms; the rest of this callback derives everything from it.
                int duration = (int) (progress + minValue);
                // Transition bar units are tenths of a second; for example, a total of 20000 ms
                // allows at most 2, which is 0.2 s, and the max never drops below 1.
                seekBarTransition.setMax(Math.max((duration / 7000), 1));
                // Whole seconds after adding one second; for example, 29500 ms shows 30.
                secondsDuration.setText(String.valueOf((duration + 1000) / 1000));
                // The icon counts as unselected once duration is over 29000, which is exactly the
                // value the 30 s clamp sets, so a clamped total shows as selected.
                if ((duration + 1000) > 30000) {

                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {

                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }

                if ((duration + 1000) > 60000) {

                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {

                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }
                if ((duration + 1000) > (180000)) {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        // The current total comes from the singleton's durations and is rounded up to the next
        // whole second; for example, 7300 becomes 8000.
        int duration = (int) (SlideShow.getInstance().getImageDuration() * imageCount + SlideShow.getInstance().getTransitionDuration() * transitionCount);
        if (duration % 1000 != 0)
            duration = ((duration / 1000) * 1000) + 1000;

        seekBarDuration.setProgress((int) (duration - minValue));
        // Label for the shortest length, so the shown seconds never fall below it.
        int sec = (int) ((minValue + 1000f) / 1000f);
        // Sets the label directly, as the callback does for this position, because setProgress
        // fires no callback when the value is unchanged, for example 0.
        secondsDuration.setText(String.valueOf(Math.max(sec, ((int) (seekBarDuration.getProgress() + minValue) + 1000) / 1000)));

        // Runs after the duration setProgress, whose callback would otherwise overwrite this max.
        // The larger of the stored transition in tenths and duration / 7000 keeps the current
        // value in range; for example, 1500 ms and 8000 ms give max(15, 1) = 15.
        seekBarTransition.setMax((int) Math.max(SlideShow.getInstance().getTransitionDuration() / 100, duration / 7000));
        seekBarTransition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in tenths of a second; for example, 15 shows "1.5".
                transitionDuration.setText(String.valueOf((float) progress / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        // Set after the listener is attached, so the callback refreshes the label when the
        // progress changes.
        seekBarTransition.setProgress((int) SlideShow.getInstance().getTransitionDuration() / 100);
    }

    /**
     * Only these five buttons go through onClick; the share icons and the privacy link have their
     * own listeners.
     */
    private void setClickListeners() {
        done.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        moreApps.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any click within 1000 ms of the last accepted one is ignored, across all five buttons.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.done: {
                // Total length in ms, read back from the bar plus minValue.
                int duration = (int) ((seekBarDuration.getProgress() + minValue) / 1000f * 1000);

                // Stores the transition in ms; for example, progress 15 becomes 1500.
                SlideShow.getInstance().setTransitionDuration(seekBarTransition.getProgress() * 100);
                // The transition time is taken out of the total, and the remainder is shared among
                // images. For example, 20000 minus 4 * 1500 leaves 14000, so 5 images get 2800
                // each. With imageCount 0 the float division gives Infinity or NaN.
                duration = (int) (duration - transitionCount * SlideShow.getInstance().getTransitionDuration());
                SlideShow.getInstance().setImageDuration((float) duration / (float) imageCount);
                // Copies the new transition duration into every transition item, so existing items
                // match the setting.
                for (SlideShowItem item : SlideShow.getInstance().elements) {
                    if (item instanceof SlideShowTransition)
                        ((SlideShowTransition) item).duration = SlideShow.getInstance().transitionDuration;

                }
                dismiss();
                break;
            }
            case R.id.moreApps: {
                // The store search URI is started only if some activity resolves it; otherwise the
                // click does nothing.
                final Uri uri = Uri.parse("market://search?q=pub:" + mActivity.getString(R.string.moreApps));
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (rateAppIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(rateAppIntent);
                }
                break;
            }
            case R.id.rateApp:
                // Tries the market URI first and falls back to the web store page on
                // ActivityNotFoundException; a failure of the fallback is ignored.
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                        mActivity.startActivity(rate);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.sendFeedback:
                Constants.getInstance().showFeedbackMail(mActivity);
                break;
            case R.id.shareApp:
                // The ShareManager must be set up with the link and the text plus tags before
                // shareViaSocialNetworks is called.
                ShareManager.getInstance().initShareManagerForSharingText(mActivity, mActivity.getString(R.string.shareLink), mActivity.getString(R.string.shareText) + " " + mActivity.getString(R.string.shareTags), "");
                ShareManager.getInstance().shareViaSocialNetworks();
                break;
            default:
                break;
        }
    }

}
