package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.authentication.b;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  told when the SDK renewed a session's token, or failed to.
 */
public interface f {
    void a(g client, b token);

    void a(g client, SFSDKException error);
}
