/*
 * Maps the two tracking notifications onto activity lifecycle methods: notifyShown runs
 * onActivityResumed and notifyClosed runs onActivityPaused, so a subclass only has to write that
 * pair.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;

/**
 * An AdTrackingHandler that an adapter fills with what it does when the host activity resumes
 * (the ad is back in view) and pauses.
 */
public abstract class ActivityCallbacks implements AdTrackingHandler {
    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityPaused(Activity activity);

    @Override
    public void notifyShown(Activity activity) {
        onActivityResumed(activity);
    }

    @Override
    public void notifyClosed(Activity activity) {
        onActivityPaused(activity);
    }
}
