/*
 * A fixed-size thread pool that remembers the futures created by FutureCallable tasks, so that
 * shutdown can cancel live connections before stopping its workers. newTaskFor adds each such
 * future and afterExecute removes it when it finishes.
 */
package com.pelvaro.media.server;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SocketTaskExecutor extends ThreadPoolExecutor
{
	/**
	 * Holds only futures from FutureCallable tasks; compound steps also lock the list itself to
	 * keep the count and the iteration consistent.
	 */
	private final List<Object> connections;

	public SocketTaskExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

		connections = Collections.synchronizedList(new ArrayList<Object>(maximumPoolSize));
	}

	public static ExecutorService createExecutor(int maxConnections)
	{
		// Core and maximum size are equal and the queue is unbounded, so connections beyond
		// maxConnections wait in the queue instead of being refused.
		return new SocketTaskExecutor(
				maxConnections, maxConnections, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()
			);
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable runnable) {
		super.beforeExecute(thread, runnable);
	}

	@Override
	protected void afterExecute(Runnable runnable, Throwable throwable) {
		super.afterExecute(runnable, throwable);

		synchronized(connections) {
			// The runnable passed in here is the future added in newTaskFor; for untracked tasks
			// the remove does nothing.
			if(connections.remove(runnable)) {
				Log.d("SocketTask", "Connection Count:" + Integer.toString(connections.size()));	
			}
		}
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		RunnableFuture<T> result;
		if(callable instanceof FutureCallable) {
			// The callable supplies its own future, so it can decide what cancel does to the
			// connection.
			result = ((FutureCallable<T>)callable) .createFuture();
			synchronized(connections)
			{
				connections.add(result);
				Log.d("SocketTask", "Connection Count:" + Integer.toString(connections.size()));
			}
		}
		else {
			result = super.newTaskFor(callable);
		}

		return result;
	}

	@Override
	public void shutdown() {
		Log.d("SocketTask", "Start shutting down all connections");
		synchronized(connections)
		{
			// Cancels each tracked future with interruption first; shutdownNow then interrupts the
			// workers and drops queued tasks, and the wait is capped at five seconds.
			for(int conIndex =0; conIndex< connections.size(); conIndex++)
			{
				@SuppressWarnings("unchecked")
				RunnableFuture<Object> entry = (RunnableFuture<Object>)connections.get(conIndex);
				entry.cancel(true);
			}
		}
		shutdownNow();
		try {
			awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("SocketTask", "Done shutting down all connections");
	}
}
