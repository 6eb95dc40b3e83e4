/*
 * Requests the open config at a URL, parses the UTF-8 body into an OpenConfigResponse and passes
 * it to the callback.
 */
package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;

/**
 * Fetches the ad server's open config and hands it to the callback.
 */
public class OpenApiRequest extends ServerRequest {
    private final OpenApiCallback callback;

    public OpenApiRequest(@NonNull String url, @NonNull OpenApiCallback callback) {
        // The callback goes to the super constructor as the ServerResponse.ResponseListener and is
        // also kept here for the typed onResponse.
        super(0, url, callback);
        this.callback = callback;
        setRetryPolicy(new RetryPolicy(2500, 1, 1.0F));
        setShouldCache(false);
    }

    @Override
    protected ServerResponse<OpenConfigResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any failure, in decoding or as JsonCodec's IllegalArgumentException, becomes a
            // ConfigError carrying the exception message instead of a success.
            String body = new String(response.data, "UTF-8");
            return ServerResponse.success(JsonCodec.fromJson(body, OpenConfigResponse.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return ServerResponse.error(new ConfigError(e.getMessage()));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse builds a success only around an
        // OpenConfigResponse.
        callback.onResponse((OpenConfigResponse) response);
    }

    public interface OpenApiCallback extends ServerResponse.ResponseListener {
        void onResponse(@NonNull OpenConfigResponse response);
    }
}
