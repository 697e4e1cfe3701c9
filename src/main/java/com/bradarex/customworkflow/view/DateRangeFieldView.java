/*
 * Renders a form field holding a start date and, when the field config enables it, an end date,
 * each chosen through a date dialog and, when time is shown, a time dialog that follows it. The
 * constructor inflates the layout, and setupViews fills the inputs from the stored data, hides the
 * end-date views when no end date is shown, and attaches click and text listeners unless the form
 * is submitted. Tapping an input opens the date picker directly when the input is empty, or a
 * bottom sheet offering to repick or clear; every pick or clear ends in setDateValue, which
 * updates both the DateTime field and the displayed text. The opposite date travels along as
 * limitDate so the pickers refuse an end that is not after the start and a start that is not
 * before the end. saveData compares the current dates with stored data to build a save result, and
 * the view saves and restores its own dates and texts across instance-state changes while skipping
 * its children's state.
 */
package com.bradarex.customworkflow.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.helpers.DateFormatHelper;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.custom.CustomEditText;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet2;

import io.swagger.client.model.Data;
import io.swagger.client.model.DateRangeData;
import io.swagger.client.model.DateRangeDataValue;
import io.swagger.client.model.DateRangeField;
import io.swagger.client.model.DateRangeFieldConfig;
import io.swagger.client.model.Field;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Both date inputs share this view as their click listener, and onClick tells them apart by view
 * id.
 */
public class DateRangeFieldView extends CustomFormFieldView implements View.OnClickListener {

  private final static Logger                 logger                = Logger.forClass(DateRangeFieldView.class);
  private final static String                 logTag                = DateRangeFieldView.class.getName();
  /**
   * Used for strings, toasts and formatting; createPopupMenu casts it to AccountAwareActivity, so
   * the view must be built with such an activity as its context.
   */
  private              Context                context;
  /**
   * Replaced by saveData on each save; the text watchers validate only while it is ERROR_MODE.
   */
  private              FormMode               formMode;
  private              DateRangeField         dateRangeField;
  /**
   * False unless the field config explicitly enables the end date; it decides whether the end
   * views are visible, validated, compared and saved.
   */
  private              Boolean                showEndDate           = false;
  /**
   * Data stored for the field when the view was built; showInitialState reads this, not the picked
   * dates.
   */
  private              DateRangeData          fieldData;
  private              TextView               errorMessageView;
  private              TextView               startNoValueView;
  private              TextView               endNoValueView;
  private              DateRangeFieldConfig   fieldConfig;
  /**
   * Currently picked start, null when empty or cleared. startDate and endDate are the values that
   * get saved, while the input texts only mirror them.
   */
  private              DateTime               startDate;
  private              CustomEditText         startDateInput;
  private              CustomEditText         endDateInput;
  private              DateTime               endDate               = null;
  private              TextView               endDateErrorView;
  private              CustomScrollview       scrollView;
  /**
   * Set by the time picker's listener to true when the picked time was rejected, so the OK button
   * handler keeps the dialog open.
   */
  private              Boolean                timePickerFlag;
  private              ControllerListener     formController;
  private              TextWatcher            startWatcher          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Live revalidation happens only once the form shows errors and the field is required; it
      // reports whether the start input is now empty, so the error clears as soon as a date is
      // entered.
      if (formMode == FormMode.ERROR_MODE && dateRangeField.getIsRequired()) {
        Boolean error = validateField(startDateInput, errorMessageView, true);
        formController.setOption(dateRangeField.getId(), error);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };
  private              TextWatcher            endWatcher            = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (formMode == FormMode.ERROR_MODE && dateRangeField.getIsRequired()) {
        // The end input counts as required only when the end date is shown. Both watchers report
        // under the same field id, so the input edited last decides the value sent.
        Boolean error = validateField(endDateInput, endDateErrorView, showEndDate);
        formController.setOption(dateRangeField.getId(), error);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };
  /**
   * One day in milliseconds, 86,400,000.
   */
  private final        long                   oneDayMillis          = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

