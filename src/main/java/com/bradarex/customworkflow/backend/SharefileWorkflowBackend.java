/*
 * Acts as the app's gateway to the workflow server. It turns template, form and submission
 * responses into local entities and sends local submission changes back. Every API wrapper is
 * built once around the ApiClient that the ApiSession supplies. Most calls first check the shared
 * WorkflowModeHolder auth state and return early while it is UNAUTHORIZED. Each ApiException goes
 * through handleApiError, which can refresh the OAuth token on a 401 and reports disabled-workflow
 * failures. Paged fetches record their OData skip token and time window in the caller's
 * EntityBatch, so the caller can send the batch back to get the next page.
 */
package com.bradarex.customworkflow.backend;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.google.common.annotations.VisibleForTesting;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.asynctasks.UpsyncScheduler;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.JSON;
import io.swagger.client.api.FormsApi;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.api.WorkflowInstancesApi;
import io.swagger.client.api.WorkflowTemplateSharesApi;
import io.swagger.client.api.WorkflowTemplatesApi;
import io.swagger.client.model.CurrencyDescription;
import io.swagger.client.model.Data;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.Form;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.Submission;
import io.swagger.client.model.Submissions;
import io.swagger.client.model.WorkflowInstance;
import io.swagger.client.model.WorkflowTemplate;
import io.swagger.client.model.WorkflowTemplateShare;
import io.swagger.client.model.WorkflowTemplates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Workflow-specific backend that wraps the Swagger-generated client
 * Acts as a proxy to the server, and handles custom mapping of data between the server
 * and local database as well as authentication retries and error handling specific to the
 * server implementation.
 */
public class SharefileWorkflowBackend implements WorkflowService {

    private static final Logger logger = Logger.forClass(SharefileWorkflowBackend.class);
    /**
     * Session that supplies the ApiClient and that refreshOAuthToken reconfigures with the current
     * account after a token refresh.
     */
    private ApiSession provider;
    /**
     * The single client behind every API wrapper below and the JSON serializer, taken from the
     * session once in the constructor.
     */
    private ApiClient apiClient;
    private WorkflowTemplatesApi templatesApi;
    private FormsApi formsApi;
    private SubmissionsApi submissionsApi;
    private WorkflowInstancesApi instancesApi;
    private WorkflowTemplateSharesApi templateSharesApi;
    /**
     * Used to turn Form and Submission models into the JSON bodies stored locally, and to read
     * stored bodies back into Submission objects.
     */
    private JSON jsonSerializer;

    public SharefileWorkflowBackend(ApiSession apiProvider) {
        provider = apiProvider;
        apiClient = provider.getApiClient();
        // All wrappers share apiClient, so they share its base path and credentials.
        templatesApi = new WorkflowTemplatesApi(apiClient);
        formsApi = new FormsApi(apiClient);
        submissionsApi = new SubmissionsApi(apiClient);
        instancesApi = new WorkflowInstancesApi(apiClient);
        templateSharesApi = new WorkflowTemplateSharesApi(apiClient);
        jsonSerializer = new JSON(apiClient);
    }

    /**
     * Builds a backend over the session returned by ApiSession.createDefaultSession().
     */
    public static SharefileWorkflowBackend create() {
        return new SharefileWorkflowBackend(ApiSession.createDefaultSession());
    }

    @Override
    public void addListener(EntityBatch batch) {
        // Fetches one page of published templates that forms trigger, newest first, and hands the
        // page to handleTemplatesResponse, which fills the batch.
        WorkflowTemplates results;
        if (!isAuthorized()) {
            return;
        }
        try {
            String orderBy = "Updated desc";
            // The batch label holds the skip token from the previous page; it is empty for the
            // first request.
            results = templatesApi.getWorkflowTemplatesTriggeredByForms(null, null, null, null, batch.getLabel(), orderBy,
                    "State eq 'Published'");
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error getting workflows from server. Exception: " + e.getResponseBody());
            // A null result makes handleTemplatesResponse clear the batch's entities and label,
            // which ends the paging.
            results = null;
        }
        handleTemplatesResponse(results, batch);
    }

