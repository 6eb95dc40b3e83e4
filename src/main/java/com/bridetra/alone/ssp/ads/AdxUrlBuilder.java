/*
 * Builds the ad-exchange request URL. buildUrl replaces any earlier URL with AdManager's scheme,
 * the given host and "/adx", then adds version "1.2" and device info collected from the context
 * before returning the built string.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class AdxUrlBuilder extends ApiUrlBuilder {

    private final boolean useSecure;

    public AdxUrlBuilder(Context context, boolean useSecure) {
    		super(context);
        this.useSecure = useSecure;
    }

    @Override
    public String buildUrl(String host){
        setHostAndPath(host, "/adx");
        setVersion("1.2");
        setDeviceInfo(DeviceInfo.collect(context));
        return build();
    }

    @Override
    public void setHostAndPath(String host, String path) {
        // Replaces any earlier URL. Host "h:8080" gives <scheme>://h:8080/adx.
        this.url = new StringBuilder(AdManager.getScheme()).append("://").append(host).append(path);
        hostSet = true;
    }
}
