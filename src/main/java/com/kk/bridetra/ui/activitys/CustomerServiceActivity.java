/*
 * Shows a customer-service contact screen. On creation it sends a request to the withdraw
 * endpoint, parses the reply into a WithDrawModel and, when the code is "200", loads the QR image,
 * fills in the nickname text and reveals the contact row. A non-200 reply, an unparseable body or
 * a transport failure goes to showErrorState instead, which hides the row and puts the loading
 * view into its error state with a retry. Clicks go through onClick: the back icon closes the
 * screen and the contact row tries to launch the external chat app.
 */
package com.kk.bridetra.ui.activitys;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.R;
import com.kk.bridetra.model.WithDrawModel;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.view.LoadingView;

public class CustomerServiceActivity extends KanWanBaseActivity implements View.OnClickListener {

    private LoadingView loadingView;
    private ImageView qrCodeImage;
    private TextView wechatNameView;
    private LinearLayout wechatLayout;
    /**
     * Holds the most recently parsed response; it is overwritten on every successful callback and
     * is null when parsing fails.
     */
    private WithDrawModel withDrawModel;

    //启动页面
    public static void start(Context context) {
        Intent starter = new Intent(context, CustomerServiceActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fullScreen(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha)
                .init();
        ImmersiveHelper.setStatusBarMode(true, this);
        setContentView(R.layout.activity_customer_service);
        // initViews must run before loadData, because the request callbacks and showErrorState use
        // the view fields assigned there.
        initViews();
        loadData();
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.kk_tv_title);
        ImageView backButton = findViewById(R.id.iv_left_title);
        qrCodeImage = findViewById(R.id.iv_code_ic);
        wechatLayout = findViewById(R.id.ll_go_wx);
        wechatNameView = findViewById(R.id.tv_wechat_name);
        loadingView = findViewById(R.id.kk_loading_view);
        titleView.setText("联系客服");
        backButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    private void loadData() {
        loadWechatInfo();

    }

    /**
     * 获取wechat信息
     */
    public void loadWechatInfo() {
        // Each call, including each retry from the error view, shows the loading state again
        // before a fresh request is sent.
        if (loadingView != null) {
            loadingView.showLoading();//显示loading
        }
        //发送请求
        RequestFacade.getRequestManager().sendRequest(AppConstants.WITHDRAW_URL, 3, AdParamFactory.getInstance().buildParams(this), new RequestCallback() {

            @Override
            public void onSuccess(int dataType, String data, int methodID) {
                // The reply can arrive after the activity has been destroyed; returning early
                // keeps the callback from touching its views.
                if (isDestroyed()) {
                    return;
                }
                Log.i("UserBalanceRes=======", "====" + data);
                //成功，状态码是200
                withDrawModel = ModelParser.fromJson(data, WithDrawModel.class);
                // The code is compared as a string, so a reply with code "500", or one whose body
                // fails to parse, takes the error branch.
                if (withDrawModel != null && TextUtils.equals(withDrawModel.getCode(), "200")) {
                    //加载图片
                    ImageLoader.loadImage(CustomerServiceActivity.this, withDrawModel.getResult().getWechatQrcode(), qrCodeImage);
                    //绑定微信昵称
                    if (!TextUtils.isEmpty(withDrawModel.getResult().getWechatNickname())) {
                        // The nickname is formatted into the kk_string_withdraw_hide resource;
                        // when it is empty the text view keeps whatever text it already has.
                        wechatNameView.setText(getResources().getString(R.string.kk_string_withdraw_hide,
                                withDrawModel.getResult().getWechatNickname()));
                    }
                    // The row is shown only on success; showErrorState makes it INVISIBLE again.
                    wechatLayout.setVisibility(View.VISIBLE);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                } else {
                    // The error state comes before the null check, so an unparseable body still
                    // shows the retry view, only without a toast.
                    showErrorState();
                    //错误
                    if (withDrawModel == null) {
                        return;
                    }
                    // When the message is empty the code itself is toasted, so a reply with code
                    // "401" and no message shows "401".
                    if (TextUtils.isEmpty(withDrawModel.getMessage())) {
                        ToastUtils.show(CustomerServiceActivity.this, withDrawModel.getCode());
                    } else {
                        ToastUtils.show(CustomerServiceActivity.this, withDrawModel.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                //请求失败
                showErrorState();
                // With no message text, the error code is shown as text.
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(CustomerServiceActivity.this, String.valueOf(errorCode));
                } else {
                    ToastUtils.show(CustomerServiceActivity.this, errorMsg);
                }
            }
        });

    }

    /**
     * 显示失败状态
     */
    private void showErrorState() {
        // INVISIBLE rather than GONE keeps the row's space in the layout while the error view is
        // shown.
        wechatLayout.setVisibility(View.INVISIBLE);
        loadingView.showError();
        // Retry simply reruns loadWechatInfo, so the same success and error handling applies to
        // every attempt.
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadWechatInfo();
            }
        });
    }

    /**
     * 打开微信首页
     */
    private void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The explicit component targets the launcher activity of the named package; when that
            // package is absent, startActivity throws the ActivityNotFoundException caught below.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the other app in its own task rather than on top of this activity's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //没有安装提示
            ToastUtils.show(this,"检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the contact row register this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.iv_left_title:
                finish();
                break;
            case R.id.ll_go_wx:
                openWechat();
                break;
        }
    }
}
