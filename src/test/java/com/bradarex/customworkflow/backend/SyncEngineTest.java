/*
 * Robolectric tests of the sync engine against a stub server, each run in a fresh temporary folder
 * after a workflow pull. They cover a favourite flag sent up and pulled back, forms marked for
 * delete vanishing on both sides, and clearing downloaded files through ClearFilesTask and its
 * listener. They also cover a form body that could not be stored when its storage folder was
 * missing. Background work is checked by polling the DAOs with await until rows reach the expected
 * state.
 */
package com.bradarex.customworkflow.backend;

import com.bradarex.customworkflow.asynctasks.ClearFilesTask;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.helpers.FormSyncHelper;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.Configuration;
import io.swagger.client.api.SubmissionsApi;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradarex.customworkflow.backend.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Changes made on the device reach the server (favourites, deleted and unavailable forms), and
 * downloaded files can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;
    /**
     * Each test uses the same instance, while setUp and tearDown restart the support around it.
     */
    private final SyncEngine engine = SyncEngine.getInstance();

    @Before
    public void setUp() throws Exception {
        support = SyncTestSupport.start(tmp.newFolder());
        engine.pullOnlyWorkflows();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void aFavouriteSetOnTheDeviceReachesTheServer() throws Exception {
        final WorkflowEntity workflow = (WorkflowEntity) WorkflowsDao.getInstance().findByServerId("wt-field-types");
        // The flag starts false, so the later true values can only come from the upsync and the
        // pull.
        assertFalse(workflow.getIsFavourite());

        assertTrue(engine.setFavourite(true, workflow.getId()));

        await("the favourite upsync",
                () -> WorkflowsDao.getInstance().getById(workflow.getId()).getSyncState() == BaseEntity.SyncState.DONE);
        // The server template must now be a favourite, and pulling favourites must keep the flag
        // set locally.
        assertTrue(support.server.getTemplate("wt-field-types").getFavorite());
        engine.pullFavouriteWorkflows();
        assertTrue(((WorkflowEntity) WorkflowsDao.getInstance().getById(workflow.getId())).getIsFavourite());
    }

    @Test
    public void formsMarkedForDeleteAreDeletedOnTheServerAndOnTheDevice() throws Exception {
        SubmissionsApi api = new SubmissionsApi(Configuration.getDefaultApiClient());
        Submission sent = api.initiateSubmission("wt-inspection", "Sent");
        // The update passes the version returned at initiation to move the first submission to
        // SUBMITTED.
        api.updateSubmissionById(sent.getId(), new Submission().state(Submission.StateEnum.SUBMITTED).version(sent.getVersion()));
        Submission unavailable = api.initiateSubmission("wt-field-types", "Unavailable");
        // Unpublishing the template and disabling its submission on the server makes the second
        // form unavailable.
        support.server.getTemplate("wt-field-types").setState(WorkflowTemplate.StateEnum.UNPUBLISHED);
        support.server.getSubmission(unavailable.getId()).setState(Submission.StateEnum.DISABLED);
        engine.pullSubmittedForms();
        engine.pullInProgressForms();
        final List<Long> ids = new ArrayList<>();
        for (BaseEntity form : FormsDao.getInstance().getAll()) {
            ids.add(form.getId());
        }
        // Pulling submitted and in-progress forms gives exactly these two rows, and the
        // unavailable one is stored as DISABLED.
        assertEquals(2, ids.size());
        assertEquals(SubmitState.DISABLED, ((FormsEntity) FormsDao.getInstance().findByServerId(unavailable.getId())).getSubmitState());

        assertTrue(engine.markFormsForDelete(ids, FormsDao.getInstance()));

        // Deletion finishes in the background: the test waits for an empty table, then checks that
        // neither submission remains on the server.
        await("the deletes", () -> FormsDao.getInstance().getAll().isEmpty());
        assertNull(support.server.getSubmission(sent.getId()));
        assertNull(support.server.getSubmission(unavailable.getId()));
    }

    private static FormFilesEntity file(String name, String itemId, BaseEntity.SyncState state) throws Exception {
        FormFilesEntity file = new FormFilesEntity();
        file.setServerFileName(name);
        file.setItemId(itemId);
        // Files sit directly in the form files folder; one byte is written after the row is
        // inserted.
        file.setLocalFilePath(StoragePaths.formFilesFolder + name);
        file.setSyncState(state);
        file.setId(FormFilesDao.getInstance().insert(file));
        try (FileOutputStream out = new FileOutputStream(file.getFullPath())) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void clearingDownloadsDeletesDownloadedFilesAndKeepsThoseNotYetUploaded() throws Exception {
        // The downloaded file has an item id and is DONE; the pending one has no item id and is
        // UPSYNC.
        FormFilesEntity downloaded = file("downloaded.jpg", "fi-1", BaseEntity.SyncState.DONE);
        FormFilesEntity pending = file("pending.jpg", null, BaseEntity.SyncState.UPSYNC);
        final List<String> calls = new ArrayList<>();

        new ClearFilesTask(new ClearFilesTask.ClearFilesListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        }).execute();

        // The task runs asynchronously, so the test waits for both listener calls, then checks
        // they came in start-then-finish order.
        await("the clearing", () -> calls.size() == 2);
        assertEquals(Arrays.asList("start", "finish"), calls);
        assertFalse(new File(downloaded.getFullPath()).exists());
        // The downloaded file is deleted and its row is reset to DOWNSYNC, while the pending file
        // and its UPSYNC state stay.
        assertEquals(BaseEntity.SyncState.DOWNSYNC, FormFilesDao.getInstance().getById(downloaded.getId()).getSyncState());
        assertTrue(new File(pending.getFullPath()).exists());
        assertEquals(BaseEntity.SyncState.UPSYNC, FormFilesDao.getInstance().getById(pending.getId()).getSyncState());
    }

    @Test
    public void aBodyThatCouldNotBeStoredIsNotTakenAsDownloaded() throws Exception {
        Submission draft = new SubmissionsApi(Configuration.getDefaultApiClient()).initiateSubmission("wt-inspection", "Draft");
        File storage = new File(StoragePaths.getBaseDir().getPath() + StoragePaths.encryptedFilesFolder);
        // Removing the encrypted files folder before the pull leaves nowhere to store the form
        // body.
        AppUtils.deleteRecursively(storage);
        engine.pullInProgressForms();
        FormsBaseEntity form = (FormsBaseEntity) FormsDao.getInstance().findByServerId(draft.getId());
        // The row exists after the pull, but loading it gives null.
        assertNull(FormSyncHelper.loadForm(form, FormMode.PROGRESS));
        // Templates are cleared and the inspection template is ensured again while storage is
        // still missing.
        TemplatesDao.getInstance().deleteAll();
        engine.ensureTemplateExists("form-inspection");

        storage.mkdirs();

        // With storage recreated and no new pull, loading succeeds, and both the form's file and
        // the workflow template's file can be read.
        assertNotNull(FormSyncHelper.loadForm(form, FormMode.PROGRESS));
        assertNotNull(FileUtils.readFileContent(form.getFullPath()));
        FormsBaseEntity template = (FormsBaseEntity) FormSyncHelper.loadForm(
                (FormsBaseEntity) WorkflowsDao.getInstance().findByServerId("wt-inspection"), FormMode.NEW);
        assertNotNull(FileUtils.readFileContent(template.getFullPath()));
    }
}
