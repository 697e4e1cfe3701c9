/*
 * Checks that file contents and the description column are encrypted when stored and come back
 * plain through FileUtils, DecryptFileTask and CryptoHelper. setUp resets singletons, installs the
 * device key store and creates the root folders before each test. The second test inserts
 * template-file and form rows marked PENDING, writes plain files beside them and puts a
 * description straight through the content resolver. It runs EntityEncryptionTask.migrateEntities
 * and then expects encrypted files, no plain files, rows in DECRYPTED_FILE_DELETION_DONE and a
 * description that decrypts.
 */
package com.bradarex.customworkflow.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.utils.FileUtils;
import com.google.common.io.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Files and form descriptions are stored encrypted and read back plain; the migration takes stored
 * rows from PENDING to DECRYPTED_FILE_DELETION_DONE.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionAtRestTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        DeviceKeyStore.install();
        FileUtils.createRootFolders();
    }

    /** Leaves no files folder or key user of this test to the next one. */
    @After
    public void tearDown() throws Exception {
        AppSingletons.reset();
    }

    /**
     * Reads the raw description column of one form through the content resolver, so the value is
     * what the provider returns, not the DAO's entity.
     */
    private static String storedDescription(long formId) {
        Cursor cursor = SecureForm.getAppContext().getContentResolver().query(
                Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/forms/" + formId),
                new String[]{"description"}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void fileAndDescriptionAreEncryptedAtRestAndReadBackPlain() throws Exception {
        String path = StoragePaths.getBaseDir() + StoragePaths.formsFolder + "form-7.json";
        String json = "{\"title\":\"Trip\"}";
        // writeToFile is expected to store only the encrypted file at
        // EncryptionPaths.getFilePath(path) and leave nothing at the path itself, while
        // readFileContent still returns the original text.
        assertTrue(FileUtils.writeToFile(path, json));

        File encrypted = new File(EncryptionPaths.getFilePath(path));
        assertFalse(new File(path).exists());
        assertTrue(encrypted.exists());
        assertNotEquals(json, Files.toString(encrypted, StandardCharsets.UTF_8));
        assertEquals(json, FileUtils.readFileContent(path));

        File copy = new File(StoragePaths.getTempFilesPath(), "copy.json");
        // Decrypts the encrypted file into a separate file in the temp folder, whose bytes must
        // equal the UTF-8 JSON.
        new DecryptFileTask(encrypted.getPath(), copy.getPath(), null).decrypt();
        assertArrayEquals(json.getBytes(StandardCharsets.UTF_8), Files.toByteArray(copy));

        FormsEntity form = new FormsEntity();
        form.setTitle("Trip");
        form.setServerId("form-7");
        form.setDescription("Taxi to the airport");
        long id = FormsDao.getInstance().insert(form);
        // A description inserted through the DAO is stored as something other than the plain text,
        // and decryptString gives the plain text back.
        assertNotEquals("Taxi to the airport", storedDescription(id));
        assertEquals("Taxi to the airport", CryptoHelper.decryptString(storedDescription(id)));
    }

    @Test
    public void migrationEncryptsPendingRowsAndRemovesThePlainCopies() throws Exception {
        TemplateFileEntity logo = new TemplateFileEntity();
        logo.setCreationDate("2026-01-01");
        logo.setLocalFileName("logo-9.txt");
        logo.setLocalFilePath(StoragePaths.templateFilesFolder + "logo-9.txt");
        logo.setSyncState(BaseEntity.SyncState.DONE);
        logo.setEncryptionState(EncryptionState.PENDING);
        // The plain file is written at the row's full path before the insert, because the
        // migration is expected to encrypt it and then delete it.
        Files.write("logo bytes".getBytes(StandardCharsets.UTF_8), new File(logo.getFullPath()));
        long logoId = TemplateFilesDao.getInstance().insert(logo);

        FormsEntity form = new FormsEntity();
        form.setTitle("Old form");
        form.setServerId("form-9");
        form.setSyncState(BaseEntity.SyncState.DONE);
        form.setEncryptionState(EncryptionState.PENDING);
        form.setLocalFilePath(StoragePaths.formsFolder + "form-9.json");
        Files.write("{}".getBytes(StandardCharsets.UTF_8), new File(form.getFullPath()));
        long formId = FormsDao.getInstance().insert(form);
        // The description goes into the column through the content resolver, and after the
        // migration the test expects decryptString to turn the stored value back into this text.
        SecureForm.getAppContext().getContentResolver().update(
                Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/forms/" + formId),
                descriptionValues("Written before encryption"), null, null);

        new EntityEncryptionTask().migrateEntities();

        BaseEntity migratedLogo = TemplateFilesDao.getInstance().getById(logoId);
        assertEquals(EncryptionState.DECRYPTED_FILE_DELETION_DONE, migratedLogo.getEncryptionState());
        assertFalse(new File(logo.getFullPath()).exists());
        assertTrue(new File(EncryptionPaths.getFilePath(logo.getFullPath())).exists());
        // readEncryptedFile takes the plain path and reads its encrypted counterpart, which is why
        // it works although that path no longer exists on disk.
        assertEquals("logo bytes", CryptoHelper.readEncryptedFile(logo.getFullPath()));

        FormsEntity migratedForm = (FormsEntity) FormsDao.getInstance().getById(formId);
        assertEquals(EncryptionState.DECRYPTED_FILE_DELETION_DONE, migratedForm.getEncryptionState());
        assertFalse(new File(form.getFullPath()).exists());
        assertEquals("Written before encryption", CryptoHelper.decryptString(storedDescription(formId)));
    }

    /**
     * Builds the values for an update of the description column alone.
     */
    private static android.content.ContentValues descriptionValues(String description) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("description", description);
        return values;
    }
}
