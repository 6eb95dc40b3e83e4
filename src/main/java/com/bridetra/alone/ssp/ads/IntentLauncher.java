package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Intent;

import com.kk.bridetra.R;

/**
 * Starts the app's screens with the extras each one reads. The starters of screens that do not
 * compile yet come with those screens.
 */
public class IntentLauncher {

    /** The slide used when leaving a launch screen for the next one. */
    public static void transitionPushRight(Activity activity) {
        activity.overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_left_out);
    }

    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /** Opens a page in the app's web screen. */
    public static void openWeb(Activity activity, String url) {
        activity.startActivity(new Intent().setClassName(activity, "com.kk.bridetra.ui.activitys.WebActivity")
                .putExtra("web_url", url));
    }

    /** Binds a phone, or with isBind true changes the bound one (old number first). */
    public static void openBindPhone(Activity activity, boolean isBind) {
        activity.startActivity(new Intent().setClassName(activity, "com.kk.bridetra.ui.activitys.BindPhoneActivity")
                .putExtra("isbind", isBind));
    }
}
