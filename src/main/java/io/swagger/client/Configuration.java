package io.swagger.client;

/**
 * Holds the ApiClient shared by the API classes built without one.
 */
public class Configuration {
    /**
     * A plain static field: replace it before other threads build API objects from it.
     */
    private static ApiClient defaultApiClient = new ApiClient();

    /**
     * Get the default API client, which would be used when creating API
     * instances without providing an API client.
     *
     * @return Default API client
     */
    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }

    public static void setDefaultApiClient(ApiClient apiClient) {
        defaultApiClient = apiClient;
    }
}
