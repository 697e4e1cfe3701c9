package com.pelvaro.sharefile.api.https;

import com.pelvaro.sharefile.api.exceptions.SFSDKException;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a file transfer and the listener
 * it reports to.
 */
public abstract class h {

    /** Hears how a download goes. */
    public interface a {
        void a(SFSDKException error, long bytesDone);

        void a(long bytesDone, String itemId);

        void a(long bytesDone);
    }
}
