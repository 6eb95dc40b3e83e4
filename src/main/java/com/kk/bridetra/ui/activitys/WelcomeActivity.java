/*
 * Splash screen that starts a config fetch, the ad SDK and an app_load report, then moves on to
 * MainActivity or GuideActivity. The move happens after a 2 s delay if the SDK fails, at once if
 * the splash ad fails, or when the ad reports close status 1. The flags isResumed and isStopped
 * are flipped by the lifecycle callbacks and decide whether a close can switch screens now or must
 * wait for the next onResume. The back key is swallowed, and finish always plays the push
 * transition.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.ConfigModel;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class WelcomeActivity extends KanWanBaseActivity {

    private RelativeLayout rootView; // ad容器
    /**
     * Besides tracking the resumed state, this is set by jumpToMainIfReady when a close arrives
     * while the activity is paused, so the next onResume makes the move.
     */
    public boolean isResumed = false;
    public boolean isStopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front closes this splash at once,
        // before any service starts.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha)
                .init();
        ImmersiveHelper.setStatusBarMode(true, this);
        setContentView(R.layout.activity_welcome);
        rootView = findViewById(R.id.rl_rootview);
        initServices();
    }
    private void loadConfig() {
        // Sends the config request (method id 54). Only a response with code "200" and a non-null
        // result stores the task page URL and exchange rate in ConfigManager; failures and other
        // codes only log.
        RequestFacade.getRequestManager().sendRequest(AppConstants.CONFIG_LIST_URL, 54,
                AdParamFactory.getInstance().buildParams(this), new RequestCallback() {

                    @Override
                    public void onSuccess(int dataType, String jsonResp, int methodID) {
                        Log.i("Res=======", "====" + jsonResp);
                        ConfigModel configModel = ModelParser.fromJson(jsonResp, ConfigModel.class);
                        if (configModel != null) {
                            ConfigModel.ResultBean resultBean = configModel.getResult();
                            if (TextUtils.equals(configModel.getCode(), "200") && resultBean != null) {
                                ConfigManager.getInstance(WelcomeActivity.this);
                                ConfigManager.setTaskPageUrl(resultBean.getTaskPageUrl());
                                ConfigManager.getInstance(WelcomeActivity.this);
                                ConfigManager.setExchangeRate(resultBean.getExchangeRate());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                        Log.i("Res=======", "====" + errorMsg + "errorCode....." + errorCode);

                    }
                });
    }
    /** The first run goes through the guide pages, which save kk_guideflag and then open MainActivity. */
    private Class<?> nextScreen() {
        // True means MainActivity; otherwise GuideActivity.
        return SharedPrefs.getInstance(this).getBoolean("kk_guideflag") ? MainActivity.class : GuideActivity.class;
    }

    private void jumpToMainDelayed(int delay) {
        // The delay is 2000 ms after an SDK init failure and 0 after a splash-ad failure. An
        // exception while starting the next screen is only printed, so the splash stays open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, nextScreen()));
                    IntentLauncher.transitionPushRight(WelcomeActivity.this);
                    WelcomeActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * 初始化服务
     */
    public void initServices() {
        //拉取配置
        loadConfig();
        // 广告sdk初始化
        initAdSdk();
        // Set as soon as both asynchronous steps are started, not when they finish.
        KanWanApplication.isReady = true;

        // app load
        String appLoadParams = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "app_load", null, null);
        // Reported on every launch that gets this far, whatever the ad outcome.
        BiReporter.getInstance().reportBi(appLoadParams);
    }

    /**
     * 广告sdk初始化
     *
     */
    private void initAdSdk() {
        try {
            BrideTraAdSDK.getInstance().init(WelcomeActivity.this, new InitListener() {
                /**
                 *
                 * @param code 0:成功 其他:失败
                 * @param message 成功或者失败信息
                 */
                @Override
                public void onBack(int code, String message) {
                    // Code 0 means success and shows the splash ad; any other code, or an
                    // exception thrown by init, moves on after 2 s.
                    if (code == 0) {
                        // 显示闪屏广告
                        showSplashAd();
                    } else {
                        jumpToMainDelayed(2000);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logInfo(e.getLocalizedMessage());
            jumpToMainDelayed(2000);
        }

    }

    /**
     * 显示闪屏广告
     */
    public void showSplashAd() {

        ViewEntity viewEntity = new ViewEntity();
        viewEntity.setType(2);
        viewEntity.setDirection(1);
        viewEntity.setSeatId(2053057);
        // The ad is placed in rootView. onSuccess does nothing, onFailed moves on at once, and
        // onClick moves on only for status 1.
        BrideTraAdSDK.getInstance().showSplashScreenView(WelcomeActivity.this, viewEntity, rootView, new TimeOutListener() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailed(int code) {
                jumpToMainDelayed(0);
            }

            @Override
            public void onClick(final int status) {

                Log.i("ad_", "闪屏关闭回调 ： " + status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (status == 1) {
                                jumpToMainIfReady();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     *
     * 根据页面状态，判断是否进行页面跳转。
     */
    private void jumpToMainIfReady() {

        Log.i("ad_", "闪屏关闭回调是否跳转 ： " + isResumed);
        // Three cases: a close while resumed and not stopped switches at once; a close while
        // paused sets isResumed, and the next onResume switches; a close after onStop does nothing
        // until onResume clears isStopped and calls this again.
        if (isResumed) {
            if (!isStopped) { // 后台时暂不跳转
                startActivity(new Intent(WelcomeActivity.this, nextScreen()));
                finish();
            }
        } else {
            isResumed = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop marks isResumed true, so the onResume that follows a return from the background
        // calls jumpToMainIfReady.
        isResumed = true;
        isStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        if (isResumed) {
            jumpToMainIfReady();
        }
        isResumed = true;
    }

    @Override
    public void onDestroy() {
        // The SDK's splash is released before the activity itself is destroyed.
        BrideTraAdSDK.getInstance().onDestorySplash();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means the user cannot leave the splash with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the early one in onCreate for a launch that only
        // brings the task to the front.
        overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_left_out);

    }
}
