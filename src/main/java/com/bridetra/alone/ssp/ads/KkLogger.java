/*
 * Hands out named loggers cached by name, and each logger writes to the platform log under one
 * fixed tag. Every line starts with the thread name and the logger name, as in
 * "{Thread:main}[Net:] hello". Each logger has its own public enabled flag, which gates all of its
 * levels.
 */
package com.bridetra.alone.ssp.ads;

import android.util.Log;

import java.util.Hashtable;

public class KkLogger
{
	private static final String TAG="[KkGame]";
	public boolean enabled=true;
	/**
	 * Hashtable synchronizes each single get and put on the map.
	 */
	private static Hashtable<String, KkLogger> instances=new Hashtable<String, KkLogger>();

	private String name;

	private KkLogger(String name){
		this.name = name;
	}

	/**
	 * The same name returns the same object, so clearing enabled through one holder silences that
	 * name for every caller.
	 */
	public static KkLogger getLogger(String name){
		KkLogger instance = instances.get(name);
		if(instance == null){
			instance = new KkLogger(name);
			instances.put(name,instance);
		}
		return instance;
	}

	public void verbose(String msg){
		if(enabled)
		{
			Log.v(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg);
		}

	}

	public void debug(String msg){
		if(enabled)
		{
			Log.d(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg);
		}
	}

	public void info(String msg){
		if(enabled)
		{
			Log.i(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg);
		}
	}

	public void infoWithTrace(String msg, Throwable throwable){
		if(enabled)
		{
			// Log.getStackTraceString adds the stack trace after a line break, and for a null
			// throwable it returns an empty string.
			Log.i(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg + "\n" + Log.getStackTraceString(throwable));
		}
	}

	public void warn(String msg){
		if(enabled)
		{
			Log.w(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg);
		}

	}

	public void warnWithTrace(String msg, Throwable throwable){
		if(enabled)
		{
			Log.w(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg + "\n" + Log.getStackTraceString(throwable));
		}

	}

	public void error(String msg){
		if(enabled)
		{
			Log.e(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg);
		}

	}

	public void errorWithTrace(String msg, Throwable throwable){
		if(enabled)
		{
			Log.e(TAG, "{Thread:"+Thread.currentThread().getName()+"}" + "[" + this.name + ":] " + msg + "\n" + Log.getStackTraceString(throwable));
		}


	}

}