    @Override
    public WorkflowTemplate createWorkflowTemplate(String serverFileName, Boolean fillMetadata) {
        // Returns the template with its trigger form expanded, or null if the user is unauthorized
        // or the call fails.
        WorkflowTemplate template = null;
        if (!isAuthorized()) {
            return template;
        }
        try {
            String select;
            // With fillMetadata the form's folder, config, logo, users, pages, fields and
            // auto-submit fields are expanded too; otherwise only the trigger form is.
            if (fillMetadata) {
                select = "Trigger/Form,Trigger/Form/Folder,Trigger/Form/Config,Trigger/Form/CreatedBy,Trigger/Form/UpdatedBy,Trigger/Form/Config/Logo,Trigger/Form/Pages,Trigger/Form/Pages/Fields,Trigger/Form/AutoSubmitFields";
                template = templatesApi.getWorkflowTemplateByTemplateId(serverFileName, null, select, null);
            } else {
                select = "Trigger/Form";
                template = templatesApi.getWorkflowTemplateByTemplateId(serverFileName, null, select, null);
            }
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error getting workflows from server. Exception: " + e.getResponseBody());
        }
        return template;
    }

    @Override
    public WorkflowInstance getWorkflowInstance(String serverFileName) {
        // Returns the instance with its triggering submission and that submission's values, folder
        // and creator expanded, or null on auth or API failure.
        WorkflowInstance instance = null;
        if (!isAuthorized()) {
            return instance;
        }
        try {
            String select = "TriggerData/Submission,TriggerData/Submission/Values,TriggerData/Submission/AutoValues,TriggerData/Submission/Folder,TriggerData/Submission/CreatedBy";
            instance = instancesApi.getWorkflowInstanceById(serverFileName, null, select, null);
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error getting workflows from server. Exception: " + e.getResponseBody());
        }
        return instance;
    }

    private void handleTemplatesResponse(WorkflowTemplates results, EntityBatch batch) {
        // A null response means the fetch failed, so the else branch clears the batch.
        if (results != null) {
            List<BaseEntity> templateEntities = convertTemplates(results);
            batch.setEntities(templateEntities);
            // The start time is set only while the label is still empty, so only on the first
            // page; results are sorted Updated desc, so entry 0 is the newest edit.
            if (templateEntities != null && templateEntities.size() > 0 && TextUtils.isEmpty(batch.getLabel())) {
                batch.setStartTime(((FormsBaseEntity) templateEntities.get(0)).getServerEditDate());
            }
            // The label is replaced by the next page's token before the end-time check, so an
            // empty label here means there is no further page.
            String skipToken = extractSkipToken(results.getOdataNextLink());
            batch.setLabel(skipToken);
            // The end time is set only on the last page, from its final entry, which is the oldest
            // edit. Example: a single page with no next link sets both times, from entries 0 and
            // size-1.
            if (templateEntities != null && templateEntities.size() > 0 && TextUtils.isEmpty(batch.getLabel())) {
                batch.setEndTime(((FormsBaseEntity) templateEntities.get((templateEntities.size() - 1))).getServerEditDate());
            }
        } else {
            logger.detail("Server", "Empty workflows data from server.");
            batch.setEntities(null);
            batch.setLabel(null);
        }
    }

    @VisibleForTesting
    private List<BaseEntity> convertTemplates(WorkflowTemplates results) {
        // Returns null only for a null response. Templates the mapper maps to null are skipped, so
        // the list can be shorter than the page.
        List<BaseEntity> templateEntities = null;
        if (results != null) {
            templateEntities = new ArrayList<BaseEntity>();
            ServerModelMapper serverModelMapper = new ServerModelMapper();
            for (WorkflowTemplate template : results.getValue()) {
                BaseEntity entity = serverModelMapper.toWorkflowEntity(template);
                if (entity != null) {
                    templateEntities.add(entity);
                }
            }
        }
        return templateEntities;
    }

    /**
     * Client-side filter for submission pages: INPROGRESS drops finalized and submitted states,
     * SUBMITTED drops disabled and draft states, and ALLFORMS keeps everything.
     */
    private enum SubmissionFilter {
        ALLFORMS,
        INPROGRESS,
        SUBMITTED,
    }

    @Override
    public BaseEntity findEntityByServerFileName(String serverFileName) {
        // Loads a form by server id with its pages, fields, users, config, folder and auto-submit
        // fields, then maps it together with its JSON body.
        Form form = null;
        if (!isAuthorized()) {
            // Returns null without a request while unauthorized.
            return null;
        }
        try {
            String select = "Pages,Pages/Fields,CreatedBy,UpdatedBy,Config,Folder,AutoSubmitFields";
            form = formsApi.getFormById(serverFileName, null, select, null);
        } catch (ApiException exception) {
            handleApiError(exception);
            logger.error("Server", "Error getting template from server. Error: " + exception.getResponseBody());
        }
        // Also runs after a failed request, with form still null; the mapper then gets a null form
        // and the serializer's output for null.
        ServerModelMapper serverModelMapper = new ServerModelMapper();
        String body = saveForm(form);
        return serverModelMapper.toTemplateEntity(form, body);
    }

