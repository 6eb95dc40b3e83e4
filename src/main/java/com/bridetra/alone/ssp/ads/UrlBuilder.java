/*
 * Chooses the base URL, then lets ApiUrlBuilder add the version and device info and assemble the
 * final string; both branches get the same version and device info.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Builds the URL of an ad unit's config (adconf): the config server that the open config named,
 * else the given host's /api/v1_2/adconf.
 */
public class UrlBuilder extends ApiUrlBuilder {

    public UrlBuilder(Context context, boolean storagePermission) {
        super(context);
    }

    @Override
    public String buildUrl(String host) {
        String confServer = TradPlusManager.getConfServer();
        if (confServer != null && !confServer.isEmpty()) {
            url = new StringBuilder(confServer);
            // hostSet is true only when the server value has no '?': a value that ends in a path
            // gives true, and one that already holds a query gives false.
            hostSet = confServer.indexOf('?') < 0;
        } else {
            setHostAndPath(host, "/api/v1_2/adconf");
        }
        setVersion("1.2");
        setDeviceInfo(DeviceInfo.collect(context));
        return build();
    }
}
