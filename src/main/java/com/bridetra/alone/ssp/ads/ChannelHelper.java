/*
 * Static setup steps that write into KanWanApplication's static fields: the channel model read
 * from the app's own package, and the current list of non-system packages.
 */
package com.bridetra.alone.ssp.ads;

import android.text.TextUtils;

import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.model.ChannelModel;

/**
 * Fills the channel state that KanWanApplication holds.
 */
public class ChannelHelper {

    /** Reads the channel written into the app's own APK; the default stays when it has none. */
    public static void initMainChannel() {
        KanWanApplication app = KanWanApplication.getInstance();
        String channel = PackageUtils.getChannelByPackage(app, app.getPackageName());
        if (!TextUtils.isEmpty(channel)) {
            KanWanApplication.channelModel = new ChannelModel(channel);
        }
    }

    /** Refreshes the list of installed (non-system) packages. */
    public static void refreshInstalledPackages() {
        // Each call replaces the whole list, so readers see the packages as of the last refresh.
        KanWanApplication.installedPackages = PackageUtils.getNonSystemPackages(KanWanApplication.getInstance());
    }
}
