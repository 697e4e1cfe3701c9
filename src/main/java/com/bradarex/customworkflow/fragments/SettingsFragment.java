/*
 * Shows account details and app preferences, and handles settings actions for a host that must
 * implement SettingsListener. Once the activity is created, the account is loaded on a background
 * task behind a non-cancelable progress dialog, and the username and domain are filled in when
 * onAccountLoaded returns. Switch toggles write preferences directly, while the other rows forward
 * to the host. Logout and clearing downloads each ask for confirmation first. A confirmed logout
 * runs SaveAccountTask with the loaded account, and onSaved either reports completion to the host
 * or shows a failure dialog.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvaro.commons.app.ProgressDialogFragment;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.asynctasks.ClearFilesTask;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.fragments.asynctasks.LoadAccountTask;
import com.bradarex.customworkflow.fragments.asynctasks.SaveAccountTask;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;

public class SettingsFragment extends BaseFragment implements SaveAccountTask.SaveListener, LoadAccountTask.AccountListener {
	private static final Logger LOGGER = Logger.forClass(SettingsFragment.class);

	private SettingsListener listener;
	private Activity activity;
	private View legalNoticeView, privacyPolicyView, logoutView;
	private View autoDownloadActionView, submitMediaActionView;
	private TextView usernameView, domainView;
	private Switch askBeforeDeletingSwitch, askBeforeSubmittingSwitch;
	private TextView autoDownloadLabel;
	private TextView submitMediaLabel;
	private View clearDownloadsView;
	/**
	 * Set only by a non-null load result; until then it is null, and deleteAccount passes it on as
	 * it is.
	 */
	private Account account;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row id maps to one action; ids without a case are ignored. The legal notice row
			// calls the listener's onInitialized.
			switch (v.getId()) {
				case R.id.ask_before_deleting_action:
					toggleAskBeforeDeleting();
					break;
				case R.id.ask_before_submitting_action:
					toggleAskBeforeSubmitting();
					break;
				case R.id.auto_download_media_data_action:
					listener.onAutoDownloadRequested();
					break;
				case R.id.submit_media_data_action:
					listener.onSubmitMediaRequested();
					break;
				case R.id.clear_downloaded_files:
					confirmClearDownloads();
					break;
				case R.id.legal_notice_action:
					listener.onInitialized();
					break;
				case R.id.privacy_policy_action:
					listener.onPrivacyPolicyRequested();
					break;
				case R.id.action_log_out:
					confirmDeleteAccount();
					break;
			}
		}
	};

	/**
	 * showProgress shows a dialog only for LoadAccount and DeleteAccount; SaveAccount still sets
	 * the pending flag but shows no dialog.
	 */
	private enum AccountAction {LoadAccount, SaveAccount, DeleteAccount}

	@Override
	public void onAccountLoaded(Account account) {
		hideProgress();
		updateAccountDetails(account);
	}

	@Override
	public void onSaved(Boolean success) {
		hideProgress();
		if (success) {
			listener.onAccountDeleteFinished();
		} else {
			showErrorDialog(R.string.account_delete_failed_message_title, R.string.account_delete_failed_message);
		}
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_layout, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setClickListeners(clickListener);
		// Each time the screen resumes, the host, if attached, is asked to set the title.
		if (listener != null) {
			listener.onTitleRequested(R.string.settings_title);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching the listeners while paused stops the rows from acting when the screen is not
		// in the foreground.
		setClickListeners(null);
	}

	private void bindViews(View view) {
		activity = getActivity();
		legalNoticeView = ViewUtils.findView(view, R.id.legal_notice_action);
		privacyPolicyView = ViewUtils.findView(view, R.id.privacy_policy_action);
		logoutView = ViewUtils.findView(view, R.id.action_log_out);
		usernameView = (TextView) (ViewUtils.findView(view, R.id.username));
		domainView = (TextView) (ViewUtils.findView(view, R.id.domain));
		((TextView) (ViewUtils.findView(view, R.id.version))).setText("1.10.1.5");
		askBeforeDeletingSwitch = ViewUtils.findView(view, R.id.ask_before_deleting_action);
		askBeforeSubmittingSwitch = ViewUtils.findView(view, R.id.ask_before_submitting_action);
		// The switches start from the stored preferences, read through the activity saved above.
		askBeforeDeletingSwitch.setChecked(WorkflowPreferences.isAskBeforeDelete(activity));
		askBeforeSubmittingSwitch.setChecked(WorkflowPreferences.isAskBeforeSubmit(activity));
		autoDownloadLabel = ViewUtils.findView(view, R.id.auto_download_media);
		autoDownloadActionView = ViewUtils.findView(view, R.id.auto_download_media_data_action);
		submitMediaActionView = ViewUtils.findView(view, R.id.submit_media_data_action);
		clearDownloadsView = ViewUtils.findView(view, R.id.clear_downloaded_files);
		// The stored value is a key such as "networkSettingWiFi"; an unknown key gives a null
		// label, and the layout's default text stays.
		final String label = getNetworkSettingLabel(WorkflowPreferences.getAutoDownloadMediaData(activity));
		if (label != null) {
			// Posted to run after the view is laid out. The wifi-and-mobile label is set at 12sp
			// and the others at 16sp, chosen by comparing against the localized string.
			autoDownloadLabel.post(new Runnable() {
				@Override
				public void run() {
					if (label.equals(getString(R.string.network_setting_wifi_and_mobile))) {
						autoDownloadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} else {
						autoDownloadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
					autoDownloadLabel.setText(label);
				}
			});
		}

		submitMediaLabel = ViewUtils.findView(view, R.id.submit_media_data);

		// Uses the same mapping for the submit setting, except that the off key has no label here.
		final String submitLabel = getSubmitNetworkLabel(WorkflowPreferences.getSubmitMediaData(activity));
		if (submitLabel != null) {
			submitMediaLabel.setText(submitLabel);
		}
		updateLogoutVisibility();
	}

	private void updateLogoutVisibility() {
		final Context context = getActivity();
		// Logout is hidden only for a wrapped app whose current account signed in with SSO; this
		// method never makes the view visible again.
		if (MdxPolicyConfig.isAppWrapped(context)) {
			Account account = AccountController.getInstance().getCurrentAccount();
			if (account != null && account.isSSOLogin()) {
				logoutView.setVisibility(View.GONE);
			}

		}

	}

	private String getNetworkSettingLabel(String networkSetting) {
		String label;
		// Switching on a String requires a non-null setting, or a NullPointerException is thrown.
		switch (networkSetting) {
			case "networkSettingWiFi":
				label = getString(R.string.network_setting_wifi);
				break;
			case "networkSettingWiFiAndMobileData":
				label = getString(R.string.network_setting_wifi_and_mobile);
				break;
			case "networkSettingOff":
				label = getString(R.string.network_setting_off);
				break;
			default:
				label = null;
				break;
		}
		return label;
	}

	private String getSubmitNetworkLabel(String networkSetting) {
		String label;
		switch (networkSetting) {
			case "networkSettingWiFi":
				label = getString(R.string.network_setting_wifi);
				break;
			case "networkSettingWiFiAndMobileData":
				label = getString(R.string.network_setting_wifi_and_mobile);
				break;

			default:
				label = null;
				break;
		}
		return label;
	}

	private void setClickListeners(View.OnClickListener listener) {
		legalNoticeView.setOnClickListener(listener);
		privacyPolicyView.setOnClickListener(listener);
		askBeforeDeletingSwitch.setOnClickListener(listener);
		askBeforeSubmittingSwitch.setOnClickListener(listener);
		autoDownloadActionView.setOnClickListener(listener);
		submitMediaActionView.setOnClickListener(listener);
		logoutView.setOnClickListener(listener);
		clearDownloadsView.setOnClickListener(listener);
	}

	public void toggleAskBeforeDeleting() {
		// Writes the inverse of the stored value and updates the switch only when the store
		// reports success. For example, a stored true is written as false and the switch is
		// unchecked.
		final boolean before = WorkflowPreferences.isAskBeforeDelete(activity);
		final boolean valueToSet = !before;
		if (WorkflowPreferences.setAskBeforeDelete(activity, valueToSet)) {
			askBeforeDeletingSwitch.setChecked(!before);
		}
	}

	public void toggleAskBeforeSubmitting() {
		final boolean before = WorkflowPreferences.isAskBeforeSubmit(activity);
		final boolean valueToSet = !before;
		if (WorkflowPreferences.setAskBeforeSubmit(activity, valueToSet)) {
			askBeforeSubmittingSwitch.setChecked(!before);
		}
	}

	@Override
	public void onAttach(Context pActivity) {
		super.onAttach(pActivity);
		try {
			this.listener = (SettingsListener) pActivity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(pActivity.toString() + " must implement " + SettingsListener.class.getSimpleName());
		}
	}

	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
		try {
			this.listener = (SettingsListener) pActivity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(pActivity.toString() + " must implement " + SettingsListener.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The account load starts once the activity exists; its result arrives in onAccountLoaded.
		loadAccount();
	}

	private void loadAccount() {
		showProgress(AccountAction.LoadAccount);
		// Runs the load task at the highest thread priority.
		new LoadAccountTask(this).executeWithPriority(Thread.MAX_PRIORITY);
	}

	private void showProgress(AccountAction action) {
		// loadPending marks a task as in progress until hideProgress clears it.
		loadPending = true;
		ProgressDialogFragment progressFragment = null;
		if (action == AccountAction.LoadAccount) {
			progressFragment = ProgressDialogFragment.show(getActivity(), getString(R.string.load_account_progress_message));
		} else if (action == AccountAction.DeleteAccount) {
			progressFragment = ProgressDialogFragment.show(getActivity(), getString(R.string.delete_account_progress_message));
		}
		if (progressFragment != null) {
			progressFragment.setCancelable(false);
		}
	}

	private void hideProgress() {
		loadPending = false;
		// Dismisses whichever progress dialog is showing, for both load and delete.
		ProgressDialogFragment.dismissIfShowing(getActivity());
	}

	private void updateAccountDetails(final Account accDetails) {
		// A null account is only logged; the views and the stored account keep their earlier
		// values.
		if (accDetails == null) {
			LOGGER.error("updateAccountUI", "Account details is NULL");
		} else {
			usernameView.setText(accDetails.getUsername());
			domainView.setText(accDetails.getDomain());
			account = accDetails;
		}
	}

	private void confirmDeleteAccount() {
		// Yes deletes the account; No does nothing.
		final ConfirmationListener confirmationListener = new ConfirmationListener() {
			@Override
			public void onInitialized() {
				deleteAccount();
			}

			@Override
			public void onCancel() {

			}
		};
		DialogFactory.createTwoButtonDialog(getActivity(),
				R.string.delete_account_dialogue_title,
				R.string.delete_account_dialogue_body,
				R.string.yes_action_uppercase,
				R.string.no_action_uppercase,
				confirmationListener).show();
	}

	private void confirmClearDownloads() {
		final ConfirmationListener confirmationListener = new ConfirmationListener() {
			@Override
			public void onInitialized() {
				// Clearing starts only on confirmation. The task shows a progress dialog when it
				// starts and dismisses it when it finishes.
				final ClearFilesTask clearFilesTask = new ClearFilesTask(new ClearFilesTask.ClearFilesListener() {
					@Override
					public void onStart() {
						ProgressDialogFragment.show(getActivity(), getString(R.string.clear_files_load_message));
					}

					@Override
					public void onFinish() {
						ProgressDialogFragment.dismissIfShowing(getActivity());
					}
				});
				clearFilesTask.execute();
			}

			@Override
			public void onCancel() {

			}
		};
		DialogFactory.createTwoButtonDialog(getActivity(),
				R.string.clear_files_prompt_heading,
				R.string.clear_files_prompt_body,
				R.string.remove_action,
				R.string.action_cancel,
				confirmationListener).show();
	}

	public void deleteAccount() {
		// The delete progress dialog is shown before the task starts, and onSaved dismisses it.
		showProgress(AccountAction.DeleteAccount);
		new SaveAccountTask(getActivity(), this, account).executeDefault();
	}

	private void showErrorDialog(int titleId, int messageId) {
		// Both callbacks are empty, so the dialog only informs.
		final ConfirmationListener confirmationListener = new ConfirmationListener() {
			@Override
			public void onInitialized() {

			}

			@Override
			public void onCancel() {

			}
		};
		DialogFactory.createDialog(getActivity(),
				titleId,
				messageId,
				confirmationListener).show();
	}

	/**
	 * Implemented by the host activity; each method receives one settings action, and the legal
	 * notice row also goes through onInitialized.
	 */
	public interface SettingsListener {
		void onInitialized();

		void onTitleRequested(int rTitle);

		void onPrivacyPolicyRequested();

		void onAutoDownloadRequested();

		void onSubmitMediaRequested();

		void onAccountDeleteFinished();
	}

}
