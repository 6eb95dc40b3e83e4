/*
 * Stand-in for the Unity Ads SDK 3.x (com.unity3d.services.*): a banner, a plain view of the asked
 * size in dp. load() reports it loaded on the main looper as if the network had filled it (no fill
 * for an empty placement id or before initialize). No network, no real ad.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.services.core.properties.SdkProperties;

public class BannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private Listener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unity Ads fetches a creative and adds it as a child view; here no child is ever added, so a
     * loaded banner stays an empty frame, and a load after destroy or without a listener reports
     * nothing.
     */
    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!SdkProperties.isInitialized() || TextUtils.isEmpty(placementId)) {
                    listener.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo(
                            "no fill for placement " + placementId, BannerErrorInfo.BannerErrorCode.NO_FILL));
                    return;
                }
                listener.onBannerLoaded(BannerView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /** Banner events; each does nothing unless overridden. */
    public static class Listener {
        public void onBannerLoaded(BannerView bannerView) {
        }

        public void onBannerClick(BannerView bannerView) {
        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        public void onBannerLeftApplication(BannerView bannerView) {
        }
    }
}
