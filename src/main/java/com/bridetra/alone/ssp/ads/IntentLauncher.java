/*
 * Static helpers that start the app's screens, each putting its values into the intent under fixed
 * string keys. The share helpers build a Bundle and go through openShare, which starts the share
 * sheet for a result, so the calling activity gets the outcome in onActivityResult. The reward
 * dialog is shown as a fragment and needs the activity to be a FragmentActivity.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.kk.bridetra.R;
import com.kk.bridetra.model.WithDrawModel;
import com.kk.bridetra.ui.activitys.BindPhoneActivity;
import com.kk.bridetra.ui.activitys.GoodsDetailActivity;
import com.kk.bridetra.ui.activitys.ShareActivity;
import com.kk.bridetra.ui.activitys.WebActivity;
import com.kk.bridetra.ui.activitys.WithdrawCashActivity;
import com.kk.bridetra.ui.activitys.WithdrawCoinActivity;
import com.kk.bridetra.ui.RewardDialogFragment;

/**
 * Starts the app's screens with the extras each one reads.
 */
public class IntentLauncher {

    /** The slide used when leaving a launch screen for the next one. */
    public static void transitionPushRight(Activity activity) {
        // The first animation is for the entering screen and the second for the leaving one; it
        // takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_left_out);
    }

    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /** Opens a page in the app's web screen. */
    public static void openWeb(Activity activity, String url) {
        // Extra keys are plain strings, so a key changed here has to change in the receiving
        // screen too; spellings such as exchargeRate stand as they are.
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra("web_url", url));
    }

    /** Binds a phone, or with isBind true changes the bound one (old number first). */
    public static void openBindPhone(Activity activity, boolean isBind) {
        activity.startActivity(new Intent(activity, BindPhoneActivity.class)
                .putExtra("isbind", isBind));
    }

    /** The cash withdrawal sheet for the withdraw account just fetched. */
    public static void openWithdrawCash(Activity activity, WithDrawModel withdrawModel) {
        activity.startActivity(new Intent(activity, WithdrawCashActivity.class)
                .putExtra("withdraw_object", withdrawModel));
    }

    /** The coin exchange sheet for this coin balance at this many coins per yuan. */
    public static void openWithdrawCoin(Activity activity, int balance, int exchangeRate) {
        // Balance and rate both go as int extras, so the receiving screen must read them as ints.
        activity.startActivity(new Intent(activity, WithdrawCoinActivity.class)
                .putExtra("balance", balance).putExtra("exchargeRate", exchangeRate));
    }

    /** Opens a goods page; skuId and sourceType let it share the goods item. */
    public static void openGoodsDetailWithSource(Activity activity, String contentUrl, String skuId, int sourceType) {
        activity.startActivity(new Intent(activity, GoodsDetailActivity.class)
                .putExtra("contentUrl", contentUrl).putExtra("skuid", skuId).putExtra("sourceType", sourceType));
    }

    /** Shares a goods item (shareType 3 as an image, else as a page); the share sheet fetches its data. */
    public static void shareGoods(Activity activity, int shareType, String skuId, int sourceType) {
        Bundle bundle = new Bundle();
        // shareType sits under the same sharetype key that share uses for its content type, so one
        // key decides image or page for both calls; here only skuid and sourceType go with it.
        bundle.putInt("sharetype", shareType);
        bundle.putString("skuid", skuId);
        bundle.putInt("sourceType", sourceType);
        openShare(activity, bundle);
    }

    /** Shares a page or an image (contentType 3) with the given texts. */
    public static void share(Activity activity, int contentType, String title, String desc, String targetUrl, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("sharetype", contentType);
        bundle.putString("sharetitle", title);
        bundle.putString("sharetext", desc);
        bundle.putString("shareurl", targetUrl);
        bundle.putString("shareimageurl", imageUrl);
        openShare(activity, bundle);
    }

    /** The share sheet answers request code 1 with the extra "shareresultcode". */
    private static void openShare(Activity activity, Bundle bundle) {
        // The Bundle is nested under the single extra named bundle rather than merged into the
        // intent's own extras.
        activity.startActivityForResult(new Intent(activity, ShareActivity.class)
                .putExtra("bundle", bundle), 1);
    }

    /**
     * The reward dialog: mode 1 shows the given coins under the exchange-rate header, mode 0 opens
     * a treasure box.
     */
    public static void showRewardDialog(Activity activity, String rewardTitle, String coinAmount, int extraReward, int showMode) {
        // The cast throws ClassCastException when the activity is not a FragmentActivity; each
        // call makes a new dialog fragment.
        new RewardDialogFragment().showRewardDialog(((FragmentActivity) activity).getSupportFragmentManager(),
                rewardTitle, coinAmount, extraReward, showMode);
    }
}
