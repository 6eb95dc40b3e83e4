/*
 * Repeating timer that asks EventManager to flush stored events every five minutes (5 × 60 × 1000
 * = 300000 ms), with the first flush one interval after start.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Handler;

public class HeartbeatTimer {

    private Context context;
    private boolean running = false;
    private final int intervalMs = 5 * 60 * 1000;

    public HeartbeatTimer(Context context) {
        this.context = context;
    }

    /**
     * Bound to the thread that builds the timer, so the task and each flush run on that thread's
     * Looper.
     */
    Handler handler = new Handler();
    Runnable task = new Runnable() {
        @Override
        public void run() {
            EventManager.getInstance().flushEvents(context);
            if (running) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public void start() {
        running = true;
        // A run still pending from before a stop is replaced, so only one flush loop runs.
        handler.removeCallbacks(task);
        handler.postDelayed(task, intervalMs);
    }

    public void stop() {
        // Only clears the flag: a run already posted still flushes once, then does not post itself
        // again.
        running = false;
    }
}
