/*
 * Lazily creates one shared cached thread pool, which starts threads on demand and reuses idle
 * ones. The synchronized method lets only one caller create it.
 */
package com.evmerel.account.oauth.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 线程池管理类
 * 
 */
public class ThreadPoolManager {
	private static ExecutorService executor = null;

	private ThreadPoolManager() {

	}

	public synchronized static ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ThreadPoolManager.class) {
				executor = Executors.newCachedThreadPool();
			}
		}

		return executor;

	}

}
