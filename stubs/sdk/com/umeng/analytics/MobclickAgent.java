/*
 * Stand-in for the Umeng analytics SDK's event agent (an analytics service, not served): events
 * are written to the log instead of being sent. Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        // The mode only shows up in onEvent's log line; Umeng itself would collect activity pages
        // automatically under AUTO.
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        if (!UMConfigure.isInit()) {
            Log.w("MobclickAgent", "event " + eventId + " before init, dropped");
            return;
        }
        Log.i("MobclickAgent", "event " + eventId + " " + attributes + " (pages " + pageMode + ")");
    }
}
