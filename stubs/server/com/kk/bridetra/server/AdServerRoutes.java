/*
 * Stand-in for the ad server that the in-house ad SDK talks to (an ad service, not rebuilt): it
 * answers the open config, each ad unit's config with its waterfall (from data/adserver.json), the
 * ADX ad fetch with its creative files and trackers, and takes the event (ev) and BI log posts.
 * Every address it hands out points back at the host the request came to. What it is sent stays
 * in events and logs.
 */
package com.kk.bridetra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdServerRoutes {
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");

    /** Every event pushed to ev, in order. */
    public static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Every BI log post. */
    public static final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void register(StubServer s) {
        s.routes.put("/api/v1_2/open", AdServerRoutes::open);
        s.routes.put("/api/v1_2/adconf", AdServerRoutes::adconf);
        s.routes.put("/adx", AdServerRoutes::adx);
        s.routes.put("/api/v1_2/ev", AdServerRoutes::ev);
        s.routes.put("/api/v1_2/log", AdServerRoutes::log);
        s.routes.put("/api/v1_2/track", call -> json(200, new JsonObject()));
        s.routes.put("/page/ad_icon.png", call -> StubServer.dataFile("img/ad_icon.png", "image/png"));
        s.routes.put("/page/ad_main.png", call -> StubServer.dataFile("img/ad_main.png", "image/png"));
        s.routes.put("/page/ad_video.mp4", call -> StubServer.dataFile("ad_video.mp4", "video/mp4"));
    }

    private static Object open(StubServer.Call call) {
        String base = "http://" + call.header("Host") + "/api/v1_2/";
        String iso = call.param("iso");
        JsonObject reply = new JsonObject();
        reply.addProperty("debugmode", false);
        reply.addProperty("sendlog", true);
        reply.addProperty("logserver", base + "log");
        reply.addProperty("confserver", base + "adconf");
        reply.addProperty("ev", base + "ev");
        reply.addProperty("ue", iso != null && EU.contains(iso.toUpperCase()));
        return json(200, reply);
    }

    /** The unit's config with status 0, or status 1 for a unit the server does not know. */
    private static Object adconf(StubServer.Call call) throws Exception {
        JsonElement unit = data(call, "units").get(String.valueOf(call.param("id")));
        JsonObject reply = new JsonObject();
        if (unit == null) {
            reply.addProperty("status", 1);
            return json(200, reply);
        }
        reply = flatten(unit.getAsJsonObject());
        reply.addProperty("status", 0);
        return json(200, reply);
    }

    /** A native unit's ads (a list) or a video ad (one object); 404 is no fill. */
    private static Object adx(StubServer.Call call) throws Exception {
        JsonElement ad = data(call, "adx").get(String.valueOf(call.param("id")));
        if (ad == null) {
            return json(404, new JsonObject());
        }
        if (ad.isJsonObject()) {
            return json(200, flatten(ad.getAsJsonObject()));
        }
        JsonArray ads = new JsonArray();
        for (JsonElement e : ad.getAsJsonArray()) {
            ads.add(flatten(e.getAsJsonObject()));
        }
        return json(200, ads);
    }

    private static Object ev(StubServer.Call call) {
        for (JsonElement e : JsonParser.parseString(call.bodyText()).getAsJsonArray()) {
            events.add(e.getAsJsonObject());
        }
        return json(200, new JsonObject());
    }

    private static Object log(StubServer.Call call) {
        logs.add(call.json);
        return json(200, new JsonObject());
    }

    /** A section of the data file, with {host} as the host the request came to. */
    private static JsonObject data(StubServer.Call call, String section) throws Exception {
        String text = StubServer.readText("adserver.json");
        text = text.replace("{host}", call.header("Host"));
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(section);
    }

    /** The SDK's models take their lists and objects as JSON text. */
    private static JsonObject flatten(JsonObject source) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray() || v.isJsonObject()) {
                out.addProperty(e.getKey(), v.toString());
            } else {
                out.add(e.getKey(), v);
            }
        }
        return out;
    }

    private static StubServer.Raw json(int status, JsonElement body) {
        StubServer.Raw raw = new StubServer.Raw();
        raw.status = status;
        raw.contentType = "application/json; charset=utf-8";
        raw.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return raw;
    }
}
