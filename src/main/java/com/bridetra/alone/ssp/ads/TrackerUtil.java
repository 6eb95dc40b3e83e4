/*
 * Wraps a URL in an anonymous GET request that has no listener and hands it to AdManager's queue.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Fires a tracking URL through the ad SDK's request queue; the answer is not read.
 */
public class TrackerUtil {

    public static void sendRequest(String url, Context context, TrackingConstants.TrackingType type) {
        // Null or empty URLs are dropped before anything is logged or queued.
        if (url == null || url.isEmpty()) {
            return;
        }
        LogUtil.logDebug(type + " " + url);
        AdManager.getInstance(context).addRequest(new ServerRequest(0, url, null) {
            @Override
            protected ServerResponse<?> parseNetworkResponse(NetworkResponse response) {
                // The status code stands in as the result. deliverResponse ignores it, and errors
                // go nowhere because the listener is null.
                return ServerResponse.success(response.statusCode, response.headers);
            }

            @Override
            protected void deliverResponse(Object response) {
            }
        });
    }
}
