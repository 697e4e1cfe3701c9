package com.bradarex.cwpn;

import java.util.List;
import java.util.Map;

/**
 * API Callback interface. Allows setting callbacks so that HTTP results
 * and progress may be obtained.
 */
public interface ApiCallback<T> {
    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * The status code and headers come with the exception, so the response details are reported
     * here as well as on success.
     */
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * The done flag marks the last progress call for the transfer.
     */
    void onDownloadProgress(long bytesRead, long contentLength, boolean done);

    void onUploadProgress(long bytesWritten, long contentLength, boolean done);
}
