/*
 * Ad web view for express ads. configure sets interactivity from supportCustomClose and installs
 * an AdWebViewClient. That client's events pass through ExpressListenerBridge to the adapter's
 * AdListener. Each bridge method forwards one-to-one, and onLoaded hands the loaded view on.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class ExpressWebView extends AdWebView {
    public ExpressWebView(Context context, AdReport adReport) {
        super(context, adReport);
    }

    /**
     * Meant to be called once after construction; a later call replaces the web view client and
     * its listener.
     */
    public void configure(BaseExpressAdapter.AdListener listener,boolean supportCustomClose, String adUnitId, String sessionId, String dspCreativeId) {
        super.setInteractive(supportCustomClose);
        ExpressListenerBridge bridge = new ExpressListenerBridge(listener);
        setWebViewClient(new AdWebViewClient(bridge, this, sessionId, adUnitId, dspCreativeId));
    }

    static class ExpressListenerBridge implements WebViewEventListener{

        private final BaseExpressAdapter.AdListener listener;
        public ExpressListenerBridge(BaseExpressAdapter.AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onShown() {
            listener.onShown();
        }

        @Override
        public void onLoaded(AdWebView view) {
            listener.onLoaded(view);
        }

        @Override
        public void onFailed(AdErrorCode error) {
            listener.onFailed(error);
        }

        @Override
        public void onDismissed() {
            listener.onDismissed();
        }
    }
}
