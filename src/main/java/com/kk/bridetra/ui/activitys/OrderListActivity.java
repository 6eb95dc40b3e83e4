/*
 * Lists the user's rebate orders page by page, lets the user claim coins for claimable orders, and
 * counts down orders that are still settling. loadOrders fetches pages of 12 starting at
 * pageIndex; a non-empty page advances pageIndex, and the adapter's load-more callback asks for
 * the next page. bindOrderState turns each order's coinStatus into labels and colours. It also
 * registers status-4 orders that carry a countdown in pendingOrders and starts a Timer. The Timer
 * posts message 1 to RefreshHandler every 60 seconds, and the handler subtracts a minute from each
 * pending order, turns finished ones claimable and stops the timer when none remain. Claiming
 * calls receiveAward, which marks the order collected and opens a reward dialog.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BaseRecyclerAdapter;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.MyselfFragment;
import com.bridetra.alone.ssp.ads.OnLoadMoreListener;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.ViewHolder;
import com.kk.bridetra.R;
import com.kk.bridetra.model.BaseModel;
import com.kk.bridetra.model.OrderModel;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class OrderListActivity extends KanWanBaseActivity implements View.OnClickListener {
    private RecyclerView orderListView;
    private LoadingView loadingView;
    private LinearLayout emptyView;
    private OrderAdapter adapter;
    private OrderModel orderModel;
    /**
     * Number of the next page to request; it starts at 1 and grows only after a page with items,
     * so an empty or failed page is asked for again at the same index.
     */
    private int pageIndex = 1;
    /**
     * Orders whose countdown is shown, keyed by their id parsed as a long; binding the same order
     * again overwrites its entry rather than adding one.
     */
    private HashMap<Long, OrderModel.OrderInfo> pendingOrders = new HashMap<>();
    /**
     * Created on the thread that builds the activity, so timer ticks run on that thread's looper
     * rather than on the Timer thread.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    /**
     * Matches digit-only strings; the empty string also matches, which is why parseCountDown
     * checks for empty first.
     */
    Pattern digitsPattern = Pattern.compile("[0-9]*");

    public OrderAdapter getAdapter() {
        return adapter;
    }

    public HashMap<Long, OrderModel.OrderInfo> getPendingOrders() {
        return pendingOrders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fullScreen(false).statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(true, this);
        setContentView(R.layout.activity_order_list);
        initViews();
        loadInitialPage();
    }

    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Calling it while a timer exists does nothing, so binding many countdown rows starts just one
     * timer; the first tick comes 60 seconds after start.
     */
    private void startTimer(){
        if (refreshTimer != null){
            return;
        }
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, so it only posts a message and
                // leaves views and the map to the handler.
                handler.sendEmptyMessage(1);
                Log.i("timer=======","====");
            }
        };
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    private void stopTimer(){
        if (refreshTimer == null){
            return;
        }
        // Both objects are nulled afterwards so a later startTimer can create a fresh timer.
        refreshTimer.cancel();
        refreshTask.cancel();
        refreshTask = null;
        refreshTimer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no more refresh messages are posted for a destroyed screen.
        stopTimer();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.kk_tv_title)).setText("返利订单明细");
        ((ImageView) findViewById(R.id.iv_left_title)).setOnClickListener(this);
        orderListView = findViewById(R.id.rv_order_list);
        loadingView = findViewById(R.id.kk_loading_view);
        emptyView = findViewById(R.id.ll_order_empty);
        initAdapter();
    }

    private void initAdapter(){
        // Starts with no data and with the load-more footer shown; rows come from setData or
        // addData in loadOrders.
        adapter = new OrderAdapter(this,null, true);
        adapter.setLoadingLayout(R.layout.kk_load_loading_layout);
        adapter.setFailedLayout(R.layout.kk_load_failed_layout);
        adapter.setEndLayout(R.layout.kk_load_end_layout);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean reload) {
                // The reload flag is ignored; both first tries and retries from the failed footer
                // request the current pageIndex.
                loadOrders(pageIndex);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        orderListView.setLayoutManager(layoutManager);
        orderListView.setAdapter(adapter);
    }

    private void loadInitialPage() {
        loadOrders(pageIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_title:
                finish();
                break;
        }
    }

    //空界面
    /*
     * 显示空界面
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        orderListView.setVisibility(View.GONE);
    }
    //奖励弹窗
    /*
     * 显示转人人币弹窗
     */
    private void showRewardDialog(OrderModel.OrderInfo orderInfo) {
        // A coin rate of 0 falls back to "10000" for the dialog's rate text.
        String exchange = MyselfFragment.coinRate == 0 ? "10000" : MyselfFragment.coinRate+"";
        exchange += "金币=1元";
        String coin = orderInfo.getCoin() + "";
        IntentLauncher.showRewardDialog(this,exchange,coin,0, 1);
    }
    //领取奖励
    /*
     * 领取金币
     */
    private void receiveAward(final OrderModel.OrderInfo orderInfo) {
        if (loadingView != null){
            loadingView.showLoading();
        }
        // The award request names the order by its id; the reply is read as a plain BaseModel with
        // code and message.
        final String params = AdParamFactory.getInstance().buildAwardParams(this, orderInfo.getId());
        RequestFacade.getRequestManager().sendRequest(AppConstants.GET_COIN_URL, 3, params, new RequestCallback() {

            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                if (OrderListActivity.this == null) {
                    return;
                }
                Log.i("getAward=======","===="+result);
                BaseModel baseModel = ModelParser.fromJson(result, BaseModel.class);
                if (TextUtils.equals(baseModel.getCode(), "200")) {
                    // Status 1 makes the row show its collected state, and onCoinClick ignores
                    // taps on it, so the same order is not claimed twice from this list.
                    orderInfo.setCoinStatus(1);
                    adapter.notifyDataSetChanged();
                    showRewardDialog(orderInfo);
                } else {
                    if (TextUtils.isEmpty(baseModel.getMessage())) {
                        ToastUtils.show(OrderListActivity.this, baseModel.getCode());
                    } else {
                        ToastUtils.show(OrderListActivity.this, baseModel.getMessage());
                    }
                }
                // The spinner is hidden after either branch of a successful response, as it is in
                // onFailure.
                if (loadingView != null){
                    loadingView.hide();
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorString) {
                if (loadingView != null){
                    loadingView.hide();
                }
                if (TextUtils.isEmpty(errorString)) {
                    ToastUtils.show(OrderListActivity.this, String.valueOf(errorCode));
                } else {
                    ToastUtils.show(OrderListActivity.this, errorString);
                }
            }
        });
    }

    private void loadOrders(final int page) {
        // Only the first page uses the full-screen loading view; later pages rely on the adapter's
        // footer.
        if (page == 1) {
            loadingView.showLoading();
        }
        // The page size of 12 here must match the size check below that turns off load-more.
        final String params = AdParamFactory.getInstance().buildOrderListParams(this, page, 12);
        RequestFacade.getRequestManager().sendRequest(AppConstants.ORDER_LIST_URL, 3, params, new RequestCallback() {

            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                if (OrderListActivity.this == null) {
                    return;
                }
                Log.i("OrderList=======","===="+result);
                orderModel = ModelParser.fromJson(result, OrderModel.class);
                if (orderModel != null) {
                    if (TextUtils.equals(orderModel.getCode(), "200")) {
                        List<OrderModel.OrderInfo> orderInfos = orderModel.getResult();
                        if (orderInfos == null || orderInfos.isEmpty()) {
                            //没有请求到数据
                            adapter.showLoadEnd();
                            if (pageIndex == 1) {
                                showEmptyState();
                            }
                        } else {
                            //请求到数据
                            if (pageIndex == 1) {
                                // The first page replaces the data; fewer than 12 items means
                                // there is no further page, e.g. 7 orders disables load-more at
                                // once.
                                adapter.setData(orderInfos);
                                if (orderInfos.size() < 12){
                                    adapter.setLoadMoreEnabled(false);
                                }
                            } else {
                                adapter.addData(orderInfos);
                            }
                            pageIndex++;
                        }
                        // Hides the full-screen loader only for a first-page request; later pages
                        // never showed it.
                        if (page == 1) {
                            loadingView.hide();
                        }
                    } else {
                        //获取订单失败
                        if (page == 1) {
                            // A non-"200" code on the first page shows the retry screen; on any
                            // page it ends the footer and toasts the message, or the code when the
                            // message is empty.
                            showLoadFailed();
                        }
                        adapter.showLoadEnd();
                        if (TextUtils.isEmpty(orderModel.getMessage())) {
                            ToastUtils.show(OrderListActivity.this, orderModel.getCode());
                        } else {
                            ToastUtils.show(OrderListActivity.this, orderModel.getMessage());
                        }

                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorString) {
                if (page == 1) {
                    // A failed first page shows the full-screen error with a retry action.
                    showLoadFailed();
                } else {
                    // A later page shows the failed footer, which asks again when tapped.
                    adapter.loadFailed();
                }
            }
        });
    }

    /*
     * 显示加载失败
     */
    private void showLoadFailed() {
        loadingView.showError();
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retrying from the error screen restarts from page 1.
                pageIndex = 1;
                loadOrders(pageIndex);
            }
        });
    }

    private void bindOrderState(OrderModel.OrderInfo orderInfo, TextView tvGet, TextView receiveDes,
                                TextView gold, TextView orderTime, LinearLayout countDown) {
        // Status 4 is settling, 3 is confirming, 0 is claimable and 1 is collected; any other
        // value shows the invalid-order text and hides the coin amount.
        int status = orderInfo.getCoinStatus();
        String desc = orderInfo.getValidCodeDesc();
        String getResult;
        int bgRes = R.color.kk_color_trans;
        int goldVisible = View.VISIBLE;
        int showCountDown = 0;
        int textColor = getResources().getColor(R.color.kk_color_ababab);
        switch (status){
            case 4:
                //结算中
                desc = "待领取金额";
                // A settling order without a countdown gets the settling label; one with a
                // countdown shows the timer rows instead of the button and is registered for the
                // minute ticks.
                if (TextUtils.isEmpty(orderInfo.getCountDown())){
                    getResult = "结算中";
                    textColor = getResources().getColor(R.color.kk_color_white);
                    bgRes = R.drawable.kk_myself_get_btn_bg_press;
                }else {
                    showCountDown = 1;
                    getPendingOrders().put(Long.parseLong(orderInfo.getId()),orderInfo);
                    startTimer();
                    getResult = " 无效订单";

                }
                break;
            case 3:
                desc = "可返利金额";
                getResult = "确认中";
                textColor = getResources().getColor(R.color.kk_color_white);
                bgRes = R.drawable.kk_myself_get_btn_bg_press;
                break;
            case 0:
                desc = "待领取金额";
                getResult = "领取奖励";
                textColor = getResources().getColor(R.color.kk_color_white);
                bgRes = R.drawable.kk_myself_get_btn_bg_nomal;
                break;
            case 1:
                desc = "已返现";
                getResult = "已领取";
                textColor = getResources().getColor(R.color.kk_color_white);
                bgRes = R.drawable.kk_myself_get_btn_bg_press;
                break;
            default:
                getResult = " 无效订单";
                goldVisible = View.INVISIBLE;
                break;
        }
        // Only countdown rows show the time description and the timer; every other row hides them
        // and shows the button, which matters because rows are recycled.
        if (showCountDown != 0){
            orderTime.setVisibility(View.VISIBLE);
            countDown.setVisibility(View.VISIBLE);
            tvGet.setVisibility(View.GONE);
            Long[] dayHourMinute = parseCountDown(orderInfo.getCountDown());
            // When the countdown is not all digits, the day, hour and minute views keep their
            // current text.
            if (dayHourMinute != null && dayHourMinute.length == 3){
                TextView day = countDown.findViewById(R.id.tv_myself_order_day);
                TextView hour = countDown.findViewById(R.id.tv_myself_order_hour);
                TextView minute = countDown.findViewById(R.id.tv_myself_order_minute);
                day.setText(dayHourMinute[0].toString());
                hour.setText(dayHourMinute[1].toString());
                minute.setText(dayHourMinute[2].toString());
            }
        }else {
            orderTime.setVisibility(View.GONE);
            countDown.setVisibility(View.GONE);
            tvGet.setVisibility(View.VISIBLE);
        }

        // A missing description shows as an empty line.
        receiveDes.setText(TextUtils.isEmpty(desc) ? "" : desc);
        gold.setVisibility(goldVisible);
        tvGet.setText(getResult);
        tvGet.setTextColor(textColor);
        tvGet.setBackgroundResource(bgRes);
    }

    /**
     * Splits a countdown in seconds into whole days, hours and minutes, dropping leftover seconds.
     * For example, 90061 gives 90061/86400 = 1 day, (90061%86400)/3600 = 3661/3600 = 1 hour and
     * (90061%3600)/60 = 61/60 = 1 minute. It returns null for empty or non-digit input.
     */
    private Long[] parseCountDown(String countDown){
        if (TextUtils.isEmpty(countDown) || !digitsPattern.matcher(countDown).matches()){
            return null;
        }
        long timeStamp = Long.parseLong(countDown);
        long day = timeStamp/86400;
        long hour = (timeStamp%86400)/3600;
        long minute = (timeStamp%3600)/60;
        Long[] result = new Long[3];
        result[0] = day;
        result[1] = hour;
        result[2] = minute;
        return result;
    }


    /**
     * Inner (non-static) so that binding can reach the activity's state helpers and receiveAward.
     */
    class OrderAdapter extends BaseRecyclerAdapter<OrderModel.OrderInfo> {

        public OrderAdapter(Context context, ArrayList<OrderModel.OrderInfo> datas, boolean showLoadMore) {
            super(context, datas, showLoadMore);
        }

        @Override
        protected void bindItem(ViewHolder holder, final OrderModel.OrderInfo orderInfo, int position) {
            ImageView icon = (ImageView) holder.getView(R.id.iv_order_ic);
            TextView name = (TextView) holder.getView(R.id.tv_order_goods_name);
            TextView gold = (TextView) holder.getView(R.id.tv_order_gold);
            final TextView get = (TextView) holder.getView(R.id.tv_order_get);
            TextView orderTime = (TextView)holder.getView(R.id.tv_myself_time_des);
            LinearLayout countDown = (LinearLayout)holder.getView(R.id.ll_myself_order_time);
            TextView receiveDes = (TextView) holder.getView(R.id.tv_order_receive_des);
            ImageLoader.loadImage(OrderListActivity.this, orderInfo.getImageUrl(), icon);
            name.setText(TextUtils.isEmpty(orderInfo.getSkuName()) ? "" : orderInfo.getSkuName());
            gold.setText(orderInfo.getCoin() + "金币");
            // Each binding sets the state views and the click listener again, so a recycled row
            // shows only its current order.
            bindOrderState(orderInfo,get,receiveDes,gold,orderTime,countDown);

            get.setOnClickListener(v -> onCoinClick(orderInfo, v));
        }

        private void onCoinClick(OrderModel.OrderInfo orderInfo, View v) {
            // Only a claimable order (status 0) sends a claim; taps in any other state do nothing.
            if (orderInfo.getCoinStatus() == 0) {
                //待领取
                receiveAward(orderInfo);
            }
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_order_list;
        }
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a finished
     * activity alive.
     */
    static class RefreshHandler extends Handler{

        private final WeakReference<OrderListActivity> activityRef;
        public RefreshHandler(OrderListActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks that arrive after the activity has been collected are dropped.
            if (activityRef == null || activityRef.get() == null){
                return;
            }
            OrderListActivity orderListActivity = activityRef.get();
            HashMap<Long,OrderModel.OrderInfo> orderInfoHashMap = orderListActivity.getPendingOrders();
            // With no pending orders left, the timer is stopped; a later countdown row will start
            // a new one.
            if (orderInfoHashMap.isEmpty()){
                orderListActivity.stopTimer();
                return;
            }
            Iterator<OrderModel.OrderInfo> iterator = orderInfoHashMap.values().iterator();
            while (iterator.hasNext()){
                OrderModel.OrderInfo info = iterator.next();
                // Each tick takes 60 seconds off a settling order. Once under 60 it is set to "0",
                // made claimable (status 0) and removed; for example, 150 becomes 90 and stays,
                // then the next tick gives 30 and releases it. Orders no longer in status 4 are
                // just removed.
                if (info.getCoinStatus() == 4){
                    long countDown = Long.parseLong(info.getCountDown());
                    countDown -= 60;
                    if (countDown < 60) {
                        info.setCountDown("0");
                        info.setCoinStatus(0);
                        iterator.remove();
                    }else {
                        info.setCountDown(Long.toString(countDown));
                    }
                }else {
                    iterator.remove();
                }
            }
            // Rebinding every row shows the new times, and any order still settling is put back
            // into the map by bindOrderState.
            orderListActivity.getAdapter().notifyDataSetChanged();
        }
    }

}
