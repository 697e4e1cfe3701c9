package io.swagger.client;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the workstream service: base path, default headers, Bearer token, and JSON
 * requests through OkHttp with the answers read by {@link JSON}.
 */
public class ApiClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The default base path; setBasePath replaces it for all calls built afterwards.
     */
    private String basePath = "https://workstream.staging.example/service/workstream";
    /**
     * LinkedHashMap keeps insertion order, so headers go out in the order in which they were first
     * added.
     */
    private final Map<String, String> defaultHeaderMap = new LinkedHashMap<String, String>();
    private String accessToken;
    private OkHttpClient httpClient;
    private JSON json;

    public ApiClient() {
        httpClient = new OkHttpClient();
        json = new JSON(this);
        // Stored as a default header, so a later addDefaultHeader("User-Agent", ...) replaces it.
        setUserAgent("Swagger-Codegen/1.0.0/java");
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sets the OAuth access token sent as "Authorization: Bearer &lt;token&gt;".
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public ApiClient setUserAgent(String userAgent) {
        addDefaultHeader("User-Agent", userAgent);
        return this;
    }

    /**
     * Add a default header, sent with every request; a later value replaces an earlier one.
     */
    public ApiClient addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
        return this;
    }

    /**
     * Builds the call for a path below the base path; null query values are left out, and a body
     * is sent as JSON.
     */
    public Call buildCall(String path, String method, Map<String, String> queryParams, Object body) throws ApiException {
        // The path is appended as text, so it must start with "/" and already be escaped;
        // escapeString escapes a segment.
        HttpUrl base = HttpUrl.parse(basePath + path);
        if (base == null) {
            throw new ApiException("Invalid URL: " + basePath + path);
        }
        HttpUrl.Builder url = base.newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                // Null values are skipped, but an empty string is still sent as a parameter.
                if (param.getValue() != null) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
            if (header.getValue() != null) {
                // header() replaces earlier values of the same name, so the Authorization and
                // Accept headers set below override default headers with those names.
                request.header(header.getKey(), header.getValue());
            }
        }
        if (accessToken != null) {
            request.header("Authorization", "Bearer " + accessToken);
        }
        request.header("Accept", "application/json");
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, json.serialize(body));
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            // OkHttp rejects a null body for POST, PUT and PATCH, so an empty JSON body is sent.
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, "");
        }
        request.method(method, requestBody);
        return httpClient.newCall(request.build());
    }

    /**
     * Runs the call; a 2xx answer is read into returnType (nothing for a null type or an empty
     * body), any other status throws an ApiException with the body and headers.
     */
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        Response response;
        String body;
        try {
            response = call.execute();
            // string() reads the whole body into memory and closes it.
            body = response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            // Transport failure: code 0, no headers and no body.
            throw new ApiException(e);
        }
        Map<String, List<String>> headers = response.headers().toMultimap();
        if (!response.isSuccessful()) {
            // Non-2xx answers never reach deserialization; the body and headers go with the
            // exception.
            throw new ApiException(response.message(), response.code(), headers, body);
        }
        T data = null;
        // With nothing to read, as with a 204 answer, data stays null.
        if (returnType != null && body != null && !body.isEmpty()) {
            try {
                data = json.deserialize(body, returnType);
            } catch (RuntimeException e) {
                // A 2xx body that can't be parsed is reported like an HTTP error, with its status
                // and body.
                throw new ApiException(e.getMessage(), response.code(), headers, body);
            }
        }
        return new ApiResponse<T>(response.code(), headers, data);
    }

    /**
     * Escape the given string to be used as URL path segment or query value.
     */
    public String escapeString(String str) {
        try {
            // URLEncoder writes a space as "+", which is valid only in form data; for example "a
            // b&c" becomes "a%20b%26c".
            return java.net.URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return str;
        }
    }
}
