/*
 * Client for the user's submissions: paged listing, reading, replacing, deleting, starting a draft
 * from a workflow template, and rendering documents for a list of ids. Each method builds a path,
 * an optional ordered query map and an optional body, passes them to buildCall, and executes with
 * a TypeToken. Methods with a result unwrap it with getData(), while delete passes no return type
 * and drops the response. Every id-taking method rejects a null id before any call is built.
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.Submission;
import io.swagger.client.model.SubmissionDocuments;
import io.swagger.client.model.Submissions;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Submissions of the user: list (paged by skip token), read, start, update, delete, and the
 * rendered documents with their share links.
 */
public class SubmissionsApi {
    /**
     * Set once by a constructor; the no-argument constructor takes
     * Configuration.getDefaultApiClient().
     */
    private ApiClient apiClient;

    public SubmissionsApi() {
        this(Configuration.getDefaultApiClient());
    }

    public SubmissionsApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Does not escape by itself; every caller below first passes the id through
     * apiClient.escapeString. For example, an escaped id abc gives /Submissions(abc).
     */
    private static String path(String id) {
        return "/Submissions(" + id + ")";
    }

    /**
     * GET /Submissions/Mine: one page of the user's submissions.
     */
    public Submissions getMySubmissions(String expand, String select, Integer top, Integer skip,
                                        String skipToken, String orderBy, String filter) throws ApiException {
        // Each argument maps to one OData option in this order, and null arguments stay in the map
        // as null values.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$expand", expand);
        query.put("$select", select);
        // String.valueOf with an Integer resolves to valueOf(Object), which turns null into the
        // text "null". The ternary keeps a null top as a real null instead, while a top of 25
        // becomes "25".
        query.put("$top", top == null ? null : String.valueOf(top));
        query.put("$skip", skip == null ? null : String.valueOf(skip));
        query.put("$skiptoken", skipToken);
        query.put("$orderby", orderBy);
        query.put("$filter", filter);
        Type returnType = new TypeToken<Submissions>(){}.getType();
        return apiClient.<Submissions>execute(apiClient.buildCall("/Submissions/Mine", "GET", query, null), returnType).getData();
    }

    /**
     * GET /Submissions(id) with the parts named in expand.
     */
    public Submission getSubmissionById(String id, String select, String expand, String format) throws ApiException {
        // Fails before building the call, so a missing id never reaches the path.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling getSubmissionById");
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$select", select);
        query.put("$expand", expand);
        query.put("$format", format);
        Type returnType = new TypeToken<Submission>(){}.getType();
        return apiClient.<Submission>execute(
                apiClient.buildCall(path(apiClient.escapeString(id)), "GET", query, null), returnType).getData();
    }

    /**
     * PUT /Submissions(id): replaces values, state and folder; the body's version must be the
     * server's current one.
     */
    public Submission updateSubmissionById(String id, Submission body) throws ApiException {
        // Only id is checked; body is handed to buildCall as given, null included.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling updateSubmissionById");
        }
        Type returnType = new TypeToken<Submission>(){}.getType();
        return apiClient.<Submission>execute(
                apiClient.buildCall(path(apiClient.escapeString(id)), "PUT", null, body), returnType).getData();
    }

    /**
     * DELETE /Submissions(id).
     */
    public void deleteSubmissionById(String id) throws ApiException {
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling deleteSubmissionById");
        }
        // No return type is passed and the result is ignored, so a failure reaches the caller only
        // as an ApiException from execute.
        apiClient.execute(apiClient.buildCall(path(apiClient.escapeString(id)), "DELETE", null, null), null);
    }

    /**
     * POST /WorkflowTemplates(id)/Submissions: starts a draft submission of the template's form.
     */
    public Submission initiateSubmission(String workflowTemplateId, String name) throws ApiException {
        // The id checked and placed in the path is the workflow template's, not a submission's.
        if (workflowTemplateId == null) {
            throw new ApiException("Missing the required parameter 'workflowTemplateId' when calling initiateSubmission");
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        // The name travels as a query parameter; the POST carries no body.
        query.put("name", name);
        Type returnType = new TypeToken<Submission>(){}.getType();
        return apiClient.<Submission>execute(apiClient.buildCall(
                "/WorkflowTemplates(" + apiClient.escapeString(workflowTemplateId) + ")/Submissions", "POST", query, null),
                returnType).getData();
    }

    /**
     * POST /Submissions/Documents: renders the submissions' documents and shares them.
     */
    public SubmissionDocuments createSubmissionDocuments(List<String> submissionIds) throws ApiException {
        // The id list is the request body itself. It is not checked for null or emptiness, so it
        // reaches buildCall unchanged.
        Type returnType = new TypeToken<SubmissionDocuments>(){}.getType();
        return apiClient.<SubmissionDocuments>execute(
                apiClient.buildCall("/Submissions/Documents", "POST", null, submissionIds), returnType).getData();
    }
}
