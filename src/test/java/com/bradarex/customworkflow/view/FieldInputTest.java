/*
 * Exercises each input field type under Robolectric. A test opens a field from the JSON built by
 * field() through Fields, acts on the views it looks up by resource id, then calls save(),
 * sometimes in ERROR_MODE, and checks the Data it returns. Dialog pickers are answered through the
 * latest shadow dialog, and drop-down choices through the DropDownFragment in the host's fragment
 * manager. The main looper is idled after those interactions so that posted callbacks run before
 * the next step reads the field. Every case opens new Fields, so no view state carries from one to
 * the next. The embedded image test also inserts database rows and writes a file, and it deletes
 * the rows it added at the end.
 */
package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.pelvaro.workflows.R;

import io.swagger.client.model.DateRangeData;
import io.swagger.client.model.ListData;
import io.swagger.client.model.MoneyData;
import io.swagger.client.model.MoneyDataValue;
import io.swagger.client.model.NumberData;
import io.swagger.client.model.TextData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each plain field type built from template JSON through CustomFormHelper.createFieldView: input
 * given to its views comes back as the Data saved for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldInputTest {

    /**
     * Builds one field's JSON. The id is used as both Id and Name, Order is fixed at 1 and
     * IsRequired at false. A Config object typed as the field type plus "Config" is appended only
     * when config is non-null, with config spliced in as raw key/value text. For example,
     * field("TextField", "t", "\"IsMultipleLines\":false") gives a config typed "TextFieldConfig".
     * Tests that need a required field rewrite the IsRequired text in the returned string.
     */
    private static String field(String type, String id, String config) {
        return "{\"odata.type\":\"" + type + "\",\"Id\":\"" + id + "\",\"Name\":\"" + id + "\",\"Order\":1,\"IsRequired\":false"
                + (config == null ? "" : ",\"Config\":{\"odata.type\":\"" + type + "Config\"," + config + "}") + "}";
    }

    @Test
    public void textKeepsTypedTextSingleOrMultiLine() {
        Fields single = Fields.open(field("TextField", "t", "\"IsMultipleLines\":false"));
        EditText input = single.find(R.id.text_field_input);
        // A single-line field is capped at one line, while the multi-line form below shows at
        // least three lines and keeps the typed newline in the value it saves.
        assertEquals(1, input.getMaxLines());
        input.setText("Ada Lovelace");
        assertEquals("Ada Lovelace", ((TextData) single.save()).getValue());

        Fields multi = Fields.open(field("TextField", "t", "\"IsMultipleLines\":true"));
        EditText area = multi.find(R.id.text_field_input);
        assertEquals(3, area.getMinLines());
        area.setText("line one\nline two");
        assertEquals("line one\nline two", ((TextData) multi.save()).getValue());
    }

    @Test
    public void numberSavesWholeOrDecimalValues() {
        Fields whole = Fields.open(field("NumberField", "n", "\"WholeNumber\":true,\"DecimalPlaces\":0"));
        EditText input = whole.find(R.id.text_field_input);
        // Masking the input type with TYPE_NUMBER_FLAG_DECIMAL checks that the decimal flag is
        // cleared for whole numbers. The saved value is still a double, so "42" comes back as
        // 42.0.
        assertEquals(0, input.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText("42");
        assertEquals(42.0, ((NumberData) whole.save()).getValue(), 0);

        Fields decimal = Fields.open(field("NumberField", "n", "\"WholeNumber\":false,\"DecimalPlaces\":2"));
        EditText decimalInput = decimal.find(R.id.text_field_input);
        decimalInput.setText("3.25");
        // A delta of 0 demands an exact match, which holds because 3.25 is exact in binary
        // floating point.
        assertEquals(3.25, ((NumberData) decimal.save()).getValue(), 0);
    }

    @Test
    public void numberLimitsGiveHintAndRangeError() {
        // Both limits are exclusive, so valid values lie strictly between 1 and 10. The hint below
        // is built from these limits, 10 itself fails and 5 passes.
        String between = "\"Min\":{\"odata.type\":\"Limit\",\"Value\":1,\"Inclusive\":false},"
                + "\"Max\":{\"odata.type\":\"Limit\",\"Value\":10,\"Inclusive\":false}";
        Fields range = Fields.open(field("NumberField", "n", "\"WholeNumber\":true," + between));
        EditText input = range.find(R.id.text_field_input);
        assertEquals("Enter a number between 1 and 10", input.getHint().toString());
        input.setText("10");
        // Saving in ERROR_MODE runs validation and records a per-field error flag, which error(0)
        // reads back for the only field.
        range.save(FormMode.ERROR_MODE);
        assertTrue(range.error(0));
        input.setText("5");
        range.save(FormMode.ERROR_MODE);
        assertFalse(range.error(0));

        // "Not" inverts the range, so 5, which lies inside 1 to 10, becomes the invalid value.
        Fields notBetween = Fields.open(field("NumberField", "n", "\"WholeNumber\":true,\"Not\":true," + between));
        EditText notInput = notBetween.find(R.id.text_field_input);
        notInput.setText("5");
        notBetween.save(FormMode.ERROR_MODE);
        assertTrue(notBetween.error(0));

        // A lone inclusive minimum gives the "or above" hint, and the boundary value 1 passes.
        Fields atLeast = Fields.open(field("NumberField", "n",
                "\"WholeNumber\":true,\"Min\":{\"odata.type\":\"Limit\",\"Value\":1,\"Inclusive\":true}"));
        EditText atLeastInput = atLeast.find(R.id.text_field_input);
        assertEquals("Enter a number of 1 or above", atLeastInput.getHint().toString());
        atLeastInput.setText("1");
        atLeast.save(FormMode.ERROR_MODE);
        assertFalse(atLeast.error(0));

        // replace("false", "true") flips only the two Inclusive flags, because those are the only
        // "false" in between. The returned field text is then edited so the field is required. A
        // required value of 5 in the inclusive range 1 to 10 saves and shows no error.
        Fields bothInclusive = Fields.open(field("NumberField", "n", "\"WholeNumber\":true," + between.replace("false", "true"))
                .replace("\"IsRequired\":false", "\"IsRequired\":true"));
        EditText bothInput = bothInclusive.find(R.id.text_field_input);
        bothInput.setText("5");
        assertEquals(5.0, ((NumberData) bothInclusive.save(FormMode.ERROR_MODE)).getValue(), 0);
        assertFalse(bothInclusive.error(0));
    }

    @Test
    public void currencySavesPickedCurrencyAndAmount() {
        Fields currency = Fields.open(field("CurrencyField", "c", "\"AllowedCurrency\":[\"USD\",\"EUR\"]"));
        TextView code = currency.find(R.id.currency_dropdown_text_view);
        // The first allowed currency is preselected, so USD shows before anything is picked.
        assertEquals("USD", code.getText().toString());
        code.performClick();
        // Idling lets the work posted by the click run, so the drop-down fragment exists before
        // pickFromDropDown searches for it.
        ShadowLooper.idleMainLooper();
        pickFromDropDown(currency, "EUR");
        EditText amount = currency.find(R.id.currency_edit_txt_view);
        amount.setText("12.50");
        MoneyDataValue value = ((MoneyData) currency.save()).getValue();
        assertEquals(MoneyDataValue.CurrencyEnum.EUR, value.getCurrency());
        assertEquals(12.5, value.getAmount(), 0);

        // Switching the default locale to Germany makes the comma the decimal separator, so
        // "12,50" must parse to 12.5. The finally block restores the previous default so that
        // later tests in the same JVM see their usual locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Fields german = Fields.open(field("CurrencyField", "c", "\"AllowedCurrency\":[\"EUR\"]"));
            ((EditText) german.find(R.id.currency_edit_txt_view)).setText("12,50");
            assertEquals(12.5, ((MoneyData) german.save()).getValue().getAmount(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void currencyRefusesMoreThanTwoDecimals() {
        Fields currency = Fields.open(field("CurrencyField", "c", "\"AllowedCurrency\":[\"USD\"]"));
        EditText amount = currency.find(R.id.currency_edit_txt_view);
        amount.setText("1.25");
        // A third decimal digit is refused: after idling, the text is still "1.25" and a dialog is
        // showing.
        amount.append("9");
        ShadowLooper.idleMainLooper();
        assertEquals("1.25", amount.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dateRangeSavesStartAndEnd() {
        Fields single = Fields.open(field("DateRangeField", "d", "\"ShowEndDate\":false,\"ShowTime\":false"));
        // With ShowEndDate false, the end input is GONE and the saved range has a null end.
        assertEquals(View.GONE, single.find(R.id.end_date_field_input).getVisibility());
        single.find(R.id.start_date_field_input).performClick();
        // DatePicker months are zero-based, so month 4 given here comes back from getMonthOfYear
        // as 5.
        pickDate(2026, 4, 17);
        DateRangeData data = (DateRangeData) single.save();
        assertEquals(2026, data.getValue().getStart().getYear());
        assertEquals(5, data.getValue().getStart().getMonthOfYear());
        assertEquals(17, data.getValue().getStart().getDayOfMonth());
        assertNull(data.getValue().getEnd());

        Fields range = Fields.open(field("DateRangeField", "d", "\"ShowEndDate\":true,\"ShowTime\":false"));
        range.find(R.id.start_date_field_input).performClick();
        pickDate(2026, 4, 17);
        // Each date input opens its own dialog, and pickDate answers whichever dialog is latest.
        // It must therefore follow each click in turn.
        range.find(R.id.end_date_field_input).performClick();
        pickDate(2026, 4, 20);
        DateRangeData rangeData = (DateRangeData) range.save();
        assertEquals(17, rangeData.getValue().getStart().getDayOfMonth());
        assertEquals(20, rangeData.getValue().getEnd().getDayOfMonth());
    }

    @Test
    public void dateWithTimeAsksForTheTimeAfterTheDate() {
        Fields withTime = Fields.open(field("DateRangeField", "d", "\"ShowEndDate\":false,\"ShowTime\":true"));
        withTime.find(R.id.start_date_field_input).performClick();
        pickDate(2026, 0, 5);
        // With ShowTime on, confirming the date opens a TimePickerDialog, which is the latest
        // dialog once pickDate has idled. The 14:30 set here comes back as the start's hour and
        // minute.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DateRangeData data = (DateRangeData) withTime.save();
        assertEquals(14, data.getValue().getStart().getHourOfDay());
        assertEquals(30, data.getValue().getStart().getMinuteOfHour());
    }

    @Test
    public void checkBoxesAndRadioSaveChoicesWithOtherText() {
        // Water has Order 2 and Power has Order 1, and the views follow Order rather than the JSON
        // sequence. So Power is child 0 and clicking child 1 picks Water.
        String options = "\"Other\":\"Other\",\"Options\":[{\"odata.type\":\"Option\",\"Name\":\"Water\",\"Order\":2},"
                + "{\"odata.type\":\"Option\",\"Name\":\"Power\",\"Order\":1}]";
        Fields multi = Fields.open(field("CheckBoxField", "c", "\"AllowMultiple\":true," + options));
        LinearLayout group = multi.find(R.id.multi_choice_group);
        assertEquals("Power", ((TextView) group.getChildAt(0)).getText().toString());
        group.getChildAt(1).performClick();
        // In multi mode, checking Other and typing adds that text after the picked option, giving
        // the two-item list asserted below.
        multi.find(R.id.other_multi_mode_view_id).performClick();
        ((EditText) multi.find(R.id.otherMultiChoiceInput)).setText("Propane");
        assertEquals(Arrays.asList("Water", "Propane"), ((ListData) multi.save()).getValue());

        Fields single = Fields.open(field("CheckBoxField", "c", "\"AllowMultiple\":false," + options));
        single.find(R.id.other_single_mode_view_id).performClick();
        // In single mode the Other input becomes visible only after the looper runs. The saved
        // list then holds just the typed text.
        ShadowLooper.idleMainLooper();
        EditText other = single.find(R.id.otherSingleChoiceInput);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("Solar");
        assertEquals(Arrays.asList("Solar"), ((ListData) single.save()).getValue());
    }

    @Test
    public void dropDownSavesPickedOption() {
        Fields dropDown = Fields.open(field("DropDownField", "d", "\"Options\":[{\"odata.type\":\"Option\",\"Name\":\"High\",\"Order\":1},"
                + "{\"odata.type\":\"Option\",\"Name\":\"Low\",\"Order\":2}]"));
        dropDown.find(R.id.dropdown_text_view).performClick();
        ShadowLooper.idleMainLooper();
        pickFromDropDown(dropDown, "Low");
        assertEquals(Arrays.asList("Low"), ((ListData) dropDown.save()).getValue());
    }

    @Test
    public void phoneNumberIsSavedWithoutFormatting() {
        Fields phone = Fields.open(field("PhoneNumberField", "p", null));
        EditText input = phone.find(R.id.phonenumber_field_input);
        // Formatting characters are stripped, so "(555) 123-4567" saves as the ten digits
        // "5551234567".
        input.setText("(555) 123-4567");
        assertEquals("5551234567", ((TextData) phone.save()).getValue());
    }

    @Test
    public void progressSnapsDownToTheIncrement() {
        Fields progress = Fields.open(field("ProgressField", "p", "\"IncrementValue\":10"));
        SeekBar seekBar = progress.find(R.id.progress_field_seek_bar);
        // With increment 10, progress 37 snaps down to 30, which is both saved and shown as "30%".
        // The unconfigured field below keeps 37 unchanged.
        seekBar.setProgress(37);
        ShadowLooper.idleMainLooper();
        assertEquals(30.0, ((NumberData) progress.save()).getValue(), 0);
        assertEquals("30%", ((TextView) progress.find(R.id.seek_bar_percentage_view)).getText().toString());

        Fields unconfigured = Fields.open(field("ProgressField", "p", null));
        ((SeekBar) unconfigured.find(R.id.progress_field_seek_bar)).setProgress(37);
        ShadowLooper.idleMainLooper();
        assertEquals(37.0, ((NumberData) unconfigured.save()).getValue(), 0);
    }

    @Test
    public void labelShowsItsTextAndSavesNothing() {
        Fields label = Fields.open(field("LabelField", "l", "\"LabelValue\":\"Read the terms at https://example.com\""));
        assertEquals("Read the terms at https://example.com",
                ((TextView) label.find(R.id.label_field_input)).getText().toString());
        // A label contributes no Data, so save() returns null.
        assertNull(label.save());
    }

    @Test
    public void embeddedImageShowsTheTemplatesImage() throws Exception {
        // The field's config names its image by FileName "logo.png", which matches the file row's
        // server file name. That row has the inserted template as its parent.
        FieldHostActivity host = Fields.host();
        TemplateEntity template = new TemplateEntity();
        template.setServerId("form-1");
        template.setTitle("Form");
        template.setSyncState(BaseEntity.SyncState.DONE);
        template.setCreationDate("2026-01-01 10:00:00");
        long templateId = TemplatesDao.getInstance().insert(template);
        TemplateFileEntity image = new TemplateFileEntity();
        image.setServerFileName("logo.png");
        image.setLocalFileName("logo.png");
        image.setLocalFilePath("/templateFiles/logo.png");
        image.setParentId(templateId);
        image.setSyncState(BaseEntity.SyncState.DONE);
        image.setCreationDate("2026-01-01 10:00:00");
        TemplateFilesDao.getInstance().insert(image);
        File file = new File(image.getFullPath());
        // The parent directory of getFullPath may not exist yet, so it is created before the PNG
        // bytes are written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Fields.png());
        }
        // The drawing controller is built with "form-1", the same server id given to the template
        // row.
        host.controllers.put(ControllerType.DRAWING_CONTROLLER, new DrawingFileController("form-1"));

        Fields embedded = Fields.open(host, "{\"odata.type\":\"EmbeddedImageField\",\"Id\":\"e\",\"Name\":\"Logo\",\"Order\":1,"
                + "\"Config\":{\"odata.type\":\"EmbeddedImageFieldConfig\",\"Image\":{\"odata.type\":\"SFItem\",\"FileName\":\"logo.png\"}}}",
                null, FormMode.NEW);
        ImageView shown = embedded.find(R.id.image_field);
        // The image is shown only after later work completes, so waitFor polls until the view is
        // visible before the drawable is checked.
        Fields.waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertNotNull(shown.getDrawable());
        assertNull(embedded.save());
        // The database outlives a test: the template is not left for the next one.
        TemplatesDao.getInstance().deleteById(String.valueOf(templateId));
        // File rows are removed by their parentId, the template's row id.
        TemplateFilesDao.getInstance().deleteWhere("parentId = ?", new String[]{String.valueOf(templateId)});
    }

    /**
     * Answers the latest DatePickerDialog: it sets the zero-based date, clicks the positive
     * button, and idles the looper so that the field's listener has run before the caller
     * continues.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the host's fragments looking for a DropDownFragment and compares each adapter item
     * with value using equals. For a match, it builds that row with getView and a null
     * convertView, then clicks the row's list item so the listener bound for that position runs.
     * If no item matches, nothing is clicked.
     */
    private static void pickFromDropDown(Fields fields, String value) {
        for (Fragment fragment : fields.host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DropDownFragment) {
                ListView list = fragment.getView().findViewById(R.id.dropDownContentView);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (value.equals(list.getAdapter().getItem(i))) {
                        list.getAdapter().getView(i, null, list).findViewById(R.id.dropdown_list_item).performClick();
                    }
                }
            }
        }
        // Idling afterwards lets the pick reach the field and the drop-down close before the
        // caller saves.
        ShadowLooper.idleMainLooper();
    }
}
