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
        setDeviceInfo(DeviceInfo2.getDeviceInfo(context));
        return build();
    }

    @Override
    public void setHostAndPath(String host, String path) {
        // Replaces any earlier URL. Host "api.tradplus.com" gives <scheme>://api.tradplus.com/adx.
        this.url = new StringBuilder(AdManager.getScheme()).append("://").append(host).append(path);
        hostSet = true;
    }
}
