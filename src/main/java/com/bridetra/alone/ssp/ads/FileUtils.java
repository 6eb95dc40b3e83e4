/*
 * Static helpers for files on disk and for file names taken from URLs.
 */
package com.bridetra.alone.ssp.ads;

import java.io.File;

/**
 * File checks and names.
 */
public class FileUtils {

    /** Deletes the file if there is one; a null file is ignored. */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /** Replaces the characters a file system does not take in a name. */
    public static String toSafeFileName(String name) {
        // Each of \ / : * ? " < > | becomes an underscore; for example a:b?c becomes a_b_c.
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The extension of the url's last path segment, without the dot; "" when there is none. */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
