/*
 * An OkHttp interceptor that times each call, logs its method, url, status code and elapsed
 * milliseconds, and returns the response unchanged.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request and its status while debug mode is on. */
public class DebugInterceptor implements Interceptor {

    /** The context is unused; the log goes through LogUtil. */
    public DebugInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Measured in wall-clock time, so the figure includes the network and the rest of the
        // chain.
        long start = System.currentTimeMillis();
        // When proceed throws, the exception skips the log and propagates; only calls that got a
        // response are logged.
        Response response = chain.proceed(request);
        LogUtil.logDebug(request.method() + " " + request.url() + " -> " + response.code() + " in "
                + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