    /**
     * Gives the serialized JSON text that is stored as the form body.
     */
    @Override
    public String saveForm(Form form) {
        return jsonSerializer.serialize(form);
    }

    @Override
    public String saveSubmission(Submission submission) {
        return jsonSerializer.serialize(submission);
    }

    @Override
    public BaseEntity findEntityById(String fileServerId) {
        // Loads a submission by server id with its values, folder, creator and workflow instance,
        // and maps it to a local entity that carries the JSON body. updateSubmissionState uses
        // this to refetch after a version mismatch.
        Submission submission = null;
        if (!isAuthorized()) {
            return null;
        }
        try {
            String select = "Values,AutoValues,Folder,CreatedBy,WorkflowInstance";
            submission = submissionsApi.getSubmissionById(fileServerId, null, select, null);
        } catch (ApiException exception) {
            handleApiError(exception);
            logger.error("Server", "Error getting forms from server." + "Exception: " + exception.getResponseBody());
        }
        BaseEntity fileEntity;
        ServerModelMapper serverModelMapper = new ServerModelMapper();
        // Runs even when the request failed and submission is null, as in
        // findEntityByServerFileName.
        String body = saveSubmission(submission);
        fileEntity = serverModelMapper.toFormsEntityWithBody(submission, body);
        return fileEntity;
    }

    private List<BaseEntity> filterSubmissions(Submissions results, SubmissionFilter filter) {
        // Returns null only for a null response. Null submissions, filtered states and mapper
        // nulls are all skipped, so the list can be shorter than the page.
        List<BaseEntity> submissionEntities = null;
        if (results != null) {
            submissionEntities = new ArrayList<BaseEntity>();
            ServerModelMapper serverModelMapper = new ServerModelMapper();
            for (Submission submission : results.getValue()) {
                if (submission == null) {
                    continue;
                }

                // Example: a FINALIZED submission is dropped under INPROGRESS but kept under
                // SUBMITTED, and a DRAFT is kept under INPROGRESS but dropped under SUBMITTED.
                if ((filter == SubmissionFilter.INPROGRESS
                        && (submission.getState() == Submission.StateEnum.FINALIZED || submission.getState() == Submission.StateEnum.SUBMITTED))
                        || (filter == SubmissionFilter.SUBMITTED && (submission.getState() == Submission.StateEnum.DISABLED || submission.getState() == Submission.StateEnum.DRAFT))) {
                    continue;
                }

                BaseEntity entity = serverModelMapper.toFormsEntity(submission);
                if (entity != null) {
                    submissionEntities.add(entity);
                }
            }
        }

        return submissionEntities;
    }

    @Override
    public void fetchInProgressSubmissions(EntityBatch batch) {
        // Pages through the user's submissions that the server filter keeps (state not Submitted),
        // and finalized ones are then dropped on the client by the INPROGRESS filter.
        Submissions results;
        if (!isAuthorized()) {
            return;
        }
        try {
            String orderBy = "Updated desc";
            results = submissionsApi.getMySubmissions(null, null, null, null, batch.getLabel(), orderBy, "State ne 'Submitted'");
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error getting submissions from server. Exception: " + e.getResponseBody());
            results = null;
        }
        handleSubmissionsResponse(results, batch, SubmissionFilter.INPROGRESS);
    }

    /**
     * Uses the same batch bookkeeping as handleTemplatesResponse: the start time comes from the
     * first page, the label becomes the next skip token, and the end time comes from the last
     * page.
     */
    private void handleSubmissionsResponse(Submissions results, EntityBatch batch, SubmissionFilter filter) {
        String skipToken;
        if (results != null) {
            List<BaseEntity> submissionEntities = filterSubmissions(results, filter);

            batch.setEntities(submissionEntities);
            // Takes the start time from the newest entry, only when the incoming label was empty.
            if (submissionEntities != null && submissionEntities.size() > 0 && TextUtils.isEmpty(batch.getLabel())) {
                batch.setStartTime(((FormsBaseEntity) submissionEntities.get(0)).getServerEditDate());
            }
            skipToken = extractSkipToken(results.getOdataNextLink());
            // An empty token here marks this page as the last one.
            batch.setLabel(skipToken);
            if (submissionEntities != null && submissionEntities.size() > 0 && TextUtils.isEmpty(batch.getLabel())) {
                batch.setEndTime(((FormsBaseEntity) submissionEntities.get((submissionEntities.size() - 1))).getServerEditDate());
            }
        } else {
            logger.detail("Server", "Empty submissions data from server.");
            batch.setEntities(null);
            // Clearing the label stops the caller from asking for another page after a failure.
            batch.setLabel(null);
        }
    }

