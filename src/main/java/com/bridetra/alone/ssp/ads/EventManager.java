/*
 * Process-wide hub that moves event and cache writes onto one background worker. init must come
 * first: it keeps the context every queued task uses and starts the HeartbeatTimer, which
 * periodically calls flushEvents. reportObject converts an object to JSON and appends it to
 * PushMessageStore, the put methods write single values into LocalCache, and flushEvents takes a
 * batch from the store and hands it to PushSender. Because the executor has a single thread,
 * queued work runs strictly in the order it was submitted.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {

    private static EventManager instance = null;
    private Context context;
    /**
     * 创建单线程的线程池
     */
    private ExecutorService executor = createExecutor();
    private HeartbeatTimer heartbeatTimer;

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Replaces the stored context and starts a new timer; the timer's Handler binds to the calling
     * thread's Looper, so this has to run on a thread that has one.
     */
    public void init(Context context) {
        this.context = context;
        heartbeatTimer = new HeartbeatTimer(context);
        heartbeatTimer.start();
    }

    /**
     * 上报一个完整事件
     */
    public void reportObject(final Context context, final Object obj) {
        // The context parameter is not used: conversion and storage happen later on the worker
        // with the context saved by init, and obj is only read then, so changes made to it before
        // the task runs end up in the stored JSON.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject object = JsonConverter.toJsonObject(obj);
                PushMessageStore.getInstance().addMessage(EventManager.this.context, object);
            }
        });
    }

    public void putInt(final String key, final int value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes made before init are dropped because the context is still null.
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }

    public void putLong(final String key, final long value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }


    public void putAdConfig(final String key, final AdConfig value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }

    public void putOpenConfig(final String key, final OpenConfigResponse value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }

    public void putString(final String key, final String value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }

    public void putJsonArray(final String key, final JSONArray value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventManager.this.context != null) {
                    LocalCache.getInstance(EventManager.this.context).put(key, value);
                }
            }
        });
    }

    public void stop() {
        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
    }

    /**
     * Runs on the caller's thread, not the worker. Nothing is sent without
     * the internet permission. Fetching the batch also removes it from the store.
     */
    public void flushEvents(Context context) {
        if (PermissionHelper.hasPermissions(context, Manifest.permission.INTERNET)) {
            new PushSender().send(context, PushMessageStore.getInstance().getMessagesToSend(context).toString());
        }
    }

    /**
     * One core and one maximum thread with an unbounded queue, so submissions are never refused
     * for capacity and run one at a time in order. Called from the field initialiser when the
     * manager is built.
     */
    public ExecutorService createExecutor() {
        return new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
