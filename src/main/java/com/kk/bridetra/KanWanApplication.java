/*
 * Process-wide singleton and state holder: onCreate records the instance, creates the MessagePump,
 * sets up the request dispatcher, binds the download service and registers the package and network
 * receivers. Every screen shares the static flags and collections. resetState clears only isReady
 * and isUpdateOffered. getDownloadService returns null until the asynchronous bind has connected,
 * so callers must handle null.
 */
package com.kk.bridetra;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.bridetra.alone.ssp.ads.MessagePump;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.download.DownloadService;
import com.kk.bridetra.model.ChannelModel;
import com.kk.bridetra.receiver.InstallReceiver;
import com.kk.bridetra.receiver.NetworkReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KanWanApplication extends Application {

    /**
     * Null until onCreate runs; Android creates the Application before any activity, service or
     * receiver of the app.
     */
    private static KanWanApplication instance;

    /** Config and analytics are set up for this process. */
    public static boolean isReady;
    /** The optional update has been offered in this process. */
    public static boolean isUpdateOffered;
    /** Downloads are waiting to be resumed. */
    public static boolean hasPendingDownloads;
    /** The user accepted downloading over mobile data. */
    public static boolean mobileDataAccepted;

    public static Map<String, Activity> activityMap = new HashMap<>();

    /** The channel the app was installed from; ChannelHelper replaces the default. */
    public static ChannelModel channelModel = new ChannelModel(ChannelModel.DEFAULT_FROM);
    /** Installed non-system packages, refreshed by ChannelHelper and InstallReceiver. */
    public static List<String> installedPackages = new ArrayList<>();

    private MessagePump messagePump;
    private DownloadService downloadService;
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that does not run the service (a test runner) connects with no binder.
            if (binder instanceof DownloadService.LocalBinder) {
                downloadService = ((DownloadService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After the service's process dies the binding stays, and the system calls
            // onServiceConnected again when it restarts the service.
            downloadService = null;
        }
    };

    public static KanWanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for anything the calls below start.
        instance = this;
        messagePump = new MessagePump();
        // The request dispatcher's handler binds to this (the main) thread's Looper.
        RequestFacade.init();
        // Nothing else starts the download service: it lives as long as the process.
        bindService(new Intent(this, DownloadService.class), downloadConnection, BIND_AUTO_CREATE);
        // Receivers declared in the manifest no longer get these broadcasts (API 24/26 on).
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: Uri, so without this scheme the filter matches none
        // of them.
        packages.addDataScheme("package");
        // Both receivers are registered on the application context and never unregistered, so they
        // live as long as the process.
        registerReceiver(new InstallReceiver(), packages);
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The download service once the system has connected it, else null. */
    public DownloadService getDownloadService() {
        return downloadService;
    }

    public MessagePump getMessagePump() {
        return messagePump;
    }

    /**
     * Clears only the per-session flags; the download flags, the channel and the package list keep
     * their values.
     */
    public static void resetState() {
        isReady = false;
        isUpdateOffered = false;
    }
}
