/*
 * Binds a phone number to the account or, when started with the "isbind" extra set to true,
 * replaces the bound number in two steps. In bind mode the user requests a verification code of
 * type 4 and submits phone plus code through bindNewPhone. In change mode the first submit
 * verifies the old number with a type-2 code through submitStep(2). Success there flips
 * newPhoneStage and clears the form, and the second pass requests a type-3 code and calls
 * submitStep(3). Input validation, the loading dialog and the VerifyCountdown timer that drives
 * the get-code button are shared by both modes, and each mode reports "binding_phone_sucess"
 * through BiReporter when it completes.
 */
package com.kk.bridetra.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.BaseTimer;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.LoadingDialog;
import com.bridetra.alone.ssp.ads.PrefsUtil;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.CommonJson;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class BindPhoneActivity extends KanWanBaseActivity{
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;
    private TextView getCodeButton;
    private TextView bindButton;
    private TextView phoneLabel;
    private TextView codeLabel;
    private TextView phoneErrorView;
    private TextView codeErrorView;
    private View phoneLine;
    private View codeLine;
    private LoadingDialog loadingDialog;
    private View titleBar;
    private View backButton;
    private TextView titleView;
    /**
     * Code types sent with a verification-code request: 4 in bind mode, and in change mode 2 for
     * the old number and 3 for the new one.
     */
    private static final int VERIFY_TYPE_FORGET = 2;
    private static final int VERIFY_TYPE_MODIFY = 3;
    private static final int VERIFY_TYPE_LOGIN = 4;
    private VerifyCountdown countdownHelper;
    /**
     * Read once from the "isbind" extra. It selects the title, the button and label texts, the
     * code types and the endpoint used on submit.
     */
    private boolean changeMobile;
    private int verifyType;
    /**
     * Used only in change mode: false while the old number is being verified, true after
     * submitStep(2) succeeds.
     */
    private boolean newPhoneStage = false;
    /**
     * Kept so that the same Intent can be handed back through setResult on success.
     */
    private Intent sourceIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).autoDarkModeEnable(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(false,this);
        setContentView(R.layout.kk_activity_user_bind_phone_layout);
        sourceIntent = getIntent();
        if (sourceIntent != null) {
            changeMobile = sourceIntent.getBooleanExtra("isbind", false);
        }
        initViews();

        // A "bind_phone_pv" event is reported once per onCreate, after the views are set up.
        String eventParams = AdParamFactory.getInstance().
                buildEventParams(this, "bind_phone_pv",null,null);
        BiReporter.getInstance().reportBi(eventParams);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        titleBar = findViewById(R.id.kk_title_bar);
        titleView = titleBar.findViewById(R.id.kk_tv_title);
        if (changeMobile) {
            titleView.setText(R.string.kk_string_change_mobile);
        }else {
            titleView.setText(R.string.kk_string_bind_phone);
        }

        backButton = titleBar.findViewById(R.id.iv_left_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        phoneLabel = findViewById(R.id.tv_input_phone);
        codeLabel = findViewById(R.id.tv_input_vercode);
        phoneErrorView = findViewById(R.id.tv_error_phone);
        codeErrorView = findViewById(R.id.tv_error_vercode);
        phoneErrorView.setVisibility(View.INVISIBLE);
        codeErrorView.setVisibility(View.INVISIBLE);

        phoneInput = findViewById(R.id.edt_Phone);
        clearPhoneButton = findViewById(R.id.imgPhoneDel);
        codeInput = findViewById(R.id.edt_Verifycode);
        clearCodeButton = findViewById(R.id.imgVerifycodeDel);
        getCodeButton = findViewById(R.id.btnGetVerifycode);
        bindButton = (Button) findViewById(R.id.btn_bind);
        if (changeMobile) {
            bindButton.setText(R.string.kk_string_next_step);
            phoneLabel.setText(R.string.kk_string_input_old_phone);
        }else {
            bindButton.setText(R.string.kk_string_immediately_bind);
            phoneLabel.setText(R.string.kk_string_input_phone);
        }
        phoneLine = findViewById(R.id.line_phone);
        codeLine = findViewById(R.id.line_vercode);


        // The listeners call verifyCallback, which is assigned just below. This order works
        // because no click can arrive before onCreate returns.
        bindListeners();
        countdownHelper = new VerifyCountdown(this);
        verifyCallback = new VerifyCodeListener() {
            @Override
            public void requestVerifyCode(String phoneNumber) {
                // Chooses the code type from the mode and stage. For example, change mode after
                // the old number was accepted gives VERIFY_TYPE_MODIFY (3).
                if (!changeMobile) {
                    verifyType = VERIFY_TYPE_LOGIN;
                } else {
                    if (!newPhoneStage) {
                        verifyType = VERIFY_TYPE_FORGET;
                    }else {
                        verifyType = VERIFY_TYPE_MODIFY;
                    }
                }
                sendVerifyCode(phoneNumber, verifyType);
            }

            @Override
            public void onVerifyResult(String resultInfo, String resultCode) {
            }

            @Override
            public void onCountdownEnd() {

            }
        };
    }

    private VerifyCodeListener verifyCallback;
    public interface VerifyCodeListener {
        void requestVerifyCode(String phoneNumber);

        void onVerifyResult(String resultInfo, String resultCode);

        void onCountdownEnd();
    }


    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has focus and text; INVISIBLE keeps
                // its space in the layout.
                if (phoneInput.isFocused() && editable.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
                // Validation runs by itself once 11 or more characters are present, so shorter
                // partial input shows no error until a button is pressed.
                if (editable.length() >= 11) {
                    validatePhone();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus turns the underline yellow and losing focus turns it gray; validatePhone
                // later replaces this color with pink on error or gray on success.
                if (hasFocus) {
                    phoneLine.setBackgroundResource(R.color.kk_tab_color_yellow);
                }else {
                    phoneLine.setBackgroundResource(R.color.kk_color_666666);
                }
                if (hasFocus && phoneInput.getText().length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (codeInput.isFocused() && editable.length() > 0) {
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE here, so the code row's clear icon takes no space
                    // when hidden.
                    clearCodeButton.setVisibility(View.GONE);
                }
                // Validation runs by itself from 4 characters on. Because validateCode needs
                // exactly 4, typing a fifth character shows the error at once.
                if (editable.length() >= 4) {
                    validateCode();
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    codeLine.setBackgroundResource(R.color.kk_tab_color_yellow);
                }else {
                    codeLine.setBackgroundResource(R.color.kk_color_666666);
                }
                if (hasFocus && codeInput.getText().length() > 0) {
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearCodeButton.setVisibility(View.GONE);
                }
            }
        });
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validatePhone runs first and validateCode runs only if it passes, so with a bad
                // phone the code error is not refreshed. The mode and stage then pick one of three
                // submissions: bindNewPhone, submitStep(2) or submitStep(3).
                if (validatePhone()) {
                    if (validateCode()) {
                        if (!changeMobile) {
                            bindNewPhone();
                        } else {
                            if (changeMobile && !newPhoneStage) {
                                submitStep(2);
                            } else if (changeMobile && newPhoneStage) {
                                submitStep(3);
                            }
                        }
                    }
                }
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only for a number that passes validatePhone; verifyCallback
                // then picks the code type.
                if (validatePhone()) {
                    verifyCallback.requestVerifyCode(phoneInput.getEditableText().toString());
                }
            }
        });
    }

    private void sendVerifyCode(final String phoneNumber, int verifyType) {
        // On success the loading dialog is left showing here and is hidden by the countdown's
        // first tick.
        loadingDialog.showLoading(null);
        // The number sent is read from phoneInput at this moment, untrimmed.
        String phone = phoneInput.getText().toString();
        String request = AdParamFactory.getInstance().
                buildSendCode(this, phone, verifyType);

        RequestFacade.getRequestManager().sendRequest(AppConstants.USER_SEND_CODE_URL, 44, request, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                Log.i("Res=======",""+"====" + response);

                CommonJson json = ModelParser.fromJson(response, CommonJson.class);
                if (json != null) {
                    if (json.getCode().equals("200")) {
                        // Disabling clicks at once blocks a second request before the countdown's
                        // first tick greys the button.
                        getCodeButton.setClickable(false);
                        if (codeInput != null) {
                            codeInput.requestFocus();
                        }
                        // restartCountdown cancels any running countdown first, so each new code
                        // starts the count again from the beginning.
                        restartCountdown();
                    } else {
                        ToastUtils.show(BindPhoneActivity.this,json.getMessage());
                        if (loadingDialog != null) {
                            loadingDialog.hideLoading();
                        }
                    }
                }else {
                    if (loadingDialog != null) {
                        loadingDialog.hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String detailMessage) {
                ToastUtils.show(BindPhoneActivity.this,detailMessage);
                loadingDialog.hideLoading();
            }
        });
    }

    private void bindNewPhone() {
        loadingDialog.showLoading(null);
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        // In bind mode the typed phone and code go with the fixed value 2 to the same
        // BIND_ACCOUNT_URL and method id 43 that account binding uses.
        String request = AdParamFactory.getInstance().
                buildBindPhone(this, phone, code, 2);
        RequestFacade.getRequestManager().sendRequest(AppConstants.BIND_ACCOUNT_URL, 43, request, new RequestCallback() {

            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                loadingDialog.hideLoading();
                Log.i("Res=======",""+"====" + response);

                CommonJson json = ModelParser.fromJson(response, CommonJson.class);
                if (json != null) {
                    if (json.getCode().equals("200")) {
                        String string = getString(R.string.kk_bind_phone_sucess);
                        ToastUtils.show(BindPhoneActivity.this,string);
                        // Stores kk_bindphone_flag as true in SharedPrefs and starts a user-info
                        // refresh with a null callback.
                        SharedPrefs.getInstance(BindPhoneActivity.this).putBoolean("kk_bindphone_flag", true);
                        UserManager.getInstance().refreshUserInfo(BindPhoneActivity.this, null);
                        // The Intent that launched this screen is returned with RESULT_OK; if it
                        // was null, no result is set.
                        if (sourceIntent != null) {
                            setResult(Activity.RESULT_OK, sourceIntent);
                        }

                        finish();
                        // finish() does not stop this method, so the event is still reported
                        // afterwards; it uses the application instance rather than the finishing
                        // activity as its context.
                        String eventParams = AdParamFactory.getInstance().buildEventParams
                                (KanWanApplication.getInstance(), "binding_phone_sucess",null,null);

                        BiReporter.getInstance().reportBi(eventParams);
                    } else {
                        ToastUtils.show(BindPhoneActivity.this,json.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String detailMessage) {
                loadingDialog.hideLoading();
                ToastUtils.show(BindPhoneActivity.this,detailMessage);
            }
        });

    }

    public void restartCountdown() {
        // Cancelling a running countdown before start keeps only one count active and restarts it
        // from the beginning.
        if (countdownHelper.isRunning()) {
            countdownHelper.cancel();

        }
        countdownHelper.start();
    }

    private boolean validatePhone() {
        // The trimmed input is checked by PrefsUtil.isValidPhone. On failure it shows the error
        // text and a pink underline; on success it hides the error and sets the underline to gray,
        // even while the field has focus.
        String phoneNumber = phoneInput.getText().toString().trim();
        if (!PrefsUtil.isValidPhone(phoneNumber)) {
            phoneErrorView.setVisibility(View.VISIBLE);
            phoneLine.setBackgroundResource(R.color.kk_color_prink);
            phoneErrorView.setText(R.string.kk_string_error_phone);
            return false;
        } else {
            phoneErrorView.setVisibility(View.INVISIBLE);
            phoneLine.setBackgroundResource(R.color.kk_color_666666);
            return true;
        }

    }

    private boolean validateCode() {
        String verifyCode = codeInput.getText().toString().trim();
        // Exactly four characters after trimming are required: "123" and "12345" fail while " 1234
        // " passes. Only the length is checked here.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 4) {
            codeErrorView.setVisibility(View.VISIBLE);
            codeLine.setBackgroundResource(R.color.kk_color_prink);
            codeErrorView.setText(R.string.kk_string_error_verCode);
            return false;
        } else {
            codeErrorView.setVisibility(View.INVISIBLE);
            codeLine.setBackgroundResource(R.color.kk_color_666666);
            return true;
        }
    }

    /**
     * step 2 校验旧手机号，成功后进入新号码输入；3 绑定新手机号
     * @param step
     */
    private void submitStep(final int step) {
        // The typed phone, code and step go to EXCHANGE_BIND_MOBILE_URL under method id 46; the
        // step value decides what a "200" reply does.
        loadingDialog.showLoading(null);
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        String request = AdParamFactory.getInstance().
                buildChangePhone(this, phone, code, step);
        RequestFacade.getRequestManager().sendRequest(AppConstants.EXCHANGE_BIND_MOBILE_URL, 46, request, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String response, int methodID) {
                loadingDialog.hideLoading();
                Log.i("Res=======",""+"====" + response);

                CommonJson json = ModelParser.fromJson(response, CommonJson.class);
                if (json != null) {
                    if (json.getCode().equals("200")) {
                        if (step == 2) {
                            // Toggling from false makes the next code request use type 3 and the
                            // next submit call submitStep(3). The form is cleared and the
                            // countdown cancelled so that the new number starts fresh.
                            newPhoneStage = !newPhoneStage;
                            bindButton.setText(R.string.kk_string_immediately_bind);
                            phoneLabel.setText(R.string.kk_string_input_new_phone);
                            phoneInput.setText("");
                            codeInput.setText("");
                            phoneInput.requestFocus();
                            countdownHelper.cancel();
                        }else if (step == 3) {
                            // Step 3 completes the change: a toast, a user-info refresh, RESULT_OK
                            // on the source Intent, the success event, and then finish.
                            String string = getString(R.string.kk_bind_phone_sucess);
                            ToastUtils.show(BindPhoneActivity.this,string);
                            UserManager.getInstance().refreshUserInfo(BindPhoneActivity.this, null);
                            if (sourceIntent != null) {
                                setResult(Activity.RESULT_OK, sourceIntent);
                            }

                            String eventParams = AdParamFactory.getInstance().buildEventParams
                                    (KanWanApplication.getInstance(), "binding_phone_sucess",null,null);

                            BiReporter.getInstance().reportBi(eventParams);

                            finish();
                        }
                    } else {
                        // Any other code shows the server message and leaves newPhoneStage
                        // unchanged, so the user can retry the same step.
                        ToastUtils.show(BindPhoneActivity.this,json.getMessage());
                    }
                }



            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String detailMessage) {
                loadingDialog.hideLoading();
                ToastUtils.show(BindPhoneActivity.this,detailMessage);
            }
        });

    }

    public void hideKeyboard() {
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; otherwise there is nothing to hide it from.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Static timer that reaches the screen only through the instance handed to BaseTimer, and
     * updates the get-code button through the activity's private fields.
     */
    static class VerifyCountdown extends BaseTimer<BindPhoneActivity> {
        @Override
        protected void onTick(BindPhoneActivity t, int tick) {
            // Each tick below 60 shows the seconds left as 60 - tick, so tick 15 shows 45. It
            // keeps the button grey and unclickable and hides the loading dialog left open by
            // sendVerifyCode. From tick 60, or once the activity is finishing, the timer cancels
            // itself.
            if(tick < 60 && !t.isFinishing()) {
                t.getCodeButton.setText(t.getString(R.string.kk_get_verifycode_reget
                        ,60 - tick));
                t.getCodeButton.setBackgroundResource(R.drawable.kk_login_button_gray_round_bg);
                t.getCodeButton.setClickable(false);
                if (t.loadingDialog != null) {
                    t.loadingDialog.hideLoading();
                }

            } else {
                cancel();
            }
        }

        @Override
        protected void onStart(BindPhoneActivity t) {
        }

        @Override
        protected void onFinish(BindPhoneActivity t) {
            // Restores the get-code label, the yellow background and the clickable and enabled
            // state, so a new code can be requested.
            t.getCodeButton.setText(R.string.kk_string_get_vercode);
            t.getCodeButton.setBackgroundResource(R.drawable.kk_yellow_dialog_round_bg);
            t.getCodeButton.setClickable(true);
            t.getCodeButton.setEnabled(true);
        }

        public VerifyCountdown(BindPhoneActivity t) {
            super(t);
        }
    }
}
