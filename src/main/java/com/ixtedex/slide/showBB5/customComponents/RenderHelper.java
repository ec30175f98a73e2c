package com.ixtedex.slide.showBB5.customComponents;

import android.view.View;
import android.widget.TextView;

import com.ixtedex.slide.showBB5.R;

/**
 * Drives the editor's render overlay: shown with the percentage while the video renders, hidden
 * when it is done or cancelled.
 */
public class RenderHelper {

    private View mView;
    private TextView mProgress;

    public RenderHelper(View view) {
        mView = view;
        mProgress = view.findViewById(R.id.progress);
    }

    public void updateProgress(int percent) {
        mView.setVisibility(View.VISIBLE);
        mProgress.setText(percent + "%");
    }

    public void updateFinished() {
        mView.setVisibility(View.GONE);
    }
}
