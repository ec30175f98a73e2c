/*
 * Fills the six view fields of SSMKeyboardActivity by id and clears them again. Each field is
 * looked up in the given source view, by default the window's decor view, and cast to its declared
 * type; findRequiredViewAsType fails when a view is missing or has another type. unbind nulls the
 * fields and throws if it is called a second time.
 */
package com.ixtedex.slide.showBB5.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.showBB5.R;
import com.ixtedex.slide.showBB5.customComponents.MyTextView;
import com.ixtedex.slide.showBB5.customComponents.SquareImageView;

public class SSMKeyboardActivity_ViewBinding implements Unbinder {
  private SSMKeyboardActivity target;

  public SSMKeyboardActivity_ViewBinding(SSMKeyboardActivity target) {
    // Uses the whole window, so every id in the activity's layout can be found. The content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SSMKeyboardActivity_ViewBinding(SSMKeyboardActivity target, View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
    target.keyboardController = Utils.findRequiredViewAsType(source, R.id.keyboardController, "field 'keyboardController'", KeyboardController.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareImageView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", MyTextView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
  }

  @Override
  public void unbind() {
    SSMKeyboardActivity target = this.target;
    // target is nulled right after this check, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
    target.keyboardController = null;
    target.preview = null;
    target.editText = null;
    target.back = null;
    target.check = null;
  }
}
