/*
 * Builds its layout in code: a WebView with height 0 and weight 1, so it takes all height left
 * over, above two buttons. Each button carries one data level. Tapping a button saves that level
 * through TradPlusManager, passes it to the static callback if one is set, and closes the screen.
 * Leaving the screen any other way stores no level and calls no callback.
 */
package com.tradplus.ads.mobileads.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridetra.alone.ssp.ads.ResultCallback;
import com.bridetra.alone.ssp.ads.TradPlusManager;

/**
 * The ad SDK's consent screen: shows the page given as "gdpr_url" with accept and decline, stores
 * the chosen data level and tells the callback that TradPlusManager.showGdprAuth set.
 */
public class TradplusGDPRAuthActivity extends Activity {
    /**
     * Static, so every instance shares it and it outlives the screen. It is read on each tap and
     * never cleared here, so it stays set after the screen closes.
     */
    public static ResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        WebView page = new WebView(this);
        String url = getIntent().getStringExtra("gdpr_url");
        // Without a gdpr_url extra the page stays blank, but the buttons still store a level and
        // close the screen.
        if (url != null) {
            page.loadUrl(url);
        }
        root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(choice("Accept", TradPlusManager.LEVEL_PERSONALIZED));
        root.addView(choice("Decline", TradPlusManager.LEVEL_NON_PERSONALIZED));
        setContentView(root);
    }

    private Button choice(String text, final int level) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is stored before the callback hears it, so storage and callback agree
                // by the time the callback runs.
                TradPlusManager.setGdprUploadDataLevel(TradplusGDPRAuthActivity.this, level);
                if (callback != null) {
                    callback.onResult(level);
                }
                // The screen closes after every choice, so each instance reports at most one
                // level.
                finish();
            }
        });
        return button;
    }
}
