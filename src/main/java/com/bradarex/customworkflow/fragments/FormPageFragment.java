/*
 * Shows one form page as a scrolling list of field views under a cover title, description and
 * logo, and tracks validation errors with a previous/next error bar. The host activity is cast to
 * FormScreen on attach. It supplies controllers and receives saved pages, progress visibility, and
 * permission or activity requests. Arguments from newInstance are read in onCreate and must be
 * valid before onCreateView builds the views. Field edits are written back by saveForm, which
 * replaces the held page with the helper's result. Whether the page is saved again when the view
 * is destroyed depends on a flag that submit, refresh and validation set.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.asynctasks.AttachmentSyncObserver;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.controller.FormScreen;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CoverPage;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.DialogHelper;
import com.bradarex.customworkflow.helpers.FormFieldHelper;
import com.bradarex.customworkflow.utils.ImageUtils;
import com.bradarex.customworkflow.utils.NetworkUtils;
import com.bradarex.customworkflow.utils.ProgressViewUtils;
import com.bradarex.customworkflow.view.SelectionItem;

import java.util.ArrayList;
import java.util.List;

public class FormPageFragment extends BaseFormFragment implements ControllerListener {
	private static final String TAG = FormPageFragment.class.getName();
	private FormScreen pageListener;
	private ViewGroup fieldsContainer;
	private CustomPage page;
	private View errorNotificationView;
	private View downloadNotificationView;
	private ScrollView scrollView;
	private RelativeLayout logoView;
	private TextView errorCountView;
	/**
	 * errorCount is the count from the latest refreshErrors, and lastErrorCount is the one before
	 * it; comparing them tells whether errors were added or removed.
	 */
	private int errorCount = 0;
	private int lastErrorCount;
	/**
	 * Index of the selected error among errorCount errors; -1 means none is selected.
	 */
	private int currentErrorIndex = -1;
	private View previousErrorView, nextErrorView, nextErrorButton, previousErrorButton, downloadAllView;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Next increments before checking, so from the last error the index moves to
			// errorCount and nothing scrolls. Previous never goes below 0. Download-all resumes
			// attachment downloads only while a network is connected, and otherwise shows the
			// network alert.
			switch (v.getId()) {
				case R.id.error_bar_next:
					currentErrorIndex++;
					if (currentErrorIndex < errorCount) {
						showCurrentError();
					}
					updateErrorNavigation();
					break;
				case R.id.error_bar_previous:
					if (currentErrorIndex > 0) {
						currentErrorIndex--;
						showCurrentError();
					}
					updateErrorNavigation();
					break;
				case R.id.download_all:
					if (attachmentController != null) {
						final FragmentActivity activity = getActivity();
						if (NetworkUtils.isNetworkConnected(activity)) {
							attachmentController.resumeDownloads(activity);
						} else {
							NetworkUtils.showNetworkAlert(activity);
						}
					}
					break;
			}
		}
	};
	private CoverPage coverPage;
	private TextView logoText;
	private ImageView coverLogo, logoSpinner;
	private FormMode formMode;
	private AttachmentController attachmentController;

	/**
	 * Disables previous at index 0 or -1, and next at the last index. For example, with 3 errors
	 * and index 2 only previous stays enabled. With no errors the index -1 equals errorCount - 1,
	 * so both are disabled.
	 */
	private void updateErrorNavigation() {
		if (currentErrorIndex == 0 || currentErrorIndex == -1) {
			previousErrorButton.setEnabled(false);
			previousErrorView.setEnabled(false);
		} else {
			previousErrorButton.setEnabled(true);
			previousErrorView.setEnabled(true);
		}
		if (currentErrorIndex == errorCount - 1) {
			nextErrorButton.setEnabled(false);
			nextErrorView.setEnabled(false);
		} else {
			nextErrorButton.setEnabled(true);
			nextErrorView.setEnabled(true);
		}
	}

	private void showCurrentError() {
		// Finds the field for the selected error across the pages, then scrolls the container to
		// the view tagged with that field's label.
		final SelectionItem item = CustomFormHelper.locateError(getPages(), currentErrorIndex);
		CustomFormHelper.scrollToFieldByTag(fieldsContainer, item.getLabel());
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the scroll area drops focus and hides the keyboard; returning false lets
			// the scroll view still handle the touch.
			v.clearFocus();
			hideKeyboard(getActivity());
			return false;
		}
	};
	/**
	 * When true, onDestroyView saves the form; performSubmit and refreshViews clear it so the page
	 * is not saved again after they have handled it.
	 */
	private Boolean shouldSaveOnDestroy = true;

	public int refreshErrors() {
		// Compares the new count with the previous one to move the selection. With 3 errors
		// before, 2 now and index 2 selected, the index drops to 1. With 3 before, 4 now and index
		// 0, it moves to 1. Any index past the end is then clamped to errorCount - 1.
		errorCount = countErrorFields(getPages());
		final int changeType;
		if (errorCount > lastErrorCount) {
			changeType = 1; // Error added
		} else if (errorCount == lastErrorCount) {
			changeType = 0;
		} else {
			changeType = -1;
		}
		// When errors exist, the host's progress is hidden and the bar shows the plural count.
		// With none, progress returns, the selection resets to -1 and the bar is hidden.
		if (errorCount > 0) {
			pageListener.setProgressVisible(false);
			if (changeType == -1 && (currentErrorIndex > -1) && ((currentErrorIndex != errorCount - 1) || (currentErrorIndex != errorCount))) {
				currentErrorIndex--;
			} else if (changeType == 1 && (currentErrorIndex < (lastErrorCount - 1))) {
				currentErrorIndex++;
			}
			if (currentErrorIndex >= errorCount) {
				currentErrorIndex = errorCount - 1;
			}
			errorNotificationView.setVisibility(View.VISIBLE);
			errorCountView.setText(getResources().getQuantityString(R.plurals.forms_error_bar_count, errorCount, errorCount));
			updateErrorNavigation();
		} else {
			pageListener.setProgressVisible(true);
			currentErrorIndex = -1;
			errorNotificationView.setVisibility(View.GONE);
		}
		lastErrorCount = errorCount;
		return errorCount;
	}

	@Override
	public boolean validateFields() {
		// Saving in ERROR_MODE before counting lets the helper mark invalid fields; the page
		// counts as valid only when the recount returns 0.
		formMode = FormMode.ERROR_MODE;
		shouldSaveOnDestroy = true;
		saveForm(formMode, FormSaveMode.SAVE_ON_SUBMIT);
		pageListener.setProgressVisible(false);
		downloadNotificationView.setVisibility(View.GONE);
		return refreshErrors() == 0;
	}

	@Override
	public void performSubmit() {
		// Clearing the flag stops onDestroyView from saving over the submitted page.
		shouldSaveOnDestroy = false;
		formMode = FormMode.SUBMITTED;
		pageListener.showPages(getPages(), formMode);
	}

	@Override
	public void refreshViews() {
		shouldSaveOnDestroy = false;
		// A submitted page keeps its mode and is not saved again; any other page is saved in
		// PROGRESS mode before being handed to the host.
		if (formMode != FormMode.SUBMITTED) {
			formMode = FormMode.PROGRESS;
			saveForm(FormMode.PROGRESS, FormSaveMode.SAVE_ON_CLOSE);
		}
		if (pageListener != null) {
			pageListener.savePages(getPages(), FormSaveMode.SAVE_ON_CLOSE);
		}
	}

	public static FormPageFragment newInstance(CoverPage coverPage, CustomPage customPage, FormMode formMode) {
		final FormPageFragment fragment = new FormPageFragment();
		final Bundle args = new Bundle();
		args.putParcelable("coverPage", coverPage);
		args.putParcelable("pageView", customPage);
		// A null mode is stored as -1, which onCreate treats as missing.
		args.putInt("formMode", formMode != null ? formMode.ordinal() : -1);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ArrayList<CustomPage> getPages() {
		// Each call returns a new one-element list holding the current page.
		final ArrayList<CustomPage> pages = new ArrayList<>();
		pages.add(page);
		return pages;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both attach overloads cast the host to FormScreen and fail with ClassCastException if it
		// does not implement it.
		Activity activity = (Activity) context;
		try {
			this.pageListener = (FormScreen) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PageChangeListener");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.pageListener = (FormScreen) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FormsPageListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// The page, the cover page and a mode other than -1 are all required; otherwise the
		// problem is logged and a dialog is shown that finishes the activity. The mode is rebuilt
		// from its ordinal, so it depends on the order of FormMode's constants.
		if (args != null && (this.page = (CustomPage) args.getParcelable("pageView")) != null
				&& (this.coverPage = (CoverPage) args.getParcelable("coverPage")) != null && args.getInt("formMode") != -1) {
			this.formMode = FormMode.values()[args.getInt("formMode")];
		} else {
			LOGGER.error("ViewEngine", " Invalid/Missing CustomPage information in bundle arguments with key :'pageView' ,with form mode key : 'formMode");
			DialogHelper.showDialogAndFinish(getActivity(), R.string.form_load_error_title, R.string.form_load_error, R.string.action_ok);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null root, so the layout's root parameters are not resolved against the
		// container.
		final View view = inflater.inflate(R.layout.single_page_layout, null);
		return bindViews(view);
	}

	private View bindViews(final View view) {
		final TextView coverTitle = ViewUtils.findView(view, R.id.single_page_cover_title);
		final TextView requiredCaption = ViewUtils.findView(view, R.id.required_field_page_caption);
		scrollView = ViewUtils.findView(view, R.id.single_page_scroll_view);
		final TextView coverDescription = ViewUtils.findView(view, R.id.single_page_cover_description);
		coverLogo = ViewUtils.findView(view, R.id.single_page_cover_logo);
		logoView = ViewUtils.findView(view, R.id.single_page_logo_view);
		logoSpinner = ViewUtils.findView(view, R.id.single_page_logo_spinner);
		logoText = ViewUtils.findView(view, R.id.single_page_logo_text);
		errorNotificationView = ViewUtils.findView(view, R.id.multi_page_error_notification_view);
		nextErrorView = ViewUtils.findView(view, R.id.error_bar_next);
		previousErrorView = ViewUtils.findView(view, R.id.error_bar_previous);
		nextErrorButton = ViewUtils.findView(view, R.id.error_bar_next_button);
		previousErrorButton = ViewUtils.findView(view, R.id.error_bar_previous_button);
		errorCountView = ViewUtils.findView(view, R.id.error_bar_count);
		fieldsContainer = ViewUtils.findView(view, R.id.single_page_fields_view);
		downloadNotificationView = ViewUtils.findView(view, R.id.multi_page_download_notification_view);
		downloadAllView = ViewUtils.findView(view, R.id.download_all);
		// A missing template title or description is shown as empty text.
		coverTitle.setText(coverPage.getTemplateTitle() != null ? coverPage.getTemplateTitle() : "");
		coverDescription.setText(coverPage.getTemplateDescription() != null ? coverPage.getTemplateDescription() : "");
		loadTemplateLogo();

		// Can be null. The download-all click, loadAttachments and setOption all check for that.
		attachmentController = (AttachmentController) pageListener.getController(ControllerType.ATTACHMENT_CONTROLLER);

		final List<CustomFieldBase> fieldViews = this.page.getcltFieldList();
		final android.support.v4.app.FragmentActivity activity = getActivity();

		// Attachments for every file named in the page's fields are loaded before the field views
		// are built.
		if (attachmentController != null) {
			attachmentController.loadAttachments(getActivity(), CustomFormHelper.collectAllFileNames(getPages()));
		}

		// One view per field is created in the current mode and added in list order; a null field
		// list adds none.
		for (int i = 0; (fieldViews != null && i < fieldViews.size()); i++) {
			final View fieldView = CustomFormHelper.createFieldView(activity, fieldViews.get(i), formMode, fieldsContainer, getChildFragmentManager(), this);
			fieldsContainer.addView(fieldView);
		}
		// Validation runs after the views exist, and the required-field caption appears only when
		// the page reports at least one required field.
		CustomFormHelper.validatePage(this.page);
		requiredCaption.setVisibility(page.getIsRequiredFieldPresent() > 0 ? View.VISIBLE : View.GONE);
		errorNotificationView.setVisibility(View.GONE);
		downloadNotificationView.setVisibility(View.GONE);
		return view;
	}

	private void loadTemplateLogo() {
		final String logo = coverPage.getTemplateLogo();
		// An empty or null logo hides the whole logo area; otherwise the spinner shows while the
		// logo file is synced for this template.
		if (!TextUtils.isEmpty(logo)) {
			showLogoLoading();
			FormFieldHelper.syncLogoFile(logo, getActivity().getApplicationContext(), coverPage.getTempateId(),  new AttachmentSyncObserver.SyncStateListener() {
				@Override
				public void onSyncStateChanged(BaseEntity.SyncState syncState, final String path) {
					switch (syncState) {
						case DONE:
							// A finished sync still needs the file decrypted. The spinner is
							// hidden once decryption reports back, and the logo is drawn only if
							// decryption succeeded.
							EncryptionPaths.decryptIfMissing(path, new EncryptionPaths.ResultCallback() {
								@Override
								public void onResult(boolean success) {
									hideLogoLoading();
									if (success) {
										showLogo(path);
									}
								}
							});
							break;
						case DOWNSYNC_IN_PROGRESS:
							showLogoLoading();
							break;
						case DOWNSYNC_ERROR:
							hideLogoLoading();
							break;
						default:
							hideLogoLoading();
					}
				}
			});
		} else {
			logoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves with whatever mode is current, as a close save.
		if (shouldSaveOnDestroy) {
			saveForm(formMode, FormSaveMode.SAVE_ON_CLOSE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached only while resumed and removed in onPause, so clicks and touches
		// are ignored at other times.
		scrollView.setOnTouchListener(touchListener);
		setClickListeners(clickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		scrollView.setOnTouchListener(null);
		setClickListeners(null);
	}

	private void setClickListeners(View.OnClickListener listener) {
		nextErrorView.setOnClickListener(listener);
		previousErrorView.setOnClickListener(listener);
		downloadAllView.setOnClickListener(listener);
	}

	public void saveForm(FormMode formMode, FormSaveMode saveMode) {
		// Reads the values out of the field views and replaces the held page with the helper's
		// result, so later getPages calls carry the saved values.
		this.formMode = formMode;
		this.page = CustomFormHelper.saveFieldValues(getActivity(), this.fieldsContainer, formMode, this.page, saveMode);
	}

	@Override
	public void onSubmitConfirmed() {
		// An ERROR_MODE page stays in that mode so its error markings persist, and any other mode
		// becomes PROGRESS. Nothing is saved without a host listener.
		if (formMode != FormMode.ERROR_MODE) {
			formMode = FormMode.PROGRESS;
		}
		if (pageListener != null) {
			saveForm(formMode, FormSaveMode.SAVE_ON_TIMER);
			pageListener.savePages(getPages(), FormSaveMode.SAVE_ON_TIMER);
		}
	}

	@Override
	public void onSubmitFailed() {
		// A failed submission leaves the page through the activity's back handling.
		getActivity().onBackPressed();
	}

	@Override
	public void onValidationChanged(boolean needsDownload) {
		// The download banner is changed only while there are no errors; while any exist it is
		// left as it is.
		if (errorCount < 1) {
			downloadNotificationView.setVisibility(needsDownload ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}

	@Override
	public void selectPage(int position) {

	}

	@Override
	public void onFieldChanged(int position, String fieldName, final Bundle bundle) {
		CustomFormHelper.restoreFieldState(fieldsContainer, formMode, page, fieldName, bundle);
	}

	@Override
	public void setPermission(String controlName, PermissionType permissionType) {
		pageListener.requestPermission(0, controlName, permissionType);
	}

	@Override
	public void openActivity(String controlName, ActivityType actionType, Bundle data) {
		pageListener.showActivity(0, controlName, actionType, data);
	}

	@Override
	public void setOption(String elementValue, Boolean optionValue) {
		// Field options change error state only in ERROR_MODE. After recounting, the download
		// banner shows only if attachments are still pending and no errors remain.
		if (formMode == FormMode.ERROR_MODE) {
			page = CustomFormHelper.setFieldError(page, elementValue, optionValue);
			refreshErrors();
			// Checks attachmentController for null, like the other call sites.
			final boolean visible = (attachmentController != null && attachmentController.getPendingCount() > 0 && errorCount < 1);
			onValidationChanged(visible);
		}
	}

	@Override
	public BaseController getController(ControllerType controllerName) {
		return pageListener.getController(controllerName);
	}

	private void showLogo(String path) {
		coverLogo.setVisibility(View.VISIBLE);
		// The view is made visible before the check, but the bitmap is decoded only while the
		// fragment is attached, since getResources needs a host. The image is sampled to the logo
		// dimension resources.
		if (isAdded()) {
			final Resources resources = getResources();
			coverLogo.setImageBitmap(ImageUtils.decodeSampledBitmap(path, resources.getDimensionPixelSize(R.dimen.logo_width), resources.getDimensionPixelSize(R.dimen.logo_height)));
		}
	}

	private void showLogoLoading() {
		logoText.setVisibility(View.VISIBLE);
		coverLogo.setVisibility(View.GONE);
		ProgressViewUtils.setProgressVisibility(logoSpinner, true);
	}

	private void hideLogoLoading() {
		// The logo view is shown again even when the sync failed, with whatever image it already
		// held.
		ProgressViewUtils.setProgressVisibility(logoSpinner, false);
		logoText.setVisibility(View.GONE);
		coverLogo.setVisibility(View.VISIBLE);
	}


}
