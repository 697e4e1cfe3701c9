/*
 * Checks validation and stored values at page and form level. Some tests open several fields as
 * one page through Fields and save in ERROR_MODE. They then read each field's error view, the
 * page's error flags and count, and the first error found by CustomFormHelper.locateError. Others
 * parse form and submission JSON with FormParser and build and validate pages through
 * CustomFormHelper without any views. Stored values are checked by reopening fields in PROGRESS
 * mode, and read-only display by opening in SUBMITTED mode.
 */
package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.FormHelper;
import com.bradarex.customworkflow.model.DocumentState;
import com.bradarex.customworkflow.parsing.FormParser;
import com.pelvaro.workflows.R;

import io.swagger.client.model.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Required and invalid values show their error and count on the page; the page's first error is
 * found again; a saved form opens with each value back in its field.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldValidationTest {

    /**
     * Three fields for one page: name and size are required, phone is optional, and the size
     * drop-down offers the single option "S".
     */
    private static final String REQUIRED_FIELDS =
            "{\"odata.type\":\"TextField\",\"Id\":\"name\",\"Name\":\"Name\",\"Order\":1,\"IsRequired\":true},"
            + "{\"odata.type\":\"PhoneNumberField\",\"Id\":\"phone\",\"Name\":\"Phone\",\"Order\":2,\"IsRequired\":false},"
            + "{\"odata.type\":\"DropDownField\",\"Id\":\"size\",\"Name\":\"Size\",\"Order\":3,\"IsRequired\":true,"
            + "\"Config\":{\"odata.type\":\"DropDownFieldConfig\",\"Options\":[{\"odata.type\":\"Option\",\"Name\":\"S\",\"Order\":1}]}}";

    @Test
    public void savingAPageFlagsRequiredFieldsAndFindsTheFirstError() {
        Fields page = Fields.open(Fields.host(), REQUIRED_FIELDS, null, FormMode.NEW);
        // Opening in NEW mode already flags both empty required fields, in field order.
        assertEquals(Arrays.asList(true, false, true), page.page.geterrorFieldList());

        page.save(FormMode.ERROR_MODE);
        TextView error = page.view(0).findViewById(R.id.field_error_message_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("This field is required", error.getText().toString());
        // The count is 2, one for each empty required field. locateError from page 0 reports the
        // first flagged field by its id, "name".
        assertEquals(2, page.page.getCurrentErrorCount());
        ArrayList<CustomPage> pages = new ArrayList<>(Arrays.asList(page.page));
        assertEquals("name", CustomFormHelper.locateError(pages, 0).getLabel());
        assertEquals(1, CustomFormHelper.locateError(pages, 0).getIndex());

        ((EditText) page.view(0).findViewById(R.id.text_field_input)).setText("Grace");
        // Once name is filled and the page saved again, its error view hides, the count drops to
        // 1, and the first error moves to "size".
        page.save(FormMode.ERROR_MODE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, page.page.getCurrentErrorCount());
        assertEquals("size", CustomFormHelper.locateError(pages, 0).getLabel());
    }

    @Test
    public void errorModeShowsTheRangeHintForAnInvalidNumber() {
        Fields number = Fields.open("{\"odata.type\":\"NumberField\",\"Id\":\"n\",\"Name\":\"N\",\"Order\":1,\"IsRequired\":false,"
                + "\"Config\":{\"odata.type\":\"NumberFieldConfig\",\"WholeNumber\":true,"
                + "\"Max\":{\"odata.type\":\"Limit\",\"Value\":5,\"Inclusive\":true}}}");
        ((EditText) number.find(R.id.text_field_input)).setText("6");
        // The maximum is 5 inclusive, so 6 is out of range. The error view shows the range text in
        // the same wording the hint uses.
        number.save(FormMode.ERROR_MODE);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView error = number.find(R.id.field_error_message_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Enter a number of 5 or below", error.getText().toString());
        assertTrue(number.error(0));
    }

    @Test
    public void storedDataIsValidatedWithoutViews() {
        FormParser parser = new FormParser();
        CustomFormObject form = new CustomFormObject();
        // Page "Two" is listed before page "One", but pages are built in Order, so "One" comes
        // first. Its required check box has a stored empty list and is still an error.
        form.setFormObject(parser.parseForm("{\"odata.type\":\"Form\",\"Id\":\"form-1\",\"Pages\":["
                + "{\"odata.type\":\"Page\",\"Name\":\"Two\",\"Order\":2,\"Fields\":[" + REQUIRED_FIELDS + "]},"
                + "{\"odata.type\":\"Page\",\"Name\":\"One\",\"Order\":1,\"Fields\":["
                + "{\"odata.type\":\"CheckBoxField\",\"Id\":\"c\",\"Name\":\"C\",\"Order\":1,\"IsRequired\":true}]}]}"));
        // Only "name" gets a value, so on page "Two" the required drop-down "size" is the one left
        // flagged.
        form.setSubmissionObject(parser.parseSubmission("{\"odata.type\":\"Submission\",\"FormId\":\"form-1\",\"Values\":["
                + "{\"odata.type\":\"TextData\",\"FieldId\":\"name\",\"Value\":\"Ann\"},"
                + "{\"odata.type\":\"ListData\",\"FieldId\":\"c\",\"Value\":[]}]}"));
        List<CustomPage> pages = CustomFormHelper.buildPages(form, FormMode.PROGRESS);
        CustomFormHelper.validatePages(new ArrayList<>(pages));
        // The form screen validates again each time it builds its pages.
        CustomFormHelper.validatePages(new ArrayList<>(pages));
        // Validating twice still gives a count of 1, so the count is not added up across calls.
        assertEquals(1, pages.get(1).getCurrentErrorCount());

        assertEquals("One", pages.get(0).getPageTitle());
        assertEquals(Arrays.asList(true), pages.get(0).geterrorFieldList());
        assertEquals(Arrays.asList(false, false, true), pages.get(1).geterrorFieldList());
        // Searching from page 1 finds the "size" error on that same page.
        assertEquals(2, CustomFormHelper.locateError(new ArrayList<>(pages), 1).getIndex());
    }

    @Test
    public void savedFormOpensWithEachValueBack() {
        String fields = "{\"odata.type\":\"TextField\",\"Id\":\"t\",\"Name\":\"T\",\"Order\":1},"
                + "{\"odata.type\":\"NumberField\",\"Id\":\"n\",\"Name\":\"N\",\"Order\":2,\"Config\":{\"odata.type\":\"NumberFieldConfig\",\"WholeNumber\":false,\"DecimalPlaces\":2}},"
                + "{\"odata.type\":\"PhoneNumberField\",\"Id\":\"p\",\"Name\":\"P\",\"Order\":3},"
                + "{\"odata.type\":\"CheckBoxField\",\"Id\":\"c\",\"Name\":\"C\",\"Order\":4,\"Config\":{\"odata.type\":\"CheckBoxFieldConfig\",\"AllowMultiple\":true,"
                + "\"Options\":[{\"odata.type\":\"Option\",\"Name\":\"A\",\"Order\":1},{\"odata.type\":\"Option\",\"Name\":\"B\",\"Order\":2}]}},"
                + "{\"odata.type\":\"DropDownField\",\"Id\":\"d\",\"Name\":\"D\",\"Order\":5,\"Config\":{\"odata.type\":\"DropDownFieldConfig\","
                + "\"Options\":[{\"odata.type\":\"Option\",\"Name\":\"X\",\"Order\":1}]}},"
                + "{\"odata.type\":\"ProgressField\",\"Id\":\"g\",\"Name\":\"G\",\"Order\":6,\"Config\":{\"odata.type\":\"ProgressFieldConfig\",\"IncrementValue\":5}},"
                + "{\"odata.type\":\"CurrencyField\",\"Id\":\"m\",\"Name\":\"M\",\"Order\":7,\"Config\":{\"odata.type\":\"CurrencyFieldConfig\",\"AllowedCurrency\":[\"USD\",\"EUR\"]}},"
                + "{\"odata.type\":\"DateRangeField\",\"Id\":\"r\",\"Name\":\"R\",\"Order\":8,\"Config\":{\"odata.type\":\"DateRangeFieldConfig\",\"ShowEndDate\":true,\"ShowTime\":false}}";
        String values = "{\"odata.type\":\"TextData\",\"FieldId\":\"t\",\"Value\":\"kept\"},"
                + "{\"odata.type\":\"NumberData\",\"FieldId\":\"n\",\"Value\":2.5},"
                + "{\"odata.type\":\"TextData\",\"FieldId\":\"p\",\"Value\":\"5551234567\"},"
                + "{\"odata.type\":\"ListData\",\"FieldId\":\"c\",\"Value\":[\"B\"]},"
                + "{\"odata.type\":\"ListData\",\"FieldId\":\"d\",\"Value\":[\"X\"]},"
                + "{\"odata.type\":\"NumberData\",\"FieldId\":\"g\",\"Value\":45},"
                + "{\"odata.type\":\"MoneyData\",\"FieldId\":\"m\",\"Value\":{\"odata.type\":\"MoneyDataValue\",\"Currency\":\"EUR\",\"Amount\":7.5}},"
                + "{\"odata.type\":\"DateRangeData\",\"FieldId\":\"r\",\"Value\":{\"odata.type\":\"DateRangeDataValue\","
                + "\"Start\":\"2026-03-01T00:00:00.000Z\",\"End\":\"2026-03-04T00:00:00.000Z\"}}";
        // Reopening in PROGRESS puts each stored value back in its view. Number 2.5 shows as
        // "2.5", the money amount as "7.50", and of the check boxes only B is checked. The phone
        // text may be formatted, so only its digits are compared.
        Fields form = Fields.open(Fields.host(), fields, values, FormMode.PROGRESS);

        assertEquals("kept", text(form, 0, R.id.text_field_input));
        assertEquals("2.5", text(form, 1, R.id.text_field_input));
        assertEquals("5551234567", text(form, 2, R.id.phonenumber_field_input).replaceAll("[^0-9]", ""));
        LinearLayout choices = form.view(3).findViewById(R.id.multi_choice_group);
        assertFalse(((android.widget.CheckBox) choices.getChildAt(0)).isChecked());
        assertTrue(((android.widget.CheckBox) choices.getChildAt(1)).isChecked());
        assertEquals("X", text(form, 4, R.id.dropdown_text_view));
        assertEquals(45, ((SeekBar) form.view(5).findViewById(R.id.progress_field_seek_bar)).getProgress());
        assertEquals("EUR", text(form, 6, R.id.currency_dropdown_text_view));
        assertEquals("7.50", text(form, 6, R.id.currency_edit_txt_view));
        assertFalse(text(form, 7, R.id.start_date_field_input).isEmpty());
        assertFalse(text(form, 7, R.id.end_date_field_input).isEmpty());

        // Each field's Data instance is kept before saving. assertSame after save() checks that
        // saving unchanged fields keeps those exact objects.
        List<Data> before = new ArrayList<>();
        for (CustomFieldBase field : form.page.getcltFieldList()) {
            before.add(field.getDataBase().getData());
        }
        form.save();
        for (int i = 0; i < before.size(); i++) {
            assertSame("field " + i, before.get(i), form.page.getcltFieldList().get(i).getDataBase().getData());
        }
        DocumentState summary = CustomFormHelper.buildFormSummary(form.host, new ArrayList<>(Arrays.asList(form.page)));
        // The summary starts with the values in field order separated by ", ", and it is not
        // marked modified after the save that changed nothing.
        assertTrue(summary.getContent().toString(), summary.getContent().toString().startsWith("kept, 2.5,"));
        assertFalse(summary.isModified());
    }

    @Test
    public void submittedFormIsReadOnlyAndShowsMissingValues() {
        Fields form = Fields.open(Fields.host(), "{\"odata.type\":\"TextField\",\"Id\":\"t\",\"Name\":\"T\",\"Order\":1},"
                + "{\"odata.type\":\"TextField\",\"Id\":\"u\",\"Name\":\"U\",\"Order\":2}",
                "{\"odata.type\":\"TextData\",\"FieldId\":\"t\",\"Value\":\"sent\"}", FormMode.SUBMITTED);
        // In SUBMITTED mode the input type is TYPE_NULL, so the field cannot be edited.
        assertEquals(InputType.TYPE_NULL, ((EditText) form.view(0).findViewById(R.id.text_field_input)).getInputType());
        // The field without a stored value shows its "no value submitted" view, and its Data stays
        // null.
        assertEquals(View.VISIBLE, form.view(1).findViewById(R.id.text_field_no_value_submitted).getVisibility());
        assertNull(form.page.getcltFieldList().get(1).getDataBase().getData());
    }

    @Test
    public void templateWithAnUnsupportedFieldIsRecognised() {
        String template = "{\"odata.type\":\"Form\",\"Id\":\"form-1\",\"Pages\":[{\"odata.type\":\"Page\",\"Order\":1,\"Fields\":["
                + "{\"odata.type\":\"EmbeddedImageField\",\"Id\":\"a\"},{\"odata.type\":\"PhoneNumberField\",\"Id\":\"b\"},"
                + "{\"odata.type\":\"NumberField\",\"Id\":\"c\"},{\"odata.type\":\"ImageField\",\"Id\":\"d\"}]}]}";
        // The field types are returned comma-joined in template order. The same list without
        // ImageField is reported as supported, so ImageField is the entry that makes the first
        // check true.
        String types = FormParser.getFieldOdataTypes(template);
        assertEquals("EmbeddedImageField,PhoneNumberField,NumberField,ImageField", types);
        assertTrue(FormHelper.hasUnsupportedFields(types));
        assertFalse(FormHelper.hasUnsupportedFields("EmbeddedImageField,PhoneNumberField,NumberField"));
    }

    @Test
    public void formWithoutPagesHasNoPagesAndNoSummary() {
        FormParser parser = new FormParser();
        CustomFormObject form = new CustomFormObject();
        form.setFormObject(parser.parseForm("{\"odata.type\":\"Form\",\"Id\":\"form-1\"}"));
        // A form with no Pages key builds an empty page list. A submission with no Values formats
        // to an empty summary.
        assertTrue(CustomFormHelper.buildPages(form, FormMode.NEW).isEmpty());
        assertEquals("", FormHelper.formatSubmissionValues(parser.parseSubmission("{\"odata.type\":\"Submission\",\"FormId\":\"form-1\"}"),
                form.getFormObject(), RuntimeEnvironment.getApplication()));
    }

    private static String text(Fields form, int index, int id) {
        // Reads the text of view id inside the field view at index on the opened page.
        return ((TextView) form.view(index).findViewById(id)).getText().toString();
    }
}
