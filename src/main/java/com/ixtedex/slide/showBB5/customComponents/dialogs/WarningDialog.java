/*
 * Shows a warning dialog whose text depends on the type given to the constructor, with video and
 * photo buttons. Either button stores its constant in myType and then dismisses, so myType stays 0
 * until a button is pressed. The guideline and container are then passed to the inherited
 * showNative.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.ixtedex.slide.showBB5.R;

public class WarningDialog extends NativeDialog {

    private ImageView video;
    private ImageView photo;
    public static final int VIDEO = 1;
    public static final int PHOTO = 2;
    /**
     * CROP is 1, the same value as VIDEO, and FILTER is 0; only type is compared against CROP.
     */
    static int CROP = 1;
    public static int FILTER = 0;
    /**
     * Chooses the warning text: CROP shows the crop text, and any other value shows the filters
     * text.
     */
    private int type;
    /**
     * Set to VIDEO or PHOTO just before dismiss, so it can be read once the dialog is dismissed.
     */
    public int myType;

    private void findViews() {
        video = findViewById(R.id.video);
        photo = findViewById(R.id.photo);
    }

    public WarningDialog(@NonNull Activity mActivity, int type) {
        super(mActivity);

        this.type = type;
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        findViews();

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myType = VIDEO;
                dismiss();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myType = PHOTO;
                dismiss();
            }
        });

        // The text view is found here rather than in findViews, and gets the same popup text color
        // as the settings dialog.
        TextView warningText = findViewById(R.id.text);
        warningText.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        if (type == CROP)
            warningText.setText(getContext().getString(R.string.warning_text_crop));
        else
            warningText.setText(getContext().getString(R.string.warning_text_filters));

        showNative((Guideline) findViewById(R.id.guideline10), (RelativeLayout) findViewById(R.id.nativeContainerR));
    }
}
