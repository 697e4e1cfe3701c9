/*
 * Robolectric tests send forms from the device to a stub server and check both sides afterwards.
 * Each test creates a form from a pulled workflow and saves it as a draft or submits it. It then
 * triggers upsync through the scheduler, the sync engine or the task itself, and polls the stored
 * row until its sync or submit state settles. Afterwards the local row is compared with the
 * submission the stub server holds. The support object, the controller and the singleton DAOs and
 * engine are shared within a test, and setUp and tearDown rebuild the support around each one.
 */
package com.bradarex.customworkflow.asynctasks;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.FormController;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.model.DocumentState;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.FileUtils;
import com.pelvaro.sharefile.api.LocalStore;

import io.swagger.client.model.Data;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.Submission;
import io.swagger.client.model.TextData;
import io.swagger.client.model.WorkflowTemplate;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import static com.bradarex.customworkflow.backend.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Forms leave the device: a draft saved locally is upsynced to the server; a submitted form's
 * attachments are uploaded and the submission moves to SUBMITTED; a failed submission is kept
 * for a retry with its state.
 */
@RunWith(RobolectricTestRunner.class)
public class FormUpsyncTaskTest {

    /**
     * Each test gets its own directory, which is handed to SyncTestSupport.start so files written
     * by one test are not seen by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    private FormController controller;

    @Before
    public void setUp() throws Exception {
        // The support must be running before the workflow pull, and the pull must come before any
        // test calls newForm, because newForm looks the workflow up by its server id.
        support = SyncTestSupport.start(tmp.newFolder());
        SyncEngine.getInstance().pullOnlyWorkflows();
        // One controller serves every save and submit call made within a test.
        controller = new FormController(null);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /** A new form of the workflow, as the form screen creates it. */
    private FormsEntity newForm(String workflowServerId) {
        // The template is loaded in NEW mode from the workflow's local id, and a random UUID gives
        // each created form a distinct identifier.
        BaseEntity workflow = WorkflowsDao.getInstance().findByServerId(workflowServerId);
        FormsBaseEntity template = (FormsBaseEntity) controller.loadEntity(FormMode.NEW, workflow.getId());
        return (FormsEntity) controller.createFormEntity(UUID.randomUUID().toString(), template,
                workflowServerId, null, FormsDao.getInstance());
    }

    private static Submission values(FormsEntity form, Data... data) {
        // The payload carries the form's title and server template id; with no data arguments the
        // values list is empty, as in the failed-submit test.
        return new Submission().name(form.getTitle()).formId(form.getServerTemplateId()).values(Arrays.asList(data));
    }

    private static DocumentState modified() {
        // Every save and submit in these tests passes a state flagged as modified.
        DocumentState state = new DocumentState();
        state.setModified(true);
        return state;
    }

    private static FormsEntity stored(FormsEntity form) {
        // Rereads the row by local id so assertions see what background work wrote, not the object
        // the test holds.
        return (FormsEntity) FormsDao.getInstance().getById(form.getId());
    }

    @Test
    public void aDraftSavedOnTheDeviceIsUpsyncedToTheServer() throws Exception {
        // The clock is fixed at 15:30:00 today only while the form is created, then restored so
        // the later upsync runs on real time; the stored creation date must end with " 15:30:00".
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(15, 30, 0, 0).getMillis());
        FormsEntity form = newForm("wt-inspection");
        DateTimeUtils.setCurrentMillisSystem();
        assertTrue(stored(form).getCreationDate().endsWith(" 15:30:00"));
        TextData name = new TextData();
        name.setFieldId("i-site");
        name.setValue("Ann Lee");
        // get() blocks until the save task ends, so the row is already UPSYNC and the form file on
        // disk already holds the value when the asserts run.
        controller.startSaveTask(null, values(form, name), FormSaveMode.SAVE_ON_CLOSE, false, modified(), null, true).get();
        assertEquals(BaseEntity.SyncState.UPSYNC, stored(form).getSyncState());
        assertTrue(FileUtils.readFileContent(form.getFullPath()).contains("Ann Lee"));

