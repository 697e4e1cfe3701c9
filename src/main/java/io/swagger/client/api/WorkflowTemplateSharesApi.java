/*
 * Works with workflow templates shared by link, addressed by a share id. One method reads the
 * share with OData options; the other starts a submission on it for a person given by name, email,
 * first and last name and company. Both reject a null share id, put the escaped id in the path and
 * send an ordered query map through ApiClient. The read unwraps its body with getData(), while the
 * start returns the whole ApiResponse.
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.ApiResponse;
import io.swagger.client.Configuration;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowTemplateShare;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Workflow templates shared by link, and submissions started on such a share.
 */
public class WorkflowTemplateSharesApi {
    /**
     * Set by a constructor; the no-argument one takes Configuration.getDefaultApiClient().
     */
    private ApiClient apiClient;

    public WorkflowTemplateSharesApi() {
        this(Configuration.getDefaultApiClient());
    }

    public WorkflowTemplateSharesApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * GET /WorkflowTemplateShares(shareId) with the parts named in expand.
     */
    public WorkflowTemplateShare getWorkflowTemplateShareByShareId(String shareId, String select, String expand, String format) throws ApiException {
        // Checked before the path is built, so a null share id throws ApiException without any
        // call.
        if (shareId == null) {
            throw new ApiException("Missing the required parameter 'shareId' when calling getWorkflowTemplateShareByShareId");
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$select", select);
        query.put("$expand", expand);
        query.put("$format", format);
        Type returnType = new TypeToken<WorkflowTemplateShare>(){}.getType();
        return apiClient.<WorkflowTemplateShare>execute(apiClient.buildCall(
                "/WorkflowTemplateShares(" + apiClient.escapeString(shareId) + ")", "GET", query, null), returnType).getData();
    }

    /**
     * POST /WorkflowTemplateShares(shareId)/Submissions: starts a submission on the share for the
     * named person.
     */
    public ApiResponse<Submission> initiateSubmissionByWorkflowTemplateShareIdWithHttpInfo(String shareId, String name, String email,
                                                                                          String firstName, String lastName, String company) throws ApiException {
        // Only shareId is required; the person's details may each be null and are still added to
        // the map.
        if (shareId == null) {
            throw new ApiException("Missing the required parameter 'shareId' when calling initiateSubmissionByWorkflowTemplateShareId");
        }
        // All person details go into the query string in this order, and the POST has no body.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("name", name);
        query.put("email", email);
        query.put("firstName", firstName);
        query.put("lastName", lastName);
        query.put("company", company);
        Type returnType = new TypeToken<Submission>(){}.getType();
        // The ApiResponse is returned without getData(), so the caller unwraps the Submission
        // itself.
        return apiClient.<Submission>execute(apiClient.buildCall(
                "/WorkflowTemplateShares(" + apiClient.escapeString(shareId) + ")/Submissions", "POST", query, null), returnType);
    }
}
