/*
 * Client for workflow templates: a paged list of those started by forms, one template with OData
 * options, and setting or clearing the user's favourite mark. Reads build an ordered query map and
 * unwrap the typed result with getData(). The two favourite calls share one path and differ only
 * in POST versus DELETE; they pass no body and no return type. Each method taking an id throws
 * ApiException on a null id before any call is built.
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.WorkflowTemplate;
import io.swagger.client.model.WorkflowTemplates;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Workflow templates: the list of those triggered by forms (paged by skip token), one template,
 * and the user's favourite flag.
 */
public class WorkflowTemplatesApi {
    /**
     * Set once by a constructor; the no-argument one takes Configuration.getDefaultApiClient().
     */
    private ApiClient apiClient;

    public WorkflowTemplatesApi() {
        this(Configuration.getDefaultApiClient());
    }

    public WorkflowTemplatesApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * GET /WorkflowTemplates/TriggeredByForms: one page of the templates that a form starts.
     */
    public WorkflowTemplates getWorkflowTemplatesTriggeredByForms(String expand, String select, Integer top, Integer skip,
                                                                  String skipToken, String orderBy, String filter) throws ApiException {
        // Seven OData options are stored in this order, each kept in the map even when its
        // argument is null.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$expand", expand);
        query.put("$select", select);
        // The ternary keeps nulls null instead of letting String.valueOf(Object) produce the text
        // "null". A top of 50 becomes "50".
        query.put("$top", top == null ? null : String.valueOf(top));
        query.put("$skip", skip == null ? null : String.valueOf(skip));
        query.put("$skiptoken", skipToken);
        query.put("$orderby", orderBy);
        query.put("$filter", filter);
        Type returnType = new TypeToken<WorkflowTemplates>(){}.getType();
        return apiClient.<WorkflowTemplates>execute(
                apiClient.buildCall("/WorkflowTemplates/TriggeredByForms", "GET", query, null), returnType).getData();
    }

    /**
     * GET /WorkflowTemplates(id) with the parts named in expand.
     */
    public WorkflowTemplate getWorkflowTemplateByTemplateId(String id, String select, String expand, String format) throws ApiException {
        // A null id throws before any call is built.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling getWorkflowTemplateByTemplateId");
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$select", select);
        query.put("$expand", expand);
        query.put("$format", format);
        Type returnType = new TypeToken<WorkflowTemplate>(){}.getType();
        // The id is passed through escapeString before it is placed between the parentheses of the
        // path.
        return apiClient.<WorkflowTemplate>execute(
                apiClient.buildCall("/WorkflowTemplates(" + apiClient.escapeString(id) + ")", "GET", query, null), returnType).getData();
    }

    /**
     * POST /WorkflowTemplates(id)/Favorite: marks the template a favourite of the user.
     */
    public void createWorkflowTemplateFavoriteById(String id) throws ApiException {
        // The id is required because it is the only thing that names the template in the path.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling createWorkflowTemplateFavoriteById");
        }
        // Uses the same path as the delete below; the result is ignored, so only an ApiException
        // reports failure.
        apiClient.execute(apiClient.buildCall("/WorkflowTemplates(" + apiClient.escapeString(id) + ")/Favorite", "POST", null, null), null);
    }

    /**
     * DELETE /WorkflowTemplates(id)/Favorite: clears the user's favourite mark.
     */
    public void deleteWorkflowTemplateFavoriteById(String id) throws ApiException {
        // A null id throws here, as in the create method.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling deleteWorkflowTemplateFavoriteById");
        }
        // Differs from createWorkflowTemplateFavoriteById only in using DELETE instead of POST.
        apiClient.execute(apiClient.buildCall("/WorkflowTemplates(" + apiClient.escapeString(id) + ")/Favorite", "DELETE", null, null), null);
    }
}
