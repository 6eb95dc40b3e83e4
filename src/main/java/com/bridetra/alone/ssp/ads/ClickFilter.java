/*
 * Static helpers that are never instantiated: two guards that flag a repeat within 500 ms,
 * clipboard write, read and clear, and flattening a JSON object into a map of strings. Each guard
 * keeps its last time in a static field, so all guarded views share one clock and all raw touches
 * share another.
 */
package com.bridetra.alone.ssp.ads;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Small input helpers: repeated-click guards, the clipboard (a copied product code is read from
 * it once), and the flat form map of an upload.
 */
public class ClickFilter {

    private static final long MIN_INTERVAL_MS = 500;
    /** Separate clocks: a touch's ACTION_DOWN must not make that same touch's click count as fast. */
    private static long lastViewClick;
    private static long lastTouch;

    private ClickFilter() {
    }

    /** True when a guarded view was clicked less than half a second ago. */
    public static boolean isFastClick(View view) {
        // The view argument is never read; only the shared clock decides.
        long now = System.currentTimeMillis();
        // Every call stores the time, even a fast one, so taps 300 ms apart stay fast: 0, then 300
        // (fast), then 600 (fast).
        boolean fast = now - lastViewClick < MIN_INTERVAL_MS;
        lastViewClick = now;
        return fast;
    }

    /** The same guard for raw touches anywhere on a screen. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastTouch < MIN_INTERVAL_MS;
        lastTouch = now;
        return fast;
    }

    public static void copyToClipboard(Context context, String text) {
        // The label is fixed; readers of the clip use only its text.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The text the user copied (a product link or code), or null. */
    public static String getSavedCode(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard, clip or item all count as no saved code.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // getText is null for a clip that holds only a uri or an intent.
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /** Empties the clipboard so the same code is not offered twice. */
    public static void clearSavedCode(Context context) {
        // Writes an empty plain-text clip instead of removing the clip, so a later read gets empty
        // text rather than null.
        copyToClipboard(context, "");
    }

    /** A JSON object's fields as a map of Strings; text that is no JSON object throws. */
    public static Map<String, Object> parseMap(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns numbers, booleans and nested objects or arrays into their text, so
            // every value is a String; key order is not kept.
            map.put(key, o.getString(key));
        }
        return map;
    }
}
