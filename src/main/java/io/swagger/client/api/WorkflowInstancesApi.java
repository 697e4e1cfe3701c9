/*
 * Reads one workflow instance by id. It rejects a null id, collects $select, $expand and $format
 * in order, runs a GET through the ApiClient, and returns the WorkflowInstance unwrapped with
 * getData().
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.WorkflowInstance;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Running workflow instances.
 */
public class WorkflowInstancesApi {
    /**
     * A constructor sets this; the no-argument one uses Configuration.getDefaultApiClient().
     */
    private ApiClient apiClient;

    public WorkflowInstancesApi() {
        this(Configuration.getDefaultApiClient());
    }

    public WorkflowInstancesApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * GET /WorkflowInstances(id) with the parts named in expand.
     */
    public WorkflowInstance getWorkflowInstanceById(String id, String select, String expand, String format) throws ApiException {
        // A null id throws before any call is built, so the path never holds a missing id.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling getWorkflowInstanceById");
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$select", select);
        query.put("$expand", expand);
        query.put("$format", format);
        Type returnType = new TypeToken<WorkflowInstance>(){}.getType();
        return apiClient.<WorkflowInstance>execute(apiClient.buildCall(
                "/WorkflowInstances(" + apiClient.escapeString(id) + ")", "GET", query, null), returnType).getData();
    }
}
