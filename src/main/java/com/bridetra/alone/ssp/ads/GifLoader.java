/*
 * Loads GIF drawables by URL from three sources: an in-memory map of soft references, a file
 * derived from the URL beside the external cache directory, and finally an HTTP download. loadGif
 * answers straight from memory when it can. Otherwise it runs resolveGif on a shared thread pool
 * and posts the result back through a Handler on the caller's looper. resolveGif reads an existing
 * file or downloads into a ".tmp" file, and that file is renamed to the final name only after a
 * complete copy.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class GifLoader {

    private static GifLoader instance;
    /**
     * Soft references let the garbage collector reclaim drawables under memory pressure, and a
     * cleared entry counts as a miss. The map is synchronized because pool threads write to it
     * while callers read it.
     */
    private static Map<String, SoftReference<GifDrawable>> gifCache = Collections.synchronizedMap(new HashMap<>());


    public static synchronized GifLoader getInstance() {
        if (instance == null) {
            instance = new GifLoader();
        }
        return instance;
    }

    public interface GifCallback {
        void onGifLoaded(GifDrawable gif, String url);
    }

    /**
     * Two core threads and up to 20 in all, with idle extra threads ending after 180 seconds. The
     * queue holds 3 tasks. When it is full and no new thread can start, the oldest queued task is
     * dropped, and that task's callback never runs.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2, 20, 180,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public void loadGif(final Context context, final String url, final GifCallback callback) {
        GifDrawable gif = null;
        SoftReference<GifDrawable>  gifRef = gifCache.get(url);
        if(gifRef != null) {
            gif = gifRef.get();
        }
        if (gif != null) {
            // On a hit the callback runs synchronously, before loadGif returns.
            callback.onGifLoaded(gif, url);
        } else {
            // The Handler is bound to the calling thread's looper, so the callback is delivered on
            // the thread that called loadGif, and that thread needs a looper.
            final Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj != null) {
                        callback.onGifLoaded((GifDrawable) msg.obj, url);
                    } else {
                        // A failed load still reports back, with a null drawable.
                        callback.onGifLoaded(null, url);
                    }
                }
            };
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    GifDrawable gif = resolveGif(context, url);
                    if(gif != null) {
                       // Only successful loads are cached, so a URL that failed is tried again on
                       // the next call.
                       gifCache.put(url, new SoftReference<GifDrawable>(gif));
                    }
                    Message msg = handler.obtainMessage(0, gif);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Does blocking disk and network work, which is why loadGif calls it from the pool. It returns
     * null for a null or empty URL and for any failure.
     */
    public GifDrawable resolveGif(Context context, String url) {
        GifDrawable drawable = null;
        if (url == null || url.equals("")) {
            return null;
        }
        String filename;
        try {
            filename = url.substring(url.indexOf("//") + 2).replace("/", "").replace(":", "");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        try {
            // The name is appended to the cache path with no separator, so "/x/cache" plus
            // "a.bcd.gif" gives "/x/cachea.bcd.gif".
            File file = new File(context.getExternalCacheDir().getPath() + filename);

            if (file.exists()) {
                drawable = new GifDrawable(file.getAbsolutePath());
            }

            // If the existing file is not a valid GIF, the GifDrawable constructor throws, the
            // catch below takes over, and no download is tried.
            if(drawable == null) {
                boolean success = downloadGif(file.getAbsolutePath(), url);
                if (success) {
                    drawable = new GifDrawable(file.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Writing to path + ".tmp" and renaming afterwards keeps a partly written download from
     * appearing under the name that resolveGif checks.
     */
    private boolean downloadGif(String path, String url) {
        try {
            URL address = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) address.openConnection();
            // Timeouts are 20 seconds to connect and 200 seconds per read.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(200000);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                RandomAccessFile urlFile = new RandomAccessFile(path + ".tmp", "rw");
                boolean out = GifLoader.copyStream(conn.getInputStream(), urlFile);
                if (out) {
                    new File(path + ".tmp").renameTo(new File(path));
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Copies in 100 KB chunks until read returns 0 or -1, and closes both streams whether or not
     * the copy succeeds. Any exception while reading or writing gives false.
     */
    private static boolean copyStream(InputStream istream, RandomAccessFile ostream) {
        try {
            byte[] buffer = new byte[1024 * 100];
            int count;
            while ((count = istream.read(buffer)) > 0) {
                ostream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (ostream != null) {
                    ostream.close();
                }
                if (istream != null) {
                    istream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