  /**
   * customFieldBase must hold a DateRangeField and DateRangeData, because both are cast without
   * checks. The scroll view is looked up from rootView by the superclass for later use in
   * scrollIntoView.
   */
  public DateRangeFieldView(Context context, CustomFieldBase customFieldBase, FormMode formMode, ViewGroup rootView, ControllerListener controller) {
    super(context);
    dateRangeField = (DateRangeField) customFieldBase.getField();
    fieldData = (DateRangeData) customFieldBase.getDataBase().getData();
    this.formMode = formMode;
    this.context = context;
    this.formController = controller;
    scrollView = super.findScrollView(rootView);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflation has to come before setupViews, which finds every child view by id.
    inflater.inflate(R.layout.date_field_view, this, true);
    setupViews(dateRangeField, fieldData, this.formMode);
  }

  /**
   * A null field leaves the inputs empty and the end views visible, but listeners, mode validation
   * and automation tags are still applied.
   */
  private void setupViews(DateRangeField field, DateRangeData fieldData, FormMode formMode) {

    startDateInput = ViewUtils.findView(this, R.id.start_date_field_input);

    TextView startDateTitle = ViewUtils.findView(this, R.id.start_date_title);
    TextView endDateTitle = ViewUtils.findView(this, R.id.end_date_title);
    errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
    startNoValueView = ViewUtils.findView(this, R.id.start_date_field_no_value_submitted);

    endDateInput = ViewUtils.findView(this, R.id.end_date_field_input);
    endDateErrorView = ViewUtils.findView(this, R.id.end_date_error_field);
    endNoValueView = ViewUtils.findView(this, R.id.end_date_field_no_value_submitted);

    if (field != null) {
      DateRangeDataValue fieldDataValue = null;

      fieldConfig = field.getConfig();
      // A null config and a null flag both mean no end date.
      showEndDate = (fieldConfig != null && fieldConfig.getShowEndDate() != null) ? fieldConfig.getShowEndDate() : false;

      if (fieldData != null && fieldData.getValue() != null) {
        fieldDataValue = fieldData.getValue();
      }

      startDate = fieldDataValue != null ? fieldDataValue.getStart() : null;

      if (startDate != null) {
        // A null config counts as showing the time, the same default used by setDateValue and
        // showDateEntryOptions.
        setTextValue(startDateInput, DateFormatHelper.formatDate(context, startDate, fieldConfig == null || fieldConfig.getShowTime()));
      }

      // Passes the device's 24-hour setting to the shared formatter.
      DateFormatHelper.setDateFormatEnabled(DateFormat.is24HourFormat(context));

      // Without an end date both titles are hidden too, leaving the start input as a single date.
      if (!showEndDate) {
        endDateInput.setVisibility(GONE);
        endDateErrorView.setVisibility(GONE);
        endNoValueView.setVisibility(GONE);
        startDateTitle.setVisibility(GONE);
        endDateTitle.setVisibility(GONE);
      } else {
        // endDate stays null whenever the end date is hidden, so saves never carry an end in that
        // case.
        endDate = fieldDataValue != null ? fieldDataValue.getEnd() : null;

        if (endDate != null) {
          setTextValue(endDateInput, DateFormatHelper.formatDate(context, endDate, fieldConfig.getShowTime()));
        }
      }
      bindField(context, this, field);
    }

    // Submitted forms get no listeners, so their inputs cannot open the pickers.
    if (formMode != FormMode.SUBMITTED) {
      attachListeners(startDateInput, startWatcher, this);
      attachListeners(endDateInput, endWatcher, this);
    }

    // In ERROR_MODE this shows required errors at once; in SUBMITTED it swaps missing values for
    // the no-value labels and locks filled inputs.
    validateForMode(formMode);

    setAutomationParams(field);
  }

