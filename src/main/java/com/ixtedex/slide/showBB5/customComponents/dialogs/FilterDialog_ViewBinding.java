/*
 * Copies each view that FilterDialog needs from a root view into the dialog's fields, looking each
 * one up by id, and clears those fields again on unbind. Each lookup throws if the view is absent
 * or of the wrong type.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.showBB5.R;

public class FilterDialog_ViewBinding implements Unbinder {
  private FilterDialog target;

  public FilterDialog_ViewBinding(FilterDialog target) {
    // With no root view given, views are looked up in the dialog window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public FilterDialog_ViewBinding(FilterDialog target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.filtersTitle = Utils.findRequiredViewAsType(source, R.id.filters_title, "field 'filtersTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.filterList = Utils.findRequiredViewAsType(source, R.id.filterList, "field 'filterList'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FilterDialog target = this.target;
    // Only one unbind is allowed per binding; a second call throws, because target was set to null
    // by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.filtersTitle = null;
    target.done = null;
    target.filterList = null;
    target.progress = null;
    target.nativeContainerR = null;
  }
}
