/*
 * Wraps startActivity so a missing handler ends in an error log line naming the intent; any other
 * exception still reaches the caller.
 */
package com.bridetra.alone.ssp.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity where no app may handle the intent: then it only logs.
 */
public class IntentUtil {
    public static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("No activity handles " + intent);
        }
    }
}
