/*
 * Stores strings, JSON arrays and serialized objects as one file per key in a tradplus_cache
 * folder under the app's cache directory. getInstance keeps one instance and replaces it only when
 * the context's cache folder differs. Every read and write method is synchronized on that
 * instance, and a failed write deletes the key's file, so a later read returns null rather than a
 * partial value.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The ad SDK's store on disk: one file per key in the app's cache folder, holding text (strings,
 * JSON arrays) or a serialized object (configs, numbers).
 */
public class LocalCache {
    private static LocalCache instance;
    private final File dir;

    private LocalCache(File dir) {
        this.dir = dir;
    }

    /** Null without a context. */
    public static synchronized LocalCache getInstance(Context context) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "tradplus_cache");
        // The folder is compared so that a context with a different cache directory gets a new
        // instance; mkdirs runs only then.
        if (instance == null || !instance.dir.equals(dir)) {
            dir.mkdirs();
            instance = new LocalCache(dir);
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        writeBytes(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, JSONArray value) {
        // Not synchronized itself; it hands off to the synchronized String put, so the array is
        // stored as its JSON text.
        put(key, value.toString());
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    /** The array stored under the key, or null when there is none. */
    public synchronized JSONArray getJsonArray(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The whole file is read into one buffer sized from its length; the loop stops early
            // if the stream ends, and only the bytes read are decoded.
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The object stored under the key, or null when there is none. */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    private void writeBytes(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    private File file(String key) {
        // The name is the key's hashCode in hex (a hash of 255 gives ff), so a key always maps to
        // the same file, and a String and a Serializable put under one key overwrite each other.
        return new File(dir, Integer.toHexString(key.hashCode()));
    }
}
