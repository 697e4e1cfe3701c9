/*
 * Keeps a single process-wide SecureServer and its port. start is synchronized and only builds a
 * server while the port is -1. It stops any earlier server, runs the new one on its own thread and
 * records that server's port and secret.
 */
package com.pelvaro.media.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class ServerHelper {

	private static int port = -1;
	private static SecureServer server;
	private static String secret;
	
	private static String logTag = ServerHelper.class.getName();
	
	public static  synchronized void start(Context context, String sharedSecret) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
	{
		// A port of -1 means no server is running; once setPort(-1) is called, the next start
		// replaces the old server.
		if (port == -1) 
		{
			if(null != server) {
				server.stop();
			}
			server = new SecureServer (context, sharedSecret);
			// The server runs on a separate thread, and its port is read right after the thread
			// starts.
			new Thread(server).start();
        	port = server.getPort();
			secret = sharedSecret;
			
			Log.v(logTag, "Server started:Port in helper: " + port);
		}
	}
	
	public static int getPort() {
        return port;
    }
    
	public static void setPort(int mPort) {
        port = mPort;
    }	
}
