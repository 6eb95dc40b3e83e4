/*
 * Hosts mediated ads in a FrameLayout and hands nearly every setting to its AdViewController. It
 * keeps the per-view state the network adapters need: the current adapter, the caller's local
 * extras, keywords and the testing flag. A load runs from the controller to loadAdapter, then
 * AdapterFactory, then adapter.loadAd. The adapter's results come back through an AdapterListener
 * bound to that one adapter. On success the view goes to the controller and the trackers fire; on
 * failure the controller is asked for the next waterfall entry. Replacing or destroying the
 * adapter invalidates it, and the listener's identity check then drops its late reports.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.ads.AdErrorCode;
import com.bridetra.alone.ssp.ads.AdFormat;
import com.bridetra.alone.ssp.ads.AdViewController;
import com.bridetra.alone.ssp.ads.AdapterFactory;
import com.bridetra.alone.ssp.ads.BaseAdAdapter;
import com.bridetra.alone.ssp.ads.TradPlusManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * The mediation's ad view. Its AdViewController (field controller, or a subclass's own that
 * getAdViewController returns) fetches the unit's config and walks the
 * waterfall; for each entry it calls loadAdapter(className, serverExtras), which here loads a banner or
 * native network adapter and shows the view that adapter hands back. InterstitialAd's view
 * overrides that step to load a full-screen adapter instead. Results reach the AdViewListener.
 */
public class TradPlusView extends FrameLayout {
    /** Ad load timeout handed to the full-screen adapters, in milliseconds. */
    private static final int AD_TIMEOUT_MILLIS = 30000;

    /**
     * Protected so subclasses can set their own. Every other method reaches it only through
     * getAdViewController, so an override there takes effect everywhere.
     */
    protected AdViewController controller;
    private AdViewListener adViewListener;
    /**
     * The adapter of the current waterfall entry. loadAdapter replaces it, destroyAd clears it,
     * and AdapterListener compares against it by identity.
     */
    private BaseAdAdapter adapter;
    /**
     * Kept as the view's own TreeMap. setLocalExtras copies into it, so later edits to the
     * caller's map do not reach the adapters.
     */
    private Map<String, Object> localExtras = new TreeMap<>();
    private String keywords;
    private boolean testing;
    private boolean loading;
    private boolean fluteViewReady;

    public TradPlusView(Context context) {
        super(context);
        controller = new AdViewController(context, this);
    }

