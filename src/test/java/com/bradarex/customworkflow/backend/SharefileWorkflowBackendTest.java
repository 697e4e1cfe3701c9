/*
 * Exercises SharefileWorkflowBackend through the generated API client against a workflow stub
 * server with its default seed and a page size of one, so lists arrive in several pages. allPages
 * repeats a fetch with one EntityBatch until its label is empty, titles reads row titles, and
 * startForm makes a draft row, starts it on the server and writes its body file. The tests cover
 * template and submission lists, a submission moving from draft to submitted and then removed,
 * favourites, shares and share links, ServerModelMapper's rules, a stale version, an unpublished
 * template and a token renewed after a 401.
 */
package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.pelvaro.sharefile.api.LocalStore;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.parsing.FormParser;
import com.bradarex.customworkflow.utils.FileUtils;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import io.swagger.client.ApiClient;
import io.swagger.client.Configuration;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.model.ApprovalContext;
import io.swagger.client.model.Field;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.Form;
import io.swagger.client.model.FormSFItemsShare;
import io.swagger.client.model.FormSubmissionTrigger;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.Submission;
import io.swagger.client.model.TextData;
import io.swagger.client.model.WorkflowTemplate;
import io.swagger.client.model.WorkflowTemplateShare;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The workflow backend against the workflow server stand-in: templates and submissions in pages,
 * a submission through its states, favourites, shares, share links, the mapping rules and the
 * error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SharefileWorkflowBackendTest {
    private WorkflowStubServer server;
    private SharefileWorkflowBackend backend;

    @Before
    public void setUp() throws Exception {
        server = new WorkflowStubServer().start(0).seedDefault();
        // A page size of one makes every list come back one item per page, so the two seed
        // templates need more than one fetch.
        server.setPageSize(1);
        LoopbackInterceptor.install(Configuration.getDefaultApiClient().getHttpClient(), server.getPort());
        RestTestAccount.signIn();
        backend = SharefileWorkflowBackend.create();
    }

    @After
    public void tearDown() {
        server.stop();
        RestTestAccount.signOut();
    }

    /**
     * The same batch is handed to each fetch, so the label left by one page drives the next; the
     * loop ends on an empty label or after ten fetches at most, and every page's entities are
     * collected.
     */
    private static List<BaseEntity> allPages(java.util.function.Consumer<EntityBatch> fetch, EntityBatch batch) {
        List<BaseEntity> all = new ArrayList<>();
        for (int page = 0; page < 10; page++) {
            fetch.accept(batch);
            all.addAll(batch.getEntities());
            if (TextUtils.isEmpty(batch.getLabel())) {
                break;
            }
        }
        return all;
    }

    private static List<String> titles(List<BaseEntity> entities) {
        List<String> titles = new ArrayList<>();
        for (BaseEntity entity : entities) {
            // Every entity must be a FormsBaseEntity, or the cast throws a ClassCastException and
            // the test fails.
            titles.add(((com.bradarex.customworkflow.database.model.FormsBaseEntity) entity).getTitle());
        }
        return titles;
    }

    @Test
    public void templatesArriveNewestFirstPageByPageAndOneTemplateWithItsBody() {
        EntityBatch batch = new EntityBatch();
        // The backend's addListener is passed as the fetch, and across its pages it returns the
        // templates.
        List<BaseEntity> workflows = allPages(backend::addListener, batch);

        assertEquals(Arrays.asList("Site inspection", "Field types"), titles(workflows));
        WorkflowEntity newest = (WorkflowEntity) workflows.get(0);
        assertEquals("form-inspection", newest.getServerTemplateId());
        assertEquals("TextField,DateRangeField,DropDownField,NumberField,FileField,SignField", newest.getTemplateFields());
        assertTrue(newest.getIsFavourite());
        // The batch's start time is the newest row's server edit date and its end time the
        // oldest's, so with two templates in newest-first order they come from rows 0 and 1.
        assertEquals(newest.getServerEditDate(), batch.getStartTime());
        assertEquals(((WorkflowEntity) workflows.get(1)).getServerEditDate(), batch.getEndTime());

        WorkflowTemplate template = backend.createWorkflowTemplate("wt-field-types", true);
        Form form = ((FormSubmissionTrigger) template.getTrigger()).getForm();
        // The form id from the fetched template finds the stored TemplateEntity, whose body is
        // then parsed back into fields.
        TemplateEntity body = (TemplateEntity) backend.findEntityByServerFileName(form.getId());
        List<String> fieldTypes = new ArrayList<>();
        for (Field field : new FormParser().parseForm(body.getFormBody()).getPages().get(0).getFields()) {
            fieldTypes.add(field.getClass().getSimpleName());
        }
        // The parsed field classes must match the supported field types in the same order.
        assertEquals(com.bradarex.customworkflow.database.model.FieldType.SUPPORTED_FIELD_TYPES, fieldTypes);
        assertEquals("Field types", body.getTitle());
    }

    @Test
    public void inProgressAndSubmittedSubmissionsArrivePageByPage() throws Exception {
        SubmissionsApi api = new SubmissionsApi(Configuration.getDefaultApiClient());
        api.initiateSubmission("wt-field-types", "Draft one");
        api.initiateSubmission("wt-inspection", "Draft two");
        Submission sent = api.initiateSubmission("wt-inspection", "Sent");
        // Of the three submissions, only "Sent" is moved to SUBMITTED, leaving two in the
        // in-progress list with the newest first.
        api.updateSubmissionById(sent.getId(), sent.state(Submission.StateEnum.SUBMITTED));

        List<BaseEntity> inProgress = allPages(backend::fetchInProgressSubmissions, new EntityBatch());
        List<BaseEntity> submitted = allPages(backend::fetchSubmittedSubmissions, new EntityBatch());

        assertEquals(Arrays.asList("Draft two", "Draft one"), titles(inProgress));
        assertEquals(FormsEntity.FormType.IN_PROGRESS, ((FormsEntity) inProgress.get(0)).getFormType());
        assertEquals(Collections.singletonList("Sent"), titles(submitted));
        assertEquals(FormsEntity.FormType.SUBMITTED, ((FormsEntity) submitted.get(0)).getFormType());
    }

    /** A draft form row whose body file holds the given values, started on the server. */
    private FormsEntity startForm(String workflowId, Submission body) {
        FormsEntity form = new FormsEntity();
        form.setTitle("Visit " + workflowId);
        form.setWorkflowId(workflowId);
        form.setFormType(FormsEntity.FormType.IN_PROGRESS);
        form.setLocalFilePath(File.separator + "forms" + File.separator + workflowId + ".json");
        // As the callers' checks show, cancelEntity starts the submission on the server and fills
        // in the row's server id and server template id; the body below is written with that
        // template id.
        assertTrue(backend.cancelEntity(form));
        form.setId(FormsDao.getInstance().insert(form));
        FileUtils.createRootFolders();
        // The root folders are created before writing, so the body file can be written under the
        // form's full path.
        FileUtils.writeToFile(form.getFullPath(), new FormParser().serialize(body.formId(form.getServerTemplateId())));
        return form;
    }

    @Test
    public void submissionIsCreatedUpdatedMovedToFinalizedAndSubmittedThenDeleted() {
        // Two file values are sent, but only site.jpg gets an uploaded child row, so the server
        // ends up holding one file, with id fi-site.
        FileListData photos = new FileListData().addValueItem(new SFItem().fileName("site.jpg"))
                .addValueItem(new SFItem().fileName("never-uploaded.jpg"));
        photos.setFieldId("f-file");
        FormsEntity form = startForm("wt-field-types",
                new Submission().addValuesItem(new TextData().value("Ann").fieldId("f-text")).addValuesItem(photos));
        assertEquals(Submission.StateEnum.DRAFT, server.getSubmission(form.getServerId()).getState());
        assertEquals("form-field-types", form.getServerTemplateId());

        assertTrue(backend.updateSubmissionState(form, Submission.StateEnum.DRAFT));
        assertTrue(backend.updateSubmissionState(form, Submission.StateEnum.FINALIZED));
        FormFilesEntity uploaded = new FormFilesEntity();
        uploaded.setServerFileName("site.jpg");
        uploaded.setItemId("fi-site");
        uploaded.setUrl("https://acme.sf-api.example/sf/v3/Items(fi-site)");
        assertTrue(backend.updateEntityWithChildren(form, Collections.<BaseEntity>singletonList(uploaded)));
        assertTrue(backend.updateSubmissionState(form, Submission.StateEnum.SUBMITTED));

        Submission onServer = server.getSubmission(form.getServerId());
        assertEquals(Submission.StateEnum.SUBMITTED, onServer.getState());
        assertEquals("Ann", ((TextData) onServer.getValues().get(0)).getValue());
        List<SFItem> files = ((FileListData) onServer.getValues().get(1)).getValue();
        assertEquals(1, files.size());
        assertEquals("fi-site", files.get(0).getId());
        assertEquals(form.getItemId(), onServer.getFolder().getId());
        // The version is read back from the database, so it checks the stored row rather than the
        // in-memory form.
        assertEquals(4L, ((FormsEntity) FormsDao.getInstance().getById(form.getId())).getVersion());

        // After submitEntity the server no longer holds the submission.
        assertTrue(backend.submitEntity(form));
        assertNull(server.getSubmission(form.getServerId()));
    }

    @Test
    public void favouriteIsSetAndClearedSharedTemplateImportedAndShareLinkMade() {
        WorkflowEntity workflow = new WorkflowEntity();
        workflow.setStreamId("st-field-types");
        // With the UPSYNC_FAVORITE state, deleteEntity sends the row's favourite flag to the
        // template; the same call first sets the flag and then clears it.
        workflow.setSyncState(BaseEntity.SyncState.UPSYNC_FAVORITE);
        workflow.setIsFavorite(true);
        assertTrue(backend.deleteEntity(workflow));
        assertTrue(server.getTemplate("wt-field-types").getFavorite());
        workflow.setIsFavorite(false);
        assertTrue(backend.deleteEntity(workflow));
        assertFalse(server.getTemplate("wt-field-types").getFavorite());

        WorkflowTemplateShare share = backend.getWorkflowTemplateShare("share-inspection");
        assertEquals("fs-inspection", ((FormSFItemsShare) share.getSfItemsShare()).getFolderShareId());
        FormsEntity shared = new FormsEntity();
        shared.setTitle("Shared visit");
        shared.setSharedWorkFlowId(share.getId());
        shared.setShareFolderId(((FormSFItemsShare) share.getSfItemsShare()).getFolderShareId());
        // Starting a submission from a share fills in the row's server id and the shared
        // template's form id.
        assertTrue(backend.initiateSubmission(shared, AccountController.getInstance().getCurrentAccount()));
        assertEquals("form-inspection", shared.getServerTemplateId());
        assertEquals("Shared visit", server.getSubmission(shared.getServerId()).getName());

        String link = backend.createShareLink(shared.getServerId());
        assertTrue(link.contains(shared.getServerId()));
        // A submission id that the server does not know yields an empty link rather than null.
        assertEquals("", backend.createShareLink("no-such-submission"));
    }

    @Test
    public void submissionStatesAndApprovalsMapOntoFormRows() {
        ServerModelMapper mapper = new ServerModelMapper();
        Submission finalized = new Submission().id("s1").name("A").state(Submission.StateEnum.FINALIZED)
                .version(2).updated(new DateTime(5000L))
                .approvalContext(new ApprovalContext().approvalStepStatus(ApprovalContext.ApprovalStepStatusEnum.REJECTED)
                        .isLinkedToApprovalStep(true));
        // A FINALIZED submission whose approval step was rejected maps to SUBMITTED and
        // DO_NOT_SUBMIT, and its updated time of 5000 ms becomes the local edit date.
        FormsEntity row = (FormsEntity) mapper.toFormsEntity(finalized);
        assertEquals(FormsEntity.FormType.SUBMITTED, row.getFormType());
        assertEquals(SubmitState.DO_NOT_SUBMIT, row.getSubmitState());
        assertEquals(ApprovalContext.ApprovalStepStatusEnum.REJECTED, row.getApprovalStatus());
        assertTrue(row.isLinkedToApproval());
        assertEquals(5000L, row.getLocalEditDate());

        FormsEntity disabled = (FormsEntity) mapper.toFormsEntity(finalized.state(Submission.StateEnum.DISABLED));
        // A DISABLED submission maps to an in-progress row whose submit state is DISABLED.
        assertEquals(FormsEntity.FormType.IN_PROGRESS, disabled.getFormType());
        assertEquals(SubmitState.DISABLED, disabled.getSubmitState());

        WorkflowTemplate noForm = new WorkflowTemplate().id("w").version(1).trigger(new FormSubmissionTrigger());
        // A template whose trigger carries no form maps to null instead of a row.
        assertNull(mapper.toWorkflowEntity(noForm));
    }

    @Test
    public void staleVersionIsRefetchedAndResentAndUnpublishedTemplateDisablesTheForm() throws Exception {
        FormsEntity form = startForm("wt-inspection", new Submission());
        Submission elsewhere = server.getSubmission(form.getServerId());
        // The update made elsewhere moves the server's version past the row's, yet the state
        // change below still reaches FINALIZED on the server.
        new SubmissionsApi(Configuration.getDefaultApiClient()).updateSubmissionById(form.getServerId(),
                new Submission().version(elsewhere.getVersion()).name("Edited elsewhere"));

        assertTrue(backend.updateSubmissionState(form, Submission.StateEnum.FINALIZED));
        assertEquals(Submission.StateEnum.FINALIZED, server.getSubmission(form.getServerId()).getState());

        FormsEntity unpublished = new FormsEntity();
        unpublished.setWorkflowId("wt-expenses");
        // "wt-expenses" makes cancelEntity return false, and the row is marked DISABLED.
        assertFalse(backend.cancelEntity(unpublished));
        assertEquals(SubmitState.DISABLED, unpublished.getSubmitState());
    }

    @Test
    public void expiredTokenIsRenewedAfterA401AndTheNextCallGoesThrough() throws Exception {
        Account account = AccountController.getInstance().getCurrentAccount();
        String expired = account.getAccessToken();
        // After the token is expired, the first call yields no entities while the mode stays
        // NORMAL and the account gets a new access token; the next call then returns one template,
        // the page size.
        LocalStore.expireAccessToken(expired);

        EntityBatch refused = new EntityBatch();
        backend.addListener(refused);
        assertNull(refused.getEntities());
        assertEquals(AuthState.NORMAL, WorkflowModeHolder.getInstance().getMode());
        assertFalse(expired.equals(AccountController.getInstance().getCurrentAccount().getAccessToken()));

        EntityBatch retried = new EntityBatch();
        backend.addListener(retried);
        assertEquals(1, retried.getEntities().size());
    }
}
