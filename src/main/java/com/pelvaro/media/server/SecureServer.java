/*
 * Runs a loopback-only server on a system-chosen port that accepts connections in a loop and hands
 * each socket, with a shared ConnectionServer and the shared secret, to SocketTask jobs on a
 * worker pool. The constructor builds a TLS context from loaded key managers, then binds a plain
 * or TLS server socket depending on a static flag, so that flag must be set before construction.
 * run blocks until accept fails, for example after stop closes the socket.
 */
package com.pelvaro.media.server;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public class SecureServer implements Runnable {
	
	public static boolean useSslFactory = false;
	public static boolean usePlainSocket = true;
	
    private ServerSocket    serverSocket = null;
    /**
     * Static, so every server instance submits to this one pool.
     */
    private final static ExecutorService workers = SocketTaskExecutor.createExecutor(20);
    private String secret;
    private ConnectionServer requestStore;

    /**
     * Constructor initializes the server socket and the request store
     */
    public SecureServer(Context context, String sharedSecret) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        
    	this.secret = sharedSecret;
    	
    	KeyManager[] keyManagers = KeyManagerLoader.loadKeyManagers();
    	
    	SSLContext sslContext = SSLContext.getInstance("TLS");
    	sslContext.init(keyManagers, null, null);
    	
    	SSLServerSocketFactory nmSSF = null;
    	
    	if(usePlainSocket)
    	{
    		// Port 0 makes the system pick a free port, which getPort reports. The backlog is 20
    		// pending connections.
    		serverSocket = new ServerSocket(0, 20, InetAddress.getLoopbackAddress());
    	}
    	else
    	{
    		nmSSF = sslContext .getServerSocketFactory();
    		serverSocket =  nmSSF.createServerSocket(0, 20, InetAddress.getLoopbackAddress());
    	}
    	requestStore = new ConnectionServer(context);
    }


    /** Get the local port to which this server is bound. */
    public int getPort() {
    	// Returns -1 when no socket has been set.
    	if(null == serverSocket) return -1;
    	return serverSocket.getLocalPort ();
    }

    /**
     * The main server loop: accepts tcp connections and hands each connected socket
     * to the worker pool for handling the request
     */
    @Override
    public void run()
    {
    	Socket socket = null;
    	try {
    		while (true)
	    	{
    			// Blocks until a client connects. When stop closes the server socket, this throws,
    			// ending the loop and falling into finally.
    			socket = serverSocket.accept();
    			workers.submit(new SocketTask (socket, requestStore, secret));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(null != socket) {
    			try {
					socket.close();
				} catch (IOException e) {
				}
    		}

    		// Closing here releases the port however the loop ended.
    		if(null != serverSocket) {
    			try {
					serverSocket.close();
				} catch (IOException e) {
				}
    		}
    	}
    }

    public void stop() {
    	if(null != serverSocket) {
    		try {
				// Closing unblocks a pending accept in run, which then exits its loop.
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
}
