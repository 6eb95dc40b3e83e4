/*
 * Stand-in routes for the app-wide calls of the app's server: the config list (task-centre page
 * and coin exchange rate) and the BI/state log, which keeps every event it receives.
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppRoutes {

    /** Coins per yuan that the config answers. */
    public static volatile int exchangeRate = 10000;
    /** The BI events received, in order. */
    public static final List<JsonObject> biEvents = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void register(StubServer s) {
        s.routes.put(StubServer.path(AppConstants.CONFIG_LIST_URL), call -> {
            JsonObject result = new JsonObject();
            result.addProperty("taskPageUrl", AppConstants.BASE_URL + "page/task.html");
            result.addProperty("exchangeRate", exchangeRate);
            return result;
        });
        s.routes.put(StubServer.path(AppConstants.stateLogUrl), call -> {
            biEvents.add(call.json);
            return null;
        });
    }
}
