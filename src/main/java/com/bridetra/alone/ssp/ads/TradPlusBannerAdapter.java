/*
 * Shows one SDK banner inside a RelativeLayout added over the host Activity's content, placed by a
 * 0–6 position code. The banner's listener callbacks are forwarded as EventType events keyed by ad
 * unit id. loadAd builds the view only when none is held, and destroyView clears it so a later
 * loadAd can build a new one in the same reused container. View changes are posted with
 * runOnUiThread, while pause and setAutoRefreshEnabled run on the caller's thread. When a banner
 * loads, its size is set to 320 by 50 density-independent units.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tradplus.ads.mobileads.TradPlusView;

public class TradPlusBannerAdapter extends AdsSdkBase implements TradPlusView.AdViewListener {
    // 广告条
    private TradPlusView tradPlusView;

    private RelativeLayout container;


    public TradPlusBannerAdapter(String adUnitId) {
        super(adUnitId);
    }


    /**
     * Returns the display density scale from the current Activity's metrics, e.g. 2.0 where one dp
     * is two pixels. With no Activity it logs a warning and returns 160f.
     */
    private static float getScreenDensity() {
        Activity activity = AdsSdkBase.getActivity();
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            return displayMetrics.density;
        } else {
            Log.w(AdsSdkBase.logTag, "getScreenDensity: Activity was null, so using default screen density.");

            return 160f;
        }
    }

    /**
     * 设置广告位置
     *
     * @param gravity 广告 位置
     */
    private void applyGravity(int gravity) {
        // The first call creates the container. Later calls detach the reused container from its
        // parent so loadAd can add it to the content again. The cast throws ClassCastException if
        // that parent is not a FrameLayout.
        if (container == null) {
            container = new RelativeLayout(AdsSdkBase.getActivity());
        } else {
            FrameLayout parent = (FrameLayout) container.getParent();
            if (parent != null) {
                parent.removeView(container);
            }
        }

        // Maps the caller's position code to Android gravity flags, e.g. 5 becomes BOTTOM |
        // CENTER_HORIZONTAL. Any code outside 0–6 gives 0, which RelativeLayout treats as
        // top-start.
        switch (gravity) {
            case 0: // Top Left.
                gravity = Gravity.TOP | Gravity.LEFT;
                break;

            case 1: // Top Center.
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;

            case 2: // Top Right.
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3: // Center.
                gravity = Gravity.CENTER;
                break;

            case 4: // Bottom Left.
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;

            case 5: // Bottom Center.
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;

            case 6: // Bottom Right.
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;

            default:
                gravity = 0;
                break;
        }

        container.setGravity(gravity);
    }

    public void destroyView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The early return makes a repeat call, or one made before loadAd, do nothing.
                // Afterwards the container stays attached but hidden, and the null view lets the
                // next loadAd create a fresh banner.
                if (tradPlusView == null || container == null) {
                    return;
                }

                container.removeAllViews();
                container.setVisibility(View.GONE);
                tradPlusView.destroyAd();
                tradPlusView = null;
            }
        });
    }


    public void loadAd(int vAlign) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At most one banner exists per adapter. While one is held, further loadAd calls
                // are ignored, including their new position code.
                if (tradPlusView != null) {
                    return;
                }
                tradPlusView = new TradPlusView(AdsSdkBase.getActivity());
                tradPlusView.setAdUnitId(adUnitId);
                tradPlusView.setAdViewListener(TradPlusBannerAdapter.this);
                tradPlusView.loadAd();
                // applyGravity must run before addView because it creates the container on the
                // first load. On later loads it detaches the container so addContentView can
                // attach it again.
                applyGravity(vAlign);
                container.addView(tradPlusView);
                AdsSdkBase.getActivity().addContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Needed after a destroyView, which left the reused container GONE.
                container.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each SDK callback here re-emits as an EventType event keyed by the ad unit id of the view
     * that raised it.
     */
    @Override
    public void onAdCollapsed(TradPlusView tradPlusView) {
        EventType.AdCollapsed.Emit(tradPlusView.getAdUnitId());
    }

    @Override
    public void onAdFailed(TradPlusView tradPlusView, AdErrorCode error) {
        EventType.AdFailed.Emit(tradPlusView.getAdUnitId(), error.toString());
    }

    @Override
    public void a(Object o) {
    }

    public void setKeywords(final String keywords) {
        setKeywordsWithExtra(keywords, null);
    }

    public void setKeywordsWithExtra(final String keywords, @Nullable final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keywords apply only to an existing banner, and loadAd() is called again after setting
                // them.
                if (tradPlusView == null) {
                    return;
                }
                tradPlusView.setKeywords(keywords);
                tradPlusView.loadAd();
            }
        });
    }

    public void setHidden(final boolean hidden) {
        // The null check runs on the caller's thread before anything is posted, so a call made
        // before loadAd's posted work has run is ignored.
        if (tradPlusView == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tradPlusView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void pause() {
        // Does nothing without a banner from loadAd. It is called on the caller's thread, not posted
        // to the UI thread.
        if (tradPlusView != null) tradPlusView.reloadAd();
    }

    @Override
    public void onAdExpanded(TradPlusView tradPlusView) {
        EventType.AdExpanded.Emit(tradPlusView.getAdUnitId());
    }

    public void setAutoRefreshEnabled(boolean enabled) {
        // Does nothing without a banner from loadAd. It is called on the caller's thread.
        if (tradPlusView != null) tradPlusView.setAutorefreshEnabled(enabled);
    }

    @Override
    public void onAdClicked(TradPlusView tradPlusView) {
        EventType.AdClicked.Emit(tradPlusView.getAdUnitId());
    }

    @Override
    public void onAdLoaded(TradPlusView tradPlusView) {
        // Reports the loaded height as a string along with the channel name. The resize uses the
        // field, not the callback's argument, and casts to RelativeLayout params, which the view
        // gets from being added to the container. With density 3.0, for example, the banner
        // becomes 960 by 150 pixels.
        EventType.AdLoaded.Emit(tradPlusView.getAdUnitId(), String.valueOf(tradPlusView.getAdHeight()), tradPlusView.getChannelName());
        float screenDensity = getScreenDensity();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.tradPlusView.getLayoutParams();
        layoutParams.width = (int) (320 * screenDensity);
        layoutParams.height = (int) (screenDensity * 50);
        this.tradPlusView.setLayoutParams(layoutParams);
    }
}
