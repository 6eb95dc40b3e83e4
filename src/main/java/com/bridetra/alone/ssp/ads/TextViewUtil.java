/*
 * Null-checks the view before setting the text, so a layout without that view is skipped quietly.
 */
package com.bridetra.alone.ssp.ads;

import android.widget.TextView;

/**
 * Sets an ad's text into a view that may be missing from the layout.
 */
public class TextViewUtil {
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
