/*
 * Extends ApiUrlBuilder to produce the open-config request URL from a base URL.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Builds the v1_2 "open" endpoint URL with API version 1.2 and the device info.
 */
public class OpenUrlBuilder extends ApiUrlBuilder {
    public OpenUrlBuilder(Context context) {
        super(context);
    }

    @Override
    public String buildUrl(String baseUrl) {
        // The base URL supplies the host and this path is fixed; build runs only after version and
        // device info are set.
        setHostAndPath(baseUrl, "/api/v1_2/open");
        setVersion("1.2");
        setDeviceInfo(DeviceInfo.collect(context));
        return build();
    }
}
