/*
 * Static file helpers: the fixed path of the image cache folder, folder creation, and conversion
 * of a picked uri into a file path through the media DATA column.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The folder that downloaded images are cached in, and local paths of picked files.
 */
public class CacheStorage {

    /** Cached images: ImageLoader saves into it and the share screen reads from it. Ends with "/". */
    public static String cacheDir = StorageUtils.getImagesDir().getPath() + "/";

    /** Creates the folder if needed and returns the same path. */
    public static String makeDir(String path) {
        // The result of mkdirs is not checked: whether the folder already existed or could not be
        // made, the same path comes back.
        new File(path).mkdirs();
        return path;
    }

    /** The file path behind a file or media content uri; null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Uris with other schemes are queried for the DATA column, and a query with no rows yields
        // null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed in finally, so it is released even if reading throws.
            cursor.close();
        }
    }
}
