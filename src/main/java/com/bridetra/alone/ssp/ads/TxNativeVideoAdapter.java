/*
 * Loads one native express ad through NativeExpressAD, with video set to autoplay muted, width
 * taken from the local extras and height wrapping the content. When the extras name a layout, that
 * layout is inflated, and once an ad arrives its title and description views are filled from the
 * ad's data. The loaded view is rendered and handed to the AdListener. Clicks, leaving the app and
 * no-fill also reach the listener, while render, exposure, close and video events only log.
 * invalidate destroys the last loaded view.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class TxNativeVideoAdapter extends BaseAdAdapter implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "TxAdnetNativeVideo";

    private NativeExpressADView adView;
    private AdListener listener;

    /**
     * Kept from loadAd because onADLoaded needs it to look up view ids by name.
     */
    private Context context;
    /**
     * Set only when a layout name was given. It is inflated without a parent and is not attached
     * anywhere in this class.
     */
    private RelativeLayout container;

    private int width;
    private int height;
    private String layoutName;

    private String placementId;
    private String appId;

    @Override
    public void loadAd(Context context, AdListener listener, Map<String, Object> localExtras,
            Map<String, String> serverParams) {

        this.context = context;
        if (serverParams != null && serverParams.size() > 0) {
            placementId = serverParams.get("placementId");
            appId = serverParams.get("appId");
        }

        // Any non-empty extras map must hold width and height as Integer values. A missing entry
        // unboxes null and throws NullPointerException, and another type throws
        // ClassCastException. The layout name may be absent.
        if (localExtras != null && localExtras.size() > 0) {
            width = (int) localExtras.get("com_mopub_ad_width");
            height = (int) localExtras.get("com_mopub_ad_height");
            layoutName = (String) localExtras.get("com_mopub_ad_layout_name");
        }
        if (!TextUtils.isEmpty(layoutName)) {
            // Looks the layout up by name in the app's package. getIdentifier returns 0 when no
            // layout has that name, and inflating id 0 throws Resources.NotFoundException.
            int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the root element's own layout_ attributes are not
            // applied.
            container = (RelativeLayout) layoutInflater.inflate(layoutId, null);
        }
        this.listener = listener;
        // -2: height adapts to the content
        ADSize size = new ADSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A load without extras passes width 0 on the first call, or else the last width, as the
        // ad size.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, size, appId, placementId, this);
        nativeExpressAD.setVideoOption(
                new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true)
                        .build());
        // Policy 1 is passed and getVideoPlayPolicy returns it unchanged, so this call never
        // reaches the Wi-Fi check.
        nativeExpressAD
                .setVideoPlayPolicy(getVideoPlayPolicy(1, context));
        // Requests exactly one ad.
        nativeExpressAD.loadAD(1);
        Log.i(TAG, "loadAdView: ");
    }

    /**
     * Maps an auto play policy to a video play policy; policy 0 depends on whether Wi-Fi is connected.
     */
    public static int getVideoPlayPolicy(int videoPolicy, Context context) {
        // Policy 1 returns 1 and policy 2 returns 2. Policy 0 returns 1 on connected Wi-Fi and 2
        // otherwise, and any other value returns 0.
        if (videoPolicy == 1) {
            return 1;
        };

        if (videoPolicy == 0) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result, as on a device without Wi-Fi, counts as not connected.
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return null != wifi && wifi.isConnected() ? 1 : 2;
        }

        if (videoPolicy == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Attached only to video ads in onADLoaded. Every callback here only logs.
     */
    NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: ");
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading: ");
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.i(TAG, "onVideoCached: ");
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
            Log.i(TAG, "onVideoReady: ");
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i(TAG, "onVideoStart: ");
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPause: ");
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i(TAG, "onVideoComplete: ");
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            Log.i(TAG, "onVideoError: ");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageOpen: ");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageClose: ");
        }
    };

    @Override
    public void invalidate() {
        Log.i(TAG, "onInvalidate: ");
        // Destroys the last loaded view but keeps the reference, so a repeat call destroys the
        // same view again.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: ");
        // A null or empty list is dropped without notifying the listener, so no load or failure is
        // reported for it.
        if (null == list || list.size() == 0) {
            return;
        }

        // 每个LoadAd只能获取一个广告NativeExpressADView实例
        adView = list.get(0);
        // data fills the text fields. The pattern check below calls getBoundData again for the
        // same object.
        AdData data = adView.getBoundData();
        // 2: 视频广告
        if (adView.getBoundData().getAdPatternType() == 2) {
            // 设置视频播放相关的监听
            adView.setMediaListener(mediaListener);
        }

        // Fills the container from loadAd when a layout name was given. The layout must contain
        // TextViews with ids native_title and native_text, because findViewById returns null
        // otherwise.
        if (container != null) {
            // The ids are looked up by name at run time, so the layout's ids are never checked at
            // build time.
            int titleId = context.getResources().getIdentifier("native_title", "id", context.getPackageName());
            TextView title = container.findViewById(titleId);
            title.setText(data.getTitle());

            int desId = context.getResources().getIdentifier("native_text", "id", context.getPackageName());
            TextView desc = container.findViewById(desId);
            desc.setText(data.getDesc());
        }
        // NativeExpressADView成功获取广告后进行渲染
        adView.render();
        // onAdLoaded fires here only, once per ad; render success and exposure only log.
        if (listener != null) {
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail: ");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess: ");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure: ");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked: ");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed: ");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication: ");
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay: ");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay: ");
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD: ");
        if (listener != null) {
            AdErrorCode error = AdErrorCode.NO_FILL;
            // The network's message and numeric code, as a string, are copied onto NO_FILL before
            // it is reported.
            error.setErrormessage(adError.getErrorMsg());
            error.setCode(String.valueOf(adError.getErrorCode()));
            listener.onAdFailed(error);
        }
    }
}
