/*
 * Starts a workflow stub server with its default seed, routes the shared API client's HTTP traffic
 * to the port the server reports, and signs a test account in. It then refreshes the currency list
 * and checks both what the repository serves and the constants row it stored. The refresh
 * completes in the background, so the test polls before asserting. tearDown stops the server and
 * forgets the account.
 */
package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradarex.customworkflow.database.dao.ServerConstantsDao;
import com.bradarex.customworkflow.database.model.ServerConstantsEntity;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import io.swagger.client.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshing the currency list from the workflow server stand-in stores it and serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyRepositoryTest {
    private WorkflowStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new WorkflowStubServer().start(0).seedDefault();
        LoopbackInterceptor.install(Configuration.getDefaultApiClient().getHttpClient(), server.getPort());
        RestTestAccount.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
        RestTestAccount.signOut();
    }

    private static List<ServerConstantsEntity> storedCurrencies() {
        // Only constants rows whose type is CURRENCY_LIST are returned.
        return ServerConstantsDao.getInstance().queryEntities("type = ?",
                new String[]{ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue()}, null);
    }

    @Test
    public void refreshedCurrencyListIsStoredAndServed() throws Exception {
        List<String> served = Arrays.asList("USD", "EUR", "GBP", "JPY", "INR", "CAD", "AUD");
        CurrencyRepository.getInstance().refreshCurrencies();
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper on each
        // pass so posted results run; it stops once a row is stored and the repository serves the
        // expected list, and a timeout leaves the assertions below to fail.
        for (int i = 0; i < 200 && (storedCurrencies().isEmpty()
                || !served.equals(CurrencyRepository.getInstance().getCurrencies())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(served, CurrencyRepository.getInstance().getCurrencies());
        // The stored row keeps the codes as one comma-joined string in the server's order.
        assertEquals("USD,EUR,GBP,JPY,INR,CAD,AUD", storedCurrencies().get(0).getList());
    }
}
