/*
 * Shows contacts in a list, filling each row with the primary email, a "Last, First" name and
 * initials, and marking at most one row as selected. toggleSelection changes the selected position
 * and calls notifyDataSetChanged, so the list calls getView again for the rows on screen. getView
 * then swaps the avatar for a check icon on the selected row and passes that row's contact to the
 * listener through updateViewState. Row views are reused, and each one keeps a ContactViewHolder
 * in its tag so its child views are looked up only once.
 */
package com.bradarex.customworkflow.view.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.database.model.ContactEntity;

import java.util.List;

/**
 * {@link ArrayAdapter} for displaying the searched contacts in a list view.
 */
public class ContactAdapter extends ArrayAdapter<ContactEntity> {

    private static final String TAG = ContactAutoCompleteAdapter.class.getName();
    private static final Logger LOGGER = Logger.forClass(ContactAutoCompleteAdapter.class);

    /**
     * Holds the list passed to the constructor, which is also handed to the ArrayAdapter
     * superclass; getView reads rows from it by position.
     */
    private List<ContactEntity> contacts;
    private Context context;
    private ContactSelectListener listener;
    /**
     * At most one position is selected; ListView.INVALID_POSITION (-1) means no row is selected.
     */
    private int selectedPosition = ListView.INVALID_POSITION;

    public ContactAdapter(Context ctx, List<ContactEntity> contacts, ContactSelectListener listener) {
        super(ctx, R.layout.list_contacts_item_view, contacts);
        this.context = ctx;
        this.contacts = contacts;
        this.listener = listener;
    }

    /**
     * Selecting the same position again clears the selection, e.g. with row 2 selected,
     * toggleSelection(2) leaves no row selected and toggleSelection(5) moves the selection to row
     * 5.
     */
    public void toggleSelection(int position, Object selectedObj) {
        if (this.selectedPosition == position) {
            selectedPosition = ListView.INVALID_POSITION;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged is called here, so rows already on screen keep their check icon
     * until the list next binds them.
     */
    public void clearSelection() {
        selectedPosition = ListView.INVALID_POSITION;
    }

    @Override
    public
    @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ContactViewHolder viewHolder;
        View listItemView;
        // The row is inflated with the parent for layout params but not attached, because the
        // ListView attaches the returned view itself.
        if (convertView == null) {
            listItemView =
                    LayoutInflater.from(context).inflate(R.layout.list_contacts_item_view, parent, false);
            viewHolder = new ContactViewHolder(listItemView);
            listItemView.setTag(viewHolder);
        } else {
            listItemView = convertView;
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        // The position must be within the contacts list, or List.get throws.
        ContactEntity entity = contacts.get(position);

        viewHolder.emailText.setText(entity.getPrimaryEmail());

        String firstName = entity.getFirstName();
        String lastName = entity.getLastName();

        // With no last name the result is the first name alone; otherwise "Last, First", e.g.
        // "Doe, Jane". A null first name adds nothing.
        String name = (TextUtils.isEmpty(lastName) ? "" : (lastName + ", "))
                .concat(firstName == null ? "" : firstName);

        viewHolder.nameText.setText(name);

        // For first "Jane" and last "Doe" this gives "JD"; with an empty last name it gives "J".
        String initials = initialsOf(firstName, lastName);

        viewHolder.avatarText.setText(initials);

        // Mark the item selected/deselected
        if (position == selectedPosition) {
            updateViewState(viewHolder, entity, true);
        } else {
            updateViewState(viewHolder, entity, false);
        }
        return listItemView;
    }

    /**
     * Takes the first character of each non-empty name, first name before last name, and returns
     * "" when both are empty or null.
     */
    @NonNull
    private String initialsOf(String firstName, String lastName) {
        return (TextUtils.isEmpty(firstName) ? "" : String.valueOf(firstName.charAt(0)))
                .concat(TextUtils.isEmpty(lastName) ? "" : String.valueOf(lastName.charAt(0)));
    }

    /**
     * Both visibilities are set on every bind because a reused row may still show the check icon
     * from the contact it showed before. The listener is called only for the selected row, but on
     * every bind of that row, so repeated redraws call it again with the same contact.
     */
    private void updateViewState(ContactViewHolder holder, ContactEntity entity, boolean selected) {
        holder.avatarText.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (listener != null && selected) {
            listener.onContactSelected(entity);
        }
    }

    public boolean hasSelection() {
        return selectedPosition != ListView.INVALID_POSITION;
    }

    /**
     * Interface to get notified when a contact is selected.
     */
    public interface ContactSelectListener {
        void onContactSelected(ContactEntity entity);
    }

    /**
     * Caches the child views of one inflated row so reused rows skip the lookups.
     */
    private static class ContactViewHolder {

        TextView emailText;
        TextView nameText;
        TextView avatarText;
        View parentView;
        ImageView checkIcon;

        ContactViewHolder(View view) {
            this.emailText = ViewUtils.findView(view, R.id.contact_display_email);
            this.nameText = ViewUtils.findView(view, R.id.contact_display_name);
            this.avatarText = ViewUtils.findView(view, R.id.contact_avatar);
            this.parentView = ViewUtils.findView(view, R.id.contact_display_parent);
            this.checkIcon = ViewUtils.findView(view, R.id.check_icon);
        }
    }
}
