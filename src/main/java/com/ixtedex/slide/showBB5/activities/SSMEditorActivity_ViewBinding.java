/*
 * Binds SSMEditorActivity's views from a layout into its fields and wires five tool buttons to the
 * activity's onItemFromEditClickListener. The constructor looks up each view by id and type. A
 * missing or mismatched view raises an error naming the field, so every id must exist under the
 * given root. unbind undoes this: it nulls each bound field and detaches the click listeners, and
 * it can run only once per binding.
 */
package com.ixtedex.slide.showBB5.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;
import com.ixtedex.slide.showBB5.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.showBB5.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.showBB5.customComponents.StickerTextArea;

public class SSMEditorActivity_ViewBinding implements Unbinder {

	/**
	 * Set to null by unbind, which marks the binding as cleared.
	 */
	private SSMEditorActivity target;
	/**
	 * These keep the five click-wired views so unbind can detach their listeners after the
	 * activity's own fields are nulled.
	 */
	private View viewAddText;
	private View viewAddFrame;
	private View viewAddSticker;
	private View viewAddFilters;
	private View viewCrop;

	public SSMEditorActivity_ViewBinding(SSMEditorActivity target) {
		// Uses the window's decor view as the root, so setContentView must already have run or the
		// required lookups fail.
		this(target, target.getWindow().getDecorView());
	}

	public SSMEditorActivity_ViewBinding(final SSMEditorActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws when the id is absent or the view has a different class;
		// the description string names the field in that error.
		target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
		target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
		target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
		target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
		target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
		target.shop = Utils.findRequiredViewAsType(source, R.id.shop, "field 'shop'", ImageView.class);
		target.music = Utils.findRequiredViewAsType(source, R.id.music, "field 'music'", ImageView.class);
		target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageView.class);
		target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayoutHeight.class);
		target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", SquareImageView.class);
		target.playButtonContainer = Utils.findRequiredViewAsType(source, R.id.playButtonContainer, "field 'playButtonContainer'", SquareRelativeLayout.class);
		target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
		target.applyToAll = Utils.findRequiredViewAsType(source, R.id.applyToAll, "field 'applyToAll'", ImageView.class);
		target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
		// editContainer is bound as a plain View, with no type check.
		target.editContainer = Utils.findRequiredView(source, R.id.editContainer, "field 'editContainer'");
		target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
		target.random = Utils.findRequiredViewAsType(source, R.id.random, "field 'random'", ImageView.class);
		target.transitionsContainer = Utils.findRequiredViewAsType(source, R.id.transitionsContainer, "field 'transitionsContainer'", ImageView.class);
		target.transitionsList = Utils.findRequiredViewAsType(source, R.id.transitionsList, "field 'transitionsList'", RecyclerView.class);
		target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ImageView.class);
		target.footerList = Utils.findRequiredViewAsType(source, R.id.footerList, "field 'footerList'", RecyclerView.class);
		target.stickerTextArea = Utils.findRequiredViewAsType(source, R.id.stickerTextArea, "field 'stickerTextArea'", StickerTextArea.class);
		target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);

		// The description names both the field and the click method, so a missing view is reported
		// against both.
		view = Utils.findRequiredView(source, R.id.addText, "field 'addText' and method 'onItemFromEditClickListener'");
		target.addText = Utils.castView(view, R.id.addText, "field 'addText'", ImageView.class);
		viewAddText = view;
		// DebouncingOnClickListener drops repeat clicks that arrive before the current one has
		// been handled, then calls doClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View value) {
				// All five tool buttons share one handler, which receives the clicked view and can
				// tell the buttons apart by id.
				target.onItemFromEditClickListener(value);
			}
		});

		view = Utils.findRequiredView(source, R.id.addFrame, "field 'addFrame' and method 'onItemFromEditClickListener'");
		target.addFrame = Utils.castView(view, R.id.addFrame, "field 'addFrame'", ImageView.class);
		viewAddFrame = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View value) {
				target.onItemFromEditClickListener(value);
			}
		});

		view = Utils.findRequiredView(source, R.id.addSticker, "field 'addSticker' and method 'onItemFromEditClickListener'");
		target.addSticker = Utils.castView(view, R.id.addSticker, "field 'addSticker'", ImageView.class);
		viewAddSticker = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View value) {
				target.onItemFromEditClickListener(value);
			}
		});

		view = Utils.findRequiredView(source, R.id.addFilters, "field 'addFilters' and method 'onItemFromEditClickListener'");
		target.addFilters = Utils.castView(view, R.id.addFilters, "field 'addFilters'", ImageView.class);
		viewAddFilters = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View value) {
				target.onItemFromEditClickListener(value);
			}
		});

		view = Utils.findRequiredView(source, R.id.crop, "field 'crop' and method 'onItemFromEditClickListener'");
		target.crop = Utils.castView(view, R.id.crop, "field 'crop'", ImageView.class);
		viewCrop = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View value) {
				target.onItemFromEditClickListener(value);
			}
		});
		// These last lookups do not depend on the click wiring above; each lookup stands on its
		// own.
		target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", ImageView.class);
		target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", ImageView.class);
	}

	@Override
	public void unbind() {
		SSMEditorActivity target = this.target;
		// A second unbind throws IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After this the activity's view fields read null, so it no longer holds references into
		// the view tree.
		target.progressContainer = null;
		target.adView = null;
		target.header = null;
		target.back = null;
		target.done = null;
		target.shop = null;
		target.music = null;
		target.settings = null;
		target.preview = null;
		target.frame = null;
		target.playButtonContainer = null;
		target.playPauseButton = null;
		target.applyToAll = null;
		target.delete = null;
		target.editContainer = null;
		target.edit = null;
		target.random = null;
		target.transitionsContainer = null;
		target.transitionsList = null;
		target.footer = null;
		target.footerList = null;
		target.stickerTextArea = null;
		target.background = null;
		target.addText = null;
		target.addFrame = null;
		target.addSticker = null;
		target.addFilters = null;
		target.crop = null;
		target.empty = null;
		target.watermark = null;

		// Listeners are removed through the saved references because the matching activity fields
		// (addText and the others) are already null at this point.
		viewAddText.setOnClickListener(null);
		viewAddText = null;
		viewAddFrame.setOnClickListener(null);
		viewAddFrame = null;
		viewAddSticker.setOnClickListener(null);
		viewAddSticker = null;
		viewAddFilters.setOnClickListener(null);
		viewAddFilters = null;
		viewCrop.setOnClickListener(null);
		viewCrop = null;
	}
}
