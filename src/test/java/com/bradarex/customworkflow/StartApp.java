/*
 * Launches the app as a device would and reports its first screen. It installs the device key
 * store, points the file store at a temporary folder, starts the workflow and push servers on
 * ports the system picks, and pairs each generated API client with its own server's port. It then
 * builds the launcher activity, waits for it to start a following screen, builds that screen from
 * the same intent if the launcher finished, prints the visible text and web views, and renders the
 * window to a PNG. The servers are stopped in a finally block whatever happens.
 */
package com.bradarex.customworkflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradarex.customworkflow.activity.AllInOneActivity;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.PushStubServer;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start: runs the app the way its host does. Robolectric creates the real SecureForm from the
 * manifest and launches the launcher activity, with the device key store stand-in installed, the
 * workflow and push server stand-ins running on loopback (seeded from their data file) and the
 * ShareFile stand-in's store in a temporary folder. Prints what the first screen shows and saves a
 * screenshot to target/start-screen.png.
 * Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceKeyStore.install();
        LocalStore.setRoot(Files.createTempDirectory("sharefile-store").toFile());
        // Port 0 asks the system for any free port; getPort() then reports the one actually bound,
        // which is what the clients below are given.
        WorkflowStubServer workflows = new WorkflowStubServer().start(0).seedDefault();
        PushStubServer push = new PushStubServer().start(0);
        LoopbackInterceptor.install(io.swagger.client.Configuration.getDefaultApiClient().getHttpClient(),
                workflows.getPort());
        LoopbackInterceptor.install(com.bradarex.cwpn.Configuration.getDefaultApiClient().getHttpClient(),
                push.getPort());
        try {
            Activity screen = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
            // the launcher loads the policies in the background before it picks the sign-in
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Polls for up to 400 × 25 ms = 10 s, ending early once a screen is started or the
            // launcher finishes; idling the main looper runs the callbacks the background loading
            // posts, which is where the next screen gets started.
            for (int i = 0; i < 400 && next == null && !screen.isFinishing(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The next screen is built only when the launcher both finished and started one;
            // otherwise the launcher itself is the first screen. The intent is passed along so its
            // extras reach the new activity, and asSubclass fails fast if the named class is not
            // an Activity.
            if (screen.isFinishing() && next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            ShadowLooper.idleMainLooper();
            System.out.println("First screen: " + screen.getClass().getSimpleName()
                    + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");
            View root = screen.getWindow().getDecorView();
            // Without an explicit measure and layout the views have no size and draw nothing;
            // EXACTLY fixes the window at 480 × 800 to match the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // The class's NATIVE graphics mode is what makes this draw real pixels into the
            // bitmap.
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            // Creates target/ when it is missing, so the file can be opened on a fresh checkout.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            workflows.stop();
            push.stop();
        }
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree, since children are only visited further
        // down.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out; a WebView prints the URL it last loaded, which
        // may be null.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children receive the same indent, so the printed tree is flat rather than
                // nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
