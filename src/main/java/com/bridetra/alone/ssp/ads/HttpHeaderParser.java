/*
 * Gives the headers of a NetworkResponse by returning the response's own map, so changes made
 * through it reach the response.
 */
package com.bridetra.alone.ssp.ads;

import java.util.Map;

/**
 * Reads the headers of an answer. The queue keeps no cache, so the cache headers are all headers.
 */
public class HttpHeaderParser {

    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
