/*
 * Serves HTTP over sockets that are already open. The constructor builds a single HttpService
 * whose handler registry sends every request to MediaRequestHandler, using the params, processor
 * and reuse strategy from the protected create methods. handleConnection binds each socket to a
 * new DefaultHttpServerConnection with those params, gives it a fresh context and submits a
 * ConnectionTask to a static pool shared by every instance. The task puts the socket into the
 * context under "serverSocket" so the handler can write to it directly. It then keeps handling
 * requests on that connection while the handler sets the "keepalive" attribute to TRUE.
 */
package com.pelvaro.media.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

/**
 * Serves accepted sockets with an {@link HttpService}. Each connection is
 * bound and handled on a thread pool, and all requests are passed to
 * {@link MediaRequestHandler}.
 */
class ConnectionServer 
{
    public static final String logTag = ConnectionServer.class.getName();
    /**
     * Static, so connections from every ConnectionServer instance queue on the same pool, created
     * by SocketTaskExecutor with the argument 20.
     */
    private static ExecutorService executor = SocketTaskExecutor.createExecutor(20);
    SSLContext sslContext = null;
    private final HttpParams params;
    private final HttpRequestHandlerRegistry handlerRegistry;
    private final ConnectionReuseStrategy reuseStrategy;
    private final BasicHttpProcessor httpProcessor;
    private HttpService httpService;

    /**
     * The reuse strategy is created before the handler is registered because the same instance
     * goes both to MediaRequestHandler, which records the keep-alive decision, and to HttpService.
     */
    public ConnectionServer(Context context) 
    {
        this.params = createParams();
        this.handlerRegistry = new HttpRequestHandlerRegistry();
        this.reuseStrategy = createReuseStrategy();
        // The "*" pattern matches every request URI, so MediaRequestHandler receives all requests
        // whatever their path.
        handlerRegistry.register("*", new MediaRequestHandler(reuseStrategy, context));
        this.httpProcessor = createProcessor();
        httpService = new HttpService(httpProcessor, reuseStrategy, new DefaultHttpResponseFactory());
        httpService.setParams(this.params);
        httpService.setHandlerResolver(this.handlerRegistry);
    }

    /**
     * SO_TIMEOUT of 60000 ms means a read that waits 60 seconds with no data fails with an
     * IOException, which ends the task's request loop; the socket buffer is 8 * 1024 = 8192 bytes,
     * and TCP_NODELAY turns off Nagle batching so small header writes go out at once.
     */
    protected HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                .setIntParameter(CoreConnectionPNames.SO_LINGER, -1);
        return params;
    }

    protected BasicHttpProcessor createProcessor() {
        return new BasicHttpProcessor();
    }

    protected ConnectionReuseStrategy createReuseStrategy() {
        return new DefaultConnectionReuseStrategy();
    }

    /**
     * One connection's request loop, run on the shared pool; call() returns null, so the future
     * carries no result.
     */
    public class ConnectionTask extends CancellableTask<Object>
    {
        private final HttpService httpService;
        private final Socket socket;
        HttpContext context;
        private final HttpServerConnection connection;

        public ConnectionTask(HttpService httpService, HttpContext context, HttpServerConnection connection, Socket socket)
        {
            this.httpService = httpService;
            this.context = context;
            this.connection = connection;
            this.socket = socket;
        }

        public void serve()
        {
            try
            {
                // Must be set before the first handleRequest, since MediaRequestHandler reads the
                // socket from this attribute to write its response.
                context.setAttribute("serverSocket", socket);
                // Thread.interrupted() also clears the flag; the loop stops once the pool thread
                // is interrupted, for example by a cancel(true) on the task's future.
                while (!Thread.interrupted())
                {
                    httpService.handleRequest(connection, context);
                    // MediaRequestHandler stores this after each request; a missing (null) value
                    // or FALSE closes the connection and ends the task.
                    Boolean keepAlive = (Boolean) context.getAttribute("keepalive");
                    if (!Boolean.TRUE.equals(keepAlive))
                    {
                        connection.close();
                        return;
                    }
                    System.out.println("Connection kept alive...");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (HttpException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every exit, including the keep-alive return and each caught exception,
                // so the connection is closed whatever happened.
                try
                {
                    connection.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public Object call()
        {
            serve();
            return null;
        }
    }

    /**
     * Any failure while binding or submitting is caught here, and the socket is closed so it is
     * not left open with no task serving it.
     */
    public void handleConnection(Socket socket) 
    {
        try
        {
            DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
            conn.bind(socket, this.params);
            // A null parent means each connection has its own attribute set, so "serverSocket" and
            // "keepalive" never carry over from one connection to another.
            HttpContext context = new BasicHttpContext(null);
            executor.submit(new ConnectionTask(httpService, context, conn, socket));
        }
        catch (Exception e)
        {
            Log.d(logTag, "Something wrong happened:" + e.getLocalizedMessage());
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }
}
