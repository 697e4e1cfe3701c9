package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.interfaces.ILogger;
import com.pelvaro.sharefile.api.interfaces.f;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.interfaces.j;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the SDK's global setup (logger,
 * OAuth client, the listener told of token renewals and the credentials store).
 */
public final class m {
    private static ILogger logger;
    private static f tokenListener;
    private static com.pelvaro.sharefile.api.interfaces.m credentialStore;
    private static j listener;

    private m() {
    }

    public static synchronized void a(ILogger sdkLogger) {
        logger = sdkLogger;
    }

    public static synchronized void a(String clientId, String clientSecret, String baseUrl, f tokens,
                                      com.pelvaro.sharefile.api.interfaces.m credentials) {
        tokenListener = tokens;
        credentialStore = credentials;
        log("SDK configured for " + baseUrl + " (client " + clientId + ")");
    }

    public static synchronized void a(j sdkListener) {
        listener = sdkListener;
    }

    /** Tells the registered listener that a session got a renewed token. */
    static void tokenRenewed(g client, com.pelvaro.sharefile.api.authentication.b token) {
        f target;
        synchronized (m.class) {
            target = tokenListener;
        }
        log("Token renewed for " + client.e());
        if (target != null) {
            target.a(client, token);
        }
    }

    /** Tells the registered listener that renewing a session's token failed. */
    static void renewFailed(g client, SFSDKException error) {
        f target;
        synchronized (m.class) {
            target = tokenListener;
        }
        log("Token renewal failed for " + client.e());
        if (target != null) {
            target.a(client, error);
        }
    }

    static void log(String message) {
        ILogger target;
        synchronized (m.class) {
            target = logger;
        }
        if (target != null) {
            target.debug("SFSDK", message);
        }
    }
}
