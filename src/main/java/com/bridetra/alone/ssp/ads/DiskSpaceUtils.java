/*
 * Parses a displayed size into bytes with binary units, compares it with the usable space at the
 * external storage root, and shows a toast when there is not enough.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a download fits on the storage it is saved to, and tells the user when it does not.
 */
public class DiskSpaceUtils {

    private static final Pattern SIZE = Pattern.compile("([0-9.]+)\\s*([KMG]?)B?");

    /** sizeText is a size as shown to the user, e.g. "12.5M", "800KB" or a plain byte count. */
    public static boolean hasEnoughSpace(Context context, String sizeText) {
        Matcher m = SIZE.matcher(sizeText.trim().toUpperCase(Locale.US));
        if (!m.matches()) {
            // Text that doesn't match is treated as 0 bytes, and 0 bytes always fits.
            return hasEnoughSpace(context, 0L);
        }
        double size = Double.parseDouble(m.group(1));
        // For "12.5M", group 2 is M at index 1, so shift is 2 and the size is 12.5 × 2^20 =
        // 13107200 bytes; with no unit, shift is 0 and the number is used as bytes.
        int shift = m.group(2).isEmpty() ? 0 : "KMG".indexOf(m.group(2)) + 1;
        return hasEnoughSpace(context, (long) (size * (1L << (10 * shift))));
    }

    public static boolean hasEnoughSpace(Context context, long bytes) {
        if (bytes <= Environment.getExternalStorageDirectory().getUsableSpace()) {
            return true;
        }
        ToastUtils.show(context, "存储空间不足，请清理后重试");
        return false;
    }
}
