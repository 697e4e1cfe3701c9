/*
 * Opens each field screen with the intent extras it reads, drives it with touches or clicks, and
 * checks what it returns: result code, result extras, a written file or the image shown. Every
 * test builds its own activity from the test Application and writes its files under the temporary
 * folder. Only the contact test needs the backend servers; it clears the shared screen data before
 * starting them and stops them and clears the data again in a finally block, so other tests see
 * none of it.
 */
package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.fragments.ImageSlideshowFragment;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The screens a form field opens return what the field reads: signature pad, drawing canvas,
 * contact picker, image slideshow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncRequestResolver.class)
public class FieldScreensTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files written by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One stroke: down at (10, 10), a move to (60, 40) 10 ms later and up there at 20 ms, enough
     * for a pad or canvas to record a line.
     */
    private static void stroke(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void clearedSignatureReturnsNothing() {
        SignatureFieldActivity activity = Robolectric.buildActivity(SignatureFieldActivity.class,
                new Intent(app, SignatureFieldActivity.class)).setup().visible().get();
        // Runs what the screen posted during setup before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.signature_pad));
        // Clearing after the stroke leaves an empty pad, and done on an empty pad must report
        // RESULT_CANCELED rather than an image.
        activity.findViewById(R.id.signature_clear).performClick();
        activity.findViewById(R.id.signature_done).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawingIsSavedAsPngAndItsPathReturned() throws Exception {
        File file = new File(tmp.getRoot(), "drawing.png");
        Bundle extras = new Bundle();
        // The target path goes in under "drawingFilePath"; the screen is expected to write there
        // and return the same path under the same key.
        extras.putString("drawingFilePath", file.getPath());
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(app, DrawingActivity.class).putExtras(extras)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.drawing_view));
        activity.findViewById(R.id.drawing_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("drawingFilePath"));
        byte[] png = Files.readAllBytes(file.toPath());
        // A PNG file starts with the bytes 0x89 'P' 'N' 'G'; checking the first two shows the
        // screen wrote a PNG rather than some other format.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void contactPickerReturnsTheChosenContact() throws Exception {
        // Cleared first so that data another test left behind cannot add rows to the contact
        // search.
        ScreensTestData.clear();
        SyncTestSupport support = SyncTestSupport.start(tmp.newFolder());
        try {
            // Added after the servers start, so the search for "bob" below finds exactly this one
            // user.
            LocalStore.addUser("bob@acme.example", "Bob", "Stone");
            final ListContactActivity activity = Robolectric.buildActivity(ListContactActivity.class,
                    new Intent(app, ListContactActivity.class)).setup().visible().get();
            ((EditText) activity.findViewById(R.id.contact_search)).setText("bob");
            final ListView list = activity.findViewById(R.id.contact_list);
            // The search runs in the background, so this polls until the filtered list holds the
            // single match.
            SyncTestSupport.await("contact found", () -> list.getAdapter().getCount() == 1);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            list.getAdapter().getView(0, null, list);
            activity.findViewById(R.id.contact_done).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The chosen contact comes back as a parcelable extra, and its primary email
            // identifies which user was picked.
            ContactEntity chosen = shadowOf(activity).getResultIntent().getParcelableExtra("selectedContact");
            assertEquals("bob@acme.example", chosen.getPrimaryEmail());
        } finally {
            support.stop();
            ScreensTestData.clear();
        }
    }

    @Test
    public void slideshowStartsAtTheSelectedImage() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        // Two small 8 × 8 PNG files are written, giving the slideshow real images to decode.
        for (String name : new String[]{"one.png", "two.png"}) {
            File file = new File(tmp.getRoot(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(file.getPath());
        }
        Intent intent = ImageSlideShowActivity.createIntent(app, false)
                .putStringArrayListExtra("imageFieldListOfImages", images)
                .putExtra("imageFieldSelectedImage", 1);
        ImageSlideShowActivity activity = Robolectric.buildActivity(ImageSlideShowActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.image_slideshow_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A non-null drawable on the page at index 1 shows the selected file was decoded into the
        // view, not only that the page exists.
        ImageView shown = (ImageView) ((ImageSlideshowFragment) pager.getAdapter().instantiateItem(pager, 1))
                .getView().findViewById(R.id.image_slideshow_image_view);
        assertNotNull(shown.getDrawable());
    }
}
