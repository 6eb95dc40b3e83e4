/*
 * Low-priority consumer thread that takes objects from a blocking queue and starts each
 * DownloadTask on a new thread; the first element of any other type ends its loop.
 */
package com.bridetra.alone.ssp.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatchThread extends Thread {
	private BlockingQueue<Object> queue;
	
	public MessageDispatchThread() {
		setName( getClass().getSimpleName());
		queue = new LinkedBlockingQueue<Object>();
		setPriority( MIN_PRIORITY);
	}
	
	public MessageDispatchThread(BlockingQueue<Object> queue) {
		this.queue = queue;
		setPriority( MIN_PRIORITY);
	}
	
	/**
	 * A plain Object is not a DownloadTask, so it makes run() leave its loop.
	 */
	public void wakeUp() {
		queue.add( new Object());
	}
	
	public void post(Runnable action) {
		queue.add( action);
	}
	
	@Override
	public void run() {

		for ( ;;) {
			try {
				Object element = queue.take();
				// 如果是销毁类型,则直接退出线程
				if (element instanceof DownloadTask) {
					final DownloadTask task=(DownloadTask) element;
					// A fresh thread per task lets take() return to the queue without waiting for
					// start(true).
					new Thread(){
						public void run() {
							task.start(true);
						}
					}.start();
				} else {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
