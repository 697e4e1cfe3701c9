package com.pelvaro.media.server;

import java.net.Socket;

/**
 * Task, based on {@link CancellableTask}, that hands an accepted socket to
 * ConnectionServer by invoking its handleConnection(Socket socket) method.
 * 
 */
class SocketTask extends CancellableTask<Object> 
{
    Socket socket;
    private final ConnectionServer server;

    @Override
    public Object call() {
        return process();
    }

    /**
     * The tag argument is not stored.
     */
    public SocketTask(Socket socket, ConnectionServer server, String tag) {
        this.socket = socket;
        this.server = server;
    }

    /**
     * Returns null; the connection is handed to the server's own executor, which serves it there.
     */
    public Socket process() {
        server.handleConnection(socket);
        return null;
    }
    
}
