/*
 * Writes SDK stage markers to the debug log through one process-wide tracker. getInstance creates
 * the tracker lazily under a lock and setEnabled turns output on or off. Both track methods end in
 * one log call, tagged with SdkConstants.TAG, that joins the stage name and the message with a
 * space.
 */
package com.bridetra.alone.ssp.ads;

/**
 * A debug trace of the SDK's stages (init, load, show...), written to the log while enabled.
 */
public class EventTracker {

    public enum SdkInitStage {
        SDK_INIT_START, SDK_INIT_SUCCESS, SDK_INIT_FAILED,
        UNITID_INIT_SUCCESS, UNITID_INIT_FAILED,
        LOAD_ACTION, LOAD_START, LOAD_FAILED_CONFIG, LOAD_FAILED_ADFULL, LOAD_FAILED_NOTHING,
        LOAD_FAILED_FREQUENCYLIMIT, LOAD_LOADING_ADS, LOAD_NETWORK_SUCCESS, LOAD_NETWORK_FAILED,
        CLICK_NETWORK, CLOSED_NETWORK, SHOW_NETWORK, CONFIRM_UH_VIEW_AD, ISREADY_ACTION, SHOW_ACTION
    }

    private static EventTracker instance;
    /**
     * Volatile, so a change from setEnabled is seen at once by tracking threads; logging starts
     * switched on.
     */
    private volatile boolean enabled = true;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void track(SdkInitStage stage) {
        track(stage, "");
    }

    /** The stage with what it concerns, usually the ad unit id. */
    public void track(SdkInitStage stage, String message) {
        if (enabled) {
            KkLogger.getLogger(SdkConstants.TAG).debug(stage + " " + message);
        }
    }
}
