/*
 * Holds one MessageListener and the BroadcastAction types it wants, and adds or removes that
 * listener on the application's MessagePump for each type. setListener must come before addType,
 * which throws otherwise. clear sets the type list to null, so it comes after unregister and ends
 * use of the object.
 */
package com.bridetra.alone.ssp.ads;

import com.kk.bridetra.KanWanApplication;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {

    private MessageListener listener;
    private List<BroadcastAction> types = new ArrayList<BroadcastAction>();

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }


    public void addType(BroadcastAction type) {
        if (listener == null) {
            throw new IllegalStateException("listener 未初始化");
        }

        types.add(type);
    }

    public void clear() {
        types.clear();
        types = null;
    }

    /**
     * The pump skips a listener already present for a type, so calling this twice adds nothing.
     */
    public void register() {
        if (listener == null) {
            return;
        }

        for (BroadcastAction type : types) {
            KanWanApplication.getInstance().getMessagePump().addListener(type, listener);
        }
    }

    public void unregister() {
        if (listener == null) {
            return;
        }

        for (BroadcastAction type : types) {
            KanWanApplication.getInstance().getMessagePump().removeListener(type, listener);
        }
    }
}
