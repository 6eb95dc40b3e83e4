/*
 * Base for full-screen ad activities. onCreate reads the broadcast id and ad report from the
 * launching intent, drops the title bar and goes fullscreen. It then wraps whatever the subclass
 * returns from createContentView in a CloseableLayout whose close action finishes the activity.
 * The content fills the width, keeps its own height and is centred. onDestroy empties the layout
 * before the activity is torn down.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public abstract class BaseAdActivity extends Activity {
    protected AdReport adReport;
    private Long broadcastIdentifier;
    private CloseableLayout layout;

    /**
     * Null when the intent has no "broadcastIdentifier" extra; otherwise its long value. This lets
     * callers tell a missing id from a stored one.
     */
    protected static Long readBroadcastIdentifier(Intent intent) {
        if (intent.hasExtra("broadcastIdentifier")) {
            return intent.getLongExtra("broadcastIdentifier", -1);
        } else {
            return null;
        }
    }

    /**
     * Null when the extra is absent or holds an object that is not an AdReport.
     */
    @Nullable
    protected static AdReport readAdReport(final Intent intent) {
        try {
            return (AdReport) intent.getSerializableExtra("mopub-intent-ad-report");
        } catch (final ClassCastException e) {
            return null;
        }
    }

    /**
     * Script snippets for the ad web view. toJavascript adds the "javascript:" prefix so the
     * string can be loaded as a URL, e.g. "javascript:webviewDidClose();".
     */
    public enum JsEvent {
        WEB_VIEW_DID_APPEAR("webviewDidAppear();"),
        WEB_VIEW_DID_CLOSE("webviewDidClose();"),;

        private String script;

        JsEvent(String script) {
            this.script = script;
        }

        public String toJavascript() {
            return "javascript:" + script;
        }
    }

    public Long getBroadcastIdentifier() {
        return broadcastIdentifier;
    }

    public abstract View createContentView();

    protected BaseAdActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        broadcastIdentifier = readBroadcastIdentifier(intent);
        adReport = readAdReport(intent);
        // requestWindowFeature only works before any content is set, so it has to come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs after the broadcast id and adReport are read, so subclasses can use them while
        // building their view.
        View content = createContentView();

        layout = new CloseableLayout(this);
        layout.setOnCloseListener(new CloseableLayout.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;

        layout.addView(content, params);

        setContentView(layout);


    }

    @Override
    protected void onDestroy() {
        layout.removeAllViews();
        super.onDestroy();
    }


}
