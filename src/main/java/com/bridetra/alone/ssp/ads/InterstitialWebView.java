/*
 * Ad web view for interstitials. configure installs an AdWebViewClient whose events pass through
 * InterstitialListenerBridge to the loader's AdLoaderListener. The bridge maps shown, loaded and
 * failed to onAdShown, onAdLoaded and onAdFailed, drops the loaded view and ignores dismissal.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialWebView extends AdWebView {
    public InterstitialWebView(Context context, AdReport adReport) {
        super(context, adReport);
    }

    static class InterstitialListenerBridge implements WebViewEventListener {

        private final BaseInterstitialAdapter.AdLoaderListener listener;

        public InterstitialListenerBridge(BaseInterstitialAdapter.AdLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void onShown() {
            listener.onAdShown();
        }

        @Override
        public void onLoaded(AdWebView view) {
            listener.onAdLoaded();
        }

        @Override
        public void onFailed(AdErrorCode error) {
            listener.onAdFailed(error);
        }

        /**
         * Dismissal is not forwarded; the AdLoaderListener gets no call for it from this bridge.
         */
        @Override
        public void onDismissed() {
        }
    }

    /**
     * Replaces any earlier web view client; supportCustomClose decides whether the view is
     * interactive.
     */
    public void configure(BaseInterstitialAdapter.AdLoaderListener listener,boolean supportCustomClose, String adUnitId, String sessionId, String dspCreativeId) {
        super.setInteractive(supportCustomClose);
        InterstitialListenerBridge bridge = new InterstitialListenerBridge(listener);
        setWebViewClient(new AdWebViewClient(bridge, this, sessionId, adUnitId, dspCreativeId));
    }

    private Handler handler = new Handler();
}
