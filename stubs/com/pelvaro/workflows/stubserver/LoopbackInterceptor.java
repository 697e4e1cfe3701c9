package com.pelvaro.workflows.stubserver;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;

/**
 * Part of the server STAND-INS: an OkHttp interceptor that sends every request of a client to a
 * stand-in server on loopback (http://127.0.0.1:&lt;port&gt;), keeping path, query, headers and
 * body. Tests and the start put it on the app's default ApiClient (and the push client), so the
 * base URLs the app builds from the account stay as they are.
 */
public class LoopbackInterceptor implements Interceptor {
    private final int port;

    public LoopbackInterceptor(int port) {
        this.port = port;
    }

    /**
     * Puts a LoopbackInterceptor for the port on the client, replacing one put there before.
     */
    public static void install(OkHttpClient client, int port) {
        for (Iterator<Interceptor> it = client.interceptors().iterator(); it.hasNext(); ) {
            if (it.next() instanceof LoopbackInterceptor) {
                it.remove();
            }
        }
        client.interceptors().add(new LoopbackInterceptor(port));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().httpUrl().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
