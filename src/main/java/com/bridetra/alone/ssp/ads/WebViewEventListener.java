/*
 * Implemented by whatever shows an AdWebView; onLoaded hands back the loaded view itself.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Page events of an ad web view: shown, its creative loaded, failed, dismissed.
 */
public interface WebViewEventListener {
    void onShown();

    void onLoaded(AdWebView view);

    void onFailed(AdErrorCode error);

    void onDismissed();
}
