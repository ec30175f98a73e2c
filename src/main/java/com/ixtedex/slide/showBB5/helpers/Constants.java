package com.ixtedex.slide.showBB5.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.UIApplication;
import com.ixtedex.slide.showBB5.activities.SSMEditorActivity;
import com.ixtedex.slide.showBB5.models.music.SlideShowCroppedMusic;
import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFile;

import java.util.ArrayList;

/**
 * State shared between screens for the life of the process.
 */
public class Constants {
    private static Constants myInstance;

    public SSMEditorActivity mSSMEditorActivity;
    public SlideShowMusicFile currentMusic;
    /**
     * Row of the music list that is selected. Row 1 is "No music", the starting choice.
     */
    public int currentMusicPosition = 1;
    public ArrayList<SlideShowCroppedMusic> slideShowCroppedMusics = new ArrayList<>();
    /**
     * Handed over from the keyboard screen to the editor, together with the rendered text.
     */
    public KeyboardController.TextOptions mTextOptions;
    public Bitmap currentTextBitmap;

    public static Constants getInstance() {
        if (myInstance == null) {
            myInstance = new Constants();
        }
        return myInstance;
    }

    private Constants() {
    }

    public void showFeedbackMail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, UIApplication.getApplicationName(activity));
        activity.startActivity(intent);
    }
}
