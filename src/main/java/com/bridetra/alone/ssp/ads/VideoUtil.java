/*
 * Maps each video URL to a fixed .mp4 path in one cache directory; that directory is set only by
 * canCache, so isCached is false until canCache has run.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.io.File;

/**
 * Where ADX videos are cached: one file per video URL in the app's cache directory, known once
 * canCache has been asked with a context.
 */
public class VideoUtil {
    private static File cacheDir;

    /** True when the video cache directory exists or could be made. */
    public static boolean canCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "adx_video");
        return cacheDir.isDirectory() || cacheDir.mkdirs();
    }

    public static boolean isCached(String url) {
        // A file of zero bytes counts as not cached.
        return url != null && cacheDir != null && new File(getCachedPath(url)).length() > 0;
    }

    public static String getCachedPath(String url) {
        // The name is the URL's hash in hex: "a" hashes to 97, giving "61.mp4".
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".mp4").getAbsolutePath();
    }
}
