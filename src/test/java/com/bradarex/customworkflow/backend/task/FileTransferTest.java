/*
 * Drives FileUpsyncEngine uploads and FileDownloadTask downloads against a LocalStore rooted in a
 * temporary folder. setUp signs in, creates a folder in the store and inserts a form row that
 * points at that folder by item id and URL. Each test then adds form-file rows under that form and
 * starts a transfer. It reads the row back from FormFilesDao to check its sync state, item id,
 * hash or error code. Uploads finish on background work, so awaitSettled polls the row, while
 * downloads are called on the test thread.
 */
package com.bradarex.customworkflow.backend.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bradarex.customworkflow.backend.FileUpsyncEngine;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.fragments.asynctasks.SignInTest;
import com.pelvaro.sharefile.api.LocalStore;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Attachments go up into their form's folder and are found there again by name; files come down
 * by id. A missing file or an unreachable server leaves the row in an error state with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * The bytes written for every attachment, compared after download and used for the expected
     * hash.
     */
    private static final byte[] CONTENT = "a photo".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clearing the root keeps the next test from using this test's temporary folder.
        LocalStore.setRoot(null);
        AccountController.getInstance().setCurrentAccount(null);
        // The database outlives a test: the signed-in account is not left for the next one.
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
    }

    /**
     * Set in setUp: the signed-in account, the id of the form's folder in the store, and the
     * form's row id, which is the parent of every file row.
     */
    private Account account;
    private String folderId;
    private long formId;

    @Before
    public void setUp() throws Exception {
        DeviceKeyStore.install();
        AppSingletons.reset();
        LocalStore.setRoot(store.getRoot());
        account = SignInTest.signIn("ada@acme.example");
        // A null parent creates the folder at the top of the store; its id becomes the form's item
        // id and part of folderUri.
        folderId = LocalStore.createFolder(null, "Inspection");
        FormsEntity form = new FormsEntity();
        form.setTitle("Inspection");
        form.setFormType(FormsEntity.FormType.IN_PROGRESS);
        form.setSyncState(BaseEntity.SyncState.DONE);
        form.setItemId(folderId);
        form.setUrl(folderUri().toString());
        formId = FormsDao.getInstance().insert(form);
    }

    private URI folderUri() {
        // The folder id goes inside the Items(...) segment, so an id of abc gives a path ending in
        // /sf/v3/Items(abc).
        return URI.create("https://acme.sf-api.example/sf/v3/Items(" + folderId + ")");
    }

    /**
     * Server and local names are the same and the local path sits in the form files folder. The
     * inserted row id is copied back into the object, so later reads by id find the row.
     */
    private FormFilesEntity fileRow(String name, BaseEntity.SyncState state) throws Exception {
        FormFilesEntity file = new FormFilesEntity();
        file.setServerFileName(name);
        file.setLocalFileName(name);
        file.setLocalFilePath(StoragePaths.formFilesFolder + name);
        file.setParentId(formId);
        file.setSyncState(state);
        file.setId(FormFilesDao.getInstance().insert(file));
        return file;
    }

    /**
     * Creates the row in UPSYNC state and writes the file at its full path, making the parent
     * folders first, so there is something to upload.
     */
    private FormFilesEntity attachment(String name) throws Exception {
        FormFilesEntity file = fileRow(name, BaseEntity.SyncState.UPSYNC);
        File local = new File(file.getFullPath());
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(CONTENT);
        }
        return file;
    }

    private BaseEntity awaitSettled(long id) throws InterruptedException {
        BaseEntity row = FormFilesDao.getInstance().getById(id);
        // Polls up to 250 times at 20 ms, about five seconds, while the row is still waiting for
        // upload or uploading. The last row read is returned even if it never left those states,
        // so the caller's assertions report the timeout.
        for (int i = 0; i < 250 && (row.getSyncState() == BaseEntity.SyncState.UPSYNC
                || row.getSyncState() == BaseEntity.SyncState.UPSYNC_IN_PROGRESS); i++) {
            Thread.sleep(20);
            // Runs what the upload posted to the main thread before the row is read again.
            ShadowLooper.idleMainLooper();
            row = FormFilesDao.getInstance().getById(id);
        }
        return row;
    }

    @Test
    public void uploadedAttachmentIsFoundInTheFormFolderByName() throws Exception {
        FormFilesEntity file = attachment("photo.jpg");

        FileUpsyncEngine.getInstance().uploadFile(file, null, folderUri(), folderId, account.getApiControlPlane());
        BaseEntity uploaded = awaitSettled(file.getId());

        assertEquals(BaseEntity.SyncState.DONE, uploaded.getSyncState());
        assertNotNull(uploaded.getItemId());
        // The expected hash is the lower-case hex MD5 of CONTENT, padded to 32 digits; %032x keeps
        // the leading zeros that BigInteger drops.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(CONTENT))),
                ((FormFilesEntity) uploaded).getHash());
    }

    @Test
    public void fileDownloadsById() throws Exception {
        FormFilesEntity file = attachment("report.pdf");
        FileUpsyncEngine.getInstance().uploadFile(file, null, folderUri(), folderId, account.getApiControlPlane());
        BaseEntity stored = awaitSettled(file.getId());
        // The local copy is removed so that only the download can bring the bytes back. The
        // DOWNSYNC state is set on this object only, which is what the task is given.
        new File(stored.getFullPath()).delete();
        stored.setSyncState(BaseEntity.SyncState.DOWNSYNC);

        // download() runs on the calling thread, so the row can be checked right after it returns.
        new FileDownloadTask(stored, FormFilesDao.getInstance(), null, account.getApiControlPlane()).download();

        assertEquals(BaseEntity.SyncState.DONE, FormFilesDao.getInstance().getById(file.getId()).getSyncState());
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(stored.getFullPath()).toPath()));
    }

    @Test
    public void missingFileEndsInDownloadErrorWithNotFoundCode() throws Exception {
        FormFilesEntity missing = fileRow("gone.jpg", BaseEntity.SyncState.DOWNSYNC);
        // Set on the object after the insert, so the task asks the store for an id it does not
        // hold.
        missing.setItemId("fi-unknown");

        // doInBackground is called directly, which keeps the whole failure on this thread.
        new FileDownloadTask(missing, FormFilesDao.getInstance(), null, account.getApiControlPlane()).doInBackground();

        BaseEntity row = FormFilesDao.getInstance().getById(missing.getId());
        assertEquals(BaseEntity.SyncState.DOWNSYNC_ERROR, row.getSyncState());
        assertEquals(130110, row.getErrorCode());
    }

    @Test
    public void unreachableServerEndsInUploadErrorWithConnectionCode() throws Exception {
        FormFilesEntity file = attachment("broken.jpg");
        // The store root is replaced by a plain file, so the store cannot be used as a folder and
        // the upload has to fail.
        LocalStore.setRoot(store.newFile("not-a-folder"));

        FileUpsyncEngine.getInstance().uploadFile(file, null, folderUri(), folderId, account.getApiControlPlane());
        BaseEntity row = awaitSettled(file.getId());

        assertEquals(BaseEntity.SyncState.UPSYNC_ERROR, row.getSyncState());
        assertEquals(130106, row.getErrorCode());
    }
}
