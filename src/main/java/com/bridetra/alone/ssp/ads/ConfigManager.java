/*
 * Keeps a task page URL and an exchange rate in static fields, alongside a lazily created
 * singleton that holds a Context. The static getters and setters work without an instance, so any
 * caller sees and changes the same two values.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class ConfigManager {

    private static ConfigManager instance;
    private Context context;
    private static String taskPageUrl;
    /**
     * Read through getExchangeRate until a caller replaces it with setExchangeRate.
     */
    private static int exchangeRate = 10000;
    private ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, the context argument is ignored and the instance keeps the first
     * context passed in.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {//双重锁定
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public static String getTaskPageUrl(){
        return taskPageUrl;
    }

    public static void setTaskPageUrl(String url) {
        taskPageUrl = url;
    }

    public static int getExchangeRate() { return exchangeRate; }

    public static void setExchangeRate(int rate) {
        exchangeRate = rate;
    }

    /**
     * Restores the defaults: no task page URL and an exchange rate of 10000. Both are static, so this affects every
     * user.
     */
    public static void reset() {
        taskPageUrl = null;
        exchangeRate = 10000;
    }
}
