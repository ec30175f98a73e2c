/*
 * Binds the StickersDialog fields to their views and clears them again. The one-argument
 * constructor searches the dialog window's decor view; the two-argument one searches the given
 * view and assigns each annotated field through findRequiredViewAsType. unbind sets every field to
 * null and can run only once per binding.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.showBB5.R;

public class StickersDialog_ViewBinding implements Unbinder {
  private StickersDialog target;

  @UiThread
  public StickersDialog_ViewBinding(StickersDialog target) {
    // Delegates with the decor view, so the dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickersDialog_ViewBinding(StickersDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType uses the field description in its error when a view is missing or has
    // another type.
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.stickersTitle = Utils.findRequiredViewAsType(source, R.id.stickers_title, "field 'stickersTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.stickerList = Utils.findRequiredViewAsType(source, R.id.stickerList, "field 'stickerList'", RecyclerView.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickersDialog target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.stickersTitle = null;
    target.done = null;
    target.stickerList = null;
    target.nativeContainerR = null;
  }
}
