/*
 * Stand-in for the Unity Ads SDK 3.x (com.unity3d.ads.*): settings handed to the SDK (consent and
 * such). commit() stores them in the app's preferences file "unityads-metadata".
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Context context;
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Values are only saved as text; Unity Ads would apply settings such as consent to its ads.
     */
    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            editor.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        editor.apply();
    }
}
