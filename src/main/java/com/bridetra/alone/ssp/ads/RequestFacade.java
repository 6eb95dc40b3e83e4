/*
 * Holds the single RequestDispatcher, created lazily under a lock. Calling init early builds it on
 * the caller's thread, and that is where its handler, and so every callback, runs.
 */
package com.bridetra.alone.ssp.ads;

public class RequestFacade {
	private static final Object LOCK = new Object();
	private static RequestFacade instance = null;
	private RequestDispatcher requestManager = null;

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private RequestFacade() {
		requestManager = new RequestDispatcher();
	}

	public static void init() {
		getInstance();
	}

	private static RequestFacade getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new RequestFacade();
			}
			return instance;
		}
	}

	public static RequestService getRequestManager() {
		return getInstance().requestManager;
	}
	

}
