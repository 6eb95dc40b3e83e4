/*
 * Creates configured InterstitialWebViews. The static create delegates to the shared instance,
 * which is protected so a subclass or code in this package can swap it. createView builds the view
 * and configures it with the report's getDspCreativeId value.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class InterstitialWebViewFactory {

    protected static InterstitialWebViewFactory instance = new InterstitialWebViewFactory();

    public static InterstitialWebView create(Context context, AdReport adReport,BaseInterstitialAdapter.AdLoaderListener listener, boolean supportCustomClose, String adUnitId, String sessionId) {
        return instance.createView(context, adReport, listener, supportCustomClose, adUnitId, sessionId);
    }

    public InterstitialWebView createView(Context context, AdReport adReport,BaseInterstitialAdapter.AdLoaderListener listener,boolean supportCustomClose, String adUnitId,String sessionId) {
        InterstitialWebView view = new InterstitialWebView(context, adReport);
        // adReport must be non-null, since getDspCreativeId is called on it.
        view.configure(listener, supportCustomClose, adUnitId, sessionId,adReport.getDspCreativeId());
        return view;
    }
}
