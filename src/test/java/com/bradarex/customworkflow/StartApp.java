package com.bradarex.customworkflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarex.customworkflow.activity.AllInOneActivity;
import com.bradarex.customworkflow.activity.login.LoginActivity;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.testing.ShadowSyncRequestResolver;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.R;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.PushStubServer;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (not a test; run with -Dtest=StartApp): the real Application and the launcher with the
 * stand-in servers running and seeded. The launcher opens the web sign-in; the sign-in page's
 * finish URL with a code signs a user in; the app then shows its tabs with the synced workflow
 * templates. Prints what each screen shows and saves a screenshot of the tabs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSyncRequestResolver.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File store = new File("target/start-store");
        store.mkdirs();
        LocalStore.setRoot(store);
        WorkflowStubServer server = new WorkflowStubServer().start(0).seedDefault();
        PushStubServer push = new PushStubServer().start(0);
        LoopbackInterceptor.install(io.swagger.client.Configuration.getDefaultApiClient().getHttpClient(), server.getPort());
        LoopbackInterceptor.install(com.bradarex.cwpn.Configuration.getDefaultApiClient().getHttpClient(), push.getPort());
        try {
            Robolectric.buildActivity(AllInOneActivity.class).setup();
            Intent signIn = next(app);
            System.out.println("Launcher -> " + signIn.getComponent().getShortClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
            WebView page = login.findViewById(R.id.webview);
            System.out.println("Sign-in page: " + shadowOf(page).getLastLoadedUrl());

            String user = LocalStore.userIdByEmail("ann@acme.example");
            if (user == null) {
                user = LocalStore.addUser("ann@acme.example", "Ann", "Lee");
            }
            String finishUrl = signIn.getStringExtra("finishUrl") + "?code=" + LocalStore.issueCode(user) + "&subdomain=acme";
            System.out.println("Sign-in page finishes at: " + finishUrl);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, finishUrl);
            Intent tabsIntent = next(app);
            System.out.println("Signed in -> " + tabsIntent.getComponent().getShortClassName());

            // the sync the sign-in requests
            SyncEngine.getInstance().pullOnlyWorkflows();
            SyncEngine.getInstance().syncTemplateEntities();

            AllInOneActivity tabs = Robolectric.buildActivity(AllInOneActivity.class, tabsIntent).setup().visible().get();
            final ListView list = tabs.findViewById(R.id.baseList);
            await(() -> list.getAdapter().getCount() > 0);
            View root = tabs.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("Screen: " + ((TextView) tabs.findViewById(R.id.action_bar_title)).getText());
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + ((TextView) row.findViewById(R.id.textFormName)).getText()
                        + " - " + ((TextView) row.findViewById(R.id.textFormDescription)).getText());
            }
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/start-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
            push.stop();
        }
    }

    private static Intent next(Application app) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not get there");
    }
}
