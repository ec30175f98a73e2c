/*
 * A confirmation dialog that shows a bitmap with delete and cancel buttons. The user's choice is
 * left in the public isDeleted flag, which callers can read once the dialog has been dismissed.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.ixtedex.slide.showBB5.R;

public class DeleteDialog extends Dialog {


    private Guideline guideline;
    private Guideline guideline6;
    private Guideline guideline9;
    private Guideline guideline10;
    private ImageView bg;
    private ImageView deleteTextView;
    private ImageView cancel;
    private ImageView delete;
    private ImageView preview;

    /**
     * False from construction. Only the delete button sets it true; cancel, back or any other
     * dismissal leaves it false.
     */
    public boolean isDeleted;

    private void findViews() {
        guideline = findViewById(R.id.guideline);
        guideline6 = findViewById(R.id.guideline6);
        guideline9 = findViewById(R.id.guideline9);
        guideline10 = findViewById(R.id.guideline10);
        bg = findViewById(R.id.bg);
        deleteTextView = findViewById(R.id.deleteTextView);
        cancel = findViewById(R.id.cancel);
        delete = findViewById(R.id.delete);
        preview = findViewById(R.id.preview);
    }
    Bitmap bitmapToShow;

    public DeleteDialog(final Context context, Bitmap bitmapToShow) {
        super(context, R.style.Dialog);
        isDeleted = false;
        this.bitmapToShow = bitmapToShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViews();

        // The bitmap given to the constructor is shown only once the dialog is created.
        preview.setImageBitmap(bitmapToShow);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so that dismiss listeners see the final choice.
                isDeleted = true;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to false explicitly, so a reused dialog cannot report an earlier delete.
                isDeleted = false;
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
