/*
 * Provides one static ThreadPoolExecutor that every caller shares for running background tasks
 * such as HttpPostThread.
 */
package com.bravolin.internalcall.presenter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

	private ThreadPoolUtils() {
	}

	private static int CORE_POOL_SIZE = 2;     
	private static int MAX_POOL_SIZE = 4;     
	private static int KEEP_ALIVE_TIME = 3;    
	/**
	 * Because the queue is unbounded, the pool never grows beyond its two core threads; extra
	 * tasks wait in the queue.
	 */
	private static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();  
	private static ThreadPoolExecutor threadpool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, 
			workQueue);
	


	public static void execute(Runnable runnable){
        // Lets idle core threads exit after the three-second keep-alive, so an unused pool shrinks
        // to zero threads; repeating the call on each execute changes nothing after the first.
        threadpool.allowCoreThreadTimeOut(true);
        threadpool.execute(runnable);
    }

}
