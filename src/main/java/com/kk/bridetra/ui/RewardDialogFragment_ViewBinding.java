/*
 * Connects RewardDialogFragment's annotated view fields to views in an inflated layout, and clears
 * them again on unbind.
 */
package com.kk.bridetra.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.view.LoadingView;

public class RewardDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the bindings as cleared.
   */
  private RewardDialogFragment target;

  /**
   * Looks up each view by id in source; findRequiredViewAsType throws if an id is missing or has
   * another type, naming the field in the message.
   */
  @UiThread
  public RewardDialogFragment_ViewBinding(RewardDialogFragment target, View source) {
    this.target = target;

    target.tvCoinTitle = Utils.findRequiredViewAsType(source, R.id.tv_coin_tips, "field 'tvCoinTitle'", TextView.class);
    target.tvCoinSum = Utils.findRequiredViewAsType(source, R.id.tv_coin_sum, "field 'tvCoinSum'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.iv_ic_bg = Utils.findRequiredViewAsType(source, R.id.iv_ic_bg, "field 'iv_ic_bg'", ImageView.class);
    target.iv_ic = Utils.findRequiredViewAsType(source, R.id.iv_ic, "field 'iv_ic'", ImageView.class);
    target.tvShowAd = Utils.findRequiredViewAsType(source, R.id.tv_show_ad, "field 'tvShowAd'", TextView.class);
    target.rewardUI = Utils.findRequiredViewAsType(source, R.id.reward_ui, "field 'rewardUI'", LinearLayout.class);
    target.rewardLoading = Utils.findRequiredViewAsType(source, R.id.reward_loading, "field 'rewardLoading'", LoadingView.class);
  }

  /**
   * Nulls every bound field so the fragment drops its views; a second call throws because target
   * is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    RewardDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoinTitle = null;
    target.tvCoinSum = null;
    target.ivClose = null;
    target.iv_ic_bg = null;
    target.iv_ic = null;
    target.tvShowAd = null;
    target.rewardUI = null;
    target.rewardLoading = null;
  }
}
