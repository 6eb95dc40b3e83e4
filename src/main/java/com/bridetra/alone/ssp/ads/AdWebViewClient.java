/*
 * Turns an AdWebView's page callbacks into calls on its listener. A main-page error sends onFailed
 * with NETWORK_NO_FILL and sets failed, so the later onPageFinished does not also send onLoaded.
 * Any link the page opens goes out as an ACTION_VIEW intent, and the ad view keeps its creative.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports an ad web view's page to its listener: the creative loaded once its page finished,
 * failed when the main page can't be loaded. A link the creative opens is a click: it goes to the
 * browser, not into the ad view.
 */
public class AdWebViewClient extends WebViewClient {
    private final WebViewEventListener listener;
    private final AdWebView adWebView;
    /**
     * Never reset, so once a main-page load has failed this client reports no further load.
     */
    private boolean failed;

    public AdWebViewClient(WebViewEventListener listener, AdWebView adWebView, String sessionId, String adUnitId,
            String dspCreativeId) {
        this.listener = listener;
        this.adWebView = adWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed) {
            listener.onLoaded(adWebView);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors for images, scripts or other subresources are ignored.
        if (request.isForMainFrame()) {
            failed = true;
            listener.onFailed(AdErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.startSafely(view.getContext(), intent);
        // Returning true stops the WebView from navigating itself.
        return true;
    }
}
