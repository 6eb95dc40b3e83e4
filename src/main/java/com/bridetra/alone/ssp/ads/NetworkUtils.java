/*
 * Answers connectivity questions through Android's ConnectivityManager with static helpers. A
 * singleton instance also exists, but its connected, apn and proxy fields are only read here and
 * never assigned, so they keep their defaults of false and null.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	public static final String TAG = "ConnectManager";

	private static NetworkUtils instance = new NetworkUtils();
	
	private boolean connected;
	private String apn;
	private String proxy;

	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	private NetworkUtils() {
	}

	public static NetworkUtils getInstance() {
		if (null == instance) {
			instance = new NetworkUtils();
		}
		return instance;
	}

	/*
	 * 判断是否存在网络的通播，wifi或者客户端被赋予的合法IP
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		} else {
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();

			// The active network must report isConnected, not just isAvailable as HttpRequestTask
			// checks.
			return networkInfo != null && networkInfo.isConnected();
		}
	}


	public static boolean isWifi(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
		// Only the active network counts; a missing ConnectivityManager or no active network gives
		// false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean hasNetworkType(final Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == tm) {
			return false;
		}
		// The result is true whenever an active network and a TelephonyManager both exist; the
		// network type does not change it.
		tm.getNetworkType();
		return true;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getApn() {
		return apn;
	}

	public String getProxy() {
		return proxy;
	}
}
