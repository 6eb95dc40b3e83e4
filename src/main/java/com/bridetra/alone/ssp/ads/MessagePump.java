/*
 * Message bus thread that starts itself when constructed. post puts BusMessages on a priority
 * queue, and dispatchLoop takes them lowest priority value first. Under the object lock shared
 * with addListener and removeListener, the loop posts one main-thread delivery per live listener
 * of that type. Listeners are held through weak references, so the pump keeps none of them alive.
 * Each message is recycled once its last delivery ends, and a DESTROY_MESSAGE_PUMP message stops
 * the loop.
 */
package com.bridetra.alone.ssp.ads;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class MessagePump extends Thread {
    private PriorityBlockingQueue<BusMessage> queue;
    /**
     * One list per BroadcastAction ordinal, null until the first addListener for that type.
     */
    private List<List<WeakReference<MessageListener>>> listeners;

    public MessagePump() {
        setName(getClass().getSimpleName());
        // Smaller priority values come out first, so 1 leaves before 3; ties return 1, never 0, so
        // equal priorities leave in no set order.
        queue = new PriorityBlockingQueue<BusMessage>(10, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                return comparePriority((BusMessage) obj1, (BusMessage) obj2);
            }

            public int comparePriority(BusMessage msg1, BusMessage msg2) {
                if (msg1.priority < msg2.priority) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
        });
        // nCopies gives one null slot per action, copied into an ArrayList so that set() can fill
        // slots later.
        listeners = new ArrayList<List<WeakReference<MessageListener>>>(Collections.nCopies(BroadcastAction.values().length, null));
        start();
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(MIN_PRIORITY);
        dispatchLoop();
    }

    /**
     * Creates the type's list on first use; a listener already in it is not added twice.
     */
    public synchronized void addListener(BroadcastAction type, MessageListener listener) {
        List<WeakReference<MessageListener>> weakListeners = listeners.get(type.ordinal());
        if (weakListeners == null) {
            weakListeners = new ArrayList<WeakReference<MessageListener>>(1);
            listeners.set(type.ordinal(), weakListeners);
        }
        int pos = indexOfListener(listener, weakListeners);
        if (pos == -1) {
            weakListeners.add(new WeakReference<MessageListener>(listener));
        }
    }

    public synchronized void removeListener(BroadcastAction type, MessageListener listener) {
        List<WeakReference<MessageListener>> weakListeners = listeners.get(type.ordinal());
        if (weakListeners != null) {
            int pos = indexOfListener(listener, weakListeners);
            if (pos != -1) {
                weakListeners.remove(pos);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        synchronized (this) {
            for (BroadcastAction type : BroadcastAction.values()) {
                removeListener(type, listener);
            }
        }
    }

    /**
     * Compares by identity, scanning from the end; a cleared reference returns null and matches no
     * live listener. Returns -1 when the listener is absent.
     */
    private int indexOfListener(MessageListener listener, List<WeakReference<MessageListener>> listeners) {
        int index = -1;
        for (int i = listeners.size() - 1; i >= 0; --i) {
            if (listeners.get(i).get() == listener) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void post(BroadcastAction type) {
        post(type, null, BusMessage.PRIORITY_LOW);
    }

    public void post(BroadcastAction type, Object obj) {
        post(type, obj, BusMessage.PRIORITY_LOW);
    }

    /**
     * The queue is unbounded, so put never blocks the posting thread.
     */
    public void post(BroadcastAction type, Object obj, int priority) {
        BusMessage msg = BusMessage.obtain(type, obj, priority, null /* extra */);
        queue.put(msg);
    }

    private void dispatchLoop() {
        for (;;) {
            try {
                final BusMessage msg = queue.take();
                // Stops without recycling this message, and messages still queued are not
                // delivered.
                if (msg.type == BroadcastAction.DESTROY_MESSAGE_PUMP) {
                    break;
                }
                // Listeners are added and removed under the same lock on other threads.
                synchronized (this) {
                    List<WeakReference<MessageListener>> typeListeners = listeners.get(msg.type.ordinal());
                    if (typeListeners == null || typeListeners.size() <= 0) {
                        msg.recycle();
                        continue;
                    }
                    // The count starts at the list size, and both a dropped dead reference and
                    // each finished delivery decrement it, so only the last one recycles. For
                    // example, with three listeners and one cleared, the count goes from 3 to 2,
                    // and the two deliveries then bring it to 0.
                    msg.pendingCount.set(typeListeners.size());
                    for (int i = 0; i < typeListeners.size(); i++) {
                        final MessageListener listener = typeListeners.get(i).get();
                        if (listener == null) {
                            // i-- keeps the element that shifts into slot i from being skipped.
                            typeListeners.remove(i--);
                            if (msg.pendingCount.decrementAndGet() == 0) {
                                msg.recycle();
                            }
                            continue;
                        }
                        // Delivery runs on the main thread, outside this lock.
                        ThreadUtils.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onReceiveMessage(msg);
                                }
                                catch (Exception e) {
                                
                                }
                                // Listener exceptions are swallowed above, so this decrement
                                // always happens.
                                if (msg.pendingCount.decrementAndGet() == 0) {
                                    msg.recycle();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                
            }
        }
    }
}
