/*
 * Runs every download on one shared background thread, so downloads happen one at a time in call
 * order; the boolean outcome is then posted back for the callback. The body streams into a sibling
 * .part file, which is renamed to the cache path only after a complete copy.
 */
package com.bridetra.alone.ssp.ads;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a video into VideoUtil's cache off the main thread and says on the main thread whether
 * it is there. A partial download never takes the cached file's name.
 */
public class VideoCacheHelper {
    public interface CacheCallback {
        void onCacheResult(boolean success);
    }

    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    public static void cache(final String url, final CacheCallback callback) {
        network.execute(() -> {
            final boolean success = download(url);
            ThreadUtils.post(() -> callback.onCacheResult(success));
        });
    }

    private static boolean download(String url) {
        File target = new File(VideoUtil.getCachedPath(url));
        File part = new File(target.getPath() + ".part");
        try (Response response = HttpClientHelper.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success answer fails before the part file is created.
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The rename's own result decides success, so a failed rename also reports false.
            return part.renameTo(target);
        } catch (Exception e) {
            LogUtil.logError("Video " + url + ": " + e);
            // Deletes whatever partial file the failure left behind; the cached file's name is
            // never written here.
            part.delete();
            return false;
        }
    }
}
