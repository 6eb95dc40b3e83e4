/*
 * Checks, requests and reports Android run-time permissions for an activity. requestPermissions
 * asks the system directly unless a rationale is due for some permission, in which case a dialog
 * shows the rationale first. The activity's onRequestPermissionsResult should then pass its arrays
 * to handlePermissionResult, which splits them into granted and denied lists for the receiver.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions: check, ask (with the rationale first when the system says so) and hand
 * the result to the receiver's PermissionCallbacks.
 */
public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // An empty perms array gives true, since nothing is missing.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            // One permission that needs a rationale is enough for the dialog to cover the whole
            // set.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The request runs only from OK; Cancel closes the dialog without asking, so no result
        // arrives and no callback runs.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                              Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The arrays are matched by index, so grantResults must be at least as long as
        // permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!(receiver instanceof PermissionCallbacks)) {
            return;
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        // Each list is reported only when it is non-empty, so a mixed result calls both methods
        // with granted first; camera granted with storage denied gives one entry each.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /** True when one of the denied permissions is no longer asked for ("don't ask again"). */
    public static boolean hasPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // Meaningful only after a denial: before any request this answer is also false, so a
            // never-asked permission counts too; an empty list gives false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
