package com.pelvaro.media.server;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Base task whose future closes the task's socket when it is cancelled.
 *
 */

abstract class CancellableTask<T> implements FutureCallable<T>
{
    /**
     * Set by subclasses. SocketTask declares its own socket field, which hides this one, so this
     * field stays null for SocketTask.
     */
    Socket socket;

    /**
     * Creates a FutureTask that runs this task
     * @return a FutureTask that closes the socket on cancel
     */
    @Override
    public RunnableFuture<T> createFuture()
    {
        // Cancelling the future closes the socket before the usual cancel, so a thread blocked on
        // socket I/O is released.
        return new FutureTask<T>(this)
        {
            /**
             * Closes the socket, ignoring any failure, then cancels the task
             * @param mayInterruptIfRunning whether the running thread should be interrupted
             * @return the result of {@link FutureTask#cancel(boolean)}
             */
            @Override
            public boolean cancel(boolean mayInterruptIfRunning)
            {
                try
                {
                    // Any failure, including a null socket, is swallowed so cancel still runs.
                    closeSocket();
                }
                catch (Exception e)
                {
                }
                return super.cancel(mayInterruptIfRunning);
            }
        };
    }

    /**
     * This method closes the socket
     */
    public void closeSocket()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
