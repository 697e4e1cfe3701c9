/*
 * Backs an address autocomplete dropdown by turning the typed text into up to ten Geocoder
 * matches. The Filter looks up matches on its worker thread, then publishResults refills the
 * adapter and pads it to ten rows. getView draws each row as its formatted address and reports a
 * tapped row through the listener given to the constructor.
 */
package com.bradarex.customworkflow.fragments.viewadapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.helpers.LocationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The item type is Address, and rows are bound by getView, not by ArrayAdapter's default text
 * binding.
 */
public class AddressSuggestionAdapter extends ArrayAdapter<Address> implements Filterable {
    private static final String TAG = AddressSuggestionAdapter.class.getName();
    private static final Logger LOG = Logger.forClass(AddressSuggestionAdapter.class);

    /**
     * Receives the Address behind a tapped row; the adapter calls it only from the row click
     * handler.
     */
    public interface AddressSuggestionListener {
        void onAddressSelected(Address address);
    }

    private LayoutInflater inflater;
    private Geocoder geocoder;
    private AddressSuggestionListener listener;

    public AddressSuggestionAdapter(Context context, AddressSuggestionListener listener) {
        // No row layout resource is given to the superclass because getView inflates its own
        // layout.
        super(context, -1);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        geocoder = new Geocoder(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they come, so the list item layout's root must be a TextView
        // or this cast fails.
        final TextView textView = convertView != null ? (TextView) convertView
                : (TextView) inflater.inflate(R.layout.location_auto_complete_list_item, parent, false);
        final String text = LocationHelper.formatAddressLines(getItem(position));
        textView.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose formatted text is empty do nothing when tapped, so the callback only
                // gets rows that show something.
                if (!TextUtils.isEmpty(text)) {
                    listener.onAddressSelected(getItem(position));
                }
            }
        });
        return textView;
    }

    @Override
    public Filter getFilter() {
        Filter addressFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter worker thread, so the blocking Geocoder lookup stays off the
                // UI thread; a null constraint or an IOException both end in an empty list.
                List<Address> nearByPlaces = null;
                if (constraint != null) {
                    try {
                        nearByPlaces = geocoder.getFromLocationName(constraint.toString(), 10);
                    } catch (IOException e) {
                        // Ignore, we will filter empty filtering data
                        LOG.error(TAG, "Error filtering near by places for auto suggestion.");
                    }
                }
                // giving Filter empty data if filtering returned null data
                if (nearByPlaces == null) {
                    nearByPlaces = new ArrayList<Address>();
                }
                FilterResults results = new FilterResults();
                results.values = nearByPlaces;
                results.count = nearByPlaces.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the old rows are cleared first so results from earlier
                // queries never mix with new ones.
                clear();
                // Setting nearByPlaces for dropdown whenever filter data returned
                List<Address> nearByPlaces = (List<Address>) results.values;
                for (Address place : nearByPlaces) {
                    add(place);
                }
                // Keeping dropdown size fixed by adding empty rows
                if (results.count < 10) {
                    for (int i = results.count; i < 10; i++) {
                        add(new Address(Locale.getDefault()));
                    }
                }
                // Zero matches invalidates the data even though the ten blank padding rows were
                // added.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue == null ? "" : LocationHelper.formatAddressLines((Address) resultValue);
            }
        };
        return addressFilter;
    }
}
