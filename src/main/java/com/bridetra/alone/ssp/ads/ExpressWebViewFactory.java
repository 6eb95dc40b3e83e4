/*
 * Creates configured ExpressWebViews. The static create delegates to the shared instance, which is
 * protected so a subclass or code in this package can replace it. createView builds the view and
 * configures it with the report's getDspCreativeId value.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class ExpressWebViewFactory {

    protected static ExpressWebViewFactory instance = new ExpressWebViewFactory();

    public static ExpressWebView create(Context context, AdReport adReport,BaseExpressAdapter.AdListener listener, boolean supportCustomClose, String adUnitId,String sessionId) {
        return instance.createView(context, adReport, listener, supportCustomClose, adUnitId, sessionId);
    }

    public ExpressWebView createView(Context context, AdReport adReport,BaseExpressAdapter.AdListener listener,boolean supportCustomClose, String adUnitId,String sessionId) {
        ExpressWebView view = new ExpressWebView(context, adReport);
        // adReport must be non-null, since getDspCreativeId is called on it.
        view.configure(listener,supportCustomClose, adUnitId, sessionId,adReport.getDspCreativeId());
        return view;
    }
}
