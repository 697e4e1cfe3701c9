package com.pelvaro.sharefile.api.https.upload;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.b;
import com.pelvaro.sharefile.api.exceptions.SFNotFoundException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.models.SFUploadRequestParams;

import java.io.InputStream;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): uploads a stream as a file into
 * the store folder the request's URL names when run, and tells the listener.
 */
public class f implements Runnable {
    private final b client;
    private final SFUploadRequestParams params;
    private final InputStream in;
    private final a listener;

    /** Hears how an upload goes. */
    public interface a {
        void a(long bytesDone, long bytesTotal, long percent);

        void a(long statusCode);

        void a(SFSDKException error, long bytesDone);

        void a(long statusCode, String itemId);
    }

    public f(b client, SFUploadRequestParams params, InputStream in, a listener) {
        this.client = client;
        this.params = params;
        this.in = in;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            client.authorize();
            String folderId = LocalStore.itemIdOf(params.geturl());
            if (folderId == null) {
                throw new SFNotFoundException("No folder in " + params.geturl());
            }
            String id = LocalStore.putFile(folderId, params.getFileName(), in);
            long size = params.getFileSize() != null ? params.getFileSize() : 0;
            if (listener != null) {
                listener.a(size, size, 100);
                listener.a(200, id);
            }
        } catch (SFSDKException ex) {
            if (listener != null) {
                listener.a(ex, 0);
            }
        }
    }
}
