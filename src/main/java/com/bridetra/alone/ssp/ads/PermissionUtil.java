package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds a permission.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the SDK may send what it has stored: it needs the internet. */
    public static boolean hasPermission(Context context) {
        return hasPermission(context, Manifest.permission.INTERNET);
    }
}
