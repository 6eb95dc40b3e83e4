package com.bridetra.alone.ssp.ads;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the install channel written into an APK: the archive's comment, which a channel build
 * sets without touching the signed entries.
 */
public class ChannelReader {

    /** The channel, or null when the APK carries none. */
    public static String readChannel(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        }
    }
}
