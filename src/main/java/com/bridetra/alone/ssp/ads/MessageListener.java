/*
 * Receives each MessagePump message of a type it is registered for, posted to the main thread.
 */
package com.bridetra.alone.ssp.ads;

public interface MessageListener {

    /**
     * 消息进入主线程, 线程安全.
     */
    public void onReceiveMessage(BusMessage msg);
}
