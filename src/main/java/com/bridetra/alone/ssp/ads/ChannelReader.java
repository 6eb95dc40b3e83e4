/*
 * Opens an APK as a ZIP file and returns its archive comment, trimmed.
 */
package com.bridetra.alone.ssp.ads;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel name written into an APK: the comment of its ZIP archive, or null when it has
 * none.
 */
public class ChannelReader {

    public static String readChannel(File apk) throws IOException {
        // try-with-resources closes the archive on every path; a file that can't be read throws
        // IOException to the caller.
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            // A comment of only whitespace counts as none: "  " gives null, and " abc " gives
            // "abc".
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        }
    }
}
