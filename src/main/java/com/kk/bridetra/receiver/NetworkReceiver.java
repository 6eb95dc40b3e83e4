/*
 * Turns connectivity broadcasts into one of two messages on the application's message pump. Only
 * an active network that is CONNECTED and of Wi-Fi type posts NET_SWITCH_WIFI; each other case (no
 * active network, a state other than CONNECTED, or a connected non-Wi-Fi network) posts
 * NET_SWITCH_NON.
 */
package com.kk.bridetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.kk.bridetra.KanWanApplication;

public class NetworkReceiver extends BroadcastReceiver{

	public final static String TAG = "NetworkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null result means there is no active network at all, which falls to the last branch.
		if (activeNetInfo != null) {
			Log.e("coolclub", "网络切换了---->" + activeNetInfo.getState() + "--->" + activeNetInfo.getType());
			if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
				if (activeNetInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
					Log.e("coolclub", "切换到wifi了");
					KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.NET_SWITCH_WIFI);
				} else {
					//切换成非wifi网络
					Log.e("coolclub", "网络断开了");
					// A connected mobile network posts the same message as a lost connection, so
					// handlers cannot tell the two apart from this message alone.
					KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.NET_SWITCH_NON);
				}
			} else {
				Log.e("coolclub", "网络断开了");
				// Covers states such as CONNECTING or DISCONNECTED on an active network.
				KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.NET_SWITCH_NON);
			}

		} else {
			Log.e("coolclub", "网络断开了");
			KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.NET_SWITCH_NON);
		}
	}

}
