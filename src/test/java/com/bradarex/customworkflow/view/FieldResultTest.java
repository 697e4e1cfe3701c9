package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.bradarex.customworkflow.activity.DrawingActivity;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pelvaro.workflows.R;

import io.swagger.client.model.FileListData;
import io.swagger.client.model.SignData;
import io.swagger.client.model.TextData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Fields filled from another screen: the field asks for a permission or an activity, and its
 * value comes from the result handed back the way the form screen hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldResultTest {

    @Test
    public void barcodeTakesTheScannedTextFromTheScannerResult() {
        Fields barcode = Fields.open("{\"odata.type\":\"BarCodeField\",\"Id\":\"b\",\"Name\":\"Tag\",\"Order\":1}");
        barcode.find(R.id.barcode_field_parent).performClick();
        assertEquals(PermissionType.CAMERA, barcode.host.permission);

        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        deliver(barcode, "b", granted);
        assertEquals(ActivityType.BARCODE_ACTIVITY, barcode.host.openedType);

        Intent scan = new Intent().putExtra("SCAN_RESULT", "ASSET-0042");
        Bundle result = new Bundle();
        result.putBoolean("isResultCancelled", false);
        result.putString("intentDataUri",
                IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan).getContents());
        deliver(barcode, "b", result);
        assertEquals("ASSET-0042", ((TextData) barcode.save()).getValue());
    }

    @Test
    public void signatureIsReadFromTheCapturedFile() throws Exception {
        Fields signature = Fields.open("{\"odata.type\":\"SignField\",\"Id\":\"s\",\"Name\":\"Sign\",\"Order\":1,"
                + "\"Config\":{\"odata.type\":\"SignFieldConfig\",\"ShowDate\":true}}");
        signature.find(R.id.caption).performClick();
        assertEquals(ActivityType.SIGNATURE_CAPTURE_ACTIVITY, signature.host.openedType);

        try (OutputStream out = signature.host.openFileOutput("signature_field.txt", Context.MODE_PRIVATE)) {
            out.write(Base64.encode(png(), Base64.DEFAULT));
        }
        Bundle result = new Bundle();
        result.putBoolean("isResultCancelled", false);
        result.putString("imageSignatureResult", "signature_field.txt");
        deliver(signature, "s", result);
        Fields.waitFor(() -> signature.save() != null);

        SignData data = (SignData) signature.save();
        assertEquals("image/png", data.getValue().getSignatureMimeType());
        assertNotNull(data.getValue().getSigned());
        assertTrue(data.getValue().getBase64EncodedSignature().length() > 0);
    }

    @Test
    public void drawingIsSavedAsTheFieldsAttachment() {
        FieldHostActivity host = Fields.host();
        StoragePaths.getBaseDir();
        FormsEntity form = new FormsEntity();
        form.setLocalFolderName("drawing-form");
        AttachmentController attachments = new AttachmentController(form, null, "session");
        host.controllers.put(ControllerType.ATTACHMENT_CONTROLLER, attachments);
        host.controllers.put(ControllerType.DRAWING_CONTROLLER, new DrawingFileController("form-1"));
        Fields drawing = Fields.open(host, "{\"odata.type\":\"DrawingField\",\"Id\":\"d\",\"Name\":\"Sketch\",\"Order\":1,\"IsRequired\":true}",
                null, FormMode.NEW);
        assertNull(drawing.save());

        drawing.find(R.id.drawing_field_parent).performClick();
        Fields.waitFor(() -> host.openedType == ActivityType.DRAWING_ACTIVITY);

        ActivityController<DrawingActivity> canvas = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(host, DrawingActivity.class).putExtras(host.openedParams)).setup();
        canvas.get().findViewById(R.id.drawing_done).performClick();
        ShadowActivity shadow = Shadows.shadowOf(canvas.get());
        Bundle result = new Bundle(shadow.getResultIntent().getExtras());
        result.putBoolean("isResultCancelled", shadow.getResultCode() != Activity.RESULT_OK);
        deliver(drawing, "d", result);

        FileListData data = (FileListData) drawing.save();
        assertEquals(1, data.getValue().size());
        assertTrue(data.getValue().get(0).getFileName().endsWith(".png"));
        assertTrue(new File(host.openedParams.getString("drawingFilePath")).length() > 0);
        assertEquals(Boolean.FALSE, drawing.page.geterrorFieldList().get(0));
    }

    static void deliver(Fields fields, String fieldId, Bundle result) {
        CustomFormHelper.restoreFieldState(fields.host.container, fields.mode, fields.page, fieldId, result);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
