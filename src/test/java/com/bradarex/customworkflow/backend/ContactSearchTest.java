package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;

import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.fragments.asynctasks.SignInTest;
import com.pelvaro.sharefile.api.LocalStore;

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

    @Test
    public void searchFindsMatchingUsersAsContacts() throws Exception {
        LocalStore.setRoot(store.getRoot());
        AccountController.getInstance().setCurrentAccount(null);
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
