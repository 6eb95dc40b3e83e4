/*
 * Provides one lazily built OkHttpClient shared across the process, plus factories for GET and
 * POST requests. getClient builds the client with 30-second connect and read timeouts, adding a
 * debug interceptor only when AppConstants.debugMode is set. The newCall and execute helpers all
 * go through that client. GET requests carry a browser-style User-Agent, while POST requests use a
 * fixed set of API headers, optionally with an Authorization header.
 */
package com.bridetra.alone.ssp.ads;

import com.kk.bridetra.KanWanApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientHelper {
    private static volatile OkHttpClient client = null;
    private static final Object lock = new Object();
    private static volatile boolean initialized = false;

    private HttpClientHelper() {
    }

    private static void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    public static OkHttpClient getClient() {
        // Double-checked locking. The volatile client lets later calls skip the lock, and the
        // second null check inside stops two racing threads from each building a client.
        if (HttpClientHelper.client == null) {
            synchronized (HttpClientHelper.lock) {
                if (HttpClientHelper.client == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS);

                    if (AppConstants.debugMode) {
                        clientBuilder.addInterceptor(new DebugInterceptor(KanWanApplication.getInstance()));
                    }
                    HttpClientHelper.client = clientBuilder.build();
                }
                markInitialized();
            }
        }
        markInitialized();
        NetworkUtils.getInstance();
        return HttpClientHelper.client;
    }

    public static Call newCall(Request request) {
        return getClient().newCall(request);
    }

    public static Call newCall(String url) {
        return newCall(buildGetRequest(url));
    }

    /**
     * Runs synchronously on the calling thread and throws OkHttp's IOException on network failure;
     * the caller must close the returned Response.
     */
    public static Response execute(Request request) throws Exception {
        return newCall(request).execute();
    }

    public static Request.Builder newBrowserRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6");
        return builder;
    }

    public static Request.Builder newApiRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // header replaces any existing User-Agent value, while the remaining headers are appended
        // with addHeader.
        builder.header("User-Agent", "OkHttp Headers.java");
        builder.addHeader("Accept", "*/*");
        builder.addHeader("Content-Type", "text/plain");
        builder.addHeader("Accept-Encoding", "\"\"");
        builder.addHeader("encrypttype", "1");
        return builder;
    }

    public static Request buildGetRequest(String url) {
        return newBrowserRequestBuilder(url).build();
    }

    public static Request buildPostRequest(String url, RequestBody requestBody) {
        Request.Builder builder = newApiRequestBuilder(url);
        builder.post(requestBody);
        return builder.build();
    }

    /**
     * Same headers as buildPostRequest plus Authorization, whose value is sent exactly as given
     * with no scheme prefix added.
     */
    public static Request buildAuthPostRequest(String url, RequestBody requestBody, String auth) {
        Request.Builder builder = newApiRequestBuilder(url);
        builder.addHeader("Authorization", auth);
        builder.post(requestBody);
        return builder.build();
    }
}
