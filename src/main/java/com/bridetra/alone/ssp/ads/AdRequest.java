/*
 * Builds the network request for one ad of a given format and placement, and sends the app's
 * display language as a header. The raw reply body is wrapped into an AdResponse tagged with the
 * placement id, then handed to the listener. The listener is passed both to the superclass and to
 * the field, so it serves as the error callback and as the success callback.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AdRequest extends ServerRequest {
    @Nullable
    private final String placementId;

    @NonNull
    private final AdResponseListener listener;

    @NonNull
    private final AdFormat adFormat;

    @NonNull
    private final Context appContext;

    /**
     * adFormat and listener are rejected if null, but placementId may be null and is passed
     * through to each parsed response unchanged.
     */
    public AdRequest(@NonNull String url,
                     @NonNull AdFormat adFormat,
                     @Nullable String placementId,
                     @NonNull Context appContext,
                     @NonNull AdResponseListener listener) {
        super(0, url, listener);

        ArgumentChecker.checkNotNull(adFormat);
        ArgumentChecker.checkNotNull(listener);

        this.placementId = placementId;
        this.listener = listener;
        this.adFormat = adFormat;

        // Keeping only the application context means the request never holds a shorter-lived
        // context, such as an Activity, while it is in flight.
        this.appContext = appContext.getApplicationContext();

        setRetryPolicy(new RetryPolicy(2500, 1, 1.0F));
        setShouldCache(false);

    }

    @Override
    protected ServerResponse<AdResponse> parseNetworkResponse(
            final NetworkResponse response) {
        // The bytes are decoded with the platform default charset, since no charset is given to
        // the String constructor.
        final String body = new String(response.data);
        AdResponse.Builder builder = new AdResponse.Builder();
		builder.setPlacementId(placementId);
		builder.setResponseBody(body);

        return ServerResponse.success(builder.build(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(final Object response) {
        // The cast relies on parseNetworkResponse having built an AdResponse for this request.
        deliverAdResponse((AdResponse) response);
    }

    protected void deliverAdResponse(AdResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The language from the resource configuration wins over the JVM default locale. For
        // example, default "en" and configuration "fr" send Accept-Language "fr". If both are
        // empty, the returned map is empty.
        final TreeMap<String, String> headers = new TreeMap<>();
        final Locale def = Locale.getDefault();
        String lang = def.getLanguage();

        final Locale locale = appContext.getResources().getConfiguration().locale;
        if (locale != null && !locale.getLanguage().trim().isEmpty()) {
            lang = locale.getLanguage().trim();
        }

        if (!lang.isEmpty()) {
            headers.put(HttpHeader.ACCEPT_LANGUAGE.getKey(), lang);
        }
        return headers;
    }

    @NonNull
    public AdResponseListener getListener() {
        return listener;
    }

    /**
     * Callback that allows the AdRequest class to listen for responses from {@link ServerRequest}.
     */
    public interface AdResponseListener extends ServerResponse.ResponseListener {
        void onResponse(AdResponse response);
    }
}
