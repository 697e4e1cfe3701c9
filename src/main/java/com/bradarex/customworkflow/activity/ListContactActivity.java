/*
 * Lets the user pick one contact from a list that shows recent local contacts when the search box
 * is empty and server search results otherwise. Every text change starts a background SearchTask
 * and cancels the one before, and its result replaces the contents of the shared contacts list
 * that backs the adapter. The adapter reports picks through onContactSelected, which sets
 * selectedContact. Clicks and new result sets reset that field, and Done returns it only when one
 * is set.
 */
package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.view.contact.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker: recent contacts, or the ShareFile contacts matching the typed text. "Done"
 * returns the selected contact as "selectedContact".
 */
public class ListContactActivity extends AccountAwareActivity implements ContactAdapter.ContactSelectListener {

    /**
     * Shared with the adapter: SearchTask refills this same list in place and then notifies the
     * adapter, so the list object itself is never replaced.
     */
    private final List<ContactEntity> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    /**
     * Set by the adapter callback. It is cleared when a click leaves nothing selected or when a
     * new result arrives.
     */
    private ContactEntity selectedContact;
    private SearchTask searchTask;

    /**
     * Starts the picker for a result (request code 17).
     */
    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, ListContactActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, 17);
    }

    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, ListContactActivity.class);
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_contact_activity);
        adapter = new ContactAdapter(this, contacts, this);
        final ListView listView = (ListView) findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click may select or deselect the row. A deselect that leaves nothing selected
                // must also clear selectedContact, or Done would return a contact no longer shown
                // as chosen.
                adapter.toggleSelection(position, null);
                if (!adapter.hasSelection()) {
                    selectedContact = null;
                }
            }
        });
        ((EditText) findViewById(R.id.contact_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns a whitespace-only entry such as "  " into an empty query, which
                // shows recent contacts instead of searching the server.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.contact_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no contact chosen no result is set, so the caller receives RESULT_CANCELED.
                if (selectedContact != null) {
                    setResult(RESULT_OK, new Intent().putExtra("selectedContact", selectedContact));
                }
                finish();
            }
        });
        // The first search runs with an empty query, which fills the list with recent contacts.
        search("");
    }

    private void search(String query) {
        // Only the newest query's task is kept, and the earlier one is cancelled before it is
        // replaced.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask(query);
        searchTask.executeWithPriority(Thread.NORM_PRIORITY);
    }

    @Override
    public void onContactSelected(ContactEntity entity) {
        selectedContact = entity;
    }

    /**
     * Recent contacts for an empty query, else the server's matches.
     */
    private class SearchTask extends PriorityTask<Void, Void, List<ContactEntity>> {
        private final String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected List<ContactEntity> doInBackground(Void... params) {
            if (query.isEmpty()) {
                // Local contacts, most recently updated first.
                return ContactDao.getInstance().query(null, null, "lastUpdatedAt DESC");
            }
            return new ShareFileBackend(AccountController.getInstance().getCurrentAccount().getApiControlPlane())
                    .searchContacts(ShareFileBackend.ShareScope.ALL.toString(), query, 200, 0);
        }

        @Override
        protected void onPostExecute(List<ContactEntity> result) {
            contacts.clear();
            if (result != null) {
                contacts.addAll(result);
            }
            // Row positions change with the new list, so any earlier selection is dropped both
            // here and in the adapter before the view refreshes.
            selectedContact = null;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }
}
