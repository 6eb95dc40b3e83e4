/*
 * Network request that carries a flush batch as its body, with caching off and its own
 * RetryPolicy. The response content is never examined: parsing always yields an HttpResult of 200,
 * which is then handed to the listener.
 */
package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;

public class PushRequest extends ServerRequest {
    private String body;
    private ResponseListener listener;

    public PushRequest(@NonNull String url, @NonNull String body, @NonNull ResponseListener listener) {
        super(1, url, listener);
        this.body = body;
        this.listener = listener;
        setShouldCache(false);
        setRetryPolicy(new RetryPolicy());
    }

    @Override
    protected ServerResponse<HttpResult> parseNetworkResponse(NetworkResponse response) {
        // A null response is replaced with one built from fixed bytes so the cache headers can
        // still be parsed.
        if (response == null) {
            response = new NetworkResponse("200".getBytes());
        }
        HttpResult httpResult = new HttpResult(200);
        return ServerResponse.success(httpResult, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void notifyListener(HttpResult parsedResponse) {
        if (listener != null) {
            listener.onResponse(parsedResponse);
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((HttpResult) response);
    }

    @Override
    public byte[] getBody() {
        try {
            return body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface ResponseListener extends ServerResponse.ResponseListener {
        void onResponse(HttpResult response);
    }
}