    private String extractSkipToken(String uri) {
        // Returns null when the link is empty or has no skiptoken.
        String skipToken = null;
        // Extract the value of the skiptoken parameter from the OData next link,
        // e.g. "skiptoken=1580&orderby=Updated%20desc" => "1580"
        if (!TextUtils.isEmpty(uri) && uri.contains("skiptoken")) {
            // Skips the name and one more character, the '='; "skiptoken=1580&orderby=x" gives
            // "1580&orderby=x" here. The search is case-sensitive and uses the first occurrence.
            skipToken = uri.substring(uri.indexOf("skiptoken") + "skiptoken".length() + 1);
            int nextTag = skipToken.indexOf('&');
            // Cuts at the next parameter, so the example becomes "1580". A token that ends the
            // link is kept whole.
            if (nextTag > 0) {
                skipToken = skipToken.substring(0, nextTag);
            }
        }
        return skipToken;
    }

    @Override
    public void fetchSubmittedSubmissions(EntityBatch batch) {
        // Pages through the user's non-draft submissions, and the SUBMITTED filter also drops
        // disabled ones on the client.
        Submissions results;
        if (!isAuthorized()) {
            return;
        }
        try {
            String orderBy = "Updated desc";
            results = submissionsApi.getMySubmissions(null, null, null, null, batch.getLabel(), orderBy, "State ne 'Draft'");
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error getting submissions from server. Exception: " + e.getResponseBody());
            results = null;
        }
        handleSubmissionsResponse(results, batch, SubmissionFilter.SUBMITTED);
    }



    @Override
    public boolean deleteEntity(BaseEntity entity) {
        // Only entities in the UPSYNC_FAVORITE sync state with an id cause a request: it adds or
        // removes the template favourite on the server. The result is true for any non-null entity
        // whose request does not throw.
        boolean deleted = false;
        if (!isAuthorized()) {
            return deleted;
        }
        try {
            if (entity != null) {
                String entityId = entity.getStreamId();
                if (TextUtils.isEmpty(entityId)) {
                    // Falls back to the server id when there is no stream id. This cast assumes
                    // the entity is a FormsBaseEntity.
                    entityId = ((FormsBaseEntity) entity).getServerId();
                }
                if (entity.getSyncState() == BaseEntity.SyncState.UPSYNC_FAVORITE && !TextUtils.isEmpty(entityId)) {
                    // The favourite flag decides between creating and deleting the favourite; the
                    // entity must be a WorkflowEntity here.
                    if (((WorkflowEntity) entity).getIsFavourite()) {
                        templatesApi.createWorkflowTemplateFavoriteById(entityId);
                    } else {
                        templatesApi.deleteWorkflowTemplateFavoriteById(entityId);
                    }
                }
                // Any other sync state still reports true without contacting the server.
                deleted = true;
            } else {
                logger.error("Server", "Updating favourite state on server failed. Workflow entity is null.");
                deleted = false;
            }
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error upsyncing favorite state in server. Error: " + e.getResponseBody());
        }
        return deleted;
    }

