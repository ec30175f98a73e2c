/*
 * Copies each view FrameDialog needs from a root view into the dialog's fields by id, then nulls
 * those fields on unbind. A missing view, or one of the wrong type, makes the constructor throw.
 */
package com.ixtedex.slide.showBB5.customComponents.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.showBB5.R;

public class FrameDialog_ViewBinding implements Unbinder {
  private FrameDialog target;

  public FrameDialog_ViewBinding(FrameDialog target) {
    // This constructor searches the dialog window's decor view, so it needs the content view to be
    // set already.
    this(target, target.getWindow().getDecorView());
  }

  public FrameDialog_ViewBinding(FrameDialog target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.framesTitle = Utils.findRequiredViewAsType(source, R.id.frames_title, "field 'framesTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.frameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'frameList'", RecyclerView.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FrameDialog target = this.target;
    // A binding can be cleared just once; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.framesTitle = null;
    target.done = null;
    target.frameList = null;
    target.nativeContainerR = null;
  }
}
