/*
 * Repeats a Runnable on the main looper every second, passing the live target and a rising count
 * to onTick until cancel is called or the target is collected. start runs onStart and posts the
 * first tick at once. cancel removes the pending tick and calls onFinish only if the target still
 * exists. running and tick are plain fields shared with the posted runnable, which runs on the
 * main thread.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A one-second tick counter on the main thread for a screen that it holds weakly. Ticks count
 * 0, 1, 2, ... from start, the first at once; the subclass decides when to stop by calling
 * cancel, which always ends with onFinish.
 */
public abstract class BaseTimer<T> {

    private static final long TICK_MILLIS = 1000L;

    private final WeakReference<T> target;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int tick;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            T t = target.get();
            // A collected target stops the ticks without onFinish and leaves isRunning false.
            if (t == null) {
                running = false;
                return;
            }
            onTick(t, tick++);
            // onTick may call cancel, so checking running afterwards keeps a cancelled timer from
            // posting again.
            if (running) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public BaseTimer(T target) {
        this.target = new WeakReference<>(target);
    }

    protected abstract void onTick(T target, int tick);

    protected abstract void onStart(T target);

    protected abstract void onFinish(T target);

    public void start() {
        T t = target.get();
        // A second start while running is ignored, so the count is not reset in the middle of a
        // run.
        if (running || t == null) {
            return;
        }
        running = true;
        tick = 0;
        onStart(t);
        handler.post(tickRunnable);
    }

    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tickRunnable);
        T t = target.get();
        if (t != null) {
            onFinish(t);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
