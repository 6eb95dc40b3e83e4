/*
 * Collects bus messages of chosen actions so that a test can wait for one. The constructor
 * registers a dispatcher with this object as its listener. Each message's type and payload are
 * copied into two parallel lists, because the message object itself is pooled and may be reused
 * after delivery. await idles the main looper until the type appears, then returns the payload of
 * its first occurrence.
 */
package com.kk.bridetra;

import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;

import java.util.ArrayList;
import java.util.List;

/** Records the bus messages of the given types (the message objects are pooled, so type and payload are kept). */
public class BusRecorder implements MessageListener {
    /**
     * types and payloads always grow together, so index i of one belongs to index i of the other.
     */
    public final List<BroadcastAction> types = new ArrayList<>();
    public final List<Object> payloads = new ArrayList<>();
    private final MessageDispatcher dispatcher = new MessageDispatcher();

    public BusRecorder(BroadcastAction... actions) {
        dispatcher.setListener(this);
        for (BroadcastAction action : actions) {
            dispatcher.addType(action);
        }
        dispatcher.register();
    }

    @Override
    public void onReceiveMessage(BusMessage message) {
        types.add(message.type);
        payloads.add(message.obj);
    }

    /** Waits for a message of this type and returns its payload. */
    public Object await(BroadcastAction action) {
        TestSupport.idleUntil(() -> types.contains(action));
        // indexOf finds the first message of that type, so when a type arrives more than once, the
        // earliest payload is returned.
        return payloads.get(types.indexOf(action));
    }

    public long gameIdOf(BroadcastAction action) {
        Object payload = await(action);
        // The payload is either a DownloadRecord or a boxed Long game id; any other payload type
        // makes the cast throw ClassCastException.
        return payload instanceof DownloadRecord ? ((DownloadRecord) payload).getGameId() : (Long) payload;
    }

    /** Stops recording: the dispatcher no longer receives bus messages. */
    public void unregister() {
        dispatcher.unregister();
    }
}
