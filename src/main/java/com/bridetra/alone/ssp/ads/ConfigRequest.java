/*
 * Fetches an ad configuration from a URL and decodes the response body as JSON into an AdConfig. A
 * parsed config passes from parseNetworkResponse through deliverResponse to the listener's
 * onConfigReceived. A parse failure becomes a ConfigError instead.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConfigRequest extends ServerRequest {

    @NonNull
    private final AdFormat adFormat;
    @Nullable
    private final String tag;
    @NonNull
    private final Context appContext;

    @NonNull
    private final ConfigListener listener;

    public ConfigRequest(@NonNull String url, @NonNull AdFormat adFormat, @Nullable String tag,
                         @NonNull Context context, @NonNull ConfigListener listener) {

        super(0, url, listener);
        ArgumentChecker.checkNotNull(adFormat);
        ArgumentChecker.checkNotNull(listener);

        this.tag = tag;
        this.listener = listener;
        this.adFormat = adFormat;

        // Keeps only the application context, so the request holds no reference to an Activity
        // that is passed in.
        this.appContext = context.getApplicationContext();

        setRetryPolicy(new RetryPolicy(2500, 1, 1.0F));
        setShouldCache(false);
    }

    @Override
    protected ServerResponse<AdConfig> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset. Any failure, including JSON
            // that does not match AdConfig, is returned as a ConfigError that carries the
            // exception message.
            String responseString = new String(response.data);
            return ServerResponse.success(
                    JsonCodec.fromJson(responseString, AdConfig.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return ServerResponse.error(new ConfigError(e.getMessage()));
        }
    }

    protected void deliverConfig(@NonNull final AdConfig config) {
        listener.onConfigReceived(config);
    }

    @Override
    protected void deliverResponse(@NonNull Object response) {
        // The cast relies on parseNetworkResponse having produced an AdConfig for every successful
        // response.
        deliverConfig((AdConfig) response);
    }

    @NonNull
    public ConfigListener getListener() {
        return listener;
    }

    public interface ConfigListener extends ServerResponse.ResponseListener {
        void onConfigReceived(@NonNull AdConfig config);
    }

}
