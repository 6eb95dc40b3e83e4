/*
 * Stand-in for the Umeng analytics SDK's set-up entry (an analytics service, not served): it keeps
 * what the app hands it, so that the app's code runs. Only the members the app calls.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        Log.i("UMConfigure", "init " + appKey + " channel " + channel + " device " + deviceType);
    }

    /** True once init has run in this process. */
    public static boolean isInit() {
        return appKey != null;
    }
}
