/*
 * Finds MainActivity's bound views by id, assigns them to its fields, and clears them again in
 * unbind. Each lookup throws when the view is missing or has the wrong type, so the layout must
 * contain every id listed here.
 */
package com.kk.bridetra.ui.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.view.RewardFloatView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.kk_tab_fragment_container, "field 'content'", FrameLayout.class);
    target.reward_floatview = Utils.findRequiredViewAsType(source, R.id.reward_floatview, "field 'reward_floatview'", RewardFloatView.class);
    target.llGame = Utils.findRequiredViewAsType(source, R.id.ll_game, "field 'llGame'", LinearLayout.class);
    target.llTask = Utils.findRequiredViewAsType(source, R.id.ll_task, "field 'llTask'", LinearLayout.class);
    target.llMine = Utils.findRequiredViewAsType(source, R.id.ll_mine, "field 'llMine'", LinearLayout.class);
    target.kk_tab_bottom_splite = Utils.findRequiredView(source, R.id.kk_tab_bottom_splite, "field 'kk_tab_bottom_splite'");
    target.rl_coin_available = Utils.findRequiredView(source, R.id.rl_coin_available, "field 'rl_coin_available'");
    target.tv_coin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'tv_coin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here because target was nulled the first time. The fields are cleared
    // after the local copy is taken.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.reward_floatview = null;
    target.llGame = null;
    target.llTask = null;
    target.llMine = null;
    target.kk_tab_bottom_splite = null;
    target.rl_coin_available = null;
    target.tv_coin = null;
  }
}
