/*
 * Writes debug-only log lines, gated on AppConstants.debugMode and tagged with
 * AppConstants.moduleName. logLong splits text longer than MAX_LENGTH into numbered info-level
 * chunks.
 */
package com.bridetra.alone.ssp.ads;

import android.util.Log;

public class LogUtil 
{
	
	
	public enum LogLevel { 
		I,
		E,
		D,
		W
	};
	/**
	 * Chunk size in characters for logLong.
	 */
	public static final int  MAX_LENGTH = 2000;
	
	public static void logError(String msg) {
		if(AppConstants.debugMode){
			Log.e(AppConstants.moduleName, msg);
		}
	}
	public static void logInfo(String msg) {
		if(AppConstants.debugMode){
			Log.i(AppConstants.moduleName, msg);
		}
	}	
	
	public static void logDebug(String msg) {
		if(AppConstants.debugMode){
			Log.d(AppConstants.moduleName, msg);
		}
	}
	
	public static void logLong(String msg) {
		if(AppConstants.debugMode){
			LogUtil.logChunked(AppConstants.moduleName, msg);
		}
	}
	
	private static void logChunked(String tag, String longMsg) {
		LogUtil.logChunkedAtLevel(LogLevel.I ,tag, longMsg);
	}
	
	// 超过MAX_LENGTH的消息按段编号输出
	private static void logChunkedAtLevel(LogLevel level ,String tag, String longMsg) {
		if(longMsg.length() > MAX_LENGTH) {
			int i;
			int nbs = 0;
			String chunk = longMsg;
			// Trace for 4500 characters: [1] takes characters 0 to 1999, the remaining 2500 loop
			// again as [2], and the remaining 500 end the loop. Each chunk starts with " \n".
			for(i = MAX_LENGTH + 1; i > MAX_LENGTH;) {
				nbs++;
				printAtLevel(level ,tag + "[" + nbs + "]", " \n" + chunk.substring(0, MAX_LENGTH));
				chunk = chunk.substring(MAX_LENGTH);
				i = chunk.length();
			}
			// The loop exits only once the remainder is at most MAX_LENGTH, so this prints the
			// last chunk, here [3] with 500 characters. For exactly 4000 characters the last chunk
			// is [2] with 2000.
			if(i <= MAX_LENGTH) {
				nbs++;
				printAtLevel(level ,tag + "[" + nbs + "]", " \n" + chunk);
			}
		} else {
			printAtLevel(level ,tag, longMsg);
		}
	}
	
	private static void printAtLevel(LogLevel level ,String tag, String longMsg) {
		switch (level) {
			case D:
				Log.d(tag, longMsg);
				break;
			case E:
				Log.e(tag, longMsg);
				break;
			case I:
				Log.i(tag, longMsg);
				break;
			case W:
				Log.w(tag, longMsg);
				break;
			default:
				break;
		}
	}
	
	
	public static void logInfoTagged(String msg) {
		if(AppConstants.debugMode){
			// Uses a fixed tag instead of the module name.
			Log.i("bi======", msg);
		}
	}

	

}
