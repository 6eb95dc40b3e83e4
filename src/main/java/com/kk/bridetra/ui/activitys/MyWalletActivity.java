/*
 * Shows the user's cash and coin balances and starts the two withdrawal flows. loadBalance fetches
 * the account info and hands a "200" response to showBalance, which fills the views from the
 * entries' type ids. Any other code resets both values to zero and shows a toast. The coin balance
 * and exchange rate kept by showBalance are what the coin-withdraw screen receives. Cash
 * withdrawal first asks the server and opens the cash screen only on a "200" reply; the
 * canWithdrawCash flag keeps one such request in flight at a time.
 */
package com.kk.bridetra.ui.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.BalanceInfoModel;
import com.kk.bridetra.model.WithDrawModel;
import com.kk.bridetra.ui.KanWanBaseActivity;

import java.text.DecimalFormat;
import java.util.List;

public class MyWalletActivity extends KanWanBaseActivity implements View.OnClickListener {
    private ImageView leftTitleView;
    private TextView cashValueView;
    private TextView coinValueView;
    private TextView coinTipsView;
    private TextView cashWithdrawView;
    private TextView coinWithdrawView;
    /**
     * Set on every pause so onResume refetches balances when returning from another screen, such
     * as a withdrawal; the first resume after onCreate skips it because onCreate has already
     * loaded.
     */
    private boolean paused = false;
    /**
     * Cleared when a cash withdrawal request is sent and set again in both of its callbacks, so
     * repeated taps while waiting send nothing.
     */
    private boolean canWithdrawCash = true;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            refreshBalance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fullScreen(false).statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(true, this);
        setContentView(R.layout.activity_mywallet);
        bindViews();
        refreshBalance();
        trackEvent("mywallet");
    }

    private void bindViews() {
        cashValueView = findViewById(R.id.cash_value);
        coinValueView = findViewById(R.id.coin_value);
        coinTipsView = findViewById(R.id.coin_tips);
        cashWithdrawView = findViewById(R.id.cash_withdraw);
        coinWithdrawView = findViewById(R.id.coin_withdraw);
        leftTitleView = findViewById(R.id.iv_left_title);
        cashWithdrawView.setOnClickListener(this);
        coinWithdrawView.setOnClickListener(this);
        leftTitleView.setOnClickListener(this);
    }

    private void refreshBalance() {
        loadBalance();
    }

    public void loadBalance() {
        final String params = AdParamFactory.getInstance().buildParams(this);
        // Request id 3 is passed through to the request manager unchanged; the reply is parsed as
        // a BalanceInfoModel.
        RequestFacade.getRequestManager().sendRequest(AppConstants.ACCOUNT_INFO_URL, 3, params, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                if (MyWalletActivity.this == null) {
                    return;
                }
                Log.i("UserBalanceRes=======", "====" + result);
                balanceInfo = ModelParser.fromJson(result, BalanceInfoModel.class);
                if (balanceInfo != null) {
                    if (TextUtils.equals(balanceInfo.getCode(), "200")) {
                        showBalance();
                    } else {
                        // On a non-"200" code the shown values are zeroed, and the toast falls
                        // back to the code when the server sent no message.
                        showEmptyBalance();
                        if (TextUtils.isEmpty(balanceInfo.getMessage())) {
                            ToastUtils.show(MyWalletActivity.this, balanceInfo.getCode());
                        } else {
                            ToastUtils.show(MyWalletActivity.this, balanceInfo.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorString) {

            }
        });
    }
    /**
     * Last parsed account response; showBalance reads its result list, so it must be assigned
     * before showBalance runs.
     */
    private BalanceInfoModel balanceInfo;
    /**
     * Coin count and rate from the type-2 entry; both stay 0 until such an entry arrives and are
     * passed as-is to the coin withdrawal screen.
     */
    private int coinBalance;
    private int exchangeRate;
    private void showBalance() {
        List<BalanceInfoModel.BalanceInfo> balanceInfos = balanceInfo.getResult();
        if (balanceInfos == null || balanceInfos.isEmpty()) {
            return;
        }
        for (BalanceInfoModel.BalanceInfo info : balanceInfos) {
            int balance = info.getBalance();
            // Type 1 is cash held in cents: a balance of 12345 shows as "123.45" and 5 shows as
            // "0.05", because the "0.00" pattern always prints two decimals.
            if (info.getTypeId() == 1) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                float cash = balance / 100.0F;
                String result = decimalFormat.format(cash);
                cashValueView.setText(result);
            } else if (info.getTypeId() == 2) {
                coinBalance = balance;
                exchangeRate = info.getExchangeRate();
                // A zero rate from the server falls back to the locally configured rate, so the
                // tip line never shows a zero rate.
                if (exchangeRate == 0){
                    exchangeRate = ConfigManager.getExchangeRate();
                }
                coinValueView.setText(coinBalance + "");
                coinTipsView.setText(exchangeRate + "金币=1元");
            }
        }
    }

    private void showEmptyBalance() {
        coinValueView.setText("0");
        cashValueView.setText("0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_title:
                finish();
                break;
            case R.id.cash_withdraw:
                // Fast repeated taps are dropped before the flag check, so a double tap cannot
                // send two requests.
                if (ClickFilter.isFastClick(v)){
                    return;
                }
                if (canWithdrawCash){
                    trackEvent("withdraw_cash");
                    requestWithdrawCash();
                    // The flag is cleared only after the request is queued; the callbacks restore
                    // it once the server answers or fails.
                    canWithdrawCash = false;
                }
                break;
            case R.id.coin_withdraw:
                if (ClickFilter.isFastClick(v)){
                    return;
                }
                trackEvent("withdraw_coin");
                IntentLauncher.openWithdrawCoin(this, coinBalance, exchangeRate);
                break;
            default:
                break;
        }
    }

    private void requestWithdrawCash(){
        final String params = AdParamFactory.getInstance().buildParams(this);
        RequestFacade.getRequestManager().sendRequest(AppConstants.WITHDRAW_ACCOUNT_URL, 74, params, new RequestCallback() {

            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                // A parse failure toasts the raw response body; a parsed non-"200" reply toasts
                // only its code.
                WithDrawModel withdrawJsonModel = ModelParser.fromJson(result, WithDrawModel.class);
                if (withdrawJsonModel != null){
                    if ("200".equals(withdrawJsonModel.getCode())){
                        IntentLauncher.openWithdrawCash(MyWalletActivity.this, withdrawJsonModel);
                    }else {
                        showToast(withdrawJsonModel.getCode());
                    }
                }else {
                    showToast(result);
                }
                // Restored after every outcome of a successful response so the button works again.
                canWithdrawCash = true;
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                // Shows the error text, or the numeric error code when the text is empty.
                showToast(TextUtils.isEmpty(errorMsg) ? errorCode+"" : errorMsg);
                canWithdrawCash = true;
            }
        });
    }

    private void showToast(String message){
        ToastUtils.show(this, message);
    }

    public void trackEvent(String event) {
        // Events carry only their name; the empty string and null extras are sent unchanged to the
        // BI reporter.
        String eventInfo = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), event, "", null);
        BiReporter.getInstance().reportBi(eventInfo);
    }
}
