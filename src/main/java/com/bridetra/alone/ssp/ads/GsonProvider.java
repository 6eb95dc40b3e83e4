/*
 * Holds one shared Gson, built once at class load, that pretty-prints its output.
 */
package com.bridetra.alone.ssp.ads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson that writes indented output. */
public class GsonProvider {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
