package com.bradarex.customworkflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.pelvaro.workflows.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The screens a form field opens return what the field reads: the signature pad, the video player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FieldScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void stroke(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void signatureIsSavedAsBase64PngAndReturned() throws Exception {
        SignatureFieldActivity activity = Robolectric.buildActivity(SignatureFieldActivity.class,
                new Intent(app, SignatureFieldActivity.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.signature_pad));
        activity.findViewById(R.id.signature_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String file = shadowOf(activity).getResultIntent().getStringExtra("imageSignatureResult");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = app.openFileInput(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
        }
        byte[] png = Base64.decode(content.toByteArray(), Base64.DEFAULT);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearedSignatureReturnsNothing() {
        SignatureFieldActivity activity = Robolectric.buildActivity(SignatureFieldActivity.class,
                new Intent(app, SignatureFieldActivity.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.signature_pad));
        activity.findViewById(R.id.signature_clear).performClick();
        activity.findViewById(R.id.signature_done).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlayerPlaysTheGivenVideo() {
        Intent intent = VideoPlayerActivity.createIntent(app, false);
        intent.setDataAndType(Uri.parse("file:///data/clip.mp4"), "video/*");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals("file:///data/clip.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertFalse(activity.isFinishing());
    }
}
