/*
 * Static helpers that run work on a lazily made pool of 20 threads or post it to a lazily made
 * main-looper Handler; shutdown stops the pool, and a later execute builds a new one.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ThreadUtils {
	private static ExecutorService executor;
	private static ScheduledThreadPoolExecutor scheduler;
	private static Handler mainHandler;
	
	public static void execute(Runnable task) {
		ensureExecutor();
		executor.execute( task);
	}
	
	public static void postDelayed(Runnable task,long delayMs) {
		ensureHandler();
		mainHandler.postDelayed( task,delayMs);
	}
	
	public static void post(Runnable task) {
		ensureHandler();
		mainHandler.post( task);
	}
	
	private static synchronized void ensureHandler() {
		if ( mainHandler==null) {
			mainHandler = new Handler( Looper.getMainLooper());
		}
	}
	
	private static synchronized void ensureExecutor() {
		if ( executor==null) {
			// Tasks beyond the 20 running ones wait in the pool's queue.
			executor = Executors.newFixedThreadPool(20);
			
		}
	}
	
	public static void shutdown() {
		if ( executor!=null) {
			// Tasks already queued still run; clearing the field lets ensureExecutor create a
			// fresh pool.
			executor.shutdown();
			executor = null;
		}
		
		if ( scheduler!=null) {
			scheduler.shutdown();
			scheduler = null;
		}
	}
}
