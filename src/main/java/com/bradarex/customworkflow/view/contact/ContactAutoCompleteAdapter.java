/*
 * Supplies the suggestion rows for a contact picker: a filter gathers stored recent contacts and a
 * server-side contact search, and getView turns the mixed result list into rows. The list holds
 * ContactEntity objects and plain strings. Four fixed marker strings stand for a divider, a
 * loading row, an offline warning and a no-match warning, and any other string is a section title.
 * Filtering runs off the UI thread and can push intermediate lists to the UI through the hosting
 * activity before the final list is published. Tapping a contact row hands that contact to the
 * ContactSelectionListener.
 */
package com.bradarex.customworkflow.view.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAutoCompleteAdapter extends ArrayAdapter implements Filterable {
    private static final String TAG = ContactAutoCompleteAdapter.class.getName();
    private static final Logger LOGGER = Logger.forClass(ContactAutoCompleteAdapter.class);

    private final Context context;
    /**
     * Last constraint longer than two characters. The filter's worker thread writes it and getView
     * reads it to highlight the typed text in new contacts.
     */
    private String lastQuery;
    /**
     * Built once from the current account's control plane, so an account must be current when the
     * adapter is created.
     */
    private SharefileApi apiClient;
    private ContactSelectionListener listener;
    private int highlightColor;
    private LayoutInflater inflater;

    public interface ContactSelectionListener {
        void onContactSelected(ContactEntity contactEntity);
    }

    public ContactAutoCompleteAdapter(Context context, ContactSelectionListener listener) {
        // getView never uses the -1 layout resource, because it inflates its own layout for each
        // row type.
        super(context, -1);
        apiClient = new ShareFileBackend(AccountController.getInstance()
                .getCurrentAccount().getApiControlPlane());
        this.context = context;
        this.listener = listener;
        highlightColor = ContextCompat.getColor(context, R.color.text_color_primary);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated fresh on each call. convertView is returned only for items that are
        // neither a String nor a ContactEntity.
        Object item = getItem(position);
        View row;

        if (item instanceof String) {
            if (item.equals("divider")) {        //divider
                row = inflater.inflate(R.layout.section_list_divider, parent, false);
            } else if (item.equals("progress")) {       //progressbar
                row = inflater.inflate(R.layout.contact_loading_progressbar, parent, false);
            } else if (item.equals("no_internet")) {     //internet retry
                row = inflater.inflate(R.layout.internet_warning_layout, parent, false);
                ((TextView) ViewUtils.findView(row, R.id.warning_message)).setText(R.string.internet_warning_message);
            } else if (item.equals("no_contact_found")) {     //no contact found
                row = inflater.inflate(R.layout.internet_warning_layout, parent, false);
                ((TextView) ViewUtils.findView(row, R.id.warning_message)).setText(R.string.no_contact_found_warning_message);
            } else {    //title or label
                row = inflater.inflate(R.layout.listview_section, parent, false);
                ((TextView) ViewUtils.findView(row, R.id.list_section)).setText((String) item);
            }
            // Marker and title rows get no click or long-click handling, so tapping them selects
            // nothing.
            row.setOnClickListener(null);
            row.setOnLongClickListener(null);
            row.setLongClickable(false);
        } else if (item instanceof ContactEntity) {
            final ContactEntity contact = (ContactEntity) item;
            row = inflater.inflate(R.layout.contact_auto_complete_list_item, parent, false);
            TextView nameView = ViewUtils.findView(row, R.id.title);
            TextView emailview = ViewUtils.findView(row, R.id.subtitle);
            // A null first name becomes an empty string and trim removes the leading space, so a
            // null first name with "Lovelace" gives "Lovelace".
            String name = String.format("%s %s", contact.getFirstName() == null ? "" : contact.getFirstName(), contact.getLastName()).trim();
            String email = contact.getPrimaryEmail();
            // Highlighting needs both the new-contact flag and a stored query. Before any query
            // longer than two characters, lastQuery is null and plain text is shown.
            if (contact.isNewContact() && lastQuery != null) {
                //see if the name, user typed matches with ones from either first, last or email.
                nameView.setText(highlightMatch(name, lastQuery, highlightColor));
                emailview.setText(highlightMatch(email, lastQuery, highlightColor));
            } else {
                nameView.setText(name);
                emailview.setText(contact.getPrimaryEmail());
            }

            // Selection is reported only through this listener call.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContactSelected(contact);
                }
            });

        } else {
            row = convertView;
        }
        return row;
    }

    /**
     * Lowercases both strings to find the first case-insensitive match, then colours that span
     * with the value passed as resultId. For "Ada Lovelace" and "love" the start is 4 and the end
     * is 4 + 4 = 8, which covers "Love". With no match, indexOf gives -1 and the text comes back
     * unstyled.
     */
    private Spannable highlightMatch(String fullText, String superString, int resultId) {
        int highlightMatchStart = fullText.toLowerCase().indexOf(superString.toLowerCase());
        int highlightMatchEnd = superString.length() + highlightMatchStart;
        Spannable spannableText = new SpannableString(fullText);
        if (highlightMatchStart > -1) {
            spannableText.setSpan(new ForegroundColorSpan(resultId), highlightMatchStart,
                    highlightMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableText;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return null;
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                List<Object> tempResult = null;
                if (constraint != null && constraint.length() > 2) {
                    lastQuery = constraint.toString();
                    final ContactDao contactDao = ContactDao.getInstance();
                    // Newest first, so the most recently chosen contacts lead the list. The query
                    // has no selection, so every stored row is shown whatever was typed.
                    String sortOrder = "lastUpdatedAt DESC";
                    final List<ContactEntity> recentContacts = contactDao.query(null, null,
                            sortOrder);

                    if (recentContacts.size() > 0) {
                        tempResult = new ArrayList<>();
                        tempResult.add(context.getString(R.string.recent_contacts_title));
                        tempResult.addAll(recentContacts);
                        tempResult.add("divider");
                        // The loading row is published now, so the recents show while the network
                        // search runs.
                        tempResult.add("progress");
                        publishToUi(constraint, tempResult);
                    }
                    List<ContactEntity> searchResult;
                    if (tempResult == null) {
                        tempResult = new ArrayList<>();
                    }
                    if (NetworkUtils.isNetworkConnected(context)) {
                        // Prevents a second loading row when the recents branch has already added
                        // one.
                        if (tempResult.size() == 0 || !tempResult.contains("progress")) {
                            tempResult.add("progress");
                            publishToUi(constraint, tempResult);
                        }
                        searchResult = apiClient.searchContacts(ShareFileBackend.ShareScope.ALL.toString(),
                                constraint.toString(), 200, 0);
                        if (searchResult != null && searchResult.size() > 0) {
                            // The UI thread was given a copy of tempResult, so changing it here
                            // leaves the list on screen untouched.
                            tempResult.addAll(searchResult);
                        } else {
                            // A null or empty search result shows the no-match row after any
                            // recents.
                            tempResult.add("no_contact_found");
                        }
                    } else {
                        // Offline, no search is made. With no recents, the final list is just the
                        // no-internet row.
                        tempResult.add("no_internet");
                    }
                }
                // Reached with null when the constraint was too short, so the empty result still
                // gets a list.
                if (tempResult == null) {
                    tempResult = new ArrayList<>();
                }
                // the loading row is only shown while the search is running
                if (tempResult.contains("progress")) {
                    tempResult.remove("progress");
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = tempResult;
                filterResults.count = tempResult.size();
                return filterResults;
            }

            // Posts an intermediate list through the normal publishResults path on the UI thread.
            // The context must be an AccountAwareActivity for the cast to succeed.
            private void publishToUi(final CharSequence constraint, final List<Object> results) {
                final FilterResults filterResults = new FilterResults();
                final List<Object> snapshot = new ArrayList<>(results);
                filterResults.values = snapshot;
                filterResults.count = snapshot.size();
                ((AccountAwareActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        publishResults(constraint, filterResults);
                    }
                });
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter is rebuilt on each publish, so every intermediate list is fully
                // replaced by the next one.
                clear();
                if (results.values != null) {
                    List<Object> resultList = (List<Object>) results.values;
                    for (Object contact : resultList) {
                        add(contact);
                    }
                    // An empty list invalidates the data set instead of just reporting a change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }
        };
    }

}
