/*
 * Shows a short toast at the bottom centre of the screen, using a custom layout whose coin text
 * view shows the given amount with a plus sign in front of it, so "50" shows as "+50".
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.bridetra.R;

public class CoinToast {

    public static void showCoinToast(Context context, String coin) {
        Toast toast = new Toast(context);
        // The layout is inflated with no parent because the toast, not a view group, owns the
        // view.
        View toastView = LayoutInflater.from(context).inflate(R.layout.kk_toast_get_coin_success, null);
        TextView tvCoin = (TextView)toastView.findViewById(R.id.tv_coin);
        tvCoin.setText("+" + coin);

        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
