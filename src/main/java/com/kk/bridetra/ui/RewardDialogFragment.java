/*
 * Shows a reward dialog that either displays a coin amount it is given (showMode 1) or fetches the
 * reward from the open-box request and offers extra coins for watching a video ad.
 * showRewardDialog and showForActivity store their inputs before show commits the fragment.
 * setupDialog then fills the views and, outside mode 1, starts requestRewardTask. The video path
 * runs from the tvShowAd click through cacheVideoAd, the adListener callbacks and onRewardAction
 * to requestFinishReward. The three Boolean flags carry cache and playback state between those
 * steps.
 */
package com.kk.bridetra.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.BaseDialogFragment;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.RandomTaskModel;
import com.kk.bridetra.ui.view.LoadingView;

public class RewardDialogFragment extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.tv_coin_tips)
    TextView tvCoinTitle;
    @BindView(R.id.tv_coin_sum)
    TextView tvCoinSum;
    @BindView(R.id.iv_ic_bg)
    ImageView iv_ic_bg;
    @BindView(R.id.iv_ic)
    ImageView iv_ic;
    @BindView(R.id.tv_show_ad)
    TextView tvShowAd;
    @BindView(R.id.reward_ui)
    LinearLayout rewardUI;
    @BindView(R.id.reward_loading)
    LoadingView rewardLoading;

    private String rewardTitle;
    /**
     * Coin text from showRewardDialog; it fills the headline and the mode-1 close toast.
     */
    private String coinAmount;
    /**
     * A single ad description shared by every cache and show call; initAdEntity refills it on each
     * show entry.
     */
    private ViewEntity adEntity = new ViewEntity();
    /**
     * Bonus coins for watching the video, where zero hides tvShowAd. Mode 1 forces it to zero;
     * otherwise the open-box response sets it.
     */
    private int extraReward;
    /*显示模式：为1时直接显示传入的金币数，其他值时通过奖励任务接口获取奖励信息*/
    private int showMode;

    /**
     * Set by onComplete; when the ad closes, it chooses between paying the bonus (true) and ending
     * with only earnedCoins (false).
     */
    private Boolean videoCompleted = false;
    /**
     * True once the SDK reports the cached video ready; playOrCacheVideo then plays at once
     * instead of caching again.
     */
    private Boolean videoReady = false;
    /**
     * Asks onReady to play the video as soon as caching finishes; it is cleared after that play.
     */
    private Boolean showWhenReady = false;
    private int taskType;
    /**
     * Set only by showForActivity; used to build the parameters for both reward requests.
     */
    private Context hostContext;
    /**
     * Base coins from the open-box response; they stay 0 until that response succeeds, so an early
     * close toasts 0.
     */
    private int earnedCoins = 0;
    /**
     * Created in show; any message it receives dismisses the dialog with state loss allowed.
     */
    private Handler dismissHandler  = null;

    @Override
    public boolean isFixedWidth() {
        return true;
    }


    /**
     * Mode-1 entry that stores the shown strings and numbers, then commits the fragment. It
     * returns at once if the fragment is already added, so a repeat call keeps the first values.
     */
    public void showRewardDialog(FragmentManager fragmentManager, String rewardTitle, String coinAmount, int extraReward, int showMode) {
        if (isAdded()) {
            return;
        }

        this.showMode = showMode;
        initAdEntity();
        this.rewardTitle = rewardTitle;
        this.coinAmount = coinAmount;
        this.extraReward = extraReward;
        show(fragmentManager, RewardDialogFragment.this.getClass().getSimpleName());
        setDismissPending(false);
    }

    /**
     * Entry for a server-driven reward. The context must be a KanWanBaseActivity because its
     * fragment manager is taken through a cast, and taskType is sent with both reward requests.
     */
    public void showForActivity(Context context, int taskType, int showMode) {
        if (isAdded()) {
            return;
        }

        this.showMode = showMode;
        initAdEntity();
        this.hostContext = context;
        this.taskType = taskType;
        show(((KanWanBaseActivity) context).getSupportFragmentManager(), RewardDialogFragment.this.getClass().getSimpleName());
        setDismissPending(false);
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Handler() binds to the looper of the thread calling show, so dismissals sent from the ad
        // callbacks run there; a new handler is made on each show.
        dismissHandler = new Handler(){
            public void handleMessage(Message msg){
                dismissAllowingStateLoss();
            }
        };
        // The tag argument is not used; the class simple name is the tag either way. Committing
        // with state loss allowed keeps a late show from throwing after the host saved its state;
        // committing now makes isAdded true at once, so a second show returns early.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(RewardDialogFragment.this, getClass().getSimpleName());
        ft.commitNowAllowingStateLoss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_reward;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog must already return the dialog here; the window animation style is applied on
        // every start.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.RewardDialogAnimation);
    }

    @Override
    public void setupDialog(Bundle savedInstanceState, AlertDialog.Builder builder) {
        // Mode 1 shows the coin view at once; any other mode shows the loader until
        // requestRewardTask fills the view.
        if (showMode == 1) {
            rewardLoading.hide();
            rewardLoading.setVisibility(View.GONE);
            rewardUI.setVisibility(View.VISIBLE);
            iv_ic.setImageResource(R.drawable.kk_icon_reward_dialog_coin);
            /*设置额外奖励为0，防止出现广告奖励信息*/
            extraReward = 0;
        } else {
            rewardLoading.showLoading();
            rewardLoading.setVisibility(View.VISIBLE);
            rewardUI.setVisibility(View.GONE);
            /*显示奖励信息与广告是通过调用奖励任务接口获取所得*/
            requestRewardTask(hostContext, taskType);
            /*更改为宝箱图标*/
            iv_ic.setImageResource(R.drawable.kk_icon_reward_dialog_box);
        }

        // For example, an exchange rate of 10000 gives the text 10000金币=1元.
        tvCoinTitle.setText(ConfigManager.getExchangeRate() + "金币=1元");
        // In mode 1 extraReward was just zeroed, so the ad button is hidden; otherwise the current
        // value decides until the response replaces it.
        if (extraReward == 0) {
            tvShowAd.setVisibility(View.GONE);
        } else {
            tvShowAd.setVisibility(View.VISIBLE);
        }
        // coinAmount fills the headline, and the span colours it from index 5 on.
        SpannableStringBuilder spannedCoinAmount = buildCoinSpan(getString(R.string.kk_string_congratulations_got_coin, coinAmount));
        tvCoinSum.setText(spannedCoinAmount);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close toast names earnedCoins in mode 0 and coinAmount in mode 1; other
                // modes close without a toast.
                if (showMode == 0) {
                    ToastUtils.show(getActivity(), "共获取" + earnedCoins + "金币");
                } else if (showMode == 1) {
                    ToastUtils.show(getActivity(), "共获取" + coinAmount + "金币");
                }
                dismiss();
            }
        });
        tvShowAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the coin view behind the loader while the video caches; onRewardAction
                // type 0 hides the loader again.
                rewardLoading.showLoading();
                rewardLoading.setVisibility(View.VISIBLE);
                rewardUI.setVisibility(View.GONE);
                cacheVideoAd();
            }
        });
        // Spins the icon background around its centre once every 2000 ms, at an even speed because
        // of the linear interpolator, repeating without end; setAnimation lets it begin when the
        // view is next drawn.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        iv_ic_bg.setAnimation(rotateAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*type：0 视频就绪，1 广告缓存失败，2 未看完视频即关闭，3 看完视频后关闭*/
    public void onRewardAction(int type, String clickUrl) {
        // Type 0 plays the cached video. Type 3 asks the server to pay the bonus, which dismisses
        // on either answer. Types 1 and 2 toast only earnedCoins and dismiss through
        // dismissHandler. When no activity is attached, those toasts are skipped and the dialog
        // stays open.
        if (type == 0) {
            rewardLoading.hide();
            playOrCacheVideo();
        }else if(type == 3){
            requestFinishReward(hostContext,taskType);
        }else if(type == 1){
            rewardLoading.hide();
            if(getActivity() != null){
                ToastUtils.show(getActivity(), "广告缓存失败,共获取"+earnedCoins+"金币");
                dismissHandler.sendEmptyMessage(0);
            }
        }else if(type == 2){
            if(getActivity() != null){
                ToastUtils.show(getActivity(), "共获取"+earnedCoins+"金币");
                dismissHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Colours totalCoin from index 5 to its end, so the text must be at least five characters long
     * or setSpan throws. For a nine-character text, indices 5 to 8 are coloured.
     */
    public SpannableStringBuilder buildCoinSpan(String totalCoin) {
        SpannableStringBuilder style = new SpannableStringBuilder(totalCoin);
        ForegroundColorSpan highlight = new ForegroundColorSpan(Color.parseColor("#fff4a845"));
        style.setSpan(highlight, 5, totalCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Fills the shared ad entity with a fixed type, direction and seat id before each show, so
     * later cache and play calls use the same values.
     */
    private void initAdEntity() {
        adEntity.setType(4);
        adEntity.setDirection(1);
        adEntity.setSeatId(2053058);
    }

    /**
     * Starts a fresh cache with all flags cleared. Because showWhenReady is false, onReady only
     * marks the video ready and passes to onRewardAction type 0, which then plays it.
     */
    private void cacheVideoAd() {
        if (adEntity == null) {
            return;
        }
        videoCompleted = false;
        videoReady = false;
        showWhenReady = false;
        BrideTraAdSDK.getInstance().cacheVideo(getActivity(), adEntity, adListener);
    }

    /**
     * If the video is already cached, it plays at once; otherwise it caches again with
     * showWhenReady set so that onReady plays it. videoCompleted is cleared first, so a close
     * before the new video ends counts as unfinished.
     */
    private void playOrCacheVideo() {
        if (adEntity == null) {
            return;
        }
        videoCompleted = false;
        if (videoReady) {
            BrideTraAdSDK.getInstance().showVideoImmediate(getActivity(), adEntity);
        } else {
            videoReady = false;
            showWhenReady = true;
            BrideTraAdSDK.getInstance().cacheVideo(getActivity(), adEntity, adListener);
        }
    }

    /**
     * Ad SDK callbacks that turn ready, fail, finish and close events into onRewardAction types.
     */
    CallBackListener adListener = new CallBackListener() {

        @Override
        public void onReady() {
            if (showWhenReady) {
                BrideTraAdSDK.getInstance().showVideoImmediate(getActivity(), adEntity);
                showWhenReady = false;
            }
            videoReady = true;
            onRewardAction(0, "");
        }

        @Override
        public void onFailMsg(String reason) {
            onRewardAction(1, "");
        }

        @Override
        public void onComplete() {
            Log.i("AD", "视频播放完成,可以获取奖励");
            // Marks the video as watched and drops the cache, so any later play must cache again.
            videoCompleted = true;
            videoReady = false;
            showWhenReady = false;
        }

        @Override
        public void onClick(int state) {
            // State 1 is the ad closing, and the watched flag picks type 3 (pay the bonus) or type
            // 2 (end with base coins); other states are only logged.
            String showState = state == 1 ? "关闭" : "点击广告";
            Log.i("AD", showState);
            if (state == 1) {
                if (!videoCompleted) {
                    onRewardAction(2, "");
                } else {
                    onRewardAction(3, "");
                }
            }
        }
    };

    /**
     * Asks the open-box endpoint for this task's reward; the RandomTaskModel parsed from the
     * response decides whether the dialog is filled or closed.
     */
    private void requestRewardTask(Context context, int taskId) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String responseString, int methodID) {
                RandomTaskModel taskModel = ModelParser.fromJson(responseString, RandomTaskModel.class);
                // A response that does not parse is shown raw in a toast before dismissing.
                if (taskModel == null) {
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), responseString);
                        dismiss();
                    }
                    return;
                }
                // Code 40073 refreshes the floating task, shows the server message and closes
                // without showing a reward.
                if ("40073".equals(taskModel.getCode())) {
                    KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.UPDATE_FLOAT_TASK);
                    if (getActivity() != null) {
                        ToastUtils.show(getActivity(), taskModel.getMessage());
                        dismiss();
                    }
                    return;
                }
                if (taskModel.getResult() != null) {
                    RandomTaskModel.ResultBean resultBean = taskModel.getResult();
                    // Closed before the answer came: only the floating box is told.
                    if (!isAdded()) {
                        KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.UPDATE_REWARD_FLOAT_UI, resultBean);
                        return;
                    }
                    // For example, finalRewardAdd 50 and reward 100 give a 50-coin ad offer and a
                    // 100-coin headline; both values feed later toasts.
                    extraReward = resultBean.getFinalRewardAdd();
                    String extraStr = getString(R.string.kk_string_congratulations_got_coin_ad, extraReward);
                    tvShowAd.setText(extraStr);
                    if (extraReward == 0) {
                        tvShowAd.setVisibility(View.GONE);
                    } else {
                        tvShowAd.setVisibility(View.VISIBLE);
                    }
                    earnedCoins = resultBean.getReward();
                    String totalCoin = getString(R.string.kk_string_congratulations_got_coin, earnedCoins+"");
                    SpannableStringBuilder spannedCoinAmount = buildCoinSpan(totalCoin);
                    tvCoinSum.setText(spannedCoinAmount);
                    rewardLoading.hide();
                    rewardLoading.setVisibility(View.GONE);
                    rewardUI.setVisibility(View.VISIBLE);
                    // Reports the success event and passes the result to the floating reward view,
                    // as the closed-dialog branch also does.
                    reportClick("reward_box_click_success");
                    KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.UPDATE_REWARD_FLOAT_UI, resultBean);
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String message){
                // A failed request shows the error message and dismisses.
                if(getActivity() != null){
                    ToastUtils.show(getActivity(), message);
                    dismiss();
                }
            }
        };
        RequestFacade.getRequestManager().sendRequest(AppConstants.OPEN_BOX_URL, 77, AdParamFactory.getInstance().buildTaskBrowseParams(context, taskId), callback);
    }

    /**
     * Reports the watched video to the finish endpoint. On success the toast adds the bonus (100
     * base plus 50 extra gives 150); on failure only the base coins count. Both answers dismiss on
     * the UI thread.
     */
    private void requestFinishReward(Context context,int taskId){
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String responseString, int methodID) {
                if(getActivity() != null){
                    ToastUtils.show(getActivity(), "共获取"+(earnedCoins + extraReward)+"金币");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String message){
                if(getActivity() != null){
                    ToastUtils.show(getActivity(), "共获取"+earnedCoins+"金币");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            }
        };
        RequestFacade.getRequestManager().sendRequest(AppConstants.FINISH_REWARD_URL, 78, AdParamFactory.getInstance().buildTaskBrowseParams(context, taskId), callback);
    }

    /**
     * Builds a BI event URL for eventName using the application context and sends it through
     * BiReporter.
     */
    public void reportClick(String eventName){
        String reportUrl = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(),eventName,"", null);
        BiReporter.getInstance().reportBi(reportUrl);
    }
}
