/*
 * Holds everything the queue needs to send a request: method, URL, retry policy, cache flag,
 * headers and an optional body, and a subclass may override each of them. Subclasses must supply
 * parsing and success delivery. Error delivery defaults to the listener given at construction.
 */
package com.bridetra.alone.ssp.ads;

import java.util.Collections;
import java.util.Map;

/**
 * One call to the ad server, run by {@link AdManager}: the queue sends it, the subclass parses the
 * answer on the network thread, and the result is delivered on the main thread.
 */
public abstract class ServerRequest {
    /** Method 0 is GET, 1 is POST. */
    private final int method;
    private final String url;
    private final ServerResponse.ResponseListener listener;
    /**
     * Each request starts with its own default policy: 2500 ms timeout, one retry, backoff 1.0.
     */
    private RetryPolicy retryPolicy = new RetryPolicy();
    private boolean shouldCache = true;
    /**
     * Volatile because cancel may run on one thread while the network thread checks the flag.
     */
    private volatile boolean cancelled;

    public ServerRequest(int method, String url, ServerResponse.ResponseListener listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /** A cancelled request is neither sent nor delivered. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The body of a POST; null for none. */
    public byte[] getBody() {
        return null;
    }

    protected String getParamsEncoding() {
        // Names the charset used to encode parameters; a subclass may return another.
        return "UTF-8";
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    protected abstract ServerResponse<?> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(Object response);

    protected void deliverError(ConfigError error) {
        // With a null listener, as in fire-and-forget requests, errors go nowhere.
        if (listener != null) {
            listener.onError(error);
        }
    }
}
