/*
 * One static check that delegates to ArgumentChecker.checkNotNull; it returns nothing and keeps no
 * state.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/** Checks the context an ad view is made with. */
public class ContextValidator {
    /** An ad view needs a context: a null one throws here rather than later. */
    public static void validate(Context context) {
        ArgumentChecker.checkNotNull(context);
    }
}
