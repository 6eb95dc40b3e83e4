/*
 * Subclasses call setHostAndPath first, then setVersion and setDeviceInfo, then build. url is null
 * until setHostAndPath runs, so any other step before it throws NullPointerException.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Builds an ad-server URL in four steps: host and path, API version, device info, then build,
 * which adds the ad unit id when one is set. Each subclass names its endpoint in buildUrl.
 */
public abstract class ApiUrlBuilder {
    protected Context context;
    protected StringBuilder url;
    /** True while the URL has its host and path but no query parameter yet. */
    protected boolean hostSet;
    private String adUnitId;

    public ApiUrlBuilder(Context context) {
        this.context = context;
    }

    public abstract String buildUrl(String host);

    public ApiUrlBuilder setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public void setHostAndPath(String host, String path) {
        this.url = new StringBuilder(AdManager.getScheme()).append("://").append(host).append(path);
        hostSet = true;
    }

    public void setVersion(String version) {
        // Because this goes through addParam, a null or empty version adds nothing.
        addParam("v", version);
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
    }

    public String build() {
        // The unit id always comes last, and a null one is skipped.
        addParam("id", adUnitId);
        return url.toString();
    }

    /** Empty values are left out. */
    protected void addParam(String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        url.append(hostSet ? '?' : '&').append(key).append('=').append(Uri.encode(value));
        hostSet = false;
    }
}
