/*
 * Checks that connectivity broadcasts become bus messages chosen by the network state. With an
 * active Wi-Fi network the bus gets the Wi-Fi message, and with no active network it gets the
 * no-network message. The shadow ConnectivityManager's active network is changed before each
 * broadcast, so the receiver reads the new state.
 */
package com.kk.bridetra.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.kk.bridetra.BusRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application registers the receiver at run time; the broadcast reaches it as the system sends it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void networkBroadcastsTellWifiFromNoNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        BusRecorder bus = new BusRecorder(BroadcastAction.NET_SWITCH_WIFI, BroadcastAction.NET_SWITCH_NON);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi network with subtype 0; the first broadcast must report it
        // as Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        bus.await(BroadcastAction.NET_SWITCH_WIFI);

        // Null means there is no active network at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        bus.await(BroadcastAction.NET_SWITCH_NON);
    }
}
