/*
 * Initializes the ad SDK once per process and hands out its manager. The first init call does the
 * setup; later calls ignore their context and app id. getAdManager throws unless init has already
 * run, so each adapter calls init before it.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class ToutiaoSdkHelper {
    /**
     * Set only after TTAdSdk.init returns. If init throws, the flag stays false and the next call
     * tries again.
     */
    private static boolean initialized;

    public static TTAdManager getAdManager() {
        if(initialized){
            return TTAdSdk.getAdManager();
        }
        // Reached when getAdManager is called before any init.
        throw new RuntimeException("TTADSdk is not init,please check.");
    }

    public static void init(Context context, String appId){
        initOnce(context, appId);
    }

    private static void initOnce(Context context, String appId) {
        if (initialized) {
            return;
        }
        TTAdSdk.init(context, buildConfig(context, appId));
        Log.i("toutiao init", "doInit: ");
        initialized = true;
    }

    private static TTAdConfig buildConfig(Context context, String appId) {
        // Every placement gets the same settings; only the app id from the first init takes
        // effect.
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName("Tradplus")
                .useTextureView(true)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .supportMultiProcess(true) //是否支持多进程
                .needClearTaskReset()
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .build();
    }
}
