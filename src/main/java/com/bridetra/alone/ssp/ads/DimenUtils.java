/*
 * Static conversions based on the context's display metrics: dp to pixels, rounded to the nearest
 * pixel, and the screen size in pixels.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Density and screen size conversions.
 */
public class DimenUtils {

    public static int dp2px(Context context, int dp) {
        // For example, 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
