/*
 * Wraps one ad step in an "ad_stat" event: report puts the code, posId, platform, requestTime and
 * attempt in a data object, builds the event body through AdParamFactory with no page, and hands
 * the body to BiReporter.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Sends each step of an ad request to the BI log (AppConstants.stateLogUrl) as an "ad_stat" event.
 * The 7-digit code names the ad type and the step: banner 1020xxx (position 2) or 1040xxx,
 * interstitial 1051xxx, splash 1062xxx, video 1064xxx, native 1072xxx, timeouts 10821xx; the last
 * three digits 111 request, 302 success, 303 failure, 400 click, 410 open, 502/503 close, 202 video
 * ready, 203 video failed, 610 video completed.
 */
public class AdStatsReporter {
    private static final AdStatsReporter INSTANCE = new AdStatsReporter();

    public static AdStatsReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int code, String posId, String platform, long requestTime, int attempt) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("posId", posId);
        data.addProperty("platform", platform);
        data.addProperty("requestTime", requestTime);
        data.addProperty("attempt", attempt);
        // The null page becomes "" in the event body, and the common app, device and user fields
        // are added there as well.
        String params = AdParamFactory.getInstance().buildEventParams(context, "ad_stat", null, data);
        BiReporter.getInstance().reportBi(params);
    }
}
