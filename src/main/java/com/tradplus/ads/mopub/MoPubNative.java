/*
 * Hosts a native ad inside a view and hands almost every call to an AdViewController built in the
 * constructor. If the WebView database cannot be reached, the controller is never created. Every
 * delegating method then does nothing or returns a default: 0, null, false or an empty map.
 * destroy() clears the controller, so the view behaves the same way after it. Events raised
 * through the protected on* hooks go to an optional NativeAdListener, and changes in window
 * visibility pause or resume the controller.
 */
package com.tradplus.ads.mopub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdErrorCode;
import com.bridetra.alone.ssp.ads.AdFormat;
import com.bridetra.alone.ssp.ads.AdLayout;
import com.bridetra.alone.ssp.ads.ContextValidator;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.AdViewController;
import com.bridetra.alone.ssp.ads.AdViewControllerFactory;
import com.bridetra.alone.ssp.ads.VisibilityHelper;
import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;
import java.util.TreeMap;

public class MoPubNative extends TradPlusView {
    private Context context;
    @Nullable
    protected AdViewController adViewController;
    /**
     * Starts from getVisibility() so the first onWindowVisibilityChanged call compares against the
     * real starting state instead of 0.
     */
    private int windowVisibility;
    private NativeAdListener nativeAdListener;
    /**
     * Only stored and returned by its accessors; nothing in this class hands it to the controller.
     */
    private Bitmap mainImgBitmap;

    public MoPubNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        ContextValidator.validate(context);
        this.context = context;
        this.windowVisibility = getVisibility();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // When this returns early, adViewController stays null, and neither the XML size nor the
        // autorefresh setting below is applied.
        if (WebViewDatabase.getInstance(context) == null) {
            LogUtil.logError("Disabling MoPub. Local cache file is inaccessible so MoPub will fail if we try to create a WebView. Details of this Android bug found at:https://code.google.com/p/android/issues/detail?id=10789");
            return;
        }
        this.adViewController = AdViewControllerFactory.create(context, this);
        // Only the view inflated from XML passes attributes; the one-argument constructor skips
        // straight to disabling autorefresh.
        if (attrs != null)
            try {
                String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
                String height = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
                // Removes every character except digits, minus and dot, then truncates, so the
                // unit is dropped: "320dp" becomes 320 and "50.5dp" becomes 50. Keyword values
                // such as "match_parent" strip to "", and a missing attribute yields null; both
                // throw and land in the catch.
                setAdSize((int) Float.parseFloat(width.replaceAll("[^-.0-9]", "")), (int) Float.parseFloat(height.replaceAll("[^-.0-9]", "")));
            } catch (Exception e) {
                // Both dimensions fall back together, even when only one of them failed to parse.
                setAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        // Autorefresh is off until a caller turns it on with setAutorefreshEnabled(true).
        setAutorefreshEnabled(false);
    }

    public MoPubNative(Context context) {
        this(context, null);
    }

    /**
     * Unlike pause(), this path does not notify the listener through onAdPaused.
     */
    private void setAdVisibility(int visibility) {
        if (this.adViewController == null)
            return;
        if (VisibilityHelper.isVisible(visibility)) {
            this.adViewController.resume();
            return;
        }
        this.adViewController.pause();
    }

    public void loadAd() {
        // Delegates to restart(); reloadAd() calls reload() instead.
        if (this.adViewController != null)
            this.adViewController.restart();
    }

    public void setAdSize(int width, int height) {
        if (this.adViewController != null)
            this.adViewController.setAdSize(width, height);
    }

    public void loadAdWithParams(Map<String, AdLayout> content, int errorCode, int style) {
        if (this.adViewController != null)
            this.adViewController.loadAdWithParams(content, errorCode, style);
    }

    /**
     * Reports whether the controller moved on to another ad after this error code; a disabled view
     * always answers false.
     */
    protected boolean processAdResponse(@NonNull AdErrorCode response) {
        if (this.adViewController == null)
            return false;
        return this.adViewController.tryNextAd(response);
    }

    public void destroy() {
        // Child views are removed even when the controller is already gone. Because the field is
        // nulled, a second destroy() call only removes views again.
        removeAllViews();
        if (this.adViewController != null) {
            this.adViewController.destroy();
            this.adViewController = null;
        }
    }

    /**
     * Each callback receives the view that raised it, so one listener can serve several views.
     */
    public interface NativeAdListener {
        void onAdExpanded(MoPubNative view);

        void onAdCollapsed(MoPubNative view);

        void onAdLoadedWithResponse(MoPubNative view, AdErrorCode response);

        void onAdLoaded(MoPubNative view);

        void onAdPaused(MoPubNative view);

        void onAdClicked(MoPubNative view);
    }