        // Upsync runs in the background, so the test polls with await rather than asserting at
        // once.
        UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());

        await("the draft upsync", () -> stored(form).getSyncState() == BaseEntity.SyncState.DONE);
        // The server copy must be a DRAFT whose first value is the saved text.
        Submission onServer = support.server.getSubmission(stored(form).getServerId());
        assertEquals(Submission.StateEnum.DRAFT, onServer.getState());
        assertEquals("Ann Lee", ((TextData) onServer.getValues().get(0)).getValue());
    }

    private void saveDraft(FormsEntity form, String site) throws Exception {
        TextData value = new TextData();
        value.setFieldId("i-site");
        value.setValue(site);
        controller.startSaveTask(null, values(form, value), FormSaveMode.SAVE_ON_CLOSE, false, modified(), null, true).get();
    }

    @Test
    public void aReplacedUpsyncPassStopsBeforeItsNextForm() throws Exception {
        FormsEntity form = newForm("wt-inspection");
        saveDraft(form, "North gate");
        // The task is cancelled before it runs, and doInBackground is then called directly on the
        // test thread.
        FormUpsyncTask replaced = new FormUpsyncTask(SecureForm.getAppContext());
        replaced.cancel(true);

        replaced.doInBackground();

        // The pending form is left untouched: still UPSYNC and with no server id.
        assertEquals(BaseEntity.SyncState.UPSYNC, stored(form).getSyncState());
        assertNull(stored(form).getServerId());
    }

    @Test
    public void aDraftChangedOnTheServerMeanwhileIsStillSaved() throws Exception {
        FormsEntity form = newForm("wt-inspection");
        saveDraft(form, "North gate");
        UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());
        await("the first save", () -> stored(form).getSyncState() == BaseEntity.SyncState.DONE);
        Submission onServer = support.server.getSubmission(stored(form).getServerId());
        // Bumping the version on the server stands for a change made elsewhere after the first
        // upsync.
        onServer.setVersion(onServer.getVersion() + 1);

        saveDraft(form, "South gate");
        UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());

        await("the second save", () -> stored(form).getSyncState() == BaseEntity.SyncState.DONE);
        // onServer is read again after the second save, so this relies on the stub handing out its
        // live submission object; the new value must win and the local version must match the
        // server's.
        assertEquals("South gate", ((TextData) onServer.getValues().get(0)).getValue());
        assertEquals((long) onServer.getVersion(), stored(form).getVersion());
    }

    @Test
    public void aDraftThatFailedThreeTimesIsNotRetriedAutomatically() throws Exception {
        FormsEntity form = newForm("wt-inspection");
        saveDraft(form, "North gate");
        // The URI addresses this single form row, which is what handleContentUri acts on.
        Uri uri = ContentUris.withAppendedId(FormsDao.getInstance().getContentUri(), form.getId());
        // With the server down, each direct call fails, leaving UPSYNC_ERROR and a retry count
        // equal to the attempt number: 1, 2, then 3.
        support.server.stop();
        for (int attempt = 1; attempt <= 3; attempt++) {
            SyncEngine.getInstance().handleContentUri(uri, false);
            assertEquals(BaseEntity.SyncState.UPSYNC_ERROR, stored(form).getSyncState());
            assertEquals(attempt, stored(form).getRetryCount());
        }
        // Port 0 lets the server take any free port. The interceptor is then installed on the
        // default API client's HTTP client with that port, so requests reach the restarted server.
        support.server.start(0).seedDefault();
        com.pelvaro.workflows.stubserver.LoopbackInterceptor.install(
                io.swagger.client.Configuration.getDefaultApiClient().getHttpClient(), support.server.getPort());

        // A fourth call with the server back up sends nothing: the retry count stays 3 and there
        // is still no server id.
        SyncEngine.getInstance().handleContentUri(uri, false);

        assertEquals(3, stored(form).getRetryCount());
        assertNull(stored(form).getServerId());
    }

    /** An image attached to the form's file field, waiting for upload, and the field's value. */
    private static FileListData attachPhoto(FormsEntity form, FormFilesEntity photo) throws Exception {
        // The file row is tied to the form through its parent id and the field id "f-file", and is
        // stored under the form's own folder.
        photo.setParentId(form.getId());
        photo.setFieldId("f-file");
        photo.setServerFileName("photo.jpg");
        photo.setLocalFileName(UUID.randomUUID().toString());
        photo.setLocalFilePath(StoragePaths.formFilesFolder + form.getLocalFolderName() + File.separator + photo.getLocalFileName());
        photo.setAttachmentType(MediaType.IMAGE);
        photo.setSyncState(BaseEntity.SyncState.UPSYNC);
        photo.setErrorCode(-1);
        // FileOutputStream cannot create missing folders, so the parent directories are made
        // first.
        new File(photo.getFullPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo.getFullPath())) {
            out.write("jpeg bytes".getBytes("UTF-8"));
        }
        // The id returned by insert is written back onto the caller's object so tests can read the
        // row later.
        photo.setId(FormFilesDao.getInstance().insert(photo));
        FileListData files = new FileListData();
        files.setFieldId("f-file");
        // The field value refers to the file only by name, matching the server file name set
        // above.
        files.addValueItem(new SFItem().fileName("photo.jpg"));
        return files;
    }

    @Test
    public void aDraftWithAnAttachmentIsSavedOnceTheFileIsUploaded() throws Exception {
        FormsEntity form = newForm("wt-field-types");
        FormFilesEntity photo = new FormFilesEntity();
        FileListData files = attachPhoto(form, photo);
        controller.startSaveTask(null, values(form, files), FormSaveMode.SAVE_ON_CLOSE, false, modified(), null, true).get();
        // Handling the file's own URI at this point must leave it UPSYNC.
        SyncEngine.getInstance().handleContentUri(
                ContentUris.withAppendedId(FormFilesDao.getInstance().getContentUri(), photo.getId()), false);
        assertEquals(BaseEntity.SyncState.UPSYNC, FormFilesDao.getInstance().getById(photo.getId()).getSyncState());

        UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());

        await("the draft with its file", () -> stored(form).getSyncState() == BaseEntity.SyncState.DONE);
        Submission onServer = support.server.getSubmission(stored(form).getServerId());
        assertEquals(Submission.StateEnum.DRAFT, onServer.getState());
        // The item id on the server's file field must equal the one recorded on the local file
        // row, so the file was uploaded before the draft's values were sent.
        assertEquals(FormFilesDao.getInstance().getById(photo.getId()).getItemId(),
                ((FileListData) onServer.getValues().get(0)).getValue().get(0).getId());
    }

    @Test
    public void aSubmittedFormUploadsItsAttachmentAndEndsSubmitted() throws Exception {
        FormsEntity form = newForm("wt-field-types");
        FormFilesEntity photo = new FormFilesEntity();
        FileListData files = attachPhoto(form, photo);

        // Submitting runs in the background; the test waits for submit state FOUR and sync state
        // DONE together.
        controller.submitForm(null, null, values(form, files), modified());

        await("the submission", () -> stored(form).getSubmitState() == SubmitState.FOUR
                && stored(form).getSyncState() == BaseEntity.SyncState.DONE);
        Submission onServer = support.server.getSubmission(stored(form).getServerId());
        assertEquals(Submission.StateEnum.SUBMITTED, onServer.getState());
        SFItem uploaded = ((FileListData) onServer.getValues().get(0)).getValue().get(0);
        assertEquals(FormFilesDao.getInstance().getById(photo.getId()).getItemId(), uploaded.getId());
        // The uploaded bytes are read back from the local store by item id and must match what
        // attachPhoto wrote.
        try (InputStream in = LocalStore.open(uploaded.getId())) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            LocalStore.copy(in, content);
            assertEquals("jpeg bytes", content.toString("UTF-8"));
        }
    }

    @Test
    public void aFailedSubmitIsKeptForRetryAndAnUnpublishedWorkflowDisablesIt() throws Exception {
        FormsEntity form = newForm("wt-inspection");
        // With the server stopped, one attempt fails, leaving UPSYNC_ERROR, a retry count of 1 and
        // submit state NONE.
        support.server.stop();
        controller.submitForm(null, null, values(form), modified());
        await("the failed attempt", () -> stored(form).getSyncState() == BaseEntity.SyncState.UPSYNC_ERROR);
        assertEquals(1, stored(form).getRetryCount());
        assertEquals(SubmitState.NONE, stored(form).getSubmitState());

        support.server.start(0).seedDefault();
        com.pelvaro.workflows.stubserver.LoopbackInterceptor.install(
                io.swagger.client.Configuration.getDefaultApiClient().getHttpClient(), support.server.getPort());
        FormsEntity other = newForm("wt-field-types");
        // The template is unpublished after the form is created locally, so only the submit sees
        // it; that form ends DISABLED with an empty URL.
        support.server.getTemplate("wt-field-types").setState(WorkflowTemplate.StateEnum.UNPUBLISHED);
        controller.submitForm(null, null, values(other), modified());
        await("the disabled form", () -> stored(other).getSubmitState() == SubmitState.DISABLED);
        assertTrue(TextUtils.isEmpty(stored(other).getUrl()));

        // The scheduler retries the failed form through to FOUR and SUBMITTED, while the disabled
        // form stays DISABLED.
        UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());
        await("the retry", () -> stored(form).getSubmitState() == SubmitState.FOUR);
        assertEquals(Submission.StateEnum.SUBMITTED, support.server.getSubmission(stored(form).getServerId()).getState());
        assertEquals(SubmitState.DISABLED, stored(other).getSubmitState());
    }
}
