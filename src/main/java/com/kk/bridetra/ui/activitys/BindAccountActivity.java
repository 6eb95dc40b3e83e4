/*
 * Lets a signed-in user link a "wx" or "qq" account from a screen that closes with the
 * kk_push_bottom_out exit animation. Each platform button first checks that the app is installed,
 * then shows the shared loading dialog and asks UserManager to authorize. On auth result 0 the
 * returned credentials are wrapped in JSON on the UI thread and passed to submitBind with type 3
 * for "wx" or 5 for "qq". submitBind posts the bind request and, on a server code "200", returns
 * RESULT_OK to the caller and closes. The loading dialog is hidden on auth results 1 to 3 and on
 * either network outcome.
 */
package com.kk.bridetra.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.AuthCallback;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.LoadingDialog;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.UserManager;
import com.google.gson.JsonObject;
import com.kk.bridetra.R;
import com.kk.bridetra.model.CommonJson;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class BindAccountActivity extends KanWanBaseActivity {

    private View qqLoginButton;
    private View wxLoginButton;
    private View closeButton;
    private TextView serverAgreementView;
    private TextView accountAgreementView;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent status and navigation bars let the layout draw behind both system bars.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.kk_color_trans).transparentNavigationBar().init();
        setContentView(R.layout.activity_bind_account);
        // One dialog instance serves both login buttons and the bind request, so a show from a
        // click is matched by a hide in whichever callback ends that flow.
        loadingDialog = new LoadingDialog(this);
        getIntent().getExtras();
        serverAgreementView = findViewById(R.id.tv_server_agreement);

        serverAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        accountAgreementView = findViewById(R.id.tv_account_agreement);
        accountAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqLoginButton = findViewById(R.id.btn_qq_login);
        wxLoginButton = findViewById(R.id.btn_wx_login);
        closeButton = findViewById(R.id.lllayout_btn_close);




        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the close button: finish first, then
        // overridePendingTransition, so the screen underneath gets no enter animation and this one
        // leaves with kk_push_bottom_out.
        finish();
        overridePendingTransition(0, R.animator.kk_push_bottom_out);
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.animator.kk_push_bottom_out);
            }
        });
        serverAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openWeb(BindAccountActivity.this, AppConstants.serviceAgreementUrl);
            }
        });
        accountAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openWeb(BindAccountActivity.this, AppConstants.privacyPolicyUrl);
            }
        });
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installation is checked before the loading dialog appears, so a missing app only
                // shows a toast and leaves nothing to dismiss.
                if (!PackageUtils.isWeChatInstalled(BindAccountActivity.this)) {
                    ToastUtils.show(BindAccountActivity.this,getString(R.string.kk_string_not_install_wechat));
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.showLoading(null);
                }
                // For "wx" the callback's third and fourth arguments carry an authorization code
                // and an openID; only the code is forwarded to the server.
                UserManager.getInstance().authorize(BindAccountActivity.this, "wx", new AuthCallback() {
                    @Override
                    public void onAuthResult(int result, String message, final String code, String openID) {
                        LogUtil.logInfo("resultCode===" + result);
                        LogUtil.logInfo("resultCode===" + message);
                        // Result 0 means success; 1, 2 and 3 only dismiss the loading dialog, and
                        // any other value leaves the switch with no action.
                        switch (result) {
                            case 0:
                                // The JSON is built and the request started through runOnUiThread,
                                // so submitBind begins on the main thread whatever thread
                                // delivered the auth result. For example, code "abc" becomes
                                // {"code":"abc"} with bind type 3.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JsonObject jo = new JsonObject();
                                        jo.addProperty("code", code);
                                        submitBind(3, jo.toString());
                                    }
                                });
                                break;
                            case 2:
                            case 1:
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                                break;
                            case 3:
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                                break;
                        }
                    }


                });
            }
        });
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtils.isQqInstalled(BindAccountActivity.this)) {
                    ToastUtils.show(BindAccountActivity.this,getString(R.string.kk_string_not_install_qq));
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.showLoading(null);
                }
                // For "qq" the same callback positions carry an openid and a token, and both are
                // forwarded, e.g. {"openid":"x","qqToken":"y"} with bind type 5.
                UserManager.getInstance().authorize(BindAccountActivity.this, "qq", new AuthCallback() {
                    @Override
                    public void onAuthResult(int result, String message, final String openid, final String qqToken) {
                        LogUtil.logInfo("resultCode===" + result);
                        LogUtil.logInfo("resultCode===" + message);
                        LogUtil.logInfo("resultCode===" + openid);
                        switch (result) {
                            case 0:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JsonObject jo = new JsonObject();
                                        jo.addProperty("openid", openid);
                                        jo.addProperty("qqToken", qqToken);
                                        submitBind(5, jo.toString());
                                    }
                                });
                                break;
                            case 2:
                            case 1:
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                                break;
                            case 3:
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                                break;
                        }
                    }


                });
            }
        });
    }

    /**
     *
     * @param bindType 3 微信 5 QQ
     */
    private void submitBind(final int bindType, String bindData) {
        // bindData holds the JSON from either platform, not only QQ.
        String request = AdParamFactory.getInstance().
                buildBindRequest(this, 1, bindType, bindData);

        // The request built with the fixed value 1 and the chosen bindType goes to
        // BIND_ACCOUNT_URL under method id 43. The loading dialog shown at click time stays up
        // until one of the callbacks below hides it.
        RequestFacade.getRequestManager().sendRequest(AppConstants.BIND_ACCOUNT_URL, 43, request, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                // The dialog is hidden before parsing, so it goes away even when the body cannot
                // be parsed; in that case json is null and nothing else happens.
                if (loadingDialog != null) {
                    loadingDialog.hideLoading();
                }

                Log.i("Res=======",""+"====" + response);

                CommonJson json = ModelParser.fromJson(response, CommonJson.class);
                if (json != null) {
                    // Only the string "200" counts as success. Any other code shows the server's
                    // message and keeps the screen open for another try.
                    if (json.getCode().equals("200")) {
                        ToastUtils.show(BindAccountActivity.this,R.string.kk_bind_account_sucess);
                        Intent intent = new Intent();
                        // An empty Intent with RESULT_OK tells the calling screen that the bind
                        // succeeded; no data is attached.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.show(BindAccountActivity.this,json.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String detailMessage) {
                // A failure shows the detail message and dismisses the dialog, so the buttons can
                // be used again.
                ToastUtils.show(BindAccountActivity.this,detailMessage);

                if (loadingDialog != null) {
                    loadingDialog.hideLoading();
                }

            }
        });
    }


    /**
     * Callback shape for third-party flows with three outcomes: success with one parameter, an
     * error with a code and message, or a cancel.
     */
    public interface ThirdPartyCallback {
        void onSuccess(String param);

        void onError(String code,String msg);

        void onCancel();
    }

}
