/*
 * Declares only the listener; onLoaded passes the AdWebView that holds the rendered ad.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Base of the express (in-feed HTML) ads; its listener hears the ExpressWebView's page events.
 */
public abstract class BaseExpressAdapter {
    public interface AdListener {
        void onShown();

        void onLoaded(AdWebView view);

        void onFailed(AdErrorCode error);

        void onDismissed();
    }
}
