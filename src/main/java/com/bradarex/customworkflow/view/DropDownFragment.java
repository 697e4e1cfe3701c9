/*
 * Shows a list of strings in a dialog where the user can pick one, clear the current value or
 * cancel, and reports the result to the listener given to setListener. newInstance packs the list,
 * the current value and a title resource into the fragment arguments, and onCreateView reads them
 * back. onCreateView then builds a DropdownAdapter that calls onSelected, scrolls to the current
 * value and wires both buttons to onClick. Picking an item always closes the dialog.
 */
package com.bradarex.customworkflow.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;

import java.util.ArrayList;

public class DropDownFragment extends DialogFragment implements View.OnClickListener,
		DropdownAdapter.SelectionListener {
	private DropDownListener listener;

	public interface DropDownListener {
		void onItemSelected(String value);

		void onClearClicked();

		void onCancelClicked();
	}

	/**
	 * A title of 0 makes onCreateView show the default dropdown title instead.
	 */
	public static DropDownFragment newInstance(ArrayList<String> data, String selected, int title) {

		DropDownFragment instance = new DropDownFragment();
		Bundle args = new Bundle();
		args.putSerializable("keyData", data);
		args.putString("keySelectedItem", selected);
		args.putInt("keyTitle", title);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			switch (v.getId()) {
			case R.id.dropDownClearButton:
				this.listener.onClearClicked();
				break;

			case R.id.dropDownCancelButton:
				this.listener.onCancelClicked();
				break;

			}
			// Runs after the callback for either button, so the dialog closes once the listener
			// has been told.
			dismiss();
		}
	}

	@Override
	public void onSelected(String value) {
		if (this.listener != null) {
			this.listener.onItemSelected(value);
		}
		dismiss();

	}

	public void setListener(DropDownListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setCancelable(true);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Bundle args = getArguments();
		ArrayList<String> data = (ArrayList<String>) args.getSerializable("keyData");
		final String selected = args.getString("keySelectedItem");

		View rootView = inflater.inflate(R.layout.drop_down_list_view, container, false);
		final ListView listView = ViewUtils.findView(rootView, R.id.dropDownContentView);
		TextView clearButton = ViewUtils.findView(rootView, R.id.dropDownClearButton);
		TextView cancelButton = ViewUtils.findView(rootView, R.id.dropDownCancelButton);
		TextView titleView = ViewUtils.findView(rootView, R.id.drop_down_title);
		int title = args.getInt("keyTitle");
		titleView.setText(title == 0 ? R.string.dropdown_title : title);

		// indexOf gives -1 when selected is null or not in the list; for data [A, B, C] and
		// selected "B" it gives 1, and the adapter gets this index.
		int seleIndex = data.indexOf(selected);
		final int position = seleIndex;

		final DropdownAdapter adapter = new DropdownAdapter(getActivity(), data, seleIndex, this);

		if (position > -1) {
			// Posting defers the scroll until after layout, when getHeight is known; for a list
			// 600 pixels high, the selected row's top lands 300 pixels down.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(position);
					listView.smoothScrollToPositionFromTop(position, listView.getHeight() / 2, 0);
				}
			});
		}

		// The clear button is made visible only when there is a non-empty current value, since
		// there is otherwise nothing to clear.
		if (!TextUtils.isEmpty(selected)) {
			clearButton.setVisibility(View.VISIBLE);
		}

		listView.setAdapter(adapter);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		return rootView;
	}
}
