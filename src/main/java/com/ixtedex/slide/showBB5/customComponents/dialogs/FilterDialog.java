/*
 * Renders one source bitmap under each filter that CurveHelper supplies and shows the previews in
 * a grid, so the user can pick a filter. On creation, InitTask builds the previews on a background
 * thread; onPostExecute, on the main thread, then wraps them in an adapter. Tapping a preview
 * stores the matching filter in selectedFilter and closes the dialog. The task and dismiss share
 * the bitmaps, filters and bitmapForFilter fields, so dismiss cancels a running task and frees
 * these only after the task has stopped.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.adapters.SlideShowFiltersAdapter;
import com.ixtedex.slide.showBB5.helpers.CurveHelper;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterDialog extends NativeDialog
{
	SlideShowFiltersAdapter mAdapter;
	ArrayList<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * Source image for every preview; dismiss recycles it, so it cannot be drawn once the dialog
	 * has closed.
	 */
	Bitmap bitmapForFilter;
	ArrayList<GPUImageFilter> filters;
	/**
	 * Stays null (or keeps its earlier value) when the dialog is closed with the done button
	 * instead of by tapping a preview.
	 */
	public GPUImageFilter selectedFilter;
	InitTask mInitTask;
	@BindView(R.id.bg) ImageView bg;
	@BindView(R.id.filters_title) ImageView filtersTitle;
	@BindView(R.id.done) ImageView done;
	@BindView(R.id.filterList) RecyclerView filterList;
	@BindView(R.id.progress) ProgressBar progress;
	@BindView(R.id.nativeContainerR) RelativeLayout nativeContainerR;

	public FilterDialog(Activity a,Bitmap bitmapForFilter)
	{
		super(a);
		this.bitmapForFilter = bitmapForFilter;
	}

	public SlideShowFiltersAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filters);
		ButterKnife.bind(this);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		mInitTask = new InitTask();
		// The thread-pool executor lets this render alongside other AsyncTasks rather than wait in
		// the default serial queue.
		mInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
		showNative((Guideline) findViewById(R.id.guideline10),nativeContainerR);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// A task that is still rendering reads bitmapForFilter and fills bitmaps, so they are
		// released only once it stops, when its onCancelled calls dismiss again.
		if(mInitTask != null && mInitTask.cancel(true))
		{
			return;
		}
		if(mAdapter != null)
		{
			mAdapter.clearData();
		}

		if(bitmaps != null)
		{
			for (int i = 0; i < bitmaps.size(); i++)
			{
				if(bitmaps.get(i) != null)
				{
					bitmaps.get(i).recycle();
				}
			}
			bitmaps.clear();
		}
		bitmaps = null;
		if(filters != null)
			filters.clear();

		if(bitmapForFilter != null)
		{
			bitmapForFilter.recycle();
		}
	}

	public class InitTask extends AsyncTask<Boolean,Integer,Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Boolean doInBackground(Boolean... params)
		{

			// Clearing first makes preview i come from filter i, which onFilterClick relies on
			// when it maps a grid position back to a filter.
			bitmaps.clear();
			filters = new CurveHelper().getFilters();
			GPUImage mGPUImage = new GPUImage(mActivity);
			mGPUImage.setImage(bitmapForFilter);
			// An exception from any filter ends the loop, so bitmaps keeps the previews made so
			// far and may be shorter than filters.
			try
			{
				for(GPUImageFilter filter : filters)
				{
					mGPUImage.setFilter(filter);
					bitmaps.add(mGPUImage.getBitmapWithFilterApplied());
				}
			}
			catch (Exception e)
			{
			}
			// Frees the renderer's copy of the image once every preview has been taken.
			mGPUImage.deleteImage();
			return null;
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// On this second call, cancel returns false because the task is already cancelled, so
			// dismiss goes on to release the previews and the source bitmap.
			dismiss();
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			// The click position indexes filters directly, which holds because previews were added
			// in the same order as the filters.
			mAdapter = new SlideShowFiltersAdapter(mActivity, bitmaps, new SlideShowFiltersAdapter.IOnFilterClickListener()
			{
				@Override
				public void onFilterClick(int position)
				{
					selectedFilter = filters.get(position);
					dismiss();
				}
			});
			// Four previews per row, scrolling vertically.
			filterList.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
			filterList.setAdapter(mAdapter);
		}
	}
}