    /** A view from a layout file; a subclass that makes its own controller returns it from getAdViewController. */
    public TradPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new AdViewController(context, this);
    }

    /** The view's listener: collapsed, failed, expanded, clicked and loaded. */
    public interface AdViewListener {
        void onAdCollapsed(TradPlusView view);

        void onAdFailed(TradPlusView view, AdErrorCode error);

        void a(Object data);

        void onAdExpanded(TradPlusView view);

        void onAdClicked(TradPlusView view);

        void onAdLoaded(TradPlusView view);
    }

    public void setAdUnitId(String adUnitId) {
        getAdViewController().setAdUnitId(adUnitId);
    }

    public String getAdUnitId() {
        return getAdViewController().getAdUnitId();
    }

    public void setAdViewListener(AdViewListener listener) {
        this.adViewListener = listener;
    }

    /** Loads an ad. */
    public void loadAd() {
        getAdViewController().restart();
    }

    /** Loads an ad even while a load is still running. */
    public void reloadAd() {
        getAdViewController().reload();
    }

    /** Destroys the view's adapter and controller. */
    public void destroyAd() {
        // The adapter is invalidated and nulled before the controller is destroyed. Any late
        // callback from it then fails the identity check and cannot reach a destroyed controller.
        if (adapter != null) {
            adapter.invalidate();
            adapter = null;
        }
        getAdViewController().destroy();
        removeAllViews();
    }

    /** Sets the ad size asked of the adapters. */
    public void setAdSize(int width, int height) {
        getAdViewController().setAdSize(width, height);
    }

    public int getAdHeight() {
        return getAdViewController().getAdHeight();
    }

    /** The network of the waterfall entry being loaded or shown. */
    public String getChannelName() {
        return getAdViewController().getFirstWaterfallName();
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        getAdViewController().setActive(enabled);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        // Null resets to an empty map. Otherwise the entries are copied into a new TreeMap, so
        // keys stay sorted and the caller's map is not shared.
        this.localExtras = localExtras == null ? new TreeMap<String, Object>() : new TreeMap<>(localExtras);
    }

    /**
     * The local extras an adapter gets: the ones set, with the ad size and the stored consent
     * (gdpr_consent 0 = personalised, isue = EU traffic) unless set.
     */
    public Map<String, Object> getLocalExtras() {
        // A fresh map is built on every call, so the ad size and stored consent are read at that
        // moment, not when the extras were set.
        Map<String, Object> extras = new TreeMap<>();
        extras.put("com_mopub_ad_width", getAdViewController().getAdWidth());
        extras.put("com_mopub_ad_height", getAdViewController().getAdHeight());
        extras.put("gdpr_consent", TradPlusManager.getGdprUploadDataLevel(getContext()));
        extras.put("isue", TradPlusManager.isEuTraffic(getContext()));
        // The caller's extras go in last, so any key they share with the defaults wins. For
        // example, a caller-set com_mopub_ad_width replaces the controller's width.
        extras.putAll(localExtras);
        return extras;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public boolean getTesting() {
        return testing;
    }

    public Location getLocation() {
        return getAdViewController().getLocation();
    }

    public Integer getAdTimeoutDelay() {
        // The same 30000 ms applies to every unit. The value does not depend on the controller or
        // its config.
        return AD_TIMEOUT_MILLIS;
    }

    public AdViewController getAdViewController() {
        return controller;
    }

    /** The unit's ad type from its config (banner, native, interstitial ...). */
    public String getAdType() {
        return getAdViewController().getAdType();
    }

    /** A banner view has no AdFormat; subclasses for other formats name theirs. */
    public AdFormat getAdFormat() {
        return null;
    }

    public void setFluteViewReady(boolean ready) {
        this.fluteViewReady = ready;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** The load failed for good. */
    public void onLoadFailed(AdErrorCode error) {
        // The loading flag is cleared whether or not a listener is set. With no listener, the
        // failure shows only in that flag.
        setLoading(false);
        if (adViewListener != null) {
            adViewListener.onAdFailed(this, error);
        }
    }

    /**
     * Loads the waterfall entry's banner or native adapter. A class that can't be made moves on to
     * the next entry.
     */
    public void loadAdapter(String className, Map<String, String> serverExtras) {
        // The previous adapter is invalidated and dropped first, so its later callbacks no longer
        // match adapter and are ignored.
        if (adapter != null) {
            adapter.invalidate();
            adapter = null;
        }
        BaseAdAdapter created;
        try {
            created = AdapterFactory.create(className);
        } catch (Exception e) {
            Log.e("TradPlus", "Couldn't create adapter " + className + ": " + e);
            tryNextAd(AdErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // Assigned before loadAd, so a callback fired synchronously inside loadAd already matches
        // adapter and is not dropped.
        adapter = created;
        setLoading(true);
        created.loadAd(getContext(), new AdapterListener(created), getLocalExtras(), serverExtras);
    }

    /** Fires the request trackers. */
    public void trackRequest() {
        getAdViewController().reportRequests();
    }

    /** Moves on to the next waterfall entry; false when none is left (the failure is then reported). */
    public boolean tryNextAd(AdErrorCode error) {
        return getAdViewController().tryNextAd(error);
    }

    /** Fires the video-finish trackers. */
    public void trackVideoFinish() {
        getAdViewController().reportVideoFinish();
    }

    /** Fires the click trackers. */
    public void trackClick() {
        getAdViewController().reportClicks();
    }

    protected void trackImpression() {
        getAdViewController().reportImpressions();
    }

    /** Reports of one banner adapter; those of an adapter already replaced are dropped. */
    private class AdapterListener implements BaseAdAdapter.AdListener {
        /**
         * The adapter this listener was made for. Every report compares it with the view's current
         * adapter.
         */
        private final BaseAdAdapter owner;

        AdapterListener(BaseAdAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onAdLoaded(View adView) {
            // Only the current adapter's result is used. A replaced or destroyed adapter returns
            // here without touching the view.
            if (owner != adapter) {
                return;
            }
            setLoading(false);
            setFluteViewReady(true);
            getAdViewController().setContentView(adView);
            // Impression and request trackers fire only on a successful load, after the controller
            // has the ad's view.
            trackImpression();
            trackRequest();
            if (adViewListener != null) {
                adViewListener.onAdLoaded(TradPlusView.this);
            }
        }

        @Override
        public void onAdFailed(AdErrorCode error) {
            if (owner != adapter) {
                return;
            }
            setLoading(false);
            // The failure is not passed to adViewListener here. The view moves on to the next
            // waterfall entry instead, and the result of tryNextAd is not used.
            tryNextAd(error);
        }

        @Override
        public void onAdClicked() {
            if (owner != adapter) {
                return;
            }
            trackClick();
            if (adViewListener != null) {
                adViewListener.onAdClicked(TradPlusView.this);
            }
        }

        @Override
        public void onLeftApplication() {
            // Leaving the application is only logged. No identity check, tracker or listener call
            // happens for it.
            Log.i("TradPlus", "Banner left the application.");
        }
    }
}
