/*
 * Pairs a parsed result with its response headers, or carries only an error. The two static
 * factories are the only way to build one: success leaves error null, and error leaves result and
 * headers null. Callers should therefore test error first.
 */
package com.bridetra.alone.ssp.ads;

import java.util.Map;

/**
 * The parsed result of a request, or its error.
 */
public class ServerResponse<T> {
    public final T result;
    public final ConfigError error;
    public final Map<String, String> headers;

    private ServerResponse(T result, ConfigError error, Map<String, String> headers) {
        this.result = result;
        this.error = error;
        this.headers = headers;
    }

    public static <T> ServerResponse<T> success(T result, Map<String, String> headers) {
        return new ServerResponse<>(result, null, headers);
    }

    public static <T> ServerResponse<T> error(ConfigError error) {
        return new ServerResponse<>(null, error, null);
    }

    /** Told when a request fails; each request's listener adds its own success method. */
    public interface ResponseListener {
        void onError(ConfigError error);
    }
}
