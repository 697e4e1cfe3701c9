/*
 * Lists string options in a dropdown, marking the row at the selected position with a check icon
 * and a tinted background, and shows the rest on white. A tap on a row's text tells the listener
 * which item was picked and records that row's position, which later calls to getView use for the
 * highlight.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;

import java.util.List;

public class DropdownAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    private SelectionListener listener;

    /**
     * Index into the options list of the highlighted row; it is set by the constructor and by row
     * taps, and may match no row at all.
     */
    private int selectedPosition;

    public interface SelectionListener {
        void onSelected(String item);
    }

    public DropdownAdapter(Context context, List<String> options, int selectedPosition, SelectionListener listener) {
        super(context, R.layout.dropdown_list_item, options);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the layout is inflated only when no old view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dropdown_list_item, parent, false);
        }

        final String item = getItem(position);
        final TextView textView = ViewUtils.findView(convertView, R.id.dropdown_list_item);
        // Both branches set the drawable and both backgrounds, because a recycled view may still
        // carry the other state's look.
        if (selectedPosition == position) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_m_check, 0);
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dropdown_selected_background));
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dropdown_selected_background));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            convertView.setBackgroundColor(Color.WHITE);
            textView.setBackgroundColor(Color.WHITE);
        }

        textView.setText(item);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, so neither the icon nor the selected
                // position changes.
                if (null != listener) {
                    // The tapped text gets this drawable at once; the check icon and the tinted
                    // background only appear when getView next runs for the recorded position.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_selected_image, 0);
                    listener.onSelected(item);
                    selectedPosition = position;
                }
            }
        });

        return convertView;
    }
}
