/*
 * Carries a rewarded video's playback events from the screen to the loader through the app-wide
 * LocalBroadcastManager. send posts an Intent with one of three actions and a broadcastIdentifier
 * extra. Each registered relay passes on only the intents whose identifier matches its own, so
 * several ads can play at once without their events crossing. Set the reward currency and amount
 * before the complete event arrives. Call register before any send, because local broadcasts are
 * not kept for receivers that register later.
 */
package com.tradplus.ads.adexpress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetra.alone.ssp.ads.BaseInterstitialAdapter;

/**
 * Relays the events of one VideoActivity (those with its broadcast identifier) to the rewarded
 * video's listener: shown, completed (the reward, in the set currency and amount) and
 * closed.
 */
public class RewardedVideoRelay extends BroadcastReceiver {
    static final String ACTION_SHOW = "com.tradplus.ads.adexpress.show";
    static final String ACTION_COMPLETE = "com.tradplus.ads.adexpress.complete";
    static final String ACTION_DISMISS = "com.tradplus.ads.adexpress.dismiss";

    private final BaseInterstitialAdapter.AdLoaderListener listener;
    private final long broadcastIdentifier;
    private String currency;
    private String amount;
    private Context context;

    public RewardedVideoRelay(BaseInterstitialAdapter.AdLoaderListener listener, long broadcastIdentifier) {
        this.listener = listener;
        this.broadcastIdentifier = broadcastIdentifier;
    }

    /** Sets the reward's currency. */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** Sets the reward's amount. */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** Registers the relay. */
    public static void register(RewardedVideoRelay relay, Context context) {
        // The application context is kept, so the relay does not hold on to an activity.
        // unregister needs this context, and a null context means the relay is not registered.
        relay.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW);
        filter.addAction(ACTION_COMPLETE);
        filter.addAction(ACTION_DISMISS);
        LocalBroadcastManager.getInstance(relay.context).registerReceiver(relay, filter);
    }

    /** Unregisters the relay. */
    public static void unregister(RewardedVideoRelay relay) {
        // Calling unregister twice, or before register, does nothing, because the first call
        // clears the context.
        if (relay.context != null) {
            LocalBroadcastManager.getInstance(relay.context).unregisterReceiver(relay);
            relay.context = null;
        }
    }

    /** Sends a VideoActivity event to the relay registered with the identifier. */
    static void send(Context context, String action, long broadcastIdentifier) {
        Intent intent = new Intent(action);
        intent.putExtra("broadcastIdentifier", broadcastIdentifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra reads as -1, so it is dropped unless the relay's own
        // identifier is -1.
        if (intent.getLongExtra("broadcastIdentifier", -1) != broadcastIdentifier) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            listener.onAdShown();
        } else if (ACTION_COMPLETE.equals(action)) {
            // A missing or empty amount gives a reward of 0, and "10" gives 10. A non-numeric
            // amount makes parseInt throw inside onReceive.
            int value = amount == null || amount.isEmpty() ? 0 : Integer.parseInt(amount);
            listener.onRewarded(currency, value);
        } else if (ACTION_DISMISS.equals(action)) {
            listener.onAdClosed();
        }
    }
}
