/*
 * Run authorizes the client, copies the stored file in 8 KB chunks and reports the running byte
 * total after each, then the total and id, or any SDK error (I/O errors wrapped) with the bytes
 * copied so far.
 */
package com.pelvaro.sharefile.api.https;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.b;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.models.SFFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): downloads a file of the store
 * (by its id, else the id in its URL) into a stream when run, and tells the listener.
 */
public class e extends h implements Runnable {
    private final b client;
    private final SFFile file;
    private final OutputStream out;
    private final h.a listener;

    public e(b client, SFFile file, OutputStream out, h.a listener) {
        this.client = client;
        this.file = file;
        this.out = out;
        this.listener = listener;
    }

    @Override
    public void run() {
        long done = 0;
        try {
            client.authorize();
            String id = file.getId() != null ? file.getId() : LocalStore.itemIdOf(file.geturl());
            try (InputStream in = LocalStore.open(id)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) {
                        listener.a(done);
                    }
                }
                out.flush();
            } catch (IOException ex) {
                throw new SFOtherException(ex);
            }
            if (listener != null) {
                listener.a(done, id);
            }
        } catch (SFSDKException ex) {
            if (listener != null) {
                listener.a(ex, done);
            }
        }
    }
}
