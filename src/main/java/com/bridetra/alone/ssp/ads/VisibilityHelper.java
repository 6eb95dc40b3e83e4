/*
 * Compares View visibility constants: only VISIBLE counts as visible, and any difference, such as
 * INVISIBLE to GONE, counts as a change.
 */
package com.bridetra.alone.ssp.ads;

import android.view.View;

/** Reads an ad view's window visibility for its refresh. */
public class VisibilityHelper {
    public static boolean isVisible(int visibility) {
        return visibility == View.VISIBLE;
    }

    public static boolean visibilityChanged(int oldVisibility, int newVisibility) {
        return oldVisibility != newVisibility;
    }
}