    public void onAdLoadedWithResponse(AdErrorCode response) {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdLoadedWithResponse(this, response);
        }
    }

    protected void onAdClicked() {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdClicked(this);
        }
    }

    public void pause() {
        if (this.adViewController != null) {
            this.adViewController.pause();
            // The listener hears about the pause only when a controller exists and was actually
            // paused.
            onAdPaused();
        }
    }

    public void trackImpression() {
        // Logged even when the view is disabled and no impression is reported.
        LogUtil.logDebug("Tracking impression for native adapter.");
        if (this.adViewController != null) {
            this.adViewController.reportImpressions();
        }
    }

    protected void onAdLoaded() {
        LogUtil.logDebug("adLoaded");
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdLoaded(this);
        }
    }

    protected void onAdExpanded() {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdExpanded(this);
        }
    }

    public Activity getActivity() {
        // Callers must build the view with an Activity context; any other Context makes this cast
        // throw ClassCastException.
        return (Activity) this.context;
    }

    public AdFormat getAdFormat() {
        return AdFormat.NATIVE;
    }

    public int getAdHeight() {
        if (this.adViewController != null) {
            return this.adViewController.getAdHeight();
        } else {
            return 0;
        }
    }

    /**
     * Values kept by the superclass are exposed only while the controller exists; otherwise null
     * comes back.
     */
    public Integer getAdTimeoutDelay() {
        if (this.adViewController != null) {
            return super.getAdTimeoutDelay();
        } else {
            return null;
        }
    }

    public String getAdUnitId() {
        if (this.adViewController != null) {
            return this.adViewController.getAdUnitId();
        } else {
            return null;
        }
    }

    public AdViewController getAdViewController() {
        return this.adViewController;
    }

    public int getAdWidth() {
        if (this.adViewController != null) {
            return this.adViewController.getAdWidth();
        } else {
            return 0;
        }
    }

    /**
     * Autorefresh status is the controller's active flag, the same flag setAutorefreshEnabled
     * sets.
     */
    public boolean getAutorefreshEnabled() {
        if (this.adViewController != null) {
            return this.adViewController.isActive();
        } else {
            LogUtil.logDebug("Can't get autorefresh status for destroyed MoPubView. Returning false.");
            return false;
        }
    }

    public String getKeywords() {
        if (this.adViewController != null) {
            return super.getKeywords();
        } else {
            return null;
        }
    }

    public Map<String, Object> getLocalExtras() {
        if (this.adViewController != null) {
            return super.getLocalExtras();
        }
        // A new empty TreeMap instead of null, so callers can iterate the result without a null
        // check.
        return new TreeMap<>();
    }

    public Location getLocation() {
        if (this.adViewController != null) {
            return this.adViewController.getLocation();
        } else {
            return null;
        }
    }

    public Bitmap getMainImgBitmap() {
        return mainImgBitmap;
    }

    public NativeAdListener getNativeAdListener() {
        return this.nativeAdListener;
    }

    public boolean getTesting() {
        if (this.adViewController != null) {
            return super.getTesting();
        } else {
            LogUtil.logDebug("Can't get testing status for destroyed MoPubView. Returning false.");
            return false;
        }
    }

    protected void onAdCollapsed() {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdCollapsed(this);
        }
    }

    protected void onAdPaused() {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdPaused(this);
        }
    }

    public void reloadAd() {
        if (this.adViewController != null)
            this.adViewController.reload();
    }

    public void resume() {
        if (this.adViewController != null)
            this.adViewController.resume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The new value is stored before setAdVisibility runs, so repeated identical notifications
        // stop at this check.
        if (VisibilityHelper.visibilityChanged(this.windowVisibility, visibility)) {
            this.windowVisibility = visibility;
            setAdVisibility(this.windowVisibility);
        }
    }

    public void setAdContentView(View view) {
        if (this.adViewController != null)
            this.adViewController.setContentView(view);
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adViewController != null)
            this.adViewController.setAdUnitId(adUnitId);
    }

    /**
     * Maps to the controller's active flag; it also runs from the constructor with false.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        if (this.adViewController != null)
            this.adViewController.setActive(enabled);
    }

    /**
     * Keywords, local extras and testing are stored by the superclass, but they are silently
     * dropped while the view is disabled.
     */
    public void setKeywords(String keywords) {
        if (this.adViewController != null)
            super.setKeywords(keywords);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        if (this.adViewController != null) {
            super.setLocalExtras(localExtras);
        }
    }

    public void setLocation(Location location) {
        if (this.adViewController != null)
            this.adViewController.setLocation(location);
    }

    /**
     * Stored whether or not a controller exists, unlike the setters that delegate to it.
     */
    public void setMainImgBitmap(Bitmap bitmap) {
        this.mainImgBitmap = bitmap;
    }

    /**
     * The setNativeAd* methods register the caller's views with the controller so it can fill and
     * track them. A disabled view ignores them, so they must be called again on a new instance.
     */
    public void setNativeAdBody(TextView content) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdBody(content);
        }
    }

    public void setNativeAdCallToActionBtn(Button content) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdCallToActionBtn(content);
        }
    }

    public void setNativeAdCallToActionText(TextView content) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdCallToActionText(content);
        }
    }

    public void setNativeAdIcon(ImageView icon) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdIcon(icon);
        }
    }

    public void setNativeAdLabel(ImageView label) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdLabel(label);
        }
    }

    /**
     * Kept even on a disabled view; passing null stops all callbacks because every on* hook checks
     * for null.
     */
    public void setNativeAdListener(NativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void setNativeAdLogo(ImageView logo) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdLogo(logo);
        }
    }

    public void setNativeAdMedia(ImageView media) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdMedia(media);
        }
    }

    public void setNativeAdTitle(TextView title) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdTitle(title);
        }
    }

    public void setNativeAdView(RelativeLayout view) {
        if (this.adViewController != null) {
            this.adViewController.setNativeAdView(view);
        }
    }

    /**
     * Ignored after destroy(), so getTesting() then returns false whatever was set before.
     */
    public void setTesting(boolean testing) {
        if (this.adViewController != null)
            super.setTesting(testing);
    }
}
