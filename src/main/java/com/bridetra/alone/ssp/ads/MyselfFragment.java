/*
 * Drives the profile tab. Once the view exists it looks up every widget and sends all clicks
 * through one onClick switch. Each resume or re-show stops the order timer and fires up to four
 * requests, for profile, balance, recent orders and update status; the first three are skipped
 * when the user is logged out. Each response is parsed into a model field and painted onto the
 * views only if the fragment still has an activity. Up to two orders fill two fixed slots through
 * bindOrderItem. A pending order with a countdown is put into orderInfoMap and starts a one-minute
 * Timer whose CountDownHandler decrements the shared OrderInfo objects, makes expired ones
 * claimable and re-renders the slots.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.BalanceInfoModel;
import com.kk.bridetra.model.BaseModel;
import com.kk.bridetra.model.OrderModel;
import com.kk.bridetra.model.UpdateModel;
import com.kk.bridetra.model.UserInfoModel;
import com.kk.bridetra.ui.activitys.AboutActivity;
import com.kk.bridetra.ui.activitys.BindAccountActivity;
import com.kk.bridetra.ui.activitys.CustomerServiceActivity;
import com.kk.bridetra.ui.activitys.DownloadManagerActivity;
import com.kk.bridetra.ui.activitys.MainActivity;
import com.kk.bridetra.ui.activitys.ModifyUserInfoActivity;
import com.kk.bridetra.ui.activitys.MyWalletActivity;
import com.kk.bridetra.ui.activitys.OrderListActivity;
import com.kk.bridetra.ui.view.LoadingView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The host must be MainActivity, because onResume casts getActivity() to it when the user is
 * logged out.
 */
public class MyselfFragment extends BaseFragment implements View.OnClickListener {
    private ConstraintLayout bindLayout, serviceLayout, updateLayout, serverAgreementLayout,
            accountAgreementLayout;
    private TextView userNameText, signatureText, goldCountText, moneyCountText, orderAllText, bindText, updateText,
            receiveDesOne, receiveDesTwo, goodsNameTwo, goodsNameOne, goldOne, goldTwo, dayOne, dayTwo, hourOne, hourTwo, minuteOne,
            minuteTwo, getTwo, getOne, timeDesOne, timeDesTwo, noOrderText;
    private LinearLayout walletLayout, orderTwoLayout, orderOneLayout, userInfoLayout, timeLayoutOne, timeLayoutTwo;
    private View orderLineView;
    private ImageView bindArrowIcon, iconOne, iconTwo;
    private RoundedImageView avatarView;
    private LoadingView loadingView;
    private ScrollView scrollView;
    /**
     * Last value passed to onHiddenChanged; onResume skips the whole reload while this is true.
     */
    private boolean isHidden;
    /**
     * Latest parsed responses, replaced by each request. Click handlers read them later, so a tap
     * before the first response finds null and does nothing.
     */
    private UserInfoModel userInfo;
    private UpdateModel updateModel;
    private UpdateDialog updateDialog;
    private BalanceInfoModel balanceInfo;
    private OrderModel orderModel;
    /**
     * Coins per unit of money, taken from the type 2 balance entry. Being static, it is shared by
     * all instances and outlives the fragment. showRewardToast uses 10000 while it is still 0.
     */
    public static int coinRate;
    /**
     * Non-null exactly while a countdown runs. startCountDown uses it to keep a single timer, and
     * stopCountDown clears it together with timerTask.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so timer ticks reach the views on that thread instead of the Timer thread.
     */
    private CountDownHandler countDownHandler = new CountDownHandler(this);
    /**
     * Orders counting down, keyed by numeric order id, so binding the same order again replaces
     * its entry. The values are the same OrderInfo objects held in orderModel's list, so the
     * handler's edits appear when showOrders re-reads that list.
     */
    private HashMap<Long, OrderModel.OrderInfo> orderInfoMap = new HashMap<>();
    /** BindAccountActivity answers this request with RESULT_OK once an account is bound. */
    private static final int REQUEST_BIND_ACCOUNT = 1;

