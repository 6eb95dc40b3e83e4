/*
 * Runs a login screen that signs the user in by phone number plus verification code, or through a
 * "wx" or "qq" authorization handled by UserManager. onCreate sets a cancel result first, binds
 * the views and wires every listener in initViews, then creates the countdown timer. The get-code
 * button goes through verifyCodeListener to requestVerifyCode; on a "200" reply, restartCountdown
 * drives CountdownTimer, which locks the button and later restores it. The login button calls
 * phoneLogin, and a successful provider authorization calls thirdPartyLogin; both parse a
 * UserJson, store the credentials in UserManager, set RESULT_OK and finish. Most user actions and
 * outcomes are also reported through BiReporter as named events.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.AuthCallback;
import com.bridetra.alone.ssp.ads.BaseTimer;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.LoadingDialog;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.PrefsUtil;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.UserManager;
import com.google.gson.JsonObject;
import com.kk.bridetra.R;
import com.kk.bridetra.model.CommonJson;
import com.kk.bridetra.model.UserJson;

public class LoginActivity extends FragmentActivity{

    /**
     * The view fields are assigned once in onCreate and read from the listeners and from
     * CountdownTimer, which reaches getVerifyCodeButton and loadingDialog through the activity it
     * is given.
     */
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearButton;
    private TextView getVerifyCodeButton;
    private View loginButton;
    private View phoneLine;
    private View verifyCodeLine;
    private View loginLayout;
    private View otherLoginLayout;
    private View qqLoginButton;
    private View wxLoginButton;
    private View closeButton;
    private TextView serverAgreementView;
    private TextView accountAgreementView;
    private TextView noticeText;

    /**
     * Shared progress dialog: shown before each network request or authorization and hidden in
     * that request's success or failure paths, or on the first countdown tick.
     */
    private LoadingDialog loadingDialog;

    /**
     * Only onSendCode does work, forwarding to requestVerifyCode; the other two callbacks are
     * empty.
     */
    private VerifyCodeListener verifyCodeListener;
    /**
     * Created in onCreate after initViews; restartCountdown dereferences it, so it must exist
     * before any send-code reply arrives.
     */
    private CountdownTimer countdownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view work so that every exit other than a successful login, including
        // back, close or an outside tap, hands the caller the cancel extras.
        setCancelResult();
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //底部虚拟导航栏
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
        loadingDialog = new LoadingDialog(this);

        // Read but not used further in this method.
        Bundle extras = getIntent().getExtras();

        phoneInput = findViewById(R.id.edt_Phone);
        phoneClearButton = findViewById(R.id.imgPhoneDel);
        verifyCodeInput = findViewById(R.id.edt_Verifycode);
        verifyCodeClearButton = findViewById(R.id.imgVerifycodeDel);
        getVerifyCodeButton = findViewById(R.id.btnGetVerifycode);
        loginButton = findViewById(R.id.btn_login_regist);
        phoneLine = findViewById(R.id.line_phone);
        verifyCodeLine = findViewById(R.id.line_vercode);

        serverAgreementView = findViewById(R.id.tv_server_agreement);
        // setFlags replaces all existing paint flags with the underline flag, which is why
        // anti-aliasing is set again on the next line.
        serverAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serverAgreementView.getPaint().setAntiAlias(true);
        accountAgreementView = findViewById(R.id.tv_account_agreement);
        accountAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        accountAgreementView.getPaint().setAntiAlias(true);
        loginLayout = findViewById(R.id.rllayout_login);
        qqLoginButton = findViewById(R.id.btn_qq_login);
        wxLoginButton = findViewById(R.id.btn_wx_login);
        closeButton = findViewById(R.id.lllayout_btn_close);
        otherLoginLayout = findViewById(R.id.lllayout_login_other);
        // Must run after every findViewById above, because initViews attaches listeners to these
        // fields and would throw on a null view.
        initViews();
        countdownTimer = new CountdownTimer(this);
        // The anonymous listener keeps the get-code click handler apart from the request code; the
        // click handler shows the loading dialog and this callback sends the request.
        verifyCodeListener = new VerifyCodeListener() {
            @Override
            public void onSendCode(String phoneNumber) {
                requestVerifyCode(phoneNumber);
            }

            public void onLoginSubmit(String phoneNumber, String verifyCode) {
            }

            @Override
            public void onDismiss() {
            }
        };
        // Reports the "login_show" event once per creation of the screen.
        String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                "login_show",null,null);
        BiReporter.getInstance().reportBi(bi_params);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard before finish() so it does not stay on screen over the previous activity;
     * the result set in onCreate is what the caller receives.
     */
    @Override
    public void onBackPressed() {
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.showLoading(null);
        }

        hideSoftInput();
        finish();
        overridePendingTransition(0, R.animator.kk_push_bottom_out);
    }

    /**
     * An activity's onTouchEvent receives only touches that no view consumed, so tapping outside
     * the login panel closes the screen; the panel's empty click listener makes it consume its own
     * touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoftInput();
        finish();
        overridePendingTransition(0, R.animator.kk_push_bottom_out);
        return true;
    }

    /**
     * Wires every listener on the bound views; the provider-login listeners are where asynchronous
     * authorization results come back.
     */
    private void initViews(){

       // Reads the stored "appThirdLoginVerify" flag; getInt's default for a missing key is
       // decided inside SharedPrefs.
       int thirdLogin = SharedPrefs.getInstance(this).getInt("appThirdLoginVerify");
       if(thirdLogin == 0){
           otherLoginLayout.setVisibility(View.VISIBLE);
       }else{
           otherLoginLayout.setVisibility(View.VISIBLE);
       }
        // The empty listener makes the panel clickable, so touches inside it are consumed and do
        // not reach onTouchEvent, which would close the screen.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Same exit path as back: hide the keyboard, finish, and slide out without an enter
        // animation.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
                overridePendingTransition(0, R.animator.kk_push_bottom_out);
            }
        });

        // Both agreement links open a web page through IntentLauncher with a URL constant from
        // AppConstants.
        serverAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openWeb(LoginActivity.this,AppConstants.SERVER_AGREEMENT_URL);
            }
        });
        accountAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openWeb(LoginActivity.this,AppConstants.ACCOUNT_AGREEMENT_URL);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Recomputes the clear icon and the login button state on every edit, so the button
            // reflects both fields even though only this field changed.
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon needs focus as well as text; a programmatic setText on an
                // unfocused field leaves it hidden.
                if (phoneInput.isFocused() && (editable.length()) > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }

                // An entry shorter than 11 characters always greys the button; at 11 or more, both
                // validators must pass. For example, a 4-character code with an 11-character phone
                // that PrefsUtil accepts turns it yellow and clickable.
                if (editable.length() >= 11) {
                    if (isVerifyCodeValid() && isPhoneValid()) {
                        loginButton.setBackgroundResource(R.drawable.kk_yellow_dialog_round_bg);
                        loginButton.setClickable(true);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                        loginButton.setClickable(false);
                    }
                } else {
                    loginButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                    loginButton.setClickable(false);
                }
            }

        });

        // Highlights the underline of the focused field and shows the clear icon only while the
        // field is focused and not empty; this covers focus moves that trigger no text change.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLine.setBackgroundResource(R.color.kk_tab_color_yellow);
                } else {
                    phoneLine.setBackgroundResource(R.color.kk_color_666666);
                }

                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });




        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone field, this clear icon uses GONE rather than INVISIBLE, so it
                // gives up its layout space when hidden.
                if (verifyCodeInput.isFocused() && (s.length()) > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }

                // A code under 4 characters keeps the button grey; isVerifyCodeValid then requires
                // exactly 4, so a 5-character entry passes this check but still greys the button.
                if (s.length() >= 4) {
                    if (isVerifyCodeValid() && isPhoneValid()) {
                        loginButton.setBackgroundResource(R.drawable.kk_yellow_dialog_round_bg);
                        loginButton.setClickable(true);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                        loginButton.setClickable(false);
                    }
                } else {
                    loginButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                    loginButton.setClickable(false);
                }

            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyCodeLine.setBackgroundResource(R.color.kk_tab_color_yellow);
                } else {
                    verifyCodeLine.setBackgroundResource(R.color.kk_color_666666);
                }

                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
            }
        });

        verifyCodeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") triggers the text watcher above, which hides the icon and greys the
                // login button.
                verifyCodeInput.setText("");
            }
        });

        // Validation is checked again on click because the button state is only refreshed by text
        // changes and is not a guarantee.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone error takes precedence, so only one toast appears when both fields are
                // wrong.
                if(!isPhoneValid()){
                    ToastUtils.show(LoginActivity.this,R.string.kk_string_error_phone);
                }else if(!isVerifyCodeValid()){
                    ToastUtils.show(LoginActivity.this,R.string.kk_string_error_verCode);
                } else {
                    // phoneLogin is asynchronous; the click event is reported right after the
                    // request is sent, not after its result.
                    phoneLogin();
                    // Read but not used further in this handler.
                    String phone = phoneInput.getText().toString();
                    String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                            "login_phone_click",null,null);
                    BiReporter.getInstance().reportBi(bi_params);
                }
            }
        });

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown only for a valid phone; for a valid request it is
                // hidden either on failure or by the first countdown tick after success.
                if(isPhoneValid()){
                    loadingDialog.showLoading(null);
                    verifyCodeListener.onSendCode(phoneInput.getEditableText().toString());
                }else{
                    ToastUtils.show(LoginActivity.this,R.string.kk_string_error_phone);
                }
               // Reported on every click, whether or not the phone was valid.
               String  bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                        "login_get_verifycode",null,null);
                BiReporter.getInstance().reportBi(bi_params);
             }
        });

        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks that the app is installed before authorizing, so the user gets a toast
                // instead of a failed authorization.
                boolean weChatInstalled = PackageUtils.isWeChatInstalled(LoginActivity.this);
                if(!weChatInstalled){
                    ToastUtils.show(LoginActivity.this,getString(R.string.kk_string_not_install_wechat));
                }else{

                    String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                            "login_weixin_click",null,null);
                    BiReporter.getInstance().reportBi(bi_params);

                    if(loadingDialog != null) {
                        loadingDialog.showLoading(null);
                    }
                    // The callback's code value is wrapped as {"code": ...} and sent with login
                    // type 3; the loading dialog stays up until thirdPartyLogin's reply hides it.
                    UserManager.getInstance().authorize(LoginActivity.this, "wx", new AuthCallback() {
                        @Override
                        public void onAuthResult(final int resultCode, String resultDes, final String code,
                             String requestId) {
                            LogUtil.logInfo("resultCode===" + resultCode);
                            LogUtil.logInfo("resultCode===" + resultDes);
                            LogUtil.logInfo("resultCode===" + code);
                               // Only 0 continues to the server login; 1, 2 and 3 hide the dialog
                               // without a message, and any other value leaves it showing.
                               switch (resultCode) {
                                case 0:
                                    // The callback thread is not known, so the request and its UI
                                    // work are posted to the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JsonObject jsonObject = new JsonObject();
                                            jsonObject.addProperty("code", code);
                                            thirdPartyLogin(3,jsonObject.toString());
                                        }
                                    });

                                    break;
                                case 1:
                                case 2:
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    break;
                                case 3:
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

            }
        });

        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the "wx" flow, but the callback's third and fourth values are sent as
                // openid and qqToken with login type 5.
                boolean qqInstalled = PackageUtils.isQqInstalled(LoginActivity.this);
                if(!qqInstalled){
                    ToastUtils.show(LoginActivity.this,getString(R.string.kk_string_not_install_qq));
                }else {

                    String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                            "login_qq_click",null,null);
                    BiReporter.getInstance().reportBi(bi_params);
                    if(loadingDialog != null) {
                        loadingDialog.showLoading(null);
                    }
                    UserManager.getInstance().authorize(LoginActivity.this, "qq", new AuthCallback() {
                        @Override
                        public void onAuthResult(final int resultCode, String resultDes, final String openid,
                                 final String qqToken) {
                            LogUtil.logInfo("resultCode===" + resultCode);
                            LogUtil.logInfo("resultCode===" + resultDes);
                            LogUtil.logInfo("resultCode===" + openid);
                            // As in the "wx" flow, only 0 proceeds to thirdPartyLogin; 1 to 3 hide
                            // the dialog and other values leave it up.
                            switch (resultCode) {
                                case 0:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            JsonObject jsonObject = new JsonObject();
                                            jsonObject.addProperty("openid", openid);
                                            jsonObject.addProperty("qqToken", qqToken);
                                            thirdPartyLogin(5, jsonObject.toString());
                                        }
                                    });

                                    break;
                                case 1:
                                case 2:
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    break;
                                case 3:
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds the parameters from the current phone field text and sends them to SEND_CODE_URL with
     * request id 41, as passed to RequestFacade.
     */
    private  void requestVerifyCode(String phoneNumber) {

        String phone = phoneInput.getText().toString();

        String verCodeUrlParams = AdParamFactory.getInstance().buildVerifyCodeParams(LoginActivity.this, phone);

        RequestFacade.getRequestManager().sendRequest(AppConstants.SEND_CODE_URL,
                41, verCodeUrlParams, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String rspData, int methodID) {

                        Log.i("Res=======", "====" + rspData);
                        // A null parse result, meaning ModelParser could not read the reply, only
                        // hides the dialog and shows no message.
                        CommonJson data = ModelParser.fromJson(rspData, CommonJson.class);
                        if (null != data) {
                            // On "200" the dialog is not hidden here; the countdown's first tick
                            // hides it, so the spinner lasts until the button has switched to its
                            // countdown state.
                            if (data.getCode().equals("200")) {
                                if (verifyCodeInput != null) {
                                    // Moves focus to the code field so the user can type the code
                                    // they just received.
                                    verifyCodeInput.requestFocus();
                                }
                                restartCountdown();
                            } else {
                                ToastUtils.show(LoginActivity.this, data.getMessage());
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String msg) {
                        // Network or transport failures show the message RequestFacade supplies
                        // and hide the dialog.
                        ToastUtils.show(LoginActivity.this,msg);
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }
                    }

                });
    }

    // Counts 60 ticks down on the "get verify code" button, then restores it
    static class CountdownTimer extends BaseTimer<LoginActivity> {

        /**
         * The activity is handed to BaseTimer, which passes it back to each callback; that is how
         * the static class reaches the activity's private fields.
         */
        public CountdownTimer(LoginActivity target) {
            super(target);
        }

        /**
         * Each tick shows the remaining seconds as 60 - tick, e.g. tick 0 shows 60 and tick 59
         * shows 1, and keeps the button grey and unclickable so no second code can be requested.
         */
        @Override
        protected void onTick(LoginActivity loginActivity, int tick) {

            // Once tick reaches 60 or the activity is finishing, the timer cancels itself rather
            // than touching views of a closing screen.
            if (tick < 60 && !loginActivity.isFinishing()) {

                loginActivity.getVerifyCodeButton.setText(loginActivity.getString(R.string.kk_get_verifycode_reget, 60 - tick));
                loginActivity.getVerifyCodeButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                loginActivity.getVerifyCodeButton.setClickable(false);
                // Repeated on every tick, but only the first hide matters; it ends the spinner
                // shown when the code was requested.
                if (loginActivity.loadingDialog != null) {
                    loginActivity.loadingDialog.hideLoading();
                }
            } else {
                cancel();
               }
        }

        @Override
        protected void onStart(LoginActivity loginActivity) {
        }

        /**
         * Restores the original label, the normal background, and both clickable and enabled,
         * undoing what onTick set.
         */
        @Override
        protected void onFinish(LoginActivity loginActivity) {
            loginActivity.getVerifyCodeButton.setText(R.string.kk_string_get_vercode);
            loginActivity.getVerifyCodeButton.setBackgroundResource(R.drawable.kk_login_btn_bg);
            loginActivity.getVerifyCodeButton.setClickable(true);
            loginActivity.getVerifyCodeButton.setEnabled(true);
        }
    }

    /**
     * A second successful send while counting cancels the running timer first, so the display
     * restarts from 60 and not from the earlier remaining time.
     */
    public void restartCountdown() {
        if (countdownTimer.isRunning()) {
            countdownTimer.cancel();
        }
        countdownTimer.start();
    }

    /**
     * Trims the text before checking, so surrounding spaces do not fail a number that PrefsUtil
     * would otherwise accept.
     */
    private boolean isPhoneValid() {

        String phone = phoneInput.getText().toString().trim();

        if (!PrefsUtil.isValidPhone(phone)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only exactly 4 characters after trimming; empty, shorter or longer input returns
     * false. The content is not checked, so "ab12" passes.
     */
    private boolean isVerifyCodeValid() {

        String verifyCode = verifyCodeInput.getText().toString().trim();


        if (TextUtils.isEmpty(verifyCode)) {
            return false;
        } else {
            if (verifyCode.length() != 4) {
                return false;
            }
        }

        return true;
    }

    /**
     * loginType is 3 for the "wx" flow and 5 for the "qq" flow; params is the JSON built in the
     * matching authorization callback. The request goes to THIRD_LOGIN_URL with request id 35.
     */
    private void thirdPartyLogin(final int loginType,final String params) {

        String thirdLoginUrlParams = AdParamFactory.getInstance().buildThirdLoginParams(LoginActivity.this, loginType,params);

        RequestFacade.getRequestManager().sendRequest(AppConstants.THIRD_LOGIN_URL,
                35, thirdLoginUrlParams, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String rspData, int methodID) {
                        // The dialog is hidden first, so every later branch, including the early
                        // return on an unparseable reply, leaves it closed.
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }
                        Log.i("Res=======", "====" + rspData);
                        UserJson userJson = ModelParser.fromJson(rspData, UserJson.class);
                        if (userJson == null) {
                            return;
                        }
                        UserJson.ResultBean userBean = userJson.getResult();
                        if (userJson.getCode().equals("200")) {
                            if (userBean != null) {
                                String kkuserid = userBean.getKkuserid();
                                String accessToken = userBean.getAccessToken();
                                StringBuffer buffer = new StringBuffer();
                                // Credentials are stored only when both id and token are
                                // non-empty; the authorization string joins them with "_&&_", so
                                // id "42" and token "t9" give "42_&&_t9".
                                if(!TextUtils.isEmpty(kkuserid)&&!TextUtils.isEmpty(accessToken)){
                                    String authorization = buffer.append(kkuserid).append("_&&_").append(accessToken).toString();
                                    UserManager.getInstance().saveAuthorization(authorization);
                                    UserManager.getInstance().saveUserId(kkuserid);
                                    UserManager.getInstance().setUserBean(userBean);
                                }

                                ToastUtils.show(LoginActivity.this,R.string.kk_string_login_sucess);
                                // refreshUserInfo is started with a null callback before finish(),
                                // so its outcome does not hold back closing the screen.
                                UserManager.getInstance().refreshUserInfo(LoginActivity.this,null);

                                // The success event name follows the login type: 5 reports
                                // "login_qq_success" and 3 reports "login_weixin_success".
                                if(loginType == 5){
                                    String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                            "login_qq_success",null,null);
                                    BiReporter.getInstance().reportBi(bi_params);
                                }else if(loginType == 3){
                                    String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                            "login_weixin_success",null,null);
                                    BiReporter.getInstance().reportBi(bi_params);
                                }
                            }
                            // Replaces the cancel result from onCreate with RESULT_OK and an empty
                            // intent, so the caller tells success from cancel by whether the
                            // cancel extras are present.
                            Intent intent = new Intent();
                            LoginActivity.this.setResult(RESULT_OK, intent);
                            LoginActivity.this.finish();
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hideLoading();
                            }
                            ToastUtils.show(LoginActivity.this, userJson.getMessage());

                            // The server's message and code go into the failure event so the
                            // reported event carries the rejection reason.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("msg", userJson.getMessage());
                            jsonObject.addProperty("code",userJson.getCode());

                            if(loginType == 5){
                                String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                        "login_qq_fail",null,jsonObject);
                                BiReporter.getInstance().reportBi(bi_params);
                            }else if(loginType == 3){
                                String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                        "login_weixin_fail",null,jsonObject);
                                BiReporter.getInstance().reportBi(bi_params);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String msg) {
                        ToastUtils.show(LoginActivity.this, msg);
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }
                    }


                });
    }

    /**
     * Sends the raw, untrimmed field texts to MOBILE_LOGIN_URL with request id 42; the login
     * button handler has already validated them.
     */
    private void phoneLogin() {
        if (loadingDialog != null) {
            loadingDialog.showLoading(null);
        }

        String phoneNumber = phoneInput.getText().toString();
        String code = verifyCodeInput.getText().toString();

        String  phoneLoginUrlParams = AdParamFactory.getInstance().buildPhoneLoginParams(LoginActivity.this,
                                            phoneNumber, code);

        RequestFacade.getRequestManager().sendRequest(AppConstants.MOBILE_LOGIN_URL,
                42, phoneLoginUrlParams, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String rspData, int methodID) {
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }

                        Log.i("Res=======", "====" + rspData);
                        UserJson userJson = ModelParser.fromJson(rspData, UserJson.class);
                        if (userJson == null) {
                            return;
                        }
                        UserJson.ResultBean userBean = userJson.getResult();
                        // The success flow matches thirdPartyLogin's, except the success event is
                        // reported after finish(), which only schedules the activity's teardown,
                        // so the reference is still usable.
                        if (userJson.getCode().equals("200")) {

                            // When the result bean is null, no credentials are saved, yet the
                            // screen still reports success and closes.
                            if(userBean != null) {
                                String kkuserid = userBean.getKkuserid();
                                String accessToken = userBean.getAccessToken();
                                StringBuffer buffer = new StringBuffer();
                                if(!TextUtils.isEmpty(kkuserid)&&!TextUtils.isEmpty(accessToken)){
                                    String authorization = buffer.append(kkuserid).append("_&&_").append(accessToken).toString();
                                    UserManager.getInstance().saveAuthorization(authorization);
                                    UserManager.getInstance().saveUserId(kkuserid);
                                    UserManager.getInstance().setUserBean(userBean);
                                }
                            }

                            ToastUtils.show(LoginActivity.this,R.string.kk_string_login_sucess);
                            UserManager.getInstance().refreshUserInfo(LoginActivity.this,null);

                            Intent intent = new Intent();
                            LoginActivity.this.setResult(RESULT_OK, intent);
                            LoginActivity.this.finish();

                            String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                    "login_phone_success",null,null);
                            BiReporter.getInstance().reportBi(bi_params);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.hideLoading();
                            }
                            ToastUtils.show(LoginActivity.this, userJson.getMessage());

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("msg", userJson.getMessage());
                            jsonObject.addProperty("code",userJson.getCode());

                            String bi_params = AdParamFactory.getInstance().buildEventParams(LoginActivity.this,
                                    "login_phone_fail",null,jsonObject);
                            BiReporter.getInstance().reportBi(bi_params);
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String msg) {
                        ToastUtils.show(LoginActivity.this, msg);
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }
                    }

                });
    }

    // Default result returned when the screen closes without a successful login
    private void setCancelResult() {
        Intent intentData = new Intent();
        // Both cancel and success use RESULT_OK, so the caller has to read this -1 result code
        // extra, not the result code, to detect a cancel.
        intentData.putExtra("intent_key_callback_result_code", -1);
        // The description text is passed through to the caller as is.
        intentData.putExtra("intent_key_callback_result_desc", "登录取消");
        setResult(RESULT_OK, intentData);
    }

    /**
     * Called on every exit path; hideSoftInputFromWindow needs the focused view's window token, so
     * nothing is done when no view has focus or the token is null.
     */
    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Decouples the get-code click from sending the request; LoginActivity supplies the only
     * implementation here, in onCreate.
     */
    public interface VerifyCodeListener {

        public void onSendCode(String phoneNumber);

        public void onLoginSubmit(String code, String phoneNumber);

        public void onDismiss();
    }

}
