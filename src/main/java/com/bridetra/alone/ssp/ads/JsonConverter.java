/*
 * Turns any object into a JSONObject by parsing the text JsonCodec produces; on a parse failure it
 * prints the trace and returns null.
 */
package com.bridetra.alone.ssp.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    public static JSONObject toJsonObject(Object obj) {
        JSONObject json = null;
        try {
            json = new JSONObject(JsonCodec.toJson(obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
