/*
 * WebView for ad creatives that turns JavaScript on when it is built, while setInteractive
 * switches its clickable and focusable flags together.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that shows an HTML ad creative (the one the AdReport names), with JavaScript on.
 * Until it is made interactive (the creative draws its own close control), it takes no touches.
 */
public class AdWebView extends WebView {
    public AdWebView(Context context, AdReport adReport) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setInteractive(boolean interactive) {
        setClickable(interactive);
        setFocusable(interactive);
    }
}
