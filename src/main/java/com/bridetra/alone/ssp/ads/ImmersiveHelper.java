/*
 * Static helpers that set an activity's status bar icon mode and background colour through its
 * window.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar icon mode and colour of a screen.
 */
public class ImmersiveHelper {

    /**
     * Dark status bar icons (for a light bar) when lightMode is true, light icons otherwise.
     */
    public static void setStatusBarMode(boolean lightMode, Activity activity) {
        // The light-status-bar flag exists only from API 23, so older systems keep their icons
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reading the current flags and changing only this bit keeps any other system UI flags
        // already set.
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for the colour to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
