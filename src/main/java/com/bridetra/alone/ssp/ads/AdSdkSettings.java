/*
 * Eager singleton in which each setter just overwrites its field, storing a null user id or null
 * custom data as given.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The settings a host (the Unity bridge) gives the SDK: debug mode, the user id and custom data.
 */
public class AdSdkSettings {
    private static final AdSdkSettings instance = new AdSdkSettings();

    /**
     * debugMode starts false and the two strings start null until the host sets them.
     */
    private boolean debugMode;
    private String userId;
    private String customData;

    public static AdSdkSettings getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
