package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.authentication.b;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  result of an asynchronous sign-in.
 */
public interface e {
    void a(b token);

    void a(SFSDKException error);
}
