package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class ConfigManager {

    private static ConfigManager instance;
    private Context context;
    private static String tag;
    private static int timeout = 10000;
    private ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later calls return that instance whatever context
     * they pass.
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

    public static String getTag(){
        return tag;
    }

    public static void setTag(String lab) {
        tag = lab;
    }

    public static int getTimeout() { return timeout; }

    public static void setTimeout(int time) {
        timeout = time;
    }

    /**
     * Restores the defaults: no tag and a timeout of 10000. Both are static, so this affects every
     * user.
     */
    public static void reset() {
        tag = null;
        timeout = 10000;
    }
}