    /**
     * Update the state of the specified submission on the server, sending its locally stored content.
     *
     * @return true if the server operation succeeded
     */
    @Override
    public boolean updateSubmissionState(BaseEntity entity, Submission.StateEnum status) {
        // Stays true unless a step below sets it to false, so a successful request that returns no
        // body still reports true.
        Boolean success = true;
        // Entities that are already disabled are never sent.
        if (!isAuthorized() || entity == null || ((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
            return false;
        }
            /*
             * Read the file in local directory and upsync
			 */
        Submission submission = null;
        try {
            // The local file at the entity's full path holds the submission JSON; an empty file
            // stops the update before any request.
            String formContent = FileUtils.readFileContent(entity.getFullPath());
            if (!TextUtils.isEmpty(formContent)) {
                submission = jsonSerializer.deserialize(formContent, Submission.class);
            } else {
                logger.error("Server", "formContent is empty");
                return false;
            }
            // File-list entries without a server id are stripped, so only uploaded attachments are
            // sent.
            submission = removeEmptyFileLists(submission);
            submission.setState(status);

            SFItem folder = new SFItem();
            // The folder sent back is built from the entity's stored item id and url, not taken
            // from the file.
            folder.setId(entity.getItemId());
            folder.setUrl(entity.getUrl());

            submission.setFolder(folder);
            // The version comes from the database row for this entity's id, not from the entity
            // object; -1 means the row is missing, and the update is abandoned.
            Integer formVersion = getFormVersion(entity.getId());
            if (formVersion != -1) {
                submission.setVersion(formVersion);
            } else {
                logger.error("Server", "Not able to fetch formEntity from Db to get Version");
                return false;
            }

            // On success the server's new version, and its update time when present, are written
            // back to the database row for just those columns.
            submission = submissionsApi.updateSubmissionById(((FormsEntity) entity).getServerId(), submission);
            if (submission != null) {
                List<String> fieldList = new ArrayList<>();
                fieldList.add("version");
                ((FormsEntity) entity).setVersion(submission.getVersion());
                if (submission.getUpdated() != null) {
                    fieldList.add("serverEditDate");
                    ((FormsEntity) entity).setServerEditDate(submission.getUpdated().getMillis());
                }
                int updateCount = FormsDao.getInstance().updatePartial(entity, fieldList);
                if (updateCount > 0) {
                    logger.debug("Server", "Version Update Successful");
                } else {
                    logger.detail("Server", "Version Update Failed");
                }
            }

        } catch (ApiException e) {
            String errorMessage = e.getResponseBody();
            // A version-mismatch error with a known server id triggers a refetch and a single
            // retry path; every other error goes to the else branch.
            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("\"ErrorCode\":\"SubmissionVersionMismatch\"") && !TextUtils.isEmpty(((FormsEntity) entity).getServerId())) {
                //re-fetch form entity
                BaseEntity refetchedEntity = findEntityById(((FormsEntity) entity).getServerId());
                // Retries only when the server copy has a template id and a higher version than
                // the local one, so a refetch without a newer version fails instead of looping.
                if (refetchedEntity != null && !TextUtils.isEmpty(((FormsEntity) refetchedEntity).getServerTemplateId()) && ((FormsEntity) entity).getVersion() < ((FormsEntity) refetchedEntity).getVersion()) {

                    ((FormsEntity) entity).setServerTemplateId(((FormsEntity) refetchedEntity).getServerTemplateId());
                    ((FormsEntity) entity).setVersion(((FormsEntity) refetchedEntity).getVersion());

                    // The newer version and template id are saved to the database before the
                    // retry, because the retry reads its version back from the row through
                    // getFormVersion.
                    List<String> fieldList = new ArrayList<String>(Arrays.asList(new String[]{"version", "templateId"}));

                    // A disabled entity is persisted as disabled with sync state NONE and is not
                    // retried.
                    if (((FormsEntity) entity).getSubmitState() == SubmitState.DISABLED) {
                        status = Submission.StateEnum.DISABLED;
                        entity.setSyncState(BaseEntity.SyncState.NONE);
                        ((FormsEntity) entity).setSubmitState(SubmitState.DISABLED);
                        fieldList.add("submitState");
                        fieldList.add("syncState");
                    }

                    int updateCount = FormsDao.getInstance().updatePartial(entity, fieldList);
                    if (updateCount > 0) {
                        logger.debug("Server", "Updating server templateId for retrying submission.");
                    } else {
                        logger.detail("Server", "Updating server templateId for retrying submission.");
                    }
                    if (status != Submission.StateEnum.DISABLED) {
                        // Recursive retry with the same state; its result becomes this call's
                        // result.
                        success = updateSubmissionState(entity, status);
                        if (!success) {
                            logger.error("Server", "Error updating submission object in server ,unable to update the refetched submission.");
                        }
                    } else {
                        logger.debug("Server", "Not updating submission as it is disabled.");
                    }
                    // Uses the form id of the submission read from the local file.
                    SyncEngine.getInstance().ensureTemplateExists(submission.getFormId());

                } else {
                    success = false;
                    logger.error("Server", "Error updating submission object in server ,unable to refetch submission.");
                }
            } else {
                // If submission update fails in the scenario where the form is submitted on a disabled workflow , mark the entity to be disabled and pause the sync
                if (handleApiError(e) == FailureReason.SUBMISSION_DISABLED) {
                    List<String> fieldList = new ArrayList<String>(Arrays.asList(new String[]{"submitState", "syncState"}));
                    entity.setSyncState(BaseEntity.SyncState.NONE);
                    ((FormsEntity) entity).setSubmitState(SubmitState.DISABLED);
                    int updateCount = FormsDao.getInstance().updatePartial(entity, fieldList);

                    if (updateCount > 0) {
                        logger.debug("Server", "Updating server id for error submission.");
                    } else {
                        logger.detail("Server", "Updating server id for error submission.");
                    }
                }
                logger.error("Server", "Error updating submission object in server for: " + entity.getServerFileName() + ". Error: " + e.getResponseBody());
                success = false;
            }
        }
        return success;
    }

    private Integer getFormVersion(long id) {
        // -1 means no row was found; updateSubmissionState relies on this value.
        Integer version = -1;
        FormsEntity formEntity;
        formEntity = (FormsEntity) FormsDao.getInstance().getById(id);
        if (formEntity != null) {
            // The stored version is cast to int.
            version = (int) formEntity.getVersion();
        }
        return version;
    }

    @Override
    public boolean submitEntity(BaseEntity entity) {
        // Sends a delete request for the submission with the entity's server id; the result is
        // false only when that request throws or the user is unauthorized.
        boolean success = true;
        if (!isAuthorized()) {
            return false;
        }
        try {
            submissionsApi.deleteSubmissionById(((FormsEntity) entity).getServerId());
        } catch (ApiException e) {
            handleApiError(e);
            logger.error("Server", "Error deleting entity: " + entity.getServerFileName() + ". Error: " + e.getResponseBody());
            success = false;
        }
        return success;
    }

    @Override
    public boolean cancelEntity(BaseEntity entity) {
        // Calling without an account always takes the direct initiateSubmission path.
        return initiateSubmission(entity, null);
    }

    /**
     * Creates a server submission for the entity and copies its id, version, edit time, folder and
     * form id onto the entity. These changes stay in memory, since nothing here writes them to the
     * database.
     */
    public boolean initiateSubmission(BaseEntity entity, Account account) {
        boolean success = false;
        if (!isAuthorized()) {
            return false;
        }
        try {
            Submission submission;
            // A shared-template submission is used only when an account is given and the entity
            // has a share folder id; the account's user details go with the request.
            if (account != null && !TextUtils.isEmpty(entity.getshareFolderId())) {
                submission = (Submission) templateSharesApi.initiateSubmissionByWorkflowTemplateShareIdWithHttpInfo(((FormsEntity) entity).getSharedWorkFlowId(), ((FormsEntity) entity).getTitle(), account.getUsername(), account.getFirstname(), account.getLastname(), account.getDomain()).getData();
            } else {
                submission = submissionsApi.initiateSubmission(((FormsEntity) entity).getWorkflowId(), ((FormsEntity) entity).getTitle());
            }
            if (submission != null) {
                ((FormsEntity) entity).setServerId(submission.getId());
                ((FormsEntity) entity).setVersion(submission.getVersion());
                if (submission.getUpdated() != null) {
                    ((FormsEntity) entity).setServerEditDate(submission.getUpdated().getMillis());
                }

                SFItem folder = submission.getFolder();

                if (folder != null) {
                    entity.setItemId(folder.getId());
                    entity.setUrl(folder.getUrl());
                } else {
                    logger.warning("Server", "SFItem for the new submission is null.");
                }
                // The template id is replaced when it is empty or differs from the form id the
                // server returned.
                if (TextUtils.isEmpty(((FormsEntity) entity).getServerTemplateId()) || (!((FormsEntity) entity).getServerTemplateId().equals(submission.getFormId()))) {
                    ((FormsEntity) entity).setServerTemplateId(submission.getFormId());
                }
                success = true;
            } else {
                success = false;
            }
        } catch (ApiException e) {
            // A disabled-workflow failure marks the entity disabled in memory, and the method
            // still returns false.
            if (handleApiError(e) == FailureReason.SUBMISSION_DISABLED) {
                ((FormsEntity) entity).setSubmitState(SubmitState.DISABLED);
            }
            logger.error("Server", "Error creating submission entity: " + entity.getServerFileName() + ". Error: " + e.getResponseBody());
        }
        return success;
    }

    /**
     * Update the locally stored submission with the server items of the uploaded workflow form attachments.
     */
    @Override
    public boolean updateEntityWithChildren(BaseEntity entity, List<BaseEntity> attachments) {
        // Rewrites the stored submission JSON so that its file-list values point at the uploaded
        // attachment items.
        Boolean success = true;
        HashMap<String, BaseEntity> map = new HashMap<>();
        // Attachments are keyed by server file name; if two share a name, the later one wins.
        for (BaseEntity child : attachments) {
            map.put(child.getServerFileName(), child);
        }
        // Update the json with the server items of the uploaded form attachments
        String formContent = FileUtils.readFileContent(entity.getFullPath());
        if (!TextUtils.isEmpty(formContent)) {
            Submission submission = jsonSerializer.deserialize(formContent, Submission.class);
            if (submission != null) {
                List<Data> values = submission.getValues();
                for (Data value : values) {
                    if (value instanceof FileListData) {
                        List<SFItem> valueList = ((FileListData) value).getValue();
                        List<SFItem> valuesToBeRemoved=new ArrayList<SFItem>();
                        for (int i = 0; i < valueList.size(); i++) {
                            // Looks items up by their file name; items with no matching attachment
                            // are left unchanged.
                            BaseEntity fileEntity = map.get(valueList.get(i).getFileName());
                            if (fileEntity != null) {
                                // Matched attachments replace the item's id, url and file name;
                                // attachments marked for delete are queued for removal.
                                if(!((FormFilesEntity) fileEntity).getMarkedForDelete()) {
                                    valueList.get(i).setId(fileEntity.getItemId());
                                    valueList.get(i).setUrl(fileEntity.getUrl());
                                    valueList.get(i).setFileName(fileEntity.getServerFileName());
                                }else{
                                    // if marked for delete state is True then strip off the entry from json.
                                    valuesToBeRemoved.add(valueList.get(i));
                                }
                            }
                        }
                        // Removes after the loop so the list is not changed while it is being
                        // indexed.
                        valueList.removeAll(valuesToBeRemoved);
                    }
                }
                String body = jsonSerializer.serialize(submission);
                // Writes the JSON back to the same path, and updateSubmissionState reads it from
                // there later.
                FileUtils.writeToFile(entity.getFullPath(), body);
            } else {
                logger.error("SubmitEngine", "submission object is null");
                success = false;
            }
        } else {
            logger.error("SubmitEngine", "file content is null");
            success = false;
        }
        return success;
    }

    /**
     * Works on the given submission in place and returns that same object; null passes through.
     */
    private Submission removeEmptyFileLists(Submission submission) {
        List<Data> valuesToBeRemoved = new ArrayList<Data>();
        if (submission != null) {
            List<Data> values = submission.getValues();
            for (Data dataList : values) {
                if (dataList instanceof FileListData) {
                    List<SFItem> valueList = ((FileListData) dataList).getValue();
                    List<SFItem> valueToBeRemoved = new ArrayList<SFItem>();
                    if (valueList != null) {
                        for (int i = 0; i < valueList.size(); i++) {
                            // An item counts as not uploaded when its id is null or empty.
                            if (valueList.get(i).getId() == null || (valueList.get(i).getId().isEmpty())) {
                                valueToBeRemoved.add(valueList.get(i));
                            }
                        }

                        valueList.removeAll(valueToBeRemoved);
                        // A file-list value left with no items is dropped whole. Example: items
                        // with ids "a" and "" keep only "a", while a list holding only a null-id
                        // item removes the value itself.
                        if (valueList.size() == 0) {
                            valuesToBeRemoved.add(dataList);
                        }
                    }
                }
            }
            // Removed after the loop, so values is not changed while the for-each runs over it.
            values.removeAll(valuesToBeRemoved);
        }
        return submission;
    }

    /**
     * Logs the failure with the X-SFAPI-RequestId header when present, and returns
     * SUBMISSION_DISABLED only for the marked 403/404 bodies, UNKNOWN otherwise.
     */
    private FailureReason handleApiError(ApiException exception) {
        FailureReason failureReason = FailureReason.UNKNOWN;
        switch (exception.getCode()) {
            case 401:
                // refresh the token unless the user is already marked as unauthorized
                AuthState authState = WorkflowModeHolder.getInstance()
                        .getMode();
                // Once the mode is UNAUTHORIZED, later 401s do not start another refresh.
                if (authState != AuthState.UNAUTHORIZED) {
                    refreshOAuthToken();
                }
                break;
            case 403:
            case 404:
                // A 403 or 404 counts as a disabled workflow when its body names an unpublished
                // template or contains NotFound.
                if (!TextUtils.isEmpty(exception.getResponseBody()) &&
                        (exception.getResponseBody().contains("SubmissionUpdateForbiddenDueToUnPublishedTemplate")
                                || exception.getResponseBody().contains("InitiationForbiddenDueToUnPublishedTemplate")
                                || exception.getResponseBody().contains("NotFound"))) {
                    failureReason = FailureReason.SUBMISSION_DISABLED;
                }
                break;
            default:
                break;
        }
        // Empty when the header is missing or blank.
        String requestId = "";
        if (exception.getResponseHeaders() != null) {
            List<String> requestIdList = exception.getResponseHeaders().get("X-SFAPI-RequestId");
            if (requestIdList != null && requestIdList.size() > 0 && !TextUtils.isEmpty(requestIdList.get(0))) {
                requestId = requestIdList.get(0);
            }
        }
        logger.error("Server", "Error code: " + exception.getCode() + ", Message: " + exception.getMessage() + ", Body: " + exception.getResponseBody() + ", RequestId: " + requestId);

        return failureReason;
    }

    private void refreshOAuthToken() {
        Account account = AccountController.getInstance()
                .getCurrentAccount();
        // With no current account, nothing is refreshed and the mode is left unchanged.
        if (account != null) {
            // The mode is set to UNAUTHORIZED before the refresh, so isAuthorized turns away other
            // calls while it runs and after a failed refresh.
            WorkflowModeHolder.getInstance()
                    .setMode(AuthState.UNAUTHORIZED);
            final AuthManager oauthManager = AuthManager.getInstance(account.getApiControlPlane());
            if (oauthManager.refreshToken()) {
                // re-configure it.
                provider.configureAccount(account);
                WorkflowModeHolder.getInstance()
                        .setMode(AuthState.NORMAL);
                UpsyncScheduler.getInstance()
                        .startUpsync(SecureForm.getAppContext());
            } else {
                logger.error("Forms", "Failed to refresh Oauth Token");
            }
        } else {
            logger.error("Forms", "Failed to refresh Oauth Token as no account found.");
        }
    }

    /**
     * Every mode except UNAUTHORIZED counts as authorized.
     */
    private boolean isAuthorized() {
        Boolean authorized = true;
        AuthState authState = WorkflowModeHolder.getInstance()
                .getMode();
        if (authState == AuthState.UNAUTHORIZED) {
            authorized = false;
            logger.error("Server", "Error authenticating user.");
        }
        return authorized;
    }

    /**
     * Makes no auth check; returns null on failure or a null list, and otherwise one currency
     * string per entry, in list order.
     */
    public String[] getCurrencyList() {
        String[] currencyList = null;
        try {
            List<CurrencyDescription> list = formsApi.getCurrencyList();
            if (list != null) {
                currencyList = new String[list.size()];
                int index = 0;
                Iterator<CurrencyDescription> iterator = list.iterator();
                while (iterator.hasNext()) {
                    currencyList[index] = iterator.next()
                            .getCurrency()
                            .toString();
                    ++index;
                }
            }
        } catch (ApiException exception) {
            handleApiError(exception);
            logger.error("Server", "Error getting currency list from server: " + exception.getResponseBody());
        }
        return currencyList;
    }

    /**
     * Requests the PDF document for a single submission and returns the first result's share URI,
     * or an empty string when there is none or the request fails.
     */
    public String createShareLink(String submissionId) {
        String shareLink = "";
        List<String> submissionIds = Arrays.asList(submissionId);

        try {
            List<Submission> submissionList = submissionsApi.createSubmissionDocuments(submissionIds).getSubmissions();
            if (submissionList != null && submissionList.size() > 0) {
                shareLink = submissionList.get(0).getDocumentShare().getUri();
            }
        } catch (ApiException exception) {
            handleApiError(exception);
            logger.error("Server", "Error getting share-link to PDF submission from server: " + exception.getResponseBody());
        }

        return shareLink;
    }

    /**
     * Loads a template share with its workflow template's trigger expanded; returns null on
     * failure, with no auth check.
     */
    public WorkflowTemplateShare getWorkflowTemplateShare(String shareId) {
        WorkflowTemplateShare workflowTemplateShare = null;

        try {
            String params = "WorkflowTemplate/Trigger";
            workflowTemplateShare = templateSharesApi.getWorkflowTemplateShareByShareId(shareId, null, params, null);
        } catch (ApiException exception) {
            handleApiError(exception);
            logger.error("Server","Error getting shared workflow template from server: " + exception.getResponseBody());
        }

        return workflowTemplateShare;
    }
}
