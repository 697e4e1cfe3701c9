/*
 * Exercises the sync adapter by creating submissions and templates on the server held by
 * SyncTestSupport, running one sync per call to sync, and reading the results back from the DAOs.
 * A page size of 1 makes every server list span as many pages as it has items, so each test also
 * walks the paging. sync reaches the service's private static syncAdapter and the adapter's
 * syncTask by reflection, calls onPerformSync directly, blocks until the task ends and then drains
 * the main looper. The tests cover the full sync, each partial sync type, the auto-download
 * setting for attachments, templates with unsupported field types, and removal of items gone from
 * the server.
 */
package com.bradarex.customworkflow.services;

import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.pelvaro.sharefile.api.LocalStore;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.Configuration;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.model.Data;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.FormSubmissionTrigger;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync requests as the sync adapter runs them: the full sync and each partial sync type fill the
 * local tables from the workflow server stand-in, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsSyncAdapterServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    private SubmissionsApi submissions;
    /**
     * False in each new test instance, as JUnit makes one per test, so only the first sync of a
     * test clears the adapter an earlier test left in the static field; later syncs in the same
     * test reuse it.
     */
    private boolean syncs;

    @Before
    public void setUp() throws Exception {
        support = SyncTestSupport.start(tmp.newFolder());
        // With one item per page, three submissions take three list requests, so a sync that
        // stopped after the first page would lose two of them.
        support.server.setPageSize(1);
        SharefileWorkflowBackend.create();
        submissions = new SubmissionsApi(Configuration.getDefaultApiClient());
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /** Runs one sync of the type through the service's adapter and waits for it to end. */
    private void sync(String syncType) throws Exception {
        Field adapterField = FormsSyncAdapterService.class.getDeclaredField("syncAdapter");
        adapterField.setAccessible(true);
        // One adapter per test: a task of an earlier test never reports back to this one.
        if (adapterField.get(null) == null || !syncs) {
            adapterField.set(null, null);
            syncs = true;
        }
        Robolectric.setupService(FormsSyncAdapterService.class);
        // Read only after setupService, which must have filled the static field; a null here would
        // fail the call below.
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) adapterField.get(null);
        Bundle extras = new Bundle();
        extras.putString("syncType", syncType);
        // The syncType extra picks the kind of sync; the provider client is null and each run gets
        // a fresh SyncResult.
        adapter.onPerformSync(AccountController.toAndroidAccount(support.account), extras,
                "com.pelvaro.workflows.provider", null, new SyncResult());
        // onPerformSync hands the work to syncTask; get blocks until that task ends, and idling
        // the main looper then runs anything it posted back.
        Field taskField = adapter.getClass().getDeclaredField("syncTask");
        taskField.setAccessible(true);
        ((PriorityTask) taskField.get(adapter)).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Submission startSubmission(String templateId, String name, Submission.StateEnum state) throws Exception {
        Submission submission = submissions.initiateSubmission(templateId, name);
        // A new submission starts as a draft; any other state is applied by an update that must
        // carry the version just returned.
        if (state != Submission.StateEnum.DRAFT) {
            submission = submissions.updateSubmissionById(submission.getId(),
                    new Submission().state(state).version(submission.getVersion()));
        }
        return submission;
    }

    private static List<String> titles(List<BaseEntity> entities) {
        List<String> titles = new ArrayList<>();
        for (BaseEntity entity : entities) {
            // Every entity passed in must be a FormsBaseEntity, or the cast throws.
            titles.add(((FormsBaseEntity) entity).getTitle());
        }
        // Sorted so the checks do not depend on row order.
        Collections.sort(titles);
        return titles;
    }

    private static List<BaseEntity> forms(FormsEntity.FormType type) {
        return FormsDao.getInstance().query("formType = ?", new String[]{type.getValueString()}, null);
    }

    @Test
    public void fullSyncStoresWorkflowsTemplatesAndFormsWithTheirBodies() throws Exception {
        startSubmission("wt-inspection", "Draft one", Submission.StateEnum.DRAFT);
        startSubmission("wt-field-types", "Sent one", Submission.StateEnum.SUBMITTED);
        startSubmission("wt-field-types", "Sent two", Submission.StateEnum.SUBMITTED);

        sync("fullSync");

        // Three submissions over two workflows: both workflows, both templates and all three forms
        // must arrive despite one item per page.
        assertEquals(java.util.Arrays.asList("Field types", "Site inspection"), titles(WorkflowsDao.getInstance().getAll()));
        List<BaseEntity> templates = TemplatesDao.getInstance().getAll();
        assertEquals(2, templates.size());
        for (BaseEntity template : templates) {
            assertEquals(BaseEntity.SyncState.DONE, template.getSyncState());
            // Each template is fully synced and its file on disk contains the text Pages.
            assertTrue(FileUtils.readFileContent(template.getFullPath()).contains("Pages"));
        }
        assertEquals(Collections.singletonList("Draft one"), titles(forms(FormsEntity.FormType.IN_PROGRESS)));
        List<BaseEntity> sent = forms(FormsEntity.FormType.SUBMITTED);
        assertEquals(java.util.Arrays.asList("Sent one", "Sent two"), titles(sent));
        for (BaseEntity form : sent) {
            assertEquals(BaseEntity.SyncState.DONE, form.getSyncState());
            // Submitted forms get their bodies written too, while the draft is checked by title
            // only.
            assertTrue(FileUtils.readFileContent(form.getFullPath()).contains("Submitted"));
        }
    }

    @Test
    public void eachPartialSyncFillsOnlyItsOwnPart() throws Exception {
        startSubmission("wt-inspection", "Draft one", Submission.StateEnum.DRAFT);
        startSubmission("wt-inspection", "Sent one", Submission.StateEnum.SUBMITTED);

        sync("onlyWorkflows");
        // onlyWorkflows stores the workflows and their templates but leaves the templates in
        // DOWNSYNC and brings no forms.
        assertEquals(2, WorkflowsDao.getInstance().getAll().size());
        assertEquals(0, FormsDao.getInstance().getAll().size());
        for (BaseEntity template : TemplatesDao.getInstance().getAll()) {
            assertEquals(BaseEntity.SyncState.DOWNSYNC, template.getSyncState());
        }

        // Each form sync type then adds only its own forms: the draft here, the sent one next.
        sync("inProgressForms");
        assertEquals(Collections.singletonList("Draft one"), titles(FormsDao.getInstance().getAll()));
        assertEquals(BaseEntity.SyncState.DONE, FormsDao.getInstance().getAll().get(0).getSyncState());

        sync("submittedForms");
        assertEquals(Collections.singletonList("Sent one"), titles(forms(FormsEntity.FormType.SUBMITTED)));

        // Marks one workflow as favourite on the server; after favoriteWorkflows each local flag
        // must equal the server's, with the server id as the failure message.
        support.server.getTemplate("wt-field-types").setFavorite(true);
        sync("favoriteWorkflows");
        for (BaseEntity workflow : WorkflowsDao.getInstance().getAll()) {
            assertEquals(((WorkflowEntity) workflow).getServerId(),
                    support.server.getTemplate(((WorkflowEntity) workflow).getServerId()).getFavorite(),
                    ((WorkflowEntity) workflow).getIsFavourite());
        }
    }

    @Test
    public void attachmentsOfSyncedFormsAreDownloadedOnlyWhenTheAutoDownloadSettingAllows() throws Exception {
        // Builds a form whose file field f-file points at a file put in the submission's folder,
        // then submits it with that value.
        Submission sent = submissions.initiateSubmission("wt-field-types", "With photo");
        String fileId = LocalStore.putFile(sent.getFolder().getId(), "photo.jpg",
                new ByteArrayInputStream("jpeg bytes".getBytes("UTF-8")));
        FileListData files = new FileListData();
        files.setFieldId("f-file");
        files.addValueItem(new SFItem().id(fileId).fileName("photo.jpg")
                .url("https://acme.sf-api.example/sf/v3/Items(" + fileId + ")"));
        submissions.updateSubmissionById(sent.getId(), new Submission().state(Submission.StateEnum.SUBMITTED)
                .values(Collections.<Data>singletonList(files)).version(sent.getVersion()));

        sync("fullSync");
        final BaseEntity photo = FormFilesDao.getInstance().getAll().get(0);
        // The first full sync records the attachment but leaves it in DOWNSYNC under the default
        // auto-download setting.
        assertEquals(BaseEntity.SyncState.DOWNSYNC, photo.getSyncState());

        // Once the setting allows any network, the next full sync starts the download, which ends
        // after sync returns; hence the wait.
        WorkflowPreferences.setAutoDownloadMediaData(SecureForm.getAppContext(), "networkSettingWiFiAndMobileData");
        sync("fullSync");
        SyncTestSupport.await("the download",
                () -> FormFilesDao.getInstance().getById(photo.getId()).getSyncState() == BaseEntity.SyncState.DONE);
        assertTrue(EncryptionPaths.hasLocalCopy(photo.getFullPath()));
    }

    @Test
    public void aTemplateWithAnUnsupportedFieldTypeIsNeitherDownloadedNorItsForms() throws Exception {
        // Adds GridField to the field types of the form named by the template's trigger, on the
        // server's own object, before the sync reads it.
        WorkflowTemplate template = support.server.getTemplate("wt-field-types");
        ((FormSubmissionTrigger) template.getTrigger()).getForm().getFieldTypes().add("GridField");
        startSubmission("wt-field-types", "Grid form", Submission.StateEnum.DRAFT);

        sync("fullSync");

        TemplateEntity stored = (TemplateEntity) TemplatesDao.getInstance().findByServerId("form-field-types");
        // The template is marked, its body file is never written so readFileContent gives null,
        // its form is marked the same way, and the other template still syncs to DONE.
        assertEquals(BaseEntity.SyncState.UNSUPPORTED_FIELDS, stored.getSyncState());
        assertEquals(null, FileUtils.readFileContent(stored.getFullPath()));
        assertEquals(BaseEntity.SyncState.UNSUPPORTED_FIELDS, FormsDao.getInstance().getAll().get(0).getSyncState());
        assertEquals(BaseEntity.SyncState.DONE,
                TemplatesDao.getInstance().findByServerId("form-inspection").getSyncState());
    }

    @Test
    public void workflowsAndFormsGoneFromTheServerAreRemovedButNotWhenTheServerFails() throws Exception {
        Submission draft = startSubmission("wt-inspection", "Draft one", Submission.StateEnum.DRAFT);
        sync("fullSync");

        // Unpublishes the workflow and deletes the draft on the server; the two partial syncs must
        // notice both.
        support.server.getTemplate("wt-inspection").setState(WorkflowTemplate.StateEnum.UNPUBLISHED);
        submissions.deleteSubmissionById(draft.getId());
        sync("onlyWorkflows");
        sync("inProgressForms");

        assertEquals(Collections.singletonList("Field types"), titles(WorkflowsDao.getInstance().getAll()));
        // The workflow and the form are removed, but the template row stays, flagged as deleted on
        // the server.
        assertTrue(((TemplateEntity) TemplatesDao.getInstance().findByServerId("form-inspection")).getDeletedOnServer());
        assertEquals(0, FormsDao.getInstance().getAll().size());

        // With the server stopped the sync fails, and the remaining workflow and template must be
        // left as they were.
        support.server.stop();
        sync("onlyWorkflows");
        assertEquals(1, WorkflowsDao.getInstance().getAll().size());
        assertFalse(((TemplateEntity) TemplatesDao.getInstance().findByServerId("form-field-types")).getDeletedOnServer());
    }
}
