package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Builds the v1_2 "open" endpoint URL with API version 1.2 and the device info.
 */
public class OpenAdRequest extends BaseUrlBuilder {
    public OpenAdRequest(Context context) {
        super(context);
    }

    @Override
    public String buildUrl(String baseUrl) {
        initUrl(baseUrl, "/api/v1_2/open");
        setApiVersion("1.2");
        addDeviceInfo(DeviceInfo2.collect(context));
        return getFinalUrl();
    }
}
