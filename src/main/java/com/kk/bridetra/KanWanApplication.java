package com.kk.bridetra;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bridetra.alone.ssp.ads.MessagePump;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.kk.bridetra.model.ChannelModel;
import com.kk.bridetra.receiver.NetworkReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KanWanApplication extends Application {

    private static KanWanApplication instance;

    /** Config and analytics are set up for this process. */
    public static boolean isReady;
    /** The optional update has been offered in this process. */
    public static boolean isLaunched;
    /** Downloads are waiting to be resumed. */
    public static boolean isDownloading;
    /** The user accepted downloading over mobile data. */
    public static boolean isInitialized;

    public static Map<String, Activity> activityMap = new HashMap<>();

    /** The channel the app was installed from; ChannelHelper replaces the default. */
    public static ChannelModel channelModel = new ChannelModel(ChannelModel.DEFAULT_FROM);
    /** Installed non-system packages, refreshed by ChannelHelper and InstallReceiver. */
    public static List<String> installedChannels = new ArrayList<>();

    private MessagePump messagePump;

    public static KanWanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        messagePump = new MessagePump();
        // The request dispatcher's handler binds to this (the main) thread's Looper.
        RequestFacade.init();
        // Receivers declared in the manifest no longer get these broadcasts (API 24/26 on).
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public MessagePump getAdManager() {
        return messagePump;
    }

    public static void resetState() {
        isReady = false;
        isLaunched = false;
    }
}
