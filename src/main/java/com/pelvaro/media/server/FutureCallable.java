package com.pelvaro.media.server;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/**
 * Callable which enables custom handling of its runnable future in newTaskFor with RunnableFuture
 *
 * {@link java.util.concurrent.AbstractExecutorService#newTaskFor(java.util.concurrent.Callable)}
 */
interface FutureCallable<T> extends Callable<T>
{
    /**
     * Returned future replaces the default FutureTask in SocketTaskExecutor.newTaskFor, so the
     * executor can track and cancel it.
     */
    RunnableFuture<T> createFuture();
}
