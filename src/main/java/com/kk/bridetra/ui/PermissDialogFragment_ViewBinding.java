/*
 * Binds the dialog's two views from the inflated layout into the fragment's fields and nulls them
 * on unbind.
 */
package com.kk.bridetra.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.kk.bridetra.R;

public class PermissDialogFragment_ViewBinding implements Unbinder {
  private PermissDialogFragment target;

  @UiThread
  public PermissDialogFragment_ViewBinding(PermissDialogFragment target, View source) {
    this.target = target;

    // The lookup is required: it throws if the id is missing or the view has the wrong type.
    target.btn_know = Utils.findRequiredViewAsType(source, R.id.btn_know, "field 'btn_know'", RelativeLayout.class);
    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissDialogFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_know = null;
    target.tv_agreement = null;
  }
}
