package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.entities.a;
import com.pelvaro.sharefile.api.entities.e;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.https.h;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFUploadRequestParams;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the API client of one signed-in session.
 */
public interface g {

    /** A downloader of the file into the stream; run() transfers it. */
    com.pelvaro.sharefile.api.https.e a(SFFile file, OutputStream out, h.a listener) throws SFOtherException;

    /** An uploader of the stream into the folder that params names; run() transfers it. */
    com.pelvaro.sharefile.api.https.upload.f a(SFUploadRequestParams params, InputStream in,
            com.pelvaro.sharefile.api.https.upload.f.a listener) throws SFInvalidStateException, SFServerException;

    /** A printable description of the session. */
    String e();

    /** The accounts entity. */
    a f();

    /** The shares entity. */
    e h();
}
