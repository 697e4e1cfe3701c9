package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.fragments.asynctasks.SignInTest;
import com.pelvaro.sharefile.api.LocalStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Contact search finds the users whose name or address contains the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @After
    public void tearDown() {
        LocalStore.setRoot(null);
        AccountController.getInstance().setCurrentAccount(null);
        // The database outlives a test: the signed-in account is not left for the next one.
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
    }

    @Test
    public void searchFindsMatchingUsersAsContacts() throws Exception {
        AppSingletons.reset();
        LocalStore.setRoot(store.getRoot());
        Account account = SignInTest.signIn("ada@acme.example");
        LocalStore.addUser("alan@acme.example", "Alan", "Turing");
        LocalStore.addUser("grace@navy.example", "Grace", "Hopper");

        List<ContactEntity> contacts = new ShareFileBackend(account.getApiControlPlane())
                .searchContacts("all", "ACME", 200, 0);

        assertEquals(2, contacts.size());
        assertEquals("ada@acme.example", contacts.get(0).getPrimaryEmail());
        assertEquals("Alan Turing", contacts.get(1).getDisplayName());
    }
}
