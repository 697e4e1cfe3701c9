package io.swagger.client;

import java.util.List;
import java.util.Map;

/**
 * Thrown when a call to the workstream service fails: a transport error (code 0) or an HTTP error
 * status with its response body and headers.
 */
public class ApiException extends Exception {
    /**
     * Stays 0 unless the four-argument constructor set it, as for transport errors.
     */
    private int code = 0;
    /**
     * Null unless an HTTP response was received.
     */
    private Map<String, List<String>> responseHeaders = null;
    private String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    /**
     * Also used for an unparseable 2xx body, so a code in 200 to 299 can come with this exception.
     */
    public ApiException(String message, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * Get the HTTP status code.
     *
     * @return HTTP status code, 0 when no response came
     */
    public int getCode() {
        return code;
    }

    /**
     * Get the HTTP response headers.
     *
     * @return A map of list of string
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Get the HTTP response body.
     *
     * @return Response body in the form of string
     */
    public String getResponseBody() {
        return responseBody;
    }
}