  /**
   * Applies only to internal builds; each description is suffixed with the field name, or with
   * nothing when the name is null.
   */
  @Override
  public void setAutomationParams(Field field) {
    if (AppUtils.isInternalBuild()) {
      String fieldName = field.getName() == null ? "" : field.getName();
      startDateInput.setContentDescription("start_date_field_input_" + fieldName);
      endDateInput.setContentDescription("end_date_field_input_" + fieldName);
      errorMessageView.setContentDescription("field_error_message_view_" + fieldName);
      endDateErrorView.setContentDescription("end_date_error_field_" + fieldName);
    }
  }

  /**
   * Puts this view's top at the top of the scroll view, then focuses the start input when it is
   * empty and the end input otherwise.
   */
  @Override
  public void scrollIntoView() {
    scrollView.scrollTo(0, getTop());
    if (TextUtils.isEmpty(startDateInput.getText().toString())) {
      startDateInput.requestFocus();
    } else {
      endDateInput.requestFocus();
    }
  }

  /**
   * When time is hidden the picked date is stored at once; when time is shown, or the config is
   * null, the date only seeds a time picker whose hour and minute default to the existing date's
   * time, or else the current time.
   */
  public DatePickerDialog.OnDateSetListener createDateSetListener(final DateTime date, final DateRangeFieldConfig fieldConfig, Context context, final Boolean isEnd, final DateTime limitDate) {
    return (fieldConfig != null && !fieldConfig.getShowTime()) ?
           new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
               // DatePicker months are zero-based while Joda months start at 1, so month 0 becomes
               // January (1).
               DateTime value = createDate(year, monthOfYear + 1, dayOfMonth);
               setDateValue(isEnd, value);
             }
           } :
           new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
               DateTime value = null;
               value = createDate(year, monthOfYear + 1, dayOfMonth);
               if (date != null) {
                 showTimePicker(date.getHourOfDay(), date.getMinuteOfHour(), value, isEnd, limitDate);
               } else {
                 Calendar c = Calendar.getInstance();
                 int hour = c.get(Calendar.HOUR_OF_DAY);
                 int minute = c.get(Calendar.MINUTE);
                 showTimePicker(hour, minute, value, isEnd, limitDate);
               }
             }
           };
  }

  /**
   * Every pick and every clear lands here: it updates the DateTime and the input text, and the
   * text change fires the matching watcher. A null value clears the date and is passed on to
   * formatDate as is.
   */
  private void setDateValue(Boolean isEnd, DateTime value) {
    Boolean showTime = fieldConfig == null || fieldConfig.getShowTime();
    if (isEnd) {
      endDate = value;
      setTextValue(endDateInput, DateFormatHelper.formatDate(context, value, showTime));
    } else {
      startDate = value;
      setTextValue(startDateInput, DateFormatHelper.formatDate(context, value, showTime));
    }
  }

  /**
   * hour and minute only preset the dialog; the chosen time is combined with date, whose day came
   * from the date picker.
   */
  private void showTimePicker(int hour, int minute, final DateTime date, final Boolean isEnd, final DateTime limitDate) {

    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

      @Override
      public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // The date arrives at midnight from createDate, and the picked hours and minutes set its
        // wall-clock time, e.g. 14:30 on that day.
        DateTime value = combineTime(hour, minute, date);

        if (isEnd) {
          // The end must be strictly after the start, so equal times such as start 10:00 and end
          // 10:00 on the same day are rejected. Setting the flag before returning keeps the dialog
          // open for another try.
          if (limitDate != null && value.getMillis() <= limitDate.getMillis()) {
            Toast.makeText(context, context.getString(R.string.time_picker_end_date_smaller_toast), Toast.LENGTH_SHORT).show();
            DateRangeFieldView.this.setTimePickerFlag(true);
            return;
          }
        } else if (limitDate != null && value.getMillis() >= limitDate.getMillis()) {
          Toast.makeText(context, context.getString(R.string.time_picker_start_date_greater_toast), Toast.LENGTH_SHORT).show();
          DateRangeFieldView.this.setTimePickerFlag(true);
          return;
        }
        // Cleared before storing so the OK handler dismisses the dialog.
        DateRangeFieldView.this.setTimePickerFlag(false);
        setDateValue(isEnd, value);

      }
    };

    TimePickerDialog timeDialog;
    // The clock style follows the device's 24-hour setting.
    if (DateFormat.is24HourFormat(context)) {
      timeDialog = new TimePickerDialog(getContext(), listener, hour, minute, true);
    } else {
      timeDialog = new TimePickerDialog(getContext(), listener, hour, minute, false);
    }

    // Consuming the back key, together with disabling outside touches, leaves the buttons as the
    // only way to close the dialog.
    timeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        }
        return false;
      }
    });
    timeDialog.setCanceledOnTouchOutside(false);
    timeDialog.setTitle("");
    // Cancel stores nothing; the dialog's standard button handling dismisses it.
    timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_action_uppercase), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // do nothing

      }
    });
    // Positive button whose click handling is replaced once the dialog is shown.
    timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    // show() must run first, since getButton returns the button only after the dialog has been
    // created.
    timeDialog.show();

    final TimePickerDialog confirmDialog = timeDialog;
    // Replacing the button's own click listener stops the automatic dismiss. Calling onClick with
    // BUTTON_POSITIVE hands the time to the listener, which sets the flag, and the dialog closes
    // only when the time was accepted.
    timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        confirmDialog.onClick(confirmDialog, DialogInterface.BUTTON_POSITIVE);
        if (!getTimePickerFlag()) {
          confirmDialog.dismiss();
        }
      }
    });
  }

  /**
   * limitDate is the opposite date of the range; the bounds set here only limit which days can be
   * chosen, and the time picker later enforces the strict order.
   */
  private void showDatePicker(final DateTime date, final DateRangeFieldConfig fieldConfig, final Boolean isEnd, final DateTime limitDate) {

    DatePickerDialog.OnDateSetListener dateSetDatePickerListener = createDateSetListener(date, fieldConfig, context, isEnd, limitDate);
    // Starts at today unless a date exists, in which case the calendar moves to that date's year,
    // month (converted to zero-based) and day.
    Calendar calendar = date != null ? Calendar.getInstance() : Calendar.getInstance();
    if (date != null) {
      calendar.set(Calendar.YEAR, date.getYear());
      calendar.set(Calendar.MONTH, (date.getMonthOfYear() - 1));
      calendar.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
    }

    DatePickerDialog dialog = new DatePickerDialog(getContext(), dateSetDatePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    // The dialog itself handles both buttons, so OK delivers the date through the set listener and
    // Cancel does not.
    dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, context.getString(R.string.action_ok), dialog);
    dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_action_uppercase), dialog);
    DatePicker dPicker = dialog.getDatePicker();
    if (limitDate != null) {
      if (isEnd) {
        // one second of slack below the start limit when it carries a time
        if (fieldConfig.getShowTime() && limitDate.getHourOfDay() != 0) {
          dPicker.setMinDate(limitDate.getMillis() - 1000);
        } else {
          dPicker.setMinDate(limitDate.getMillis());
        }
      } else {
        // one second of slack above the end limit
        dPicker.setMaxDate(limitDate.getMillis() + 1000);
      }
    }
    dialog.show();
  }

  @Override
  public void onClick(View view) {
    // Each input passes its own date and the other one as the limit, so the start is bounded by
    // the end and the end by the start.
    switch (view.getId()) {
      case R.id.start_date_field_input: {
        showDateEntryOptions(TextUtils.isEmpty(startDateInput.getText().toString()), startDate, fieldConfig, false, endDate);
      }
      break;
      case R.id.end_date_field_input: {
        showDateEntryOptions(TextUtils.isEmpty(endDateInput.getText().toString()), endDate, fieldConfig, true, startDate);
      }
      break;
    }
  }

  /**
   * Emptiness is judged from the displayed text, not from the DateTime. A filled input shows a
   * bottom sheet whose menu depends on whether time is shown.
   */
  private void showDateEntryOptions(Boolean dateTimeEmpty, DateTime date, DateRangeFieldConfig fieldConfig, Boolean isEnd, DateTime limitDate) {
    if (dateTimeEmpty) {
      showDatePicker(date, fieldConfig, isEnd, limitDate);
    } else {
      int menuID = (fieldConfig == null || fieldConfig.getShowTime()) ? R.menu.date_field_with_time_pop_up_menu : R.menu.date_field_pop_up_menu;
      createPopupMenu(menuID, date, isEnd, limitDate).show();
    }
  }

  /**
   * The delete item is removed before the menu shows; repicking reopens the date picker with the
   * same bounds, and clearing stores null through setDateValue.
   */
  private BottomSheet createPopupMenu(int menuResource, final DateTime date, final Boolean isEnd, final DateTime limitDate) {

    AccountAwareActivity activity = (AccountAwareActivity) this.context;
    BottomSheet bottomSheet = new BottomSheet2(activity, null, menuResource, new BottomSheet.BottomSheetCallback() {
      public void onDismissed() {

      }

      public void onPrepareMenu(Menu menu) {
        menu.removeItem(R.id.delete_action);
      }

      public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_show_date_picker:
            showDatePicker(date, fieldConfig, isEnd, limitDate);
            break;
          case R.id.action_clear:
            setDateValue(isEnd, null);
            break;
        }
      }
    });
    return bottomSheet;
  }

  private DateTime combineTime(int hour, int minute, DateTime date) {
    // Sets the wall-clock time on the date's day, replacing any time it already carries.
    return date.withTime(hour, minute, 0, 0);
  }

  /**
   * Midnight in the default time zone on the given day, with a month starting at 1.
   */
  private DateTime createDate(int year, int month, int day) {
    return new DateTime(year, month, day, 0, 0);
  }

  /**
   * Returns true only when the input is required and its trimmed text is empty; a field that is
   * not required is never invalid, which also clears any error left from before.
   */
  private Boolean validateField(CustomEditText fieldInput, TextView errorView, Boolean isRequired) {
    Boolean invalid = false;
    if (isRequired) {
      invalid = TextUtils.isEmpty(fieldInput.getText().toString().trim());
    }
    fieldInput.setViewAtError(invalid);
    showError(invalid, errorView);
    return invalid;
  }

  private void showError(Boolean invalid, TextView errorView) {
    if (invalid) {
      errorView.setText(context.getString(R.string.warning_required));
      errorView.setVisibility(VISIBLE);
    } else {
      errorView.setText("");
      errorView.setVisibility(GONE);
    }
  }

  /**
   * Timer saves update formMode but skip validation, so no error marks appear from them.
   */
  @Override
  public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode formSaveMode) {

    ContentChangeState contentChangeState = getChangeState(data);
    this.formMode = formMode;

    if (!(formSaveMode == FormSaveMode.SAVE_ON_TIMER)) {
      validateForMode(this.formMode);
    }

    // Data is built only for CONTENT_CHANGED; any other state, including a change to empty,
    // returns null data together with its state.
    DateRangeData dateRangeData = null;
    if (contentChangeState == ContentChangeState.CONTENT_CHANGED) {
      dateRangeData = new DateRangeData();
      DateRangeDataValue dataValue = new DateRangeDataValue();
      dateRangeData.setFieldId(dateRangeField.getId());
      if (showEndDate) {
        dataValue.setEnd(endDate);
      }
      dataValue.setStart(startDate);
      dateRangeData.setValue(dataValue);
    }

    // Required-and-empty is reported whatever the change state: the start must be set, and the end
    // as well when it is shown.
    boolean isRequiredDataEmpty = dateRangeField.getIsRequired() && (startDate == null || TextUtils.isEmpty(startDate.toString()) || (showEndDate && (endDate == null || TextUtils.isEmpty(endDate.toString()))));
    return new CustomSaveResult(isRequiredDataEmpty, dateRangeData, contentChangeState);
  }

  @Override
  public void handleResult(CustomDataBase customDataBase, FormMode formMode, Bundle bundle) {
  }

  /**
   * data is the stored value and must be a DateRangeData or null; null compares as both dates
   * empty.
   */
  public ContentChangeState getChangeState(Data data) {

    ContentChangeState startChangeState = ContentChangeState.CONTENT_NOT_CHANGED;
    ContentChangeState endChangeState = ContentChangeState.CONTENT_NOT_CHANGED;
    DateRangeDataValue fieldDataValue = data != null ? ((DateRangeData) data).getValue() : null;

    DateTime oldStart = fieldDataValue != null ? fieldDataValue.getStart() : null;
    DateTime oldEnd = fieldDataValue != null ? fieldDataValue.getEnd() : null;

    startChangeState = compareDates(oldStart, startDate);

    if (showEndDate) {
      endChangeState = compareDates(oldEnd, endDate);

      // Any real change wins; both cleared stays CONTENT_CHANGED_AND_EMPTY; one cleared with the
      // other unchanged counts as CONTENT_CHANGED; both empty before and now gives
      // CONTENT_NOT_CHANGED_AND_EMPTY. For example, start kept and end cleared yields
      // CONTENT_CHANGED.
      return (endChangeState == ContentChangeState.CONTENT_CHANGED || startChangeState == ContentChangeState.CONTENT_CHANGED) ? ContentChangeState.CONTENT_CHANGED :
             (endChangeState == ContentChangeState.CONTENT_CHANGED_AND_EMPTY && startChangeState == ContentChangeState.CONTENT_CHANGED_AND_EMPTY) ? ContentChangeState.CONTENT_CHANGED_AND_EMPTY
             : (endChangeState == ContentChangeState.CONTENT_CHANGED_AND_EMPTY || startChangeState == ContentChangeState.CONTENT_CHANGED_AND_EMPTY) ? ContentChangeState.CONTENT_CHANGED
               : (endChangeState == ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY && startChangeState == ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY) ?
                 ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY : ContentChangeState.CONTENT_NOT_CHANGED;
    }
    // Without an end date only the start decides.
    return startChangeState;
  }

  /**
   * Null means empty: both null is unchanged-and-empty, a value where none was is changed, a
   * removed value is changed-and-empty, and two values compare with DateTime.equals, which also
   * weighs chronology and zone, so the same instant in another zone counts as changed.
   */
  private ContentChangeState compareDates(DateTime oldDate, DateTime newDate) {

    ContentChangeState state = ContentChangeState.CONTENT_NOT_CHANGED;
    if (oldDate == null && newDate == null) {
      state = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
    } else if (oldDate == null) {
      state = ContentChangeState.CONTENT_CHANGED;
    } else if (newDate == null) {
      state = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
    } else if (!oldDate.equals(newDate)) {
      state = ContentChangeState.CONTENT_CHANGED;
    }
    return state;
  }

  /**
   * Modes other than ERROR_MODE and SUBMITTED leave the views untouched and return false.
   */
  private Boolean validateForMode(FormMode formMode) {
    Boolean isRequiredDataEmpty = false;
    switch (formMode) {
      case ERROR_MODE:
        Boolean startDateEmpty = validateField(startDateInput, errorMessageView, dateRangeField.getIsRequired());
        Boolean endDateEmpty = validateField(endDateInput, endDateErrorView, dateRangeField.getIsRequired() && showEndDate);
        isRequiredDataEmpty = startDateEmpty || endDateEmpty;
        break;
      case SUBMITTED:
        showInitialState();
        break;
    }
    return isRequiredDataEmpty;
  }

  /**
   * Works from the stored data rather than the picked dates: a missing value hides its input
   * behind the no-value label, and a present value locks its input.
   */
  public void showInitialState() {

    DateRangeDataValue fieldValue = fieldData != null ? fieldData.getValue() : null;

    if (fieldValue == null) {
      toggleVisibility(startDateInput, startNoValueView);
      if (showEndDate) {
        toggleVisibility(endDateInput, endNoValueView);
      }
    } else {
      updateFieldState(fieldValue.getStart(), startDateInput, startNoValueView);
      if (showEndDate) {
        updateFieldState(fieldValue.getEnd(), endDateInput, endNoValueView);
      }
    }
  }

  private void updateFieldState(DateTime fieldValueDate, TextView dateInput, TextView noValueInput) {

    if (fieldValueDate == null) {
      toggleVisibility(dateInput, noValueInput);
    } else {
      dateInput.setEnabled(false);
      dateInput.setFocusable(false);
      // Removing the drawables strips the input's picker affordance for read-only display.
      dateInput.setCompoundDrawables(null, null, null, null);
    }
  }

  private void toggleVisibility(TextView dateInput, TextView noValueInput) {
    dateInput.setVisibility(GONE);
    noValueInput.setVisibility(VISIBLE);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // The displayed texts are saved together with startDate and endDate.
    SavedState ss = new SavedState(superState, startDateInput.getText().toString(), endDateInput.getText().toString());
    ss.startDate = startDate;
    ss.endDate = endDate;
    return ss;
  }

  /**
   * Restores the dates directly and resets the texts, which runs the text watchers, so in
   * ERROR_MODE the inputs are revalidated.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    startDate = ss.startDate;
    endDate = ss.endDate;
    startDateInput.setText(ss.startText);
    endDateInput.setText(ss.endText);

  }

  /**
   * Only this view's own state is frozen and thawed, not its children's, so the inputs' automatic
   * state cannot overwrite the texts restored from SavedState.
   */
  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchFreezeSelfOnly(container);
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchThawSelfOnly(container);
  }

  /**
   * Written only by the time picker's listener, just before the OK handler reads it.
   */
  public void setTimePickerFlag(boolean flag) {
    timePickerFlag = flag;
  }

  public boolean getTimePickerFlag() {
    return timePickerFlag;
  }

  private void setTextValue(CustomEditText fieldInput, String dateTimeValue) {
    fieldInput.setText(dateTimeValue);
  }

  /**
   * Clicks start the picker flow; the watcher revalidates on text changes.
   */
  private void attachListeners(CustomEditText fieldInput, TextWatcher watcher, View.OnClickListener listener) {
    fieldInput.setOnClickListener(listener);
    fieldInput.addTextChangedListener(watcher);
  }

  /**
   * Holds both input texts and both dates; the dates go through Java serialization, and
   * writeToParcel and the Parcel constructor must keep the same order: start text, end text, start
   * date, end date.
   */
  private static class SavedState extends View.BaseSavedState {

    private String       startText;
    private String       endText;
    private DateTime     startDate;
    private DateTime     endDate;
    /**
     * The raw Creator delegates to fromParcel and createArray.
     */
    public static final  Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
      public DateRangeFieldView.SavedState createFromParcel(Parcel in) {
        return fromParcel(in);
      }

      public DateRangeFieldView.SavedState[] newArray(int size) {
        return createArray(size);
      }

      public SavedState fromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] createArray(int size) {
        return new SavedState[size];
      }
    };

    private SavedState(Parcelable superState, String startText, String endText) {
      super(superState);
      this.startText = startText;
      this.endText = endText;
    }

    private SavedState(Parcel in) {
      super(in);
      this.startText = in.readString();
      this.endText = in.readString();
      this.startDate = (DateTime) in.readSerializable();
      this.endDate = (DateTime) in.readSerializable();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(this.startText);
      dest.writeString(this.endText);
      dest.writeSerializable(this.startDate);
      dest.writeSerializable(this.endDate);
    }
  }
}
