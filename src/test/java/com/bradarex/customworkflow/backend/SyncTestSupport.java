/*
 * Builds a fresh backend for each sync test and takes it down again. The private constructor keeps
 * a fixed order: singletons and key store first, then the ShareFile store root, the two loopback
 * servers and the interceptors that route the generated API clients to them. After that come
 * emptied tables, the sign-in, the root folders, the media setting and the SDK session. stop shuts
 * the servers and empties the tables. await lets a test poll for the outcome of background work
 * while it drains main-thread messages.
 */
package com.bradarex.customworkflow.backend;

import android.os.Looper;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.controller.Sharefile.SharefileSessionManager;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.ContentProviderDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.utils.FileUtils;
import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.PushStubServer;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the sync tests: the workflow and push server stand-ins on loopback (seeded), the ShareFile
 * store in a temporary folder, and a signed-in current account whose SDK session is open.
 */
public final class SyncTestSupport {
    public final WorkflowStubServer server;
    public final PushStubServer push;
    public final Account account;

    private SyncTestSupport(File store) throws Exception {
        AppSingletons.reset();
        DeviceKeyStore.install();
        LocalStore.setRoot(store);
        // Both servers are started with port 0, and the interceptors below use whatever port each
        // server reports through getPort.
        server = new WorkflowStubServer().start(0).seedDefault();
        push = new PushStubServer().start(0);
        // Each interceptor goes on a different generated client: the workflow API client is routed
        // to the workflow server, the push client to the push server.
        LoopbackInterceptor.install(io.swagger.client.Configuration.getDefaultApiClient().getHttpClient(), server.getPort());
        LoopbackInterceptor.install(com.bradarex.cwpn.Configuration.getDefaultApiClient().getHttpClient(), push.getPort());
        // Tables are emptied before sign-in, so the account that sign-in stores is the only one
        // left.
        clearTables();
        account = RestTestAccount.signIn();
        FileUtils.createRootFolders();
        WorkflowPreferences.setSubmitMediaData(SecureForm.getAppContext(), "networkSettingWiFiAndMobileData");
        // Needs the account and token from signIn, so it must stay after that call.
        SharefileSessionManager.getInstance(account.getApiControlPlane()).initSdkClient(account.getSFOAuthToken());
    }

    public static SyncTestSupport start(File store) throws Exception {
        return new SyncTestSupport(store);
    }

    /**
     * Resets the singletons before stopping the servers and clears the tables last, which also
     * unsets the current account.
     */
    public void stop() throws Exception {
        AppSingletons.reset();
        server.stop();
        push.stop();
        clearTables();
    }

    /** The DAOs outlive a test, so the tables and the account are emptied around each one. */
    private static void clearTables() {
        // The AccountProviderDao instance is cast so that all six DAOs can be emptied through the
        // same deleteAll loop.
        for (ContentProviderDao dao : new ContentProviderDao[]{WorkflowsDao.getInstance(), TemplatesDao.getInstance(),
                TemplateFilesDao.getInstance(), FormsDao.getInstance(), FormFilesDao.getInstance(),
                (ContentProviderDao) AccountProviderDao.getInstance()}) {
            dao.deleteAll();
        }
        AccountController.getInstance().setCurrentAccount(null);
    }

    /**
     * Waits up to thirty seconds for background work to bring about the condition, running what it
     * posts to the main thread meanwhile.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms after the call, and the condition is checked again about every
        // 20 ms until then.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idles the main looper before each check, so results that background work posted to
            // the main thread are delivered before the condition looks for them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the deadline passes without the condition returning true; an exception
        // thrown by the condition propagates at once instead.
        fail("Timed out waiting for " + what);
    }
}
