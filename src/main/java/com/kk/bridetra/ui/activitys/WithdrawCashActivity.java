/*
 * Shows a withdrawal screen built from a WithDrawModel passed in the intent: a QR image, a
 * highlighted tip, and a countdown over the verification code's lifetime in seconds. When the
 * countdown ends, requestWithdraw asks the server for a fresh code, and a 200 reply restarts the
 * countdown. The go_wx tap copies vcode to the clipboard and opens an external app's launcher
 * screen. The background, cancel and back all close the screen through closeActivity.
 * countDownTimer is shared state: cancelTimer clears it, so closing or destroying the screen stops
 * further ticks and requests.
 */
package com.kk.bridetra.ui.activitys;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.R;
import com.kk.bridetra.model.WithDrawModel;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class WithdrawCashActivity extends KanWanBaseActivity implements
        View.OnClickListener
{
   private TextView timerText, tipsText, cancelText;
   private LinearLayout goWxLayout;
   /**
    * Code shown in the timer text and copied on the go_wx tap. Each startCountDown overwrites it
    * with the current model's code.
    */
   private String vcode;
   /**
    * Lifetime of the code in seconds, read from the model on each startCountDown.
    */
   private long vcodeTtl;
   private ImageView qrImage;
   /**
    * Comes from the intent at first, then is replaced by every parsed server reply.
    */
   private WithDrawModel withdrawModel;
   /**
    * The running timer, or null after cancelTimer, which lets cancelTimer run more than once
    * without harm.
    */
   private CountDownTimer countDownTimer;

   @Override
   public void onCreate(@Nullable final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Must run before initViews, because initViews reads withdrawModel.
      readIntent();
      ImmersionBar.with(this).autoDarkModeEnable(true)
                     .statusBarColor(R.color.kk_color_trans).fitsSystemWindows(true)
                     .init();
      setContentView(R.layout.activity_withdraw_cash);
      initViews();
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
   }

   private void readIntent()
   {
      // When the extra is absent, withdrawModel stays null and initViews then shows no image, tip
      // or countdown.
      if (getIntent() != null)
      {
         withdrawModel =
                 (WithDrawModel) getIntent().getSerializableExtra("withdraw_object");
      }
   }

   private void initViews()
   {
      qrImage = findViewById(R.id.wx_code_ic);
      final View contentContainer = findViewById(R.id.view_bg);
      tipsText = findViewById(R.id.withdraw_tips);
      timerText = findViewById(R.id.withdraw_timer);
      cancelText = findViewById(R.id.withdraw_cash_cancel);
      goWxLayout = findViewById(R.id.go_wx);
      cancelText.setOnClickListener(this);
      goWxLayout.setOnClickListener(this);
      contentContainer.setOnClickListener(this);
      // Without a model and its result, nothing is loaded and no timer starts, so the screen stays
      // open with empty views.
      if (withdrawModel != null && withdrawModel.getResult() != null)
      {
         ImageLoader.loadImage(this, withdrawModel.getResult().getWechatQrcode(), qrImage);
         final SpannableStringBuilder spannableStringBuilder =
                 buildTipsSpan(getString(R.string.kk_string_withdraw_cash_tips,
                         withdrawModel.getResult().getWechatNickname()));
         tipsText.setText(spannableStringBuilder);
         startCountDown(withdrawModel);
      }
   }

   /**
    * Reads the ttl and code, rejects a ttl that is not positive, shows the first text at once,
    * then starts a timer that ticks every second. It runs both on first display and after each 200
    * reply.
    */
   private void startCountDown(final WithDrawModel withdrawModel)
   {
      final String timerFormat =
              getResources().getString(R.string.kk_string_withdraw_cash_timer);
      vcodeTtl = withdrawModel.getResult().getVcodeTtl();
      vcode = withdrawModel.getResult().getVcode();
      // A zero or negative ttl closes the screen with a toast. This path calls finish directly, so
      // no exit animation plays.
      if (vcodeTtl <= 0)
      {
         ToastUtils.show(WithdrawCashActivity.this, "倒计时数据有误，请重试！");
         finish();
         return;
      }
      // The format string takes seconds first, then the code. For example, ttl 60 shows 60 with
      // the code before the first tick.
      String result = String.format(timerFormat, vcodeTtl, vcode);
      timerText.setText(result);
      // Converts seconds to milliseconds, so 60 becomes 60000 ms with ticks every 1000 ms.
      countDownTimer = new CountDownTimer(vcodeTtl * 1000L, 1000L)
      {
         @Override
         public void onTick(final long millisUntilFinished)
         {
            // Integer division truncates, so 59980 ms remaining shows 59.
            long second = millisUntilFinished / 1000L;
            String result = String.format(timerFormat, second, vcode);
            timerText.setText(result);
         }

         @Override
         public void onFinish()
         {
            // Expiry fetches a new code instead of closing the screen.
            requestWithdraw();
         }
      }.start();
   }

   /**
    * A reply with code "200" replaces withdrawModel and restarts the countdown with the new code
    * and ttl. Any other reply shows the raw response body as a toast. A failure shows the message,
    * or the errorCode when the message is empty. A reply that comes after the screen closed is
    * dropped.
    */
   private void requestWithdraw()
   {
      RequestFacade.getRequestManager().sendRequest(AppConstants.WITHDRAW_ACCOUNT_URL, 74,
              AdParamFactory.getInstance().buildParams(this), new RequestCallback()
              {
                 @Override
                 public void onSuccess(
                         final int dataType, final String result, final int methodID)
                 {
                    // A screen already closed starts no new countdown.
                    if (isFinishing() || isDestroyed())
                    {
                       return;
                    }
                    // The parsed reply replaces withdrawModel even when it is not a 200 reply or
                    // fails to parse to a model, in which case the field becomes null.
                    withdrawModel = ModelParser.fromJson(result, WithDrawModel.class);
                    if (withdrawModel != null && "200".equals(withdrawModel.getCode()))
                    {
                       // startCountDown checks the ttl again, so a 200 reply with a ttl of 0 or
                       // less closes the screen.
                       startCountDown(withdrawModel);
                    } else
                    {
                       ToastUtils.show(WithdrawCashActivity.this, result);
                    }
                 }

                 @Override
                 public void onFailure(final int dataType, final int methodID,
                                       final int errorCode, final String message)
                 {
                    ToastUtils.show(WithdrawCashActivity.this,
                            TextUtils.isEmpty(message) ? errorCode + "" : message);
                 }
              });
   }

   /**
    * Colours the text from just after the first "添加" (two characters, hence +2) up to the first
    * "人工". Both markers must be present, in that order, or setSpan throws. Example: with "添加" at
    * index 5 and "人工" at 12, the span covers 7 to 12.
    */
   public SpannableStringBuilder buildTipsSpan(String text)
   {
      SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
      spanStr.setSpan(
              new ForegroundColorSpan(Color.parseColor("#fff4a845")),
              text.indexOf("添加") + 2, text.indexOf("人工"),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return spanStr;
   }

   @Override
   public void onClick(View v)
   {
      // Repeated fast taps are dropped before any action runs.
      if (ClickFilter.isFastClick(v))
      {
         return;
      }
      switch (v.getId())
      {
         case R.id.go_wx:
            // The code is copied before the launch, so it is on the clipboard even when the launch
            // fails.
            ClickFilter.copyToClipboard(this, vcode);
            Intent intent;
            try
            {
               // An explicit launcher intent for the named package and activity. NEW_TASK opens it
               // in its own task.
               intent = new Intent(Intent.ACTION_MAIN);
               ComponentName cn =
                       new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
               intent.addCategory(Intent.CATEGORY_LAUNCHER);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.setComponent(cn);
               startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
               ToastUtils.show(this, "检查到您手机没有安装微信，请安装后使用该功能");
            }
            break;
         // Tapping the background and tapping cancel close the screen in the same way.
         case R.id.view_bg:
         case R.id.withdraw_cash_cancel:
            closeActivity();
            break;
      }

   }

   private void cancelTimer()
   {
      if (countDownTimer != null)
      {
         countDownTimer.cancel();
         countDownTimer = null;
      }
   }

   @Override
   public void onBackPressed()
   {
      // Back goes through closeActivity, so the timer is cancelled and the exit animation plays
      // instead of the default finish.
      closeActivity();
   }

   @Override
   public void onDestroy()
   {
      // Also when the system destroys the screen without cancel or back.
      cancelTimer();
      super.onDestroy();
   }

   /**
    * Cancels the timer before finish, so no later tick or onFinish can start a request. The
    * transition override follows finish so that it applies to the closing transition.
    */
   private void closeActivity()
   {
      cancelTimer();
      finish();
      playExitAnimation();
   }

   private void playExitAnimation()
   {
      // 0 means no enter animation for the screen that is revealed. The closing screen uses
      // kk_push_bottom_out.
      overridePendingTransition(0, R.animator.kk_push_bottom_out);
   }
}
