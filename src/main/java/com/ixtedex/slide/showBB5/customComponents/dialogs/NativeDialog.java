package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixtedex.slide.showBB5.MasterAppCombatActivity;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.helpers.AdsHelper;

/**
 * Base of the editor's dialogs that keep a place for a native ad, below the guideline in their
 * layouts.
 */
public class NativeDialog extends Dialog
{
	protected Activity mActivity;

	public NativeDialog(Activity activity)
	{
		super(activity, R.style.Dialog);
		mActivity = activity;
	}

	/**
	 * Shows the native ad AdsHelper has loaded in container. With none loaded yet, container stays
	 * empty and the guideline where the layout put it.
	 */
	protected void showNative(Guideline guideline, RelativeLayout container)
	{
		if (AdsHelper.getInstance() == null)
		{
			return;
		}
		NativeAd nativeAd = AdsHelper.getInstance().getNativeAd();
		if (nativeAd != null)
		{
			container.removeAllViews();
			container.addView(((MasterAppCombatActivity) mActivity).populateUnifiedNativeAdView(nativeAd, false));
		}
	}
}
