package com.bradarex.customworkflow.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradarex.customworkflow.database.dao.ServerConstantsDao;
import com.pelvaro.workflows.stubserver.LoopbackInterceptor;
import com.pelvaro.workflows.stubserver.WorkflowStubServer;

import io.swagger.client.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
    }

    @Test
    public void refreshedCurrencyListIsStoredAndServed() throws Exception {
        CurrencyRepository.getInstance().refreshCurrencies();
        for (int i = 0; i < 100 && CurrencyRepository.getInstance().getCurrencies().size() != 7; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("USD", "EUR", "GBP", "JPY", "INR", "CAD", "AUD"),
                CurrencyRepository.getInstance().getCurrencies());
        assertEquals("USD,EUR,GBP,JPY,INR,CAD,AUD", ServerConstantsDao.getInstance().queryEntities("type = ?",
                new String[]{ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue()}, null).get(0).getList());
    }
}
