/*
 * Round-trips one row of each kind through its DAO and checks that the wipe leaves all ten tables
 * empty. setUp resets singletons, installs the device key store, creates the root folders and
 * wipes, so each test starts from empty tables. count reads a table's row count through the
 * content resolver rather than a DAO, so the assertions see what the provider returns. A second
 * test covers the server-id upsert on templates and a partial update that writes only the named
 * columns.
 */
package com.bradarex.customworkflow.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.dao.CredentialsDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.ServerConstantsDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.database.model.Credentials;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.ServerConstantsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Rows stored through the DAOs and FormsProvider read back the same, and the wipe empties every
 * table.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    /**
     * Every table the wipe is expected to empty; count uses each name as the path segment after
     * the provider authority.
     */
    private static final String[] TABLES = {"account", "templates", "templateFiles", "forms",
            "formFiles", "formBody", "credentials", "workflows", "contacts", "serverConstants"};

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        DeviceKeyStore.install();
        // The sign-in creates the app's folders, among them the one holding the cipher's IV.
        FileUtils.createRootFolders();
        wipe();
    }

    /** Leaves no files folder or key user of this test to the next one. */
    @After
    public void tearDown() throws Exception {
        AppSingletons.reset();
    }

    /**
     * Deleting through deleteAccount with the largest long id is what the tests rely on to clear
     * every table in TABLES, not only the account table.
     */
    private static void wipe() {
        Account all = new Account();
        all.setId(Long.MAX_VALUE);
        AccountProviderDao.getInstance().deleteAccount(all);
    }

    /**
     * The count comes from a content-resolver query on AUTHORITY_URI plus the table name, and the
     * cursor is closed before returning.
     */
    private static int count(String table) {
        Cursor cursor = SecureForm.getAppContext().getContentResolver().query(
                Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/" + table), null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void storedRowsReadBackAndWipeEmptiesEveryTable() {
        Account account = new Account();
        account.setUsername("ann@acme.example");
        account.setDomain("acme");
        account.setAccessToken("token-1");
        account.setLoginType(Account.LoginType.WEB_LOGIN);
        // The access token and login type are read back along with the username, so each of these
        // columns must survive the insert and the read.
        AccountProviderDao.getInstance().insertAccount(account);
        Account storedAccount = AccountProviderDao.getInstance().getAllAccounts().get(0);
        assertEquals("ann@acme.example", storedAccount.getUsername());
        assertEquals("token-1", storedAccount.getAccessToken());
        assertEquals(Account.LoginType.WEB_LOGIN, storedAccount.getLoginType());

        Credentials credentials = new Credentials();
        credentials.setUserName("ann");
        credentials.setPassword("secret");
        credentials.setDomain("ACME");
        credentials.setHost("files.acme.example");
        credentials.setPort("443");
        credentials.setScheme("https");
        CredentialsDao.getInstance().insert(credentials);
        // Found by host, port and scheme, the same three values stored above.
        Credentials found = CredentialsDao.getInstance().findByEndpoint("files.acme.example", "443", "https");
        // The domain and user name come back joined by one backslash, the domain first.
        assertEquals("ACME\\ann", found.getUsernameWithDomain());
        assertEquals("secret", found.getPassword());

        TemplateEntity template = new TemplateEntity();
        template.setCreationDate("2026-01-01");
        template.setServerId("tpl-1");
        template.setTitle("Expenses");
        template.setTemplateType(TemplateEntity.TemplateType.DRAFT);
        TemplatesDao.getInstance().insert(template);
        // Templates are found again by their server id, not by row id.
        TemplateEntity storedTemplate = (TemplateEntity) TemplatesDao.getInstance().findByServerId("tpl-1");
        assertEquals("Expenses", storedTemplate.getTitle());
        assertEquals(TemplateEntity.TemplateType.DRAFT, storedTemplate.getTemplateType());

        FormsEntity form = new FormsEntity();
        form.setCreationDate("2026-01-02");
        form.setTitle("Trip");
        form.setDescription("Taxi to the airport");
        form.setServerId("form-1");
        form.setFormType(FormsEntity.FormType.SUBMITTED);
        long formId = FormsDao.getInstance().insert(form);
        FormsEntity storedForm = (FormsEntity) FormsDao.getInstance().getById(formId);
        assertEquals("Trip", storedForm.getTitle());
        assertEquals("Taxi to the airport", storedForm.getDescription());
        assertEquals(FormsEntity.FormType.SUBMITTED, storedForm.getFormType());

        FormFilesEntity file = new FormFilesEntity();
        file.setCreationDate("2026-01-03");
        file.setItemId("item-1");
        file.setParentId(formId);
        file.setFieldId("receipt");
        FormFilesDao.getInstance().insert(file);
        // The file row is found through its parentId column, which holds the id returned by the
        // form insert.
        List<BaseEntity> files = FormFilesDao.getInstance().query("parentId = ?",
                new String[]{String.valueOf(formId)}, null);
        assertEquals("receipt", ((FormFilesEntity) files.get(0)).getFieldId());

        WorkflowEntity workflow = new WorkflowEntity();
        workflow.setTitle("Approvals");
        workflow.setServerId("wf-1");
        workflow.setWorkflowType(WorkflowEntity.WorkflowType.PUBLISHED);
        workflow.setSyncState(BaseEntity.SyncState.DONE);
        // Workflow and form rows are read back by the row id that insert returns.
        long workflowId = WorkflowsDao.getInstance().insert(workflow);
        WorkflowEntity storedWorkflow = (WorkflowEntity) WorkflowsDao.getInstance().getById(workflowId);
        assertEquals("Approvals", storedWorkflow.getTitle());
        assertEquals(WorkflowEntity.WorkflowType.PUBLISHED, storedWorkflow.getWorkflowType());

        ContactEntity contact = new ContactEntity();
        contact.setFirstName("Bo");
        contact.setLastName("Ray");
        contact.setPrimaryEmail("bo@acme.example");
        contact.setUserServerId("u-2");
        contact.setLastUpdatedAt(42L);
        ContactDao.getInstance().insert(contact);
        ContactEntity storedContact = ContactDao.getInstance().query(null, null, null).get(0);
        // Compares the whole entity through its equals, then checks lastUpdatedAt on its own.
        assertEquals(contact, storedContact);
        assertEquals(42L, storedContact.getLastUpdatedAt());

        ServerConstantsEntity currencies = new ServerConstantsEntity();
        // The type column holds the CURRENCY_LIST value, and the same value selects the row back
        // below.
        currencies.setType(ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue());
        currencies.setList("USD,EUR");
        ServerConstantsDao.getInstance().insertEntity(currencies);
        assertEquals("USD,EUR", ServerConstantsDao.getInstance().queryEntities("type = ?",
                new String[]{ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue()}, null).get(0).getList());

        // Wipes after all the inserts, then checks each table's count through the provider.
        wipe();
        for (String table : TABLES) {
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void upsertOnServerIdReplacesTheRowAndPartialUpdateKeepsOtherColumns() {
        TemplateEntity template = new TemplateEntity();
        template.setCreationDate("2026-01-01");
        template.setServerId("tpl-2");
        template.setTitle("Old");
        TemplatesDao.getInstance().insert(template);
        template.setTitle("New");
        // The second insert carries the same server id, so the row is replaced rather than added,
        // and count finds a single row.
        TemplatesDao.getInstance().insert(template);
        assertEquals(1, count("templates"));

        TemplateEntity stored = (TemplateEntity) TemplatesDao.getInstance().findByServerId("tpl-2");
        stored.setTitle("Ignored");
        stored.setSyncState(BaseEntity.SyncState.UPSYNC_ERROR);
        // Only the syncState column is written, so the title change just above is not stored and
        // the reread title stays New.
        TemplatesDao.getInstance().updatePartial(stored, java.util.Collections.singletonList("syncState"));
        TemplateEntity reread = (TemplateEntity) TemplatesDao.getInstance().findByServerId("tpl-2");
        assertEquals("New", reread.getTitle());
        assertEquals(BaseEntity.SyncState.UPSYNC_ERROR, reread.getSyncState());
    }
}
