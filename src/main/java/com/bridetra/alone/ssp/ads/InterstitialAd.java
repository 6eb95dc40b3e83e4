/*
 * Drives one interstitial ad through a state machine sitting between a TradPlusView subclass and a
 * network adapter. load moves the state to LOADING and asks the view to fetch; the view then calls
 * loadAdapter, which builds a CustomEventAdapter and registers this object as its listener. The
 * adapter's callbacks move the state through changeState and are forwarded to the app's
 * AdListener, while shows and clicks also send report events. Every transition goes through the
 * synchronized changeState, and DESTROYED ignores all further requests.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;

public class InterstitialAd implements CustomEventAdapter.CustomEventListener {
  /**
   * Set by load and cleared by show; while false, onAdLoaded is ignored and isReady is false, so a
   * load finishing after show does not surface as ready.
   */
  private boolean requested = false;

  @Internal
  enum State {
    IDLE(),
    LOADING(),
    READY(),
    SHOWING(),
    DESTROYED()
  }

  @NonNull private Activity activity;
  @NonNull private InterstitialView adView;
  @Nullable private CustomEventAdapter customAdapter;
  @Nullable private AdListener listener;
  /**
   * Volatile so unsynchronized readers such as isReady and the callbacks see writes made inside
   * changeState.
   */
  @NonNull public volatile State state;
  public Handler handler;
  private AdTrackingHandler adapterTracker;
  private AsEvent clickReport;

  /**
   * Once-only guards for listener callbacks; nothing here resets them, and only an offerwall ad
   * type bypasses them.
   */
  private boolean shownReported;
  private boolean closedReported;
  private boolean errorReported;

  public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId) {
    this.activity = activity;
    this.handler = new Handler(Looper.getMainLooper());
    adView = new InterstitialView(this.activity);
    adView.setAdUnitId(adUnitId);
    state = State.IDLE;
    clickReport = new AsEvent(this.activity, PushMessageStore.EventType.EV_CLICK_AD.getValue());
  }

  public class InterstitialView extends TradPlusView {
    public InterstitialView(Context context) {
      super(context);
      setAutorefreshEnabled(false);
    }

    @Override
    public void onLoadFailed(AdErrorCode errorcode) {
      // Drops to IDLE before notifying, so a listener that calls load again starts from IDLE.
      changeState(State.IDLE);
      this.setLoading(false);
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onAdFailed(InterstitialAd.this, errorcode);
      }
    }

    /**
     * An empty class name fails with ADAPTER_NOT_FOUND. Otherwise any previous adapter is invalidated
     * before a new one is created from it.
     */
    @Override
    public void loadAdapter(String className, Map<String, String> serverExtras) {
      // Without a controller there is no ad unit or extras to build an adapter from, so the call
      // is ignored.
      if (this.controller == null) {
        return;
      }

      if (TextUtils.isEmpty(className)) {
        LogUtil.logDebug("Couldn't invoke custom event because the server did not specify one.");
        tryNextAd(AdErrorCode.ADAPTER_NOT_FOUND);
        return;
      }

      if (customAdapter != null) {
        customAdapter.invalidate();
      }

      LogUtil.logDebug("Loading custom event interstitial adapter.");
      customAdapter =
          CustomEventFactory.create(
              InterstitialAd.this, className, serverExtras, this.controller.getAdUnitId(), this.controller.getExtraParams());

      if (!customAdapter.isInvalidated()) {
        customAdapter.setAdapterListener(InterstitialAd.this);
        this.setLoading(true);
        customAdapter.loadInterstitial();
        // If the adapter reports failure before loadInterstitial returns, a move to IDLE runs
        // releaseAdapter and nulls customAdapter, so the field is checked again.
        if (customAdapter != null) {
          adapterTracker = customAdapter.getAdTrackingHandler();
        }
      } else {
        // An adapter that comes back already invalidated counts as not found and goes through
        // onAdLoadFailed, which may try the next ad.
        this.setLoading(false);
        onAdLoadFailed(AdErrorCode.ADAPTER_NOT_FOUND);
      }
    }

    protected void trackImpression() {
      LogUtil.logDebug("Tracking impression for interstitial.");
      if (this.controller != null) {
        this.controller.reportImpressions();
      }
    }

    @Override
    public void trackRequest() {
      LogUtil.logDebug("Tracking request for interstitial.");
      if (this.controller != null) {
        this.controller.reportRequests();
      }
    }

    @Override
    public AdFormat getAdFormat() {
      return AdFormat.INTERSTITIAL;
    }
  }

  public int getPosition() {
    if (adView.getAdViewController() == null) {
      return -1;
    }
    return adView.getAdViewController().getPosition();
  }

  public void setPosition(int position) {
    adView.getAdViewController().setPosition(position);
  }

  public void setLocalExtras(Map<String, Object> localExtras) {
    adView.setLocalExtras(localExtras);
  }

  public void setTesting(boolean enabled) {
    adView.setTesting(enabled);
  }

  private void showAdapter() {
    if (customAdapter != null) {
      customAdapter.showInterstitial();
    }
  }

  private void releaseAdapter() {
    if (customAdapter != null) {
      customAdapter.invalidate();
      customAdapter = null;
    }
  }

  private boolean changeState(@NonNull State newState) {
    return changeState(newState, false);
  }

  private void destroyInternal() {
    releaseAdapter();
    adView.setAdViewListener(null);
    adView.destroyAd();
    state = State.DESTROYED;
  }

  @Internal
  synchronized boolean changeState(@NonNull State newState, boolean force) {
    ArgumentChecker.checkNotNull(newState);
    switch (state) {
      case IDLE:
        switch (newState) {
          case LOADING:
            releaseAdapter();
            state = State.LOADING;
            if (force) {
              adView.reloadAd();
            } else {
              adView.loadAd();
            }
            return true;
          case SHOWING:
            LogUtil.logDebug("No interstitial loading or loaded.");
            return false;
          case DESTROYED:
            destroyInternal();
            return true;
          default:
            return false;
        }
      case LOADING:
        switch (newState) {
          case IDLE:
            releaseAdapter();
            state = State.IDLE;
            return true;
          case LOADING:
            if (!force) {
              LogUtil.logDebug(
                      "Already loading an interstitial."
                              + "Trying to loading the second ad");
            }
            return true;
          case SHOWING:
            LogUtil.logDebug("Interstitial is not ready to be shown yet.");
            return false;
          case READY:
            state = State.READY;
            return true;
          case DESTROYED:
            destroyInternal();
            return true;
          default:
            return false;
        }
      case READY:
        switch (newState) {
          case IDLE:
            if (force) {
              releaseAdapter();
              state = State.IDLE;
              return true;
            }

            return true;
          case LOADING:
            LogUtil.logDebug("Interstitial already loaded. Loading another.");

            // load sets requested before calling here, so with a ready ad the listener is told it
            // loaded again at once and nothing is fetched.
            if (listener != null) {
              if (requested) {
                listener.onAdLoaded(this);
              }
            }
            return true;
          case SHOWING:
            // The adapter is asked to show before the state changes; without an adapter nothing is
            // shown, yet the state still becomes SHOWING.
            showAdapter();
            state = State.SHOWING;
            return true;
          case DESTROYED:
            destroyInternal();
            return true;
          default:
            return false;
        }
      case SHOWING:
        switch (newState) {
          case IDLE:
            if (force) {
              LogUtil.logDebug("Cannot force refresh while showing an interstitial.");
              return false;
            }
            releaseAdapter();
            state = State.IDLE;
            return true;
          case LOADING:
            if (!force) {
              LogUtil.logDebug("Interstitial already showing. Loading another.");
            }
            return true;
          case SHOWING:
            LogUtil.logDebug("Already showing an interstitial. Cannot show it again.");
            return false;
          case READY:
            state = State.READY;
            return true;
          case DESTROYED:
            destroyInternal();
            return true;
          default:
            return false;
        }
      case DESTROYED:
        LogUtil.logDebug("TradPlusInterstitial destroyed. Ignoring all requests.");
        return false;
      default:
        return false;
    }
  }

  public void load() {
    requested = true;
    changeState(State.LOADING);
  }

  public void setKeywords(@Nullable String keywords) {
    adView.setKeywords(keywords);
  }

  public void setCustomData(String data) {
    adView.getAdViewController().setPlacementId(data);
  }

  /**
   * Returns false unless the state is READY, but clears requested even when refused, so a later
   * onAdLoaded is ignored until load runs again.
   */
  public boolean show() {
    requested = false;
    return changeState(State.SHOWING);
  }

  
  /**
   * From READY or LOADING the forced IDLE releases the adapter and the forced LOADING calls
   * reloadAd; from IDLE only the second step acts. From SHOWING the forced IDLE is refused and the
   * forced LOADING just returns true, so nothing reloads.
   */
  public void reset() {
    changeState(State.IDLE, true);
    changeState(State.LOADING, true);
  }

  /**
   * Needs the READY state, an outstanding load request and the adapter's own interstitial
   * reporting ready.
   */
  public boolean isReady() {
    return state == State.READY  && requested && isReadyInternal();
  }

  private boolean isReadyInternal() {
    boolean isReady = false;
    if (customAdapter != null && customAdapter.getInterstitial() != null) {
      isReady = customAdapter.getInterstitial().isReady();
      LogUtil.logDebug("readyInterstitial == " + isReady);
    }
    return isReady;
  }

  boolean isDestroyed() {
    return state == State.DESTROYED;
  }

  Integer getAdTimeoutDelay() {
    return adView.getAdTimeoutDelay();
  }

  @NonNull
  public InterstitialView getAdView() {
    return adView;
  }

  @Nullable
  public String getKeywords() {
    return adView.getKeywords();
  }

  @NonNull
  public Activity getActivity() {
    return activity;
  }

  @Nullable
  public Location getLocation() {
    return adView.getLocation();
  }

  public void destroy() {
    changeState(State.DESTROYED);
  }

  @Nullable
  public AdListener getListener() {
    return listener;
  }

  public void setListener(@Nullable AdListener listener) {
    this.listener = listener;
  }

  public boolean isTesting() {
    return adView.getTesting();
  }

  @NonNull
  public Map<String, Object> getLocalExtras() {
    return adView.getLocalExtras();
  }

  /**
   * The loading flag is cleared even for ignored callbacks, and a repeat success while already
   * READY brings no second notification.
   */
  @Override
  public void onAdLoaded() {
    getAdView().setLoading(false);
    if (isDestroyed() || !requested) {
      return;
    }

    if (state == State.READY && requested) {
      return;
    }

    changeState(State.READY);
    if (listener != null) {
      listener.onAdLoaded(this);
    }
  }

  @Override
  public void onAdLoadFailed(@NonNull AdErrorCode errorCode) {
    getAdView().setLoading(false);
    if (isDestroyed()) {
      return;
    }

    // The view decides whether another source is tried; only when it returns false does the ad
    // return to IDLE, releasing the adapter. The app's onAdFailed comes from the view's
    // onLoadFailed, not from here.
    if (!adView.tryNextAd(errorCode)) {
      changeState(State.IDLE);
      return;
    }
  }

  /**
   * Reaches the listener as onAdError with currency and amount, once per instance unless the type
   * is offerwall; video-finish tracking runs every time, even without a listener.
   */
  @Override
  public void onRewarded(String currencyName, int amount) {
    if (isDestroyed()) {
      return;
    }
    adView.trackVideoFinish();
    if (null != listener) {
      if (!errorReported || getAdType().equals("offerwall")) {
        errorReported = true;
        listener.onAdError(this, currencyName, amount);
      }
    }
  }

  @Override
  public void onAdShown() {
    if (isDestroyed()) {
      return;
    }
    // Impression and request are counted on every shown callback, before the once-only check.
    adView.trackImpression();
    adView.trackRequest();
    if (null != listener) {
      if (!shownReported) {
        listener.onAdShown(this);
        shownReported = true;

        // Sent only with the first onAdShown and only when a listener is set; offerwall repeats
        // reach the listener without a report.
        UuidEvent showEvent =
            new UuidEvent(activity, PushMessageStore.EventType.EV_SHOW_AD.getValue());
        showEvent.setAs(
            AdInfoFormatter.getInstance().format(adView.getAdViewController().getFirstWaterfallName()));
        showEvent.setAsu(getAdView().getAdViewController().getPlacementId());
        showEvent.setEc("1");
        showEvent.setLuid(getAdUnitId());
        EventManager.getInstance().reportObject(activity, showEvent);
      } else if (getAdType().equals("offerwall")) {
        listener.onAdShown(this);
      }
    }
  }

  @Override
  public void onAdClicked() {
    if (isDestroyed()) {
      return;
    }
    // The click is tracked on the view every time, but the shared report event is refilled and
    // sent only when a listener is set.
    adView.trackClick();
    if (null != listener) {
      listener.onAdClicked(this);
      clickReport.setLuid(getAdUnitId());
      clickReport.setAs(
          AdInfoFormatter.getInstance().format(getAdView().getAdViewController().getFirstWaterfallName()));
      clickReport.setAsu(getAdView().getAdViewController().getPlacementId());
      EventManager.getInstance().reportObject(activity, clickReport);
    }
  }

  @Override
  public void onAdClosed() {
    if (isDestroyed()) {
      return;
    }
    // From SHOWING this non-forced move releases the adapter, so load is needed before showing
    // again.
    changeState(State.IDLE);
    getAdView().setLoading(false);
    if (null != listener) {
      if (!closedReported || getAdType().equals("offerwall")) {
        closedReported = true;
        listener.onAdClosed(this);
      }
    }
  }

  /**
   * Every method receives the InterstitialAd that raised it; onAdError carries the currency and
   * amount from onRewarded.
   */
  public interface AdListener {

    
    void onAdLoaded(InterstitialAd ad);

     
    void onAdFailed(InterstitialAd ad, AdErrorCode errorCode);

   
    void onAdError(InterstitialAd ad, String currencyName, int amount);

    
    void onAdShown(InterstitialAd ad);

   
    void onAdClicked(InterstitialAd ad);

    
    void onAdClosed(InterstitialAd ad);
  }

  public String getAdUnitId() {
    if (adView != null) return adView.getAdUnitId();

    return "";
  }

  public String getAdType() {
    if (adView != null) return adView.getAdType();

    return "";
  }

  public void notifyAdapterShown() {
    if (adapterTracker != null) adapterTracker.notifyShown(activity);
  }

  public void notifyAdapterClosed() {
    if (adapterTracker != null) adapterTracker.notifyClosed(activity);
  }

  public String getAdViewId() {
    return getAdView().getAdViewController().getFirstWaterfallName();
  }
}
