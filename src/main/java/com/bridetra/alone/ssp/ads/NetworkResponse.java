/*
 * Holds one HTTP answer's status code, raw body bytes and header map in public final fields.
 */
package com.bridetra.alone.ssp.ads;

import java.util.Collections;
import java.util.Map;

/**
 * An HTTP answer as the request queue received it.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public NetworkResponse(byte[] data) {
        // The short form takes a 200 status and an empty, unmodifiable header map.
        this(200, data, Collections.<String, String>emptyMap());
    }
}
