/*
 * Runs queued server requests on a two-thread pool. perform sends each request with OkHttp, using
 * a per-attempt timeout from its RetryPolicy, parses the body on the worker thread, then posts the
 * outcome to the main thread unless the request was cancelled. Only I/O failures are retried; an
 * HTTP status outside 200-299 ends at once with a ConfigError that keeps the raw response. The
 * server address is parsed once from AppConstants.BASE_URL and gives the URL builders its scheme
 * and authority.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad SDK's request queue. Each {@link ServerRequest} is sent on a network thread with its retry
 * policy, parsed there, and its result or error is delivered on the main thread. It also names
 * the ad server: its scheme and host come from the one address setting, AppConstants.BASE_URL.
 */
public class AdManager {
    /**
     * getAuthority includes a port when the address has one, so an address with host:8080 yields
     * "host:8080".
     */
    private static final URI AD_SERVER = URI.create(AppConstants.BASE_URL);
    private static AdManager instance;

    private final OkHttpClient client = HttpClientHelper.getClient();
    private final ExecutorService network = Executors.newFixedThreadPool(2);
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * The context is not used; the first call creates the one instance that every later call
     * returns.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** "http" or "https", as the ad server's address has it. */
    public static String getScheme() {
        return AD_SERVER.getScheme();
    }

    /** The ad server's host and port, which every ad-SDK URL is built on. */
    public static String getHost() {
        return AD_SERVER.getAuthority();
    }

    public void addRequest(final ServerRequest request) {
        network.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(final ServerRequest request) {
        ConfigError error = null;
        ServerResponse<?> parsed = null;
        RetryPolicy policy = request.getRetryPolicy();
        // A cancel between attempts stops any further sending, because the condition is checked
        // before each send.
        for (int attempt = 0; parsed == null && !request.isCancelled(); attempt++) {
            try {
                // Each attempt asks the policy for its own timeout by attempt number, starting at
                // 0.
                NetworkResponse response = send(request, policy.getTimeoutMs(attempt));
                if (response.statusCode < 200 || response.statusCode > 299) {
                    error = new ConfigError("HTTP " + response.statusCode);
                    error.networkResponse = response;
                    break;
                }
                parsed = request.parseNetworkResponse(response);
            } catch (IOException e) {
                error = new ConfigError(String.valueOf(e));
                // With getMaxRetries of 2, attempts 0, 1 and 2 are made, three sends at most,
                // before the last IOException is delivered.
                if (attempt >= policy.getMaxRetries()) {
                    break;
                }
            }
        }
        final ServerResponse<?> result = parsed;
        // A parsed response can still carry an error, and that error wins over its result.
        final ConfigError failure = parsed != null ? parsed.error : error;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so a request cancelled while its answer was on
                // the way gets no callback.
                if (request.isCancelled()) {
                    return;
                }
                if (failure == null && result != null) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(failure);
                }
            }
        });
    }

    private NetworkResponse send(ServerRequest request, int timeoutMs) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Method 1 sends the body as a POST with an empty array standing in for a null body; any
        // other value leaves OkHttp's default GET.
        if (request.getMethod() == 1) {
            byte[] body = request.getBody();
            // The content type is always text/plain with the request's charset, whatever the body
            // holds.
            MediaType type = MediaType.parse("text/plain; charset=" + request.getParamsEncoding());
            builder.post(RequestBody.create(type, body == null ? new byte[0] : body));
        }
        // newBuilder shares the base client's connection pool and settings and overrides only the
        // two timeouts, for this attempt alone.
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response once the body has been read fully into bytes.
        try (Response response = timed.newCall(builder.build()).execute()) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                // For a repeated header, OkHttp's header(name) returns the last value, so only
                // that value is kept.
                headers.put(name, response.header(name));
            }
            return new NetworkResponse(response.code(), response.body().bytes(), headers);
        }
    }
}
