/*
 * Shows a grid of stickers in a dialog. After the layout is set, ButterKnife fills the annotated
 * fields. One integer index per counted sticker drawable goes to the adapter, which is shown four
 * columns wide, and the guideline and container are then handed to the inherited showNative.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.adapters.SlideShowStickersAdapter;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;
import com.ixtedex.slide.showBB5.helpers.Utilities;

import java.util.ArrayList;

public class StickersDialog extends NativeDialog {

    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.stickers_title)
    ImageView stickersTitle;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.stickerList)
    RecyclerView stickerList;
    @BindView(R.id.nativeContainerR)
    RelativeLayout nativeContainerR;
    /**
     * Sticker indexes owned by this dialog and passed to the adapter.
     */
    private ArrayList<Integer> mData = new ArrayList<>();
    private SlideShowStickersAdapter mAdapter;

    public StickersDialog(@NonNull Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stickers);
        // Must follow setContentView, since the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The number of list entries comes from ResourcesHelper's count for the "sticker_" prefix;
        // a count of 0 leaves the grid empty.
        int Stickers = ResourcesHelper.countDrawableWithDigits("sticker_");
        // Cleared before filling, so a second onCreate does not duplicate the entries.
        mData.clear();
        // One entry per sticker: index i shows sticker_(i + 1).
        for(int i = 0; i < Stickers; i++) {
            mData.add(i);
        }

        // The adapter gets the activity through Utilities.getActivity rather than the raw
        // reference.
        mAdapter = new SlideShowStickersAdapter(Utilities.getActivity(mActivity), mData);
        stickerList.setLayoutManager(new GridLayoutManager(mActivity, 4, RecyclerView.VERTICAL, false));
        stickerList.setAdapter(mAdapter);
        showNative((Guideline) findViewById(R.id.guideline10), nativeContainerR);
    }
}
