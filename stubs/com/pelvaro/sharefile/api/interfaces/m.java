package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.h;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the credentials store the SDK asks for server credentials.
 */
public interface m {
    h a(String serverUri, g client);

    void a(h credentials, String serverUri, g client);

    void b(String serverUri, g client);
}
