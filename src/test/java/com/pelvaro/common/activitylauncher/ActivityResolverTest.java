package com.pelvaro.common.activitylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelvaro.workflows.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * With two apps for an intent, the preferred-app chooser asks: "Just once" launches the choice,
 * "Always" launches it and is used from then on without asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityResolverTest {

    private static final ComponentName VIEWER_A = new ComponentName("org.example.viewera", "org.example.viewera.View");
    private static final ComponentName VIEWER_B = new ComponentName("org.example.viewerb", "org.example.viewerb.View");

    private ActivityLauncherBase host;

    @Before
    public void setUp() throws Exception {
        // Clears the store's singleton, so an "Always" choice made in another test cannot skip the
        // chooser.
        Field store = PreferredActivityStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        // Two apps with distinct uids both match the PDF intent, which is what makes the chooser
        // ask.
        install(VIEWER_A, "Viewer A", 20001);
        install(VIEWER_B, "Viewer B", 20002);
        host = Robolectric.buildActivity(ActivityLauncherBase.class).setup().get();
    }

    private static void install(ComponentName component, String label, int uid) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = component.getPackageName();
        app.uid = uid;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = app;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = component.getPackageName();
        pkg.applicationInfo = app;
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(pkg);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent through startActivity match only filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static Intent pdfIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type must match the filters' data type, or neither app resolves.
        intent.setDataAndType(Uri.parse("content://org.example.files/report.pdf"), "application/pdf");
        return intent;
    }

    /** Starts the intent; returns the chooser's list, or null when it launched without asking. */
    private ListView start() {
        host.startActivity(pdfIntent());
        // Lets the chooser fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityResolver resolver = (ActivityResolver) host.getFragmentManager()
                .findFragmentByTag(ActivityResolver.class.getName());
        return resolver != null && resolver.getView() != null
                ? (ListView) resolver.getView().findViewById(R.id.wv_resolver_list_view) : null;
    }

    private void choose(ListView list, int position, int button) {
        // The row is selected first; the buttons act on that selection and sit in the list's
        // parent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        View root = (View) list.getParent();
        root.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ComponentName started() {
        // This consumes the started intent, so each call sees only launches since the last one.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent != null ? intent.getComponent() : null;
    }

    @Test
    public void justOnceLaunchesAndAlwaysIsRemembered() {
        ListView list = start();
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getCount());
        // While the chooser is up, nothing has been launched.
        assertNull(started());

        choose(list, 0, R.id.wv_just_once);
        // Position 0 holds Viewer A in the chooser's order.
        assertEquals(VIEWER_A, started());

        // "Just once" is not remembered: the chooser asks again.
        list = start();
        assertNotNull(list);
        choose(list, 1, R.id.wv_always);
        assertEquals(VIEWER_B, started());

        // "Always" is: the next start goes to the same app without a list.
        assertNull(start());
        assertEquals(VIEWER_B, started());
    }
}
