package com.bradarex.customworkflow.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.parsing.FormParser;

import io.swagger.client.model.Data;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Builds a one-page form from template JSON the way the form screen does (FormParser,
 * CustomFormHelper.buildPages, createFieldView), and saves it back through saveFieldValues.
 */
final class Fields {

    final FieldHostActivity host;
    final CustomPage page;
    final FormMode mode;

    private Fields(FieldHostActivity host, CustomPage page, FormMode mode) {
        this.host = host;
        this.page = page;
        this.mode = mode;
    }

    static FieldHostActivity host() {
        try {
            // Singletons from an earlier test would otherwise leak into this one; a reflection
            // failure becomes a test failure.
            AppSingletons.reset();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(FieldHostActivity.class).setup().get();
    }

    /** A page of the given field JSON objects and, when values is not null, a saved submission. */
    static Fields open(FieldHostActivity host, String fields, String values, FormMode mode) {
        FormParser parser = new FormParser();
        CustomFormObject form = new CustomFormObject();
        // The field objects are spliced into a one-page form with the id "form-1", so fields must
        // be comma-separated JSON objects.
        form.setFormObject(parser.parseForm("{\"odata.type\":\"Form\",\"Id\":\"form-1\",\"Name\":\"Form\","
                + "\"Pages\":[{\"odata.type\":\"Page\",\"Name\":\"Page\",\"Order\":1,\"Fields\":[" + fields + "]}]}"));
        if (values != null) {
            // The submission names the same FormId "form-1" as the form above.
            form.setSubmissionObject(parser.parseSubmission("{\"odata.type\":\"Submission\",\"FormId\":\"form-1\","
                    + "\"Values\":[" + values + "]}"));
        }
        // The form has exactly one page, so index 0 is the page under test.
        CustomPage page = CustomFormHelper.buildPages(form, mode).get(0);
        CustomFormHelper.validatePage(page);
        for (CustomFieldBase field : page.getcltFieldList()) {
            host.container.addView(CustomFormHelper.createFieldView(host, field, mode, host.container,
                    host.getSupportFragmentManager(), host));
        }
        // Runs work posted while the views were created, so tests see the views settled.
        ShadowLooper.idleMainLooper();
        return new Fields(host, page, mode);
    }

    static Fields open(String fields) {
        return open(host(), fields, null, FormMode.NEW);
    }

    View view(int index) {
        return host.container.getChildAt(index);
    }

    <T extends View> T find(int id) {
        return host.container.findViewById(id);
    }

    /** Saves the page as on closing the form and returns the stored data of the first field. */
    Data save() {
        return save(mode);
    }

    Data save(FormMode saveMode) {
        CustomFormHelper.saveFieldValues(host, host.container, saveMode, page, FormSaveMode.SAVE_ON_CLOSE);
        ShadowLooper.idleMainLooper();
        // Only the first field's data comes back, so this fits one-field pages.
        return page.getcltFieldList().get(0).getDataBase().getData();
    }

    /** Runs the main looper until the condition holds (background tasks report on it). */
    static void waitFor(BooleanSupplier condition) {
        // 1500 rounds of a 10 ms sleep give up after roughly 15 s. The sleep lets background
        // threads progress, and the idle runs what they posted to the main thread.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // This checks once more, so a condition reached on the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** A small PNG, as a camera or drawing screen would write it. */
    static byte[] png() {
        // 8 x 8 is the width the slideshow check in FileFieldTest waits for. PNG is lossless, so
        // the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    boolean error(int index) {
        // The index is the field's position on the page. Tests read true as a failed check, such
        // as a required field with no value.
        return page.geterrorFieldList().get(index);
    }
}
