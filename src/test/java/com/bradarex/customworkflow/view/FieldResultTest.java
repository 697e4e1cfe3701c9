/*
 * Covers fields whose value arrives from another screen. A test clicks the field and checks, on
 * the host, which permission or ActivityType was requested. It then builds the Bundle that screen
 * returns, either by hand or through result() from a real Robolectric activity, and passes it to
 * CustomFormHelper.restoreFieldState through deliver(). After that, save() yields the field's
 * Data. Contact tests root LocalStore in a temporary folder and sign in first. tearDown resets the
 * store root and the current account and empties the account and contact tables, so each test
 * starts with no signed-in account and no recent contacts.
 */
package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.activity.DrawingActivity;
import com.bradarex.customworkflow.activity.SignatureFieldActivity;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.fragments.asynctasks.SignInTest;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.R;

import io.swagger.client.model.FileListData;
import io.swagger.client.model.DistributionGroup;
import io.swagger.client.model.PrincipalListData;
import io.swagger.client.model.SignData;
import io.swagger.client.model.TextData;
import io.swagger.client.model.User;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fields filled from another screen: the field asks for a permission or an activity, and its
 * value comes from the result handed back the way the form screen hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldResultTest {

    /**
     * A contact field limited to Type "User", shared by the contact tests. Its Id "c" is the id
     * those tests pass to deliver.
     */
    private static final String CONTACT = "{\"odata.type\":\"ContactField\",\"Id\":\"c\",\"Name\":\"Who\",\"Order\":1,"
            + "\"Config\":{\"odata.type\":\"ContactFieldConfig\",\"Type\":\"User\"}}";

    /**
     * JUnit gives each test a new directory here and deletes it afterwards. The contact tests use
     * it as the LocalStore root.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @After
    public void tearDown() {
        LocalStore.setRoot(null);
        AccountController.getInstance().setCurrentAccount(null);
        // The database outlives a test: the account and recent contacts are not left behind.
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
        ContactDao.getInstance().deleteWhere(null, null);
    }

    @Test
    public void barcodeTakesTheScannedTextFromTheScannerResult() {
        Fields barcode = Fields.open("{\"odata.type\":\"BarCodeField\",\"Id\":\"b\",\"Name\":\"Tag\",\"Order\":1}");
        barcode.find(R.id.barcode_field_parent).performClick();
        // Clicking the field first asks only for the camera permission and opens no scanner.
        assertEquals(PermissionType.CAMERA, barcode.host.permission);

        Bundle granted = new Bundle();
        // The isPermissionReturned flag is the permission answer. Delivering it makes the field go
        // on to open the barcode activity.
        granted.putBoolean("isPermissionReturned", true);
        deliver(barcode, "b", granted);
        assertEquals(ActivityType.BARCODE_ACTIVITY, barcode.host.openedType);

        Intent scan = new Intent().putExtra("SCAN_RESULT", "ASSET-0042");
        Bundle result = new Bundle();
        result.putBoolean("isResultCancelled", false);
        // parseActivityResult reads the SCAN_RESULT extra from the scanner intent. Its contents
        // are sent as intentDataUri alongside isResultCancelled false, and the field saves that
        // text.
        result.putString("intentDataUri",
                IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan).getContents());
        deliver(barcode, "b", result);
        assertEquals("ASSET-0042", ((TextData) barcode.save()).getValue());
    }

    @Test
    public void signatureComesFromTheSignaturePad() {
        Fields signature = Fields.open("{\"odata.type\":\"SignField\",\"Id\":\"s\",\"Name\":\"Sign\",\"Order\":1,"
                + "\"Config\":{\"odata.type\":\"SignFieldConfig\",\"ShowDate\":true}}");
        signature.find(R.id.caption).performClick();
        assertEquals(ActivityType.SIGNATURE_CAPTURE_ACTIVITY, signature.host.openedType);

        // A real SignatureFieldActivity is built and made visible so a stroke can be drawn on its
        // pad. Down, move and up events draw one line from (10,10) to (60,40) before done is
        // clicked.
        SignatureFieldActivity pad = Robolectric.buildActivity(SignatureFieldActivity.class,
                new Intent(signature.host, SignatureFieldActivity.class)).setup().visible().get();
        View surface = pad.findViewById(R.id.signature_pad);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        pad.findViewById(R.id.signature_done).performClick();
        deliver(signature, "s", result(pad));
        // The signature reaches the field's Data only after later work, so waitFor polls save()
        // until it is non-null.
        Fields.waitFor(() -> signature.save() != null);

        SignData data = (SignData) signature.save();
        assertEquals("image/png", data.getValue().getSignatureMimeType());
        assertNotNull(data.getValue().getSigned());
        assertTrue(data.getValue().getBase64EncodedSignature().length() > 0);
        // ShowDate is true in the config, so the date view is visible once signed.
        assertEquals(View.VISIBLE, signature.find(R.id.sign_date).getVisibility());
    }

    @Test
    public void drawingIsSavedAsTheFieldsAttachment() {
        FieldHostActivity host = Fields.host();
        StoragePaths.getBaseDir();
        FormsEntity form = new FormsEntity();
        form.setLocalFolderName("drawing-form");
        // Both controllers are registered on the host under their ControllerType keys before the
        // field is opened.
        AttachmentController attachments = new AttachmentController(form, null, "session");
        host.controllers.put(ControllerType.ATTACHMENT_CONTROLLER, attachments);
        host.controllers.put(ControllerType.DRAWING_CONTROLLER, new DrawingFileController("form-1"));
        Fields drawing = Fields.open(host, "{\"odata.type\":\"DrawingField\",\"Id\":\"d\",\"Name\":\"Sketch\",\"Order\":1,\"IsRequired\":true}",
                null, FormMode.NEW);
        // The field is required and nothing has been drawn yet, so save() returns null.
        assertNull(drawing.save());

        drawing.find(R.id.drawing_field_parent).performClick();
        // The drawing screen is requested only after later work, so waitFor polls until the host
        // records DRAWING_ACTIVITY.
        Fields.waitFor(() -> host.openedType == ActivityType.DRAWING_ACTIVITY);

        // The canvas activity receives the extras the field passed to the host, including
        // drawingFilePath. The file at that path must be non-empty after done is clicked.
        ActivityController<DrawingActivity> canvas = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(host, DrawingActivity.class).putExtras(host.openedParams)).setup();
        canvas.get().findViewById(R.id.drawing_done).performClick();
        deliver(drawing, "d", result(canvas.get()));

        FileListData data = (FileListData) drawing.save();
        assertEquals(1, data.getValue().size());
        assertTrue(data.getValue().get(0).getFileName().endsWith(".png"));
        assertTrue(new File(host.openedParams.getString("drawingFilePath")).length() > 0);
        // After the drawing is delivered, the required field's error flag on the page is false.
        assertEquals(Boolean.FALSE, drawing.page.geterrorFieldList().get(0));
    }

    @Test
    public void contactIsSearchedAndPicked() throws Exception {
        LocalStore.setRoot(store.getRoot());
        // The current account is cleared before signIn. A second user is added to the store so the
        // search has someone to find.
        AccountController.getInstance().setCurrentAccount(null);
        SignInTest.signIn("ada@acme.example");
        LocalStore.addUser("alan@acme.example", "Alan", "Turing");
        Fields contact = Fields.open(CONTACT);
        ListView suggestions = contact.find(R.id.list_view_auto_complete_contact);

        ((EditText) contact.find(R.id.contact_field_input)).setText("Turing");
        // Typing triggers a search whose suggestions fill in later, so waitFor polls contactRow
        // until the wanted row is present.
        Fields.waitFor(() -> contactRow(suggestions) >= 0);
        int row = contactRow(suggestions);
        suggestions.getAdapter().getView(row, null, suggestions).performClick();
        // Clicking the suggestion picks the contact and shows its name as "Last, First".
        assertEquals("Turing, Alan", ((TextView) contact.find(R.id.contact_display_name)).getText().toString());

        PrincipalListData data = (PrincipalListData) contact.save();
        User user = (User) data.getValue().get(0);
        assertEquals("alan@acme.example", user.getEmailAddress());
        assertEquals("Turing", user.getLastName());
    }

    @Test
    public void contactHoldingADistributionGroupOpensAndKeepsIt() throws Exception {
        LocalStore.setRoot(store.getRoot());
        AccountController.getInstance().setCurrentAccount(null);
        SignInTest.signIn("ada@acme.example");
        // Opened in PROGRESS with a stored PrincipalListData holding a DistributionGroup. Saving
        // with no interaction must return that item still as a DistributionGroup.
        Fields contact = Fields.open(Fields.host(), CONTACT, "{\"odata.type\":\"PrincipalListData\",\"FieldId\":\"c\","
                + "\"Value\":[{\"odata.type\":\"DistributionGroup\",\"Id\":\"g-1\",\"Name\":\"Inspectors\"}]}", FormMode.PROGRESS);

        assertTrue(((PrincipalListData) contact.save()).getValue().get(0) instanceof DistributionGroup);
    }

    @Test
    public void pickedContactsKeepTheThreeMostRecent() throws Exception {
        LocalStore.setRoot(store.getRoot());
        AccountController.getInstance().setCurrentAccount(null);
        SignInTest.signIn("ada@acme.example");
        Fields contact = Fields.open(CONTACT);
        contact.find(R.id.contact_field_icon).performClick();
        // The icon opens the contact list activity. Each pick then comes back as a parcelable
        // ContactEntity under "selectedContact".
        assertEquals(ActivityType.LIST_CONTACT_ACTIVITY, contact.host.openedType);

        // Four contacts, a to d, are picked in turn, and each pick waits until its row is stored.
        // Only three remain afterwards. Ordered by ascending _id, the first is b, so a was
        // removed, while the field holds the last pick, d.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            ContactEntity picked = new ContactEntity();
            picked.setFirstName(name);
            picked.setLastName("Person");
            picked.setPrimaryEmail(name + "@acme.example");
            picked.setUserServerId("id-" + name);
            Bundle result = new Bundle();
            result.putParcelable("selectedContact", picked);
            deliver(contact, "c", result);
            Fields.waitFor(() -> ContactDao.getInstance().query("primaryEmail = ?", new String[]{name + "@acme.example"}, null).size() == 1);
        }
        List<ContactEntity> recent = ContactDao.getInstance().query(null, null, "_id ASC");
        assertEquals(3, recent.size());
        assertEquals("b@acme.example", recent.get(0).getPrimaryEmail());
        assertEquals("d@acme.example", ((User) ((PrincipalListData) contact.save()).getValue().get(0)).getEmailAddress());
    }

    private static int contactRow(ListView list) {
        // Idling first lets pending adapter updates land before the scan.
        ShadowLooper.idleMainLooper();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ContactEntity
                    && "alan@acme.example".equals(((ContactEntity) list.getAdapter().getItem(i)).getPrimaryEmail())) {
                return i;
            }
        }
        // -1 is returned when the adapter is null or holds no ContactEntity with the wanted email.
        // waitFor keeps polling on that value.
        return -1;
    }

    /** The bundle the form screen hands to the field for a finished screen. */
    static Bundle result(Activity screen) {
        // Copies the screen's result intent extras when there are any. isResultCancelled is set
        // true for any result code other than RESULT_OK, including a screen that never set a
        // result.
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Bundle result = new Bundle();
        if (shadow.getResultIntent() != null && shadow.getResultIntent().getExtras() != null) {
            result.putAll(shadow.getResultIntent().getExtras());
        }
        result.putBoolean("isResultCancelled", shadow.getResultCode() != Activity.RESULT_OK);
        return result;
    }

    static void deliver(Fields fields, String fieldId, Bundle result) {
        // The host's container, the mode the Fields were opened in and their page are passed with
        // the field id. The id must match the field's Id in its JSON. Idling then lets the field's
        // posted work run.
        CustomFormHelper.restoreFieldState(fields.host.container, fields.mode, fields.page, fieldId, result);
        ShadowLooper.idleMainLooper();
    }

}
