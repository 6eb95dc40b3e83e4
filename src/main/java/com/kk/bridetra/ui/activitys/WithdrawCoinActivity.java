/*
 * Shows a confirmation screen for exchanging a coin balance at an exchange rate, both read from
 * the intent. It computes the largest whole multiple of the rate that does not exceed the balance,
 * shows a tip with the balance and the whole units, and sends that amount to the server when
 * to_charge is tapped. Every reply or failure shows a toast and closes the screen. Cancel, back
 * and any touch that reaches the activity also close it.
 */
package com.kk.bridetra.ui.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.R;
import com.kk.bridetra.model.WithdrawCoinJson;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class WithdrawCoinActivity extends KanWanBaseActivity implements
        View.OnClickListener
{
   /**
    * Both values are in coins. An exchangeRate of 0 is replaced in initViews before any division.
    */
   private int balance, exchangeRate;//传递进来的数据
   /**
    * Amount sent in the exchange request: balance rounded down to a multiple of exchangeRate.
    */
   private long coinAmount;//米钱数
   private TextView tipsText, cancelText,
           chargeText;

   @Override
   public void onCreate(@Nullable final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      readIntent();
      ImmersionBar.with(this).autoDarkModeEnable(true)
                     .statusBarColor(R.color.kk_color_trans).fitsSystemWindows(true)
                     .init();
      setContentView(R.layout.activity_withdraw_coin);
      initViews();
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
   }

   private void readIntent()
   {
      // With no intent, balance and exchangeRate both stay 0, so the rate falls back to 10000 in
      // initViews.
      if (getIntent() != null)
      {
         balance = getIntent().getIntExtra("balance", 0);
         // The key is spelled "exchargeRate" and must match the sender. When the key is absent,
         // the default comes from ConfigManager.getExchangeRate().
         exchangeRate =
                 getIntent().getIntExtra("exchargeRate", ConfigManager.getExchangeRate());
      }
   }

   private void initViews()
   {
      tipsText = findViewById(R.id.withdraw_tips);
      cancelText = findViewById(R.id.withdraw_coin_cancel);
      chargeText = findViewById(R.id.to_charge);
      cancelText.setOnClickListener(this);
      chargeText.setOnClickListener(this);
      //处理transfer数值
      if (exchangeRate == 0)
      {
         // Also keeps the integer divisions below from dividing by zero. A negative rate is kept
         // as it is.
         exchangeRate = 10000;//默认是一比一万
      }
      // Integer division drops the remainder. For example, balance 25300 at rate 10000 gives 2 *
      // 10000 = 20000, and any balance below the rate gives 0.
      coinAmount = balance / exchangeRate * exchangeRate;
      // The format receives the balance, then the whole units (2 in the example above).
      final SpannableStringBuilder spannableStringBuilder =
              buildTipsSpan(getString(R.string.kk_string_withdraw_coin_tips, balance,
                      (balance / exchangeRate)));
      tipsText.setText(spannableStringBuilder);
   }

   /**
    * Adds two coloured spans. The first runs from just after the first "有" up to the first
    * full-width comma. The second runs from just after "人民币" (three characters, hence +3) through
    * the first "元" inclusive. Every marker must be present in the tip text, each pair in order, or
    * setSpan throws.
    */
   public SpannableStringBuilder buildTipsSpan(String text)
   {
      SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
      spanStr.setSpan(
              new ForegroundColorSpan(Color.parseColor("#fff4a845")),
              text.indexOf("有") + 1, text.indexOf("，"),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spanStr.setSpan(
              new ForegroundColorSpan(Color.parseColor("#fff4a845")),
              text.indexOf("人民币") + 3, text.indexOf("元") + 1,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return spanStr;
   }

   @Override
   public void onClick(View v)
   {
      if (ClickFilter.isFastClick(v))
      {
         return;
      }
      switch (v.getId())
      {
         // Sends coinAmount even when it is 0; no local check stops the request.
         case R.id.to_charge:
            requestExchange();
            break;
         case R.id.withdraw_coin_cancel:
            finishActivity();
            break;
      }

   }

   private void requestExchange()
   {
      RequestFacade.getRequestManager().sendRequest(AppConstants.WITHDRAW_COIN_URL, 75,
              AdParamFactory.getInstance().buildExchangeParams(this, coinAmount),
              new RequestCallback()
              {
                 @Override
                 public void onSuccess(
                         final int dataType, final String result, final int methodID)
                 {
                    WithdrawCoinJson withdrawCoinJson =
                            ModelParser.fromJson(result,
                                    WithdrawCoinJson.class);
                    // A reply that does not parse to a model is treated as a failure.
                    if (withdrawCoinJson == null)
                    {
                       ToastUtils.show(WithdrawCoinActivity.this, "兑换失败");
                    } else
                    {
                       // Only code "200" counts as success. Otherwise the server message is shown
                       // when it is non-empty, else a generic failure toast.
                       if ("200".equals(withdrawCoinJson.getCode()))
                       {
                          ToastUtils.show(WithdrawCoinActivity.this, "兑换成功");
                       } else if (!TextUtils.isEmpty(withdrawCoinJson.getMessage()))
                       {
                          ToastUtils.show(WithdrawCoinActivity.this,
                                  withdrawCoinJson.getMessage());
                       } else
                       {
                          ToastUtils.show(WithdrawCoinActivity.this, "兑换失败");
                       }
                    }
                    finishActivity();//完成后，自己关闭自己
                 }

                 @Override
                 public void onFailure(final int dataType, final int methodID,
                                       final int errorCode, final String message)
                 {
                    ToastUtils.show(
                            WithdrawCoinActivity.this, "兑换失败");
                    finishActivity();//错误时，也关闭自己
                 }
              });
   }

   @Override
   public void onBackPressed()
   {
      finishActivity();
   }

   /**
    * Touches that no child view consumes reach here. Any such event, including the first down,
    * closes the screen and is reported as handled.
    */
   @Override
   public boolean onTouchEvent(final MotionEvent event)
   {
      finishActivity();
      return true;
   }

   /**
    * This screen has no timer to cancel, so it only finishes and sets the exit transition.
    */
   private void finishActivity()
   {
      finish();
      playExitAnimation();
   }

   private void playExitAnimation()
   {
      overridePendingTransition(0, R.animator.kk_push_bottom_out);
   }
}
