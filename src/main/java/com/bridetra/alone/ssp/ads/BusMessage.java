/*
 * A mutable message holding a type, a payload, a priority and an extra value, plus an atomic count
 * of pending handlers. A static lock-free queue keeps up to 15 spare instances: obtain takes one
 * or makes a new one, and recycle resets the fields and puts the message back. A recycled message
 * can be handed out again by obtain on any thread, so everyone using it must be done first.
 */
package com.bridetra.alone.ssp.ads;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message carried by MessagePump; instances are pooled through obtain() and recycle().
 */
public class BusMessage {
    /**
     * The three values order as LOW 1, NORMAL 2, HIGH 3.
     */
    public static final int PRIORITY_NORMAL     = 0x00002;
    public static final int PRIORITY_LOW        = 0x00001;
    public static final int PRIORITY_HIGH       = 0x00003;

    public BroadcastAction type;
    public Object obj;
    public int priority;
    public Object extra;
    /**
     * Final and atomic, so its count can be changed from several threads without replacing the
     * object.
     */
    public final AtomicInteger pendingCount = new AtomicInteger();

    /**
     * 消息
     * @param type 消息类型
     * @param obj 消息对象
     * @param priority BusMessage.PRIORITY_*
     * @param extra 客户端回调需要参数
     */
    public BusMessage(BroadcastAction type, Object obj, int priority, Object extra) {
        this.type = type;
        this.obj = obj;
        this.priority = priority;
        this.extra = extra;
    }
    /**
     * Defaults to PRIORITY_LOW with no extra.
     */
    public BusMessage(BroadcastAction type, Object obj) {
        this(type, obj, PRIORITY_LOW);
    }
    public BusMessage(BroadcastAction type, int priority) {
        this(type, null, priority);
    }
    /**
     * Every shorter constructor ends here, with extra set to null.
     */
    public BusMessage(BroadcastAction type, Object obj, int priority) {
        this(type, obj, priority, null /* extra */);
    }

    /**
     * pendingCount is not cleared here; MessagePump sets it before dispatching to listeners.
     */
    public void reset() {
        this.type = BroadcastAction.NONE;
        this.obj = null;
        this.priority = PRIORITY_LOW;
        this.extra = null;
    }

    /**
     * Returns this instance to the pool while fewer than 15 are held; otherwise it is dropped.
     * Don't touch it after this call.
     */
    public void recycle() {
        // Past the cap the message is neither reset nor kept; it is simply left for garbage
        // collection.
        if (sPool.size() < MAX_POOL_SIZE) {
            reset();
            sPool.add(this);
        }
    }

    private static final int MAX_POOL_SIZE = 15;
    private static ConcurrentLinkedQueue<BusMessage> sPool = new ConcurrentLinkedQueue<BusMessage>();

    /**
     * Reuses a pooled message when one is free, overwriting all four fields.
     */
    public static BusMessage obtain(BroadcastAction type, Object obj, int priority, Object extra) {
        // poll returns null on an empty pool, which falls through to a new instance; a reused
        // message keeps its old pendingCount.
        BusMessage msg = sPool.poll();
        if (msg != null) {
            msg.type = type;
            msg.obj = obj;
            msg.priority = priority;
            msg.extra = extra;
        }
        else {
            msg = new BusMessage(type, obj, priority, extra);
        }
        return msg;
    }
}
