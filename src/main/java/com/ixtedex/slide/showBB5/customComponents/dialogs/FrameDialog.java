/*
 * Shows a four-column grid of frame choices and closes when done is tapped. The choices are the
 * integers 0 through count, where count comes from ResourcesHelper counting drawables named with
 * "frame_". The adapter receives only these numbers and the activity. An ad container is filled
 * under a guideline.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.adapters.SlideShowFramesAdapter;
import com.ixtedex.slide.showBB5.helpers.ResourcesHelper;
import com.ixtedex.slide.showBB5.helpers.Utilities;

import java.util.ArrayList;

public class FrameDialog extends NativeDialog
{
	private ArrayList<Integer> mData = new ArrayList<>();
	@BindView(R.id.bg) ImageView bg;
	@BindView(R.id.frames_title) ImageView framesTitle;
	@BindView(R.id.done) ImageView done;
	@BindView(R.id.frameList) RecyclerView frameList;
	@BindView(R.id.nativeContainerR) RelativeLayout nativeContainerR;

	public FrameDialog(Activity a)
	{
		super(a);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_frame);
		ButterKnife.bind(this);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// one extra entry beyond the counted frame drawables
		int count = ResourcesHelper.countDrawableWithDigits("frame_");
		// Clearing first keeps a second onCreate from appending a duplicate run of numbers.
		mData.clear();
		// The loop is inclusive, so a count of 5 gives 0, 1, 2, 3, 4, 5, which is six entries.
		for (int i = 0; i <= count; i++)
		{
			mData.add(i);
		}
		SlideShowFramesAdapter adapter = new SlideShowFramesAdapter(Utilities.getActivity(mActivity), mData);
		frameList.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
		frameList.setAdapter(adapter);
		showNative((Guideline) findViewById(R.id.guideline10),nativeContainerR);
	}

	@Override
	public void dismiss()
	{
		// Adds nothing beyond the base dismiss.
		super.dismiss();
	}
}
