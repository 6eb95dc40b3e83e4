/*
 * Static helpers over Environment and File that work with path strings.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Environment;

import java.io.File;

/** Paths on the shared storage (the SD card), by path string. */
public class SdcardUtils {

    public static boolean isSdcardAvailable() {
        // True only when the state is MEDIA_MOUNTED, so storage mounted read-only counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void createDirIfAbsent(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates every missing parent directory on the path.
            dir.mkdirs();
        }
    }
}