    /**
     * Returns the live map, not a copy; CountDownHandler removes entries through it while
     * iterating.
     */
    public HashMap<Long, OrderModel.OrderInfo> getOrderInfoMap() {
        return orderInfoMap;
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        // Inflates without attaching; the widgets are looked up in onViewCreated, once getView()
        // returns this tree.
        View view = inflater.inflate(R.layout.fragment_myself, container, false);
        return view;
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static MyselfFragment newInstance() {
        Bundle args = new Bundle();
        MyselfFragment fragment = new MyselfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews depends on getView(), which returns the inflated tree only from here on. It
        // also wires the click listeners, so no tap is handled before this call.
        bindViews();
    }

    /**
     * Used by the retry button. Unlike the resume path, it shows the loading spinner while the
     * profile loads.
     */
    private void reloadAll() {
        loadUserInfo(true);
        loadBalance();
        loadOrderList();
        checkUpdate();
    }


    // Ticks once a minute to advance the countdowns of pending orders.
    private void startCountDown() {
        // A second call while a timer exists is ignored. Each tick re-binds pending orders and
        // calls this again, so timers never stack.
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message; the handler does the model
                // and view work.
                countDownHandler.sendEmptyMessage(1);
                Log.i("myselftimer=======","====");
            }
        };
        // The first tick comes after one minute and then one comes every minute. Each tick removes
        // 60 seconds from every pending countdown.
        timer.schedule(timerTask, 60000, 60000);
    }

    private void stopCountDown() {
        // Does nothing when no timer runs. Otherwise it cancels both objects and nulls them, so
        // the next startCountDown builds a fresh pair.
        if (timer == null) {
            return;
        }
        timer.cancel();
        timerTask.cancel();
        timerTask = null;
        timer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer stops together with the view, because its ticks repaint the slot views.
        stopCountDown();
    }



    /**
     * Every id must exist in fragment_myself with the cast type. The fields filled here are used
     * by all later painting code.
     */
    private void bindViews() {
        avatarView = (RoundedImageView) getView().findViewById(R.id.iv_myphoto);
        userNameText = (TextView) getView().findViewById(R.id.tv_myself_user_name);
        signatureText = (TextView) getView().findViewById(R.id.tv_myself_user_signature);
        goldCountText = (TextView) getView().findViewById(R.id.tv_myself_gold_count);
        moneyCountText = (TextView) getView().findViewById(R.id.tv_myself_money_count);
        orderAllText = (TextView) getView().findViewById(R.id.tv_myself_order_all);
        bindLayout = (ConstraintLayout) getView().findViewById(R.id.cl_myself_bind);
        serviceLayout = (ConstraintLayout) getView().findViewById(R.id.cl_myself_service);
        updateLayout = (ConstraintLayout) getView().findViewById(R.id.cl_myself_update);
        serverAgreementLayout = (ConstraintLayout) getView().findViewById(R.id.cl_myself_server_agreement);
        accountAgreementLayout = (ConstraintLayout) getView().findViewById(R.id.cl_myself_account_agreement);
        loadingView = (LoadingView) getView().findViewById(R.id.kk_loading_view);
        scrollView = (ScrollView) getView().findViewById(R.id.sv_my_self);
        updateText = (TextView) getView().findViewById(R.id.tv_myself_update);
        userInfoLayout = (LinearLayout) getView().findViewById(R.id.ll_myself_user_info);
        bindText = (TextView) getView().findViewById(R.id.tv_myself_bind);
        bindArrowIcon = (ImageView) getView().findViewById(R.id.iv_myself_bind_arrows_ic);
        walletLayout = (LinearLayout) getView().findViewById(R.id.ll_myself_wallet);
        orderTwoLayout = (LinearLayout) getView().findViewById(R.id.ll_myself_order_two);
        orderOneLayout = (LinearLayout) getView().findViewById(R.id.ll_myself_order_one);
        noOrderText = (TextView) getView().findViewById(R.id.tv_myself_no_order);
        orderLineView = getView().findViewById(R.id.view_order_line);
        goodsNameTwo = (TextView) getView().findViewById(R.id.tv_myself_goods_name_two);
        goodsNameOne = (TextView) getView().findViewById(R.id.tv_myself_goods_name);
        goldOne = (TextView) getView().findViewById(R.id.tv_myself_gold_one);
        goldTwo = (TextView) getView().findViewById(R.id.tv_myself_gold_two);
        dayOne = (TextView) getView().findViewById(R.id.tv_myself_order_day_one);
        dayTwo = (TextView) getView().findViewById(R.id.tv_myself_order_day_two);
        hourOne = (TextView) getView().findViewById(R.id.tv_myself_order_hour_one);
        hourTwo = (TextView) getView().findViewById(R.id.tv_myself_order_hour_two);
        minuteOne = (TextView) getView().findViewById(R.id.tv_myself_order_minute_one);
        minuteTwo = (TextView) getView().findViewById(R.id.tv_myself_order_minute_two);
        getOne = (TextView) getView().findViewById(R.id.tv_myself_order_get_one);
        getTwo = (TextView) getView().findViewById(R.id.tv_myself_order_get_two);
        timeLayoutOne = (LinearLayout) getView().findViewById(R.id.ll_myself_order_time_one);
        timeLayoutTwo = (LinearLayout) getView().findViewById(R.id.ll_myself_order_time_two);
        timeDesOne = (TextView) getView().findViewById(R.id.tv_myself_time_des_one);
        timeDesTwo = (TextView) getView().findViewById(R.id.tv_myself_time_des_two);
        iconOne = (ImageView) getView().findViewById(R.id.iv_myself_order_ic_one);
        iconTwo = (ImageView) getView().findViewById(R.id.iv_myself_order_ic_two);
        receiveDesOne = (TextView) getView().findViewById(R.id.tv_myself_receive_des);
        receiveDesTwo = (TextView) getView().findViewById(R.id.tv_myself_receive_des_two);
        setClickListeners();
    }

    /**
     * Registers this fragment for every tappable row. Three rows are looked up inline because no
     * field keeps them.
     */
    private void setClickListeners() {
        orderAllText.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        serverAgreementLayout.setOnClickListener(this);
        accountAgreementLayout.setOnClickListener(this);
        getView().findViewById(R.id.cl_myself_bind_account).setOnClickListener(this);
        getView().findViewById(R.id.cl_myself_download).setOnClickListener(this);
        getView().findViewById(R.id.cl_myself_about).setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        getOne.setOnClickListener(this);
        getTwo.setOnClickListener(this);
    }

    /**
     * Empty state: both slots and the divider are hidden and only the no-order text remains.
     */
    private void showNoOrder() {
        noOrderText.setVisibility(View.VISIBLE);
        orderOneLayout.setVisibility(View.GONE);
        orderTwoLayout.setVisibility(View.GONE);
        orderLineView.setVisibility(View.GONE);
    }


    /**
     * Returns early before any list has arrived. It expects at least one order, since
     * loadOrderList sends an empty result to showNoOrder instead.
     */
    private void showOrders() {
        if (orderModel == null) {
            return;
        }
        List<OrderModel.OrderInfo> orderInfoList = orderModel.getResult();
        // The second slot is filled from the second order only when there are two or more; with a
        // single order it is hidden.
        if (orderInfoList.size() >= 2) {
            orderTwoLayout.setVisibility(View.VISIBLE);
            orderLineView.setVisibility(View.VISIBLE);
            OrderModel.OrderInfo orderInfo = orderInfoList.get(1);
            goodsNameTwo.setText(TextUtils.isEmpty(orderInfo.getSkuName()) ? "" : orderInfo.getSkuName());
            // Appends a fixed coin suffix to the amount. bindOrderItem may later hide this text
            // but never changes it.
            goldTwo.setText(orderInfo.getCoin() + "金币");
            ImageLoader.loadImage(getActivity(), orderInfo.getImageUrl(), iconTwo);
            bindOrderItem(orderInfo, getTwo, receiveDesTwo, goldTwo, timeDesTwo, timeLayoutTwo, dayTwo, hourTwo, minuteTwo);
        } else {
            orderTwoLayout.setVisibility(View.GONE);
        }
        noOrderText.setVisibility(View.GONE);
        orderOneLayout.setVisibility(View.VISIBLE);
        // The first slot always shows the first order of the result.
        OrderModel.OrderInfo orderInfo = orderInfoList.get(0);
        goodsNameOne.setText(TextUtils.isEmpty(orderInfo.getSkuName()) ? "" : orderInfo.getSkuName());
        goldOne.setText(orderInfo.getCoin() + "金币");
        ImageLoader.loadImage(getActivity(), orderInfo.getImageUrl(), iconOne);
        bindOrderItem(orderInfo, getOne, receiveDesOne, goldOne, timeDesOne, timeLayoutOne, dayOne, hourOne, minuteOne);
    }

    /**
     * Paints one slot. Both slots and the award callback reuse it by passing that slot's widgets.
     * For a counting-down order it also registers the order with the timer.
     */
    private void bindOrderItem(OrderModel.OrderInfo orderInfo, TextView getText,
                               TextView receiveDesText, TextView goldText,
                               TextView timeDesText, LinearLayout timeLayout,
                               TextView dayText, TextView hourText, TextView minuteText) {
        boolean showCountDown;
        // Defaults apply to any status not handled below: the description comes from
        // getValidCodeDesc, the invalid-order label sits on a transparent background in grey, and
        // the coin amount stays INVISIBLE.
        String gold = orderInfo.getValidCodeDesc();
        String getContent = " 无效订单";
        int getTextBg = R.color.kk_color_trans;
        int timeDesVisibility = View.INVISIBLE;
        int goldColor = getResourcesSafe().getColor(R.color.kk_color_ababab);
        switch (orderInfo.getCoinStatus()) {
            // Status 0 is the only claimable state. claimOrder sends a request only for it, and
            // the handler moves an expired countdown here.
            case 0:
                gold = "待领取金额";
                getContent = "领取奖励";
                getTextBg = R.drawable.kk_myself_get_btn_bg_nomal;
                showCountDown = false;
                timeDesVisibility = View.VISIBLE;
                goldColor = getResourcesSafe().getColor(R.color.kk_color_white);
                break;
            // Status 1 is also what requestAward sets locally after a successful claim; it uses
            // the pressed background with white text.
            case 1:
                gold = "已返现";
                getContent = "已领取";
                getTextBg = R.drawable.kk_myself_get_btn_bg_press;
                showCountDown = false;
                timeDesVisibility = View.VISIBLE;
                goldColor = getResourcesSafe().getColor(R.color.kk_color_white);
                break;
            case 3:
                gold = "可返利金额";
                getContent = "确认中";
                getTextBg = R.drawable.kk_myself_get_btn_bg_press;
                showCountDown = false;
                timeDesVisibility = View.VISIBLE;
                goldColor = getResourcesSafe().getColor(R.color.kk_color_white);
                break;
            // Status 4 with a countdown string hides the action button and shows day, hour and
            // minute fields. Without a countdown it shows the settling label on the pressed
            // background instead.
            case 4:
                gold = "待领取金额";
                boolean needCountDown = !TextUtils.isEmpty(orderInfo.getCountDown());
                if (needCountDown) {
                    getContent = " 无效订单";
                    showCountDown = true;
                    timeDesVisibility = View.VISIBLE;
                    // Keyed by the parsed id, so repainting on each tick overwrites the same entry
                    // instead of adding one.
                    getOrderInfoMap().put(Long.parseLong(orderInfo.getId()), orderInfo);
                    startCountDown();
                } else {
                    showCountDown = false;
                    getContent = "结算中";
                    timeDesVisibility = View.VISIBLE;
                    goldColor = getResourcesSafe().getColor(R.color.kk_color_white);
                    getTextBg = R.drawable.kk_myself_get_btn_bg_press;

                }
                break;
            default:
                showCountDown = false;
                break;

        }

        // The countdown and the action button are exclusive: one is visible and the other is GONE.
        if (showCountDown) {
            timeDesText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            getText.setVisibility(View.GONE);
            Long[] times = parseCountDown(orderInfo.getCountDown());
            // When parseCountDown rejects the string, the three fields keep whatever text they
            // showed before.
            if (times != null && times.length == 3) {
                dayText.setText(times[0].toString());
                hourText.setText(times[1].toString());
                minuteText.setText(times[2].toString());
            }
        } else {
            timeDesText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            getText.setVisibility(View.VISIBLE);
        }
        // A null or empty description clears the view instead of leaving old text.
        receiveDesText.setText(TextUtils.isEmpty(gold) ? "" : gold);
        // Only the default branch leaves the coin amount INVISIBLE, which keeps its space in the
        // layout; every handled status shows it.
        goldText.setVisibility(timeDesVisibility);
        getText.setText(getContent);
        getText.setTextColor(goldColor);
        // getTextBg holds either a colour or a drawable resource id, and setBackgroundResource
        // accepts both.
        getText.setBackgroundResource(getTextBg);
    }

    /**
     * matches() requires the whole string to be digits, so a sign, a space or a decimal point is
     * rejected.
     */
    Pattern numberPattern = Pattern.compile("[0-9]*");

    // Splits a countdown in seconds into days, hours and minutes.
    private Long[] parseCountDown(String countDown) {
        if (TextUtils.isEmpty(countDown) || !numberPattern.matcher(countDown).matches()) {
            return null;
        }
        // A digit string beyond the long range makes parseLong throw NumberFormatException.
        long count = Long.parseLong(countDown);
        // Example: 93784 seconds gives 1 day (86400). The remaining 7384 gives 2 hours (7200), and
        // 93784 % 3600 = 184 gives 3 minutes. Leftover seconds are dropped.
        long days = count / (60 * 60 * 24);
        long hours = count % (60 * 60 * 24) / (60 * 60);
        long minutes = count % (60 * 60) / 60;
        return new Long[]{days, hours, minutes};
    }


    private void loadOrderList() {
        // Skipped when logged out, so a logged-out user keeps whatever the slots last showed.
        if (UserManager.getInstance().isLoggedOut()) {
            return;
        }
        String params = AdParamFactory.getInstance().buildOrderListParams(getContext(), 1, 2);
        RequestFacade.getRequestManager().sendRequest(AppConstants.ORDER_LIST_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                // A response that arrives after the fragment lost its activity is dropped before
                // it touches any view.
                if (getActivity() == null)
                    return;
                Log.i("OrderList=======", "====" + response);
                // orderModel is replaced even when the code is not 200, so claimOrder then works
                // from that response's result. A body that fails to parse leaves it null.
                orderModel = ModelParser.fromJson(response, OrderModel.class);
                if (orderModel == null) {
                    return;
                }
                // The code is compared as the string "200". Any other code hides the slots and
                // toasts the message, or the raw response body when the message is empty.
                if (TextUtils.equals(orderModel.getCode(), "200")) {
                    if (orderModel.getResult() != null && orderModel.getResult().size() != 0) {
                        showOrders();
                    } else {
                        showNoOrder();
                    }
                } else {
                    showNoOrder();
                    if (TextUtils.isEmpty(orderModel.getMessage())) {
                        ToastUtils.show(getActivity(), response);
                    } else {
                        ToastUtils.show(getActivity(), orderModel.getMessage());
                    }
                }
            }

            // Failures are ignored, so the slots keep what the last success painted.
            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String strMsg) {


            }
        });
    }


    /**
     * Also called after a successful claim, so the counters show the balance the server reports
     * afterwards.
     */
    public void loadBalance() {
        if (UserManager.getInstance().isLoggedOut()) {
            return;
        }
        String params = AdParamFactory.getInstance().buildParams(getContext());
        RequestFacade.getRequestManager().sendRequest(AppConstants.ACCOUNT_INFO_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                if (getActivity() == null)
                    return;
                Log.i("UserBalanceRes=======", "====" + response);
                balanceInfo = ModelParser.fromJson(response, BalanceInfoModel.class);
                if (balanceInfo != null) {
                    // On a non-200 code both counters reset to 0 and the toast shows the message,
                    // or the code when the message is empty. A body that fails to parse leaves the
                    // counters unchanged.
                    if (TextUtils.equals(balanceInfo.getCode(), "200")) {
                        updateBalance();
                    } else {
                        showBalanceError();
                        if (TextUtils.isEmpty(balanceInfo.getMessage())) {
                            ToastUtils.show(getActivity(), balanceInfo.getCode());
                        } else {
                            ToastUtils.show(getActivity(), balanceInfo.getMessage());
                        }
                    }
                }

            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String strMsg) {

            }
        });
    }

    /**
     * Walks every entry. Type 1 goes to the money counter and type 2 to the coin counter and rate;
     * other types are ignored, and a later entry of the same type overwrites an earlier one.
     */
    private void updateBalance() {
        List<BalanceInfoModel.BalanceInfo> balanceInfoList = balanceInfo.getResult();
        if (balanceInfoList == null || balanceInfoList.isEmpty()) {
            return;
        }
        for (BalanceInfoModel.BalanceInfo info : balanceInfoList) {
            int balance = info.getBalance();
            if (info.getTypeId() == 1) {
                DecimalFormat df = new DecimalFormat("0.00");
                // The type 1 balance counts hundredths: 12345 shows as "123.45" and 5 as "0.05".
                moneyCountText.setText(df.format(balance / 100f));
            } else if (info.getTypeId() == 2) {
                goldCountText.setText(balance + "");
                // Stores the rate in the static field that showRewardToast reads.
                coinRate = info.getExchangeRate();
            }
        }
    }

    private void showBalanceError() {
        goldCountText.setText("0");
        moneyCountText.setText("0");
    }

    /**
     * isShowLoading is true only on the retry path; resume, re-show and bind-result reloads
     * refresh quietly.
     */
    public void loadUserInfo(boolean isShowLoading) {
        if (UserManager.getInstance().isLoggedOut()) {
            return;
        }
        if (isShowLoading) {
            loadingView.showLoading();
        }
        String params = AdParamFactory.getInstance().buildParams(getContext());
        RequestFacade.getRequestManager().sendRequest(AppConstants.USER_INFO_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                if (getActivity() == null)
                    return;
                // The body is parsed once to check it has a result, then again into userInfo, so
                // userInfo is replaced only by a response that carries a result.
                UserInfoModel tempModel = ModelParser.fromJson(response, UserInfoModel.class);
                if (tempModel == null || tempModel.getResult() == null) {
                    showLoadError();
                    return;
                }
                Log.i("UserInfoRes=======", "====" + response);
                userInfo = ModelParser.fromJson(response, UserInfoModel.class);
                // A non-200 code toasts the message, or the code when the message is empty, and
                // then shows the error view with its retry button.
                if (TextUtils.equals(userInfo.getCode(), "200")) {
                    bindUserInfo(userInfo);
                    // The content becomes visible only after a profile succeeds; showLoadError
                    // hides it again.
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.isEmpty(userInfo.getMessage())) {
                        ToastUtils.show(getActivity(), userInfo.getCode());
                    } else {
                        ToastUtils.show(getActivity(), userInfo.getMessage());
                    }
                    showLoadError();
                }
                if (loadingView != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String strMsg) {
                // A profile failure shows the retry view, while failures of the order and balance
                // requests are silent.
                showLoadError();
            }
        });
    }

    /**
     * Swaps the content for the error state. Retry stops any countdown before reloadAll, so the
     * timer restarts only if the fresh order list still holds a counting-down order.
     */
    private void showLoadError() {
        loadingView.showError();
        scrollView.setVisibility(View.INVISIBLE);
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                stopCountDown();
                reloadAll();
            }
        });
    }

    /**
     * Returns without change when the result is missing. The bind row shows red text when no
     * mobile number is on file and grey text when one is.
     */
    public void bindUserInfo(UserInfoModel userInfo) {
        if (userInfo == null || userInfo.getResult() == null) {
            return;
        }
        userNameText.setText(userInfo.getResult().getAuthor());
        ImageLoader.loadImage(getActivity(), userInfo.getResult().getUserPicUrl(), avatarView);
        signatureText.setText("ID:  " + userInfo.getResult().getKkuserid());
        if (TextUtils.isEmpty(userInfo.getResult().getMobile())) {
            bindText.setText("未绑定");
            bindText.setTextColor(getResourcesSafe().getColor(R.color.kk_color_ce4031));
        } else {
            bindText.setText("已绑定");
            bindText.setTextColor(getResourcesSafe().getColor(R.color.kk_color_ababab));
        }

    }

    /**
     * Unlike the other requests, this one runs regardless of login state. A nonzero update flag
     * marks the row in red as having an update; zero marks it grey.
     */
    private void checkUpdate() {
        String params = AdParamFactory.getInstance().buildParams(activity);
        RequestFacade.getRequestManager().sendRequest(AppConstants.APP_UPDATE_URL, 33, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                updateModel = ModelParser.fromJson(response, UpdateModel.class);
                if (updateModel == null || updateModel.getResult() == null) {
                    return;
                }
                if (updateModel.getResult().getUpdateFlag() != 0) {
                    updateText.setText("有更新");
                    updateText.setTextColor(getResourcesSafe().getColor(R.color.kk_color_ce4031));
                } else {
                    updateText.setText("无更新");
                    updateText.setTextColor(getResourcesSafe().getColor(R.color.kk_color_ababab));
                }
                String appVersion = updateModel.getResult().getAppVersion();
                String message = updateModel.getResult().getMessage();
                String appSize = updateModel.getResult().getAppSize() + "M";
                String url = updateModel.getResult().getUrl();
                Bundle updateInfoBundle = new Bundle();
                updateInfoBundle.putString("update_title", appVersion);
                updateInfoBundle.putString("update_message", message);
                updateInfoBundle.putString("update_confirm", appSize);
                updateInfoBundle.putString("update_url", url);
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String strMsg) {

            }
        });
    }


    public void onClickPersonalCenter(View view) {
        // ClickFilter drops rapid repeat taps on the same view; the wallet, opinion, bind and
        // update handlers use the same guard.
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        openEditProfile();
    }

    /**
     * Does nothing until a profile with a result has loaded. It passes the current profile fields
     * as string extras under fixed keys, uses request code 0 and slides the editor in from the
     * right.
     */
    public void openEditProfile() {
        if (null != userInfo) {
            UserInfoModel.InfoModel tmpInfo = userInfo.getResult();
            if (null != tmpInfo) {
                String name = tmpInfo.getAuthor();
                String intro = tmpInfo.getDescription();
                String sex = tmpInfo.getSex();
                String birthday = tmpInfo.getBirthday();
                String head_url = tmpInfo.getUserPicUrl();
                Intent intent = new Intent(getContext(), ModifyUserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("username", name);
                bundle.putString("userintro", intro);
                bundle.putString("sex", sex);
                bundle.putString("birthday", birthday);
                bundle.putString("head_url", head_url);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
            }
        }
    }

    public void onClickWallet(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        IntentLauncher.openActivity(getActivity(), MyWalletActivity.class);
    }

    private void onClickOpinion(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        IntentLauncher.openActivity(getActivity(), CustomerServiceActivity.class);
    }

    /**
     * Needs a loaded profile. Without a mobile number it opens phone binding directly with false;
     * with one it asks for confirmation first, and confirming opens binding with true. The click
     * event is reported in both cases.
     */
    public void onClickChangeNum(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getResult().getMobile())) {
                IntentLauncher.openBindPhone(getActivity(), false);
            } else {
                showChangeBindDialog();
            }
            String param = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "binding_phone_click", "page_my", null);
            BiReporter.getInstance().reportBi(param);
        }

    }

    /**
     * The positive button carries the cancel label and only dismisses. The negative button carries
     * the ok label and goes on to rebinding.
     */
    private void showChangeBindDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        String content = getString(R.string.kk_string_sure_change_bind);
        SpannableString sp = new SpannableString(content);
        dialog.setTitle(null);
        dialog.setContent(sp);
        dialog.setPositiveButton(getString(R.string.kk_string_cancel), v -> {
            dismissDialog(dialog, v);
        });
        dialog.setNegativeButton(getString(R.string.kk_string_ok), v -> {
            confirmChangeBind(dialog, v);
        });
        dialog.show();
    }

    private static void dismissDialog(ConfirmDialog dialog, View view) {
        dialog.dismiss();
    }

    private void confirmChangeBind(ConfirmDialog dialog, View view) {
        dialog.dismiss();
        IntentLauncher.openBindPhone(getActivity(), true);
    }

    /**
     * Needs a loaded update result that includes game info. A zero update flag makes the tap do
     * nothing.
     */
    public void onClickUpdate(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        if (updateModel == null || updateModel.getResult() == null ||
                updateModel.getResult().getGameInfo() == null) {
            return;
        }
        if (updateModel.getResult().getUpdateFlag() != 0) {
            showUpdateDialog(updateModel);
        }
    }


    /**
     * Always builds a new dialog for the given model and first dismisses a previous one that is
     * still showing, so at most one update dialog is visible. Touches outside do not close it; its
     * dismiss callback does.
     */
    private void showUpdateDialog(UpdateModel model) {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(activity, model);
        } else {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = new UpdateDialog(activity, model);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCallback(new UpdateDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                updateDialog.dismiss();
            }
        });
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * Tab switches come here instead of onResume. Showing again stops the timer and reloads
     * everything without the spinner.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            stopCountDown();
            loadUserInfo(false);
            loadBalance();
            loadOrderList();
            checkUpdate();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind-account result reloads the profile; the profile editor's request
        // code 0 is not handled here.
        if (requestCode == REQUEST_BIND_ACCOUNT && resultCode == Activity.RESULT_OK) {
            loadUserInfo(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden, resume sends no requests. A logged-out user is then moved to the game tab.
        if (!isHidden) {
            stopCountDown();
            loadUserInfo(false);
            loadBalance();
            loadOrderList();
            checkUpdate();
        }
        if (UserManager.getInstance().isLoggedOut()) {
            notifyMainActivity();
        }
    }

    /**
     * Casts the host to MainActivity; when the fragment has no activity it does nothing.
     */
    private void notifyMainActivity() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.selectGameTab();
        }
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every registered view. The two claim buttons map to slot indexes 0
        // and 1, matching the order positions used by showOrders.
        switch (view.getId()) {
            case R.id.tv_myself_order_all:
                IntentLauncher.openActivity(activity, OrderListActivity.class);
                break;
            case R.id.cl_myself_bind:
                onClickChangeNum(view);
                break;
            case R.id.cl_myself_service:
                onClickOpinion(view);
                break;
            case R.id.cl_myself_update:
                onClickUpdate(view);
                break;
            case R.id.cl_myself_bind_account:
                startActivityForResult(new Intent(getContext(), BindAccountActivity.class), REQUEST_BIND_ACCOUNT);
                break;
            case R.id.cl_myself_download:
                IntentLauncher.openActivity(getActivity(), DownloadManagerActivity.class);
                break;
            case R.id.cl_myself_about:
                IntentLauncher.openActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.cl_myself_server_agreement:
                IntentLauncher.openWeb(getActivity(), AppConstants.serviceAgreementUrl);
                break;
            case R.id.cl_myself_account_agreement:
                IntentLauncher.openWeb(getActivity(), AppConstants.privacyPolicyUrl);
                break;
            case R.id.ll_myself_user_info:
                onClickPersonalCenter(view);
                break;
            case R.id.ll_myself_wallet:
                onClickWallet(view);
                break;
            case R.id.tv_myself_order_get_one:
                claimOrder(0);
                break;
            case R.id.tv_myself_order_get_two:
                claimOrder(1);
                break;
            default:
                break;
        }
    }


    /**
     * slot is a slot index, 0 or 1. The size check skips a tap on a slot with no order. Only
     * status 0, claimable, sends a claim request.
     */
    private void claimOrder(int slot) {
        if (orderModel == null || orderModel.getResult() == null || orderModel.getResult().size() < slot + 1) {
            return;
        }
        OrderModel.OrderInfo orderInfo = orderModel.getResult().get(slot);
        if (orderInfo.getCoinStatus() == 0) {
            requestAward(orderInfo, slot);
        }
    }


    /**
     * index picks which slot's widgets to repaint; any other value updates the model but repaints
     * nothing.
     */
    private void requestAward(OrderModel.OrderInfo orderInfo, int index) {
        if (loadingView != null) {
            loadingView.showLoading();
        }
        String params = AdParamFactory.getInstance().buildAwardParams(getContext(), orderInfo.getId());
        RequestFacade.getRequestManager().sendRequest(AppConstants.GET_COIN_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                if (getActivity() == null)
                    return;
                Log.i("getAward=======", "====" + response);
                BaseModel models = ModelParser.fromJson(response, BaseModel.class);
                if (TextUtils.equals(models.getCode(), "200")) {
                    // Marks the order claimed locally and repaints only its slot instead of
                    // reloading the list. The same object sits in orderModel, so later re-renders
                    // keep the claimed state.
                    orderInfo.setCoinStatus(1);
                    if (index == 0) {
                        bindOrderItem(orderInfo, getOne, receiveDesOne, goldOne, timeDesOne, timeLayoutOne, dayOne, hourOne, minuteOne);
                    } else if (index == 1) {
                        bindOrderItem(orderInfo, getTwo, receiveDesTwo, goldTwo, timeDesTwo, timeLayoutTwo, dayTwo, hourTwo, minuteTwo);
                    }
                    showRewardToast(orderInfo);
                } else {
                    // The error toast shows the server message, or the code when the message is
                    // empty.
                    if (TextUtils.isEmpty(models.getMessage())) {
                        ToastUtils.show(getContext(), models.getCode());
                    } else {
                        ToastUtils.show(getContext(), models.getMessage());

                    }
                }
                if (loadingView != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String strMsg) {
                // A network failure hides the spinner and toasts the message, or the numeric error
                // code when the message is empty.
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (TextUtils.isEmpty(strMsg)) {
                    ToastUtils.show(getContext(), String.valueOf(errorCode));
                } else {
                    ToastUtils.show(getContext(), strMsg);
                }
            }
        });
    }

    private void showRewardToast(OrderModel.OrderInfo orderInfo) {
        if (coinRate == 0) {
            // Falls back to 10000 when no balance response has set a rate yet.
            coinRate = 10000;
        }
        // Reloads the balance so the counters include the claim, then shows the reward dialog with
        // the rate text and this order's coin amount.
        loadBalance();
        IntentLauncher.showRewardDialog(getActivity(), coinRate + "金币=1元", orderInfo.getCoin() + "", 0, 1);
    }

    /**
     * Response callbacks can run after the fragment is detached. In that case colour lookups fall
     * back to the application's resources.
     */
    private Resources getResourcesSafe() {
        Resources res;
        if (getActivity() != null)
            res = getActivity().getResources();
        else
            res = KanWanApplication.getInstance().getResources();
        return res;
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The weak reference lets a
     * discarded fragment be collected while messages are still queued.
     */
    static class CountDownHandler extends Handler {

        private final WeakReference<MyselfFragment> fragmentRef;

        public CountDownHandler(MyselfFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns quietly once the fragment has been collected.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            MyselfFragment fragment = fragmentRef.get();
            HashMap<Long, OrderModel.OrderInfo> map = fragment.getOrderInfoMap();
            // With nothing left to count down, the tick stops the timer itself.
            if (map.isEmpty()) {
                fragment.stopCountDown();
                return;
            }
            Iterator<OrderModel.OrderInfo> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                OrderModel.OrderInfo item = iterator.next();
                // Orders still in status 4 lose 60 seconds. Any other status, such as one claimed
                // meanwhile, is dropped from the map.
                if (item.getCoinStatus() == 4) {
                    // Example: a countdown of "150" becomes 90 and is stored. On the next tick 30
                    // is below 60, so it becomes "0" with status 0 and leaves the map, because the
                    // minute display would read 0.
                    long time = Long.parseLong(item.getCountDown()) - 60;
                    if (time < 60) {
                        item.setCountDown("0");
                        item.setCoinStatus(0);
                        iterator.remove();
                    } else {
                        item.setCountDown(Long.toString(time));
                    }
                } else {
                    iterator.remove();
                }
            }
            // Repaints both slots from orderModel after the loop ends. Orders still counting down
            // are put back into the map under the same key, and startCountDown returns early
            // because the timer already exists.
            fragment.showOrders();

        }
    }
}
