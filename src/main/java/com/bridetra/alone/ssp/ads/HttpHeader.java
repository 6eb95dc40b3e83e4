/*
 * Maps each header the SDK sets to the header name string sent with the request.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Request headers the ad SDK sets.
 */
public enum HttpHeader {
    ACCEPT_LANGUAGE("Accept-Language");

    private final String key;

    HttpHeader(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
