package com.bradarex.customworkflow.encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        for (java.security.Provider p : java.security.Security.getProviders()) System.out.println("PROV " + p.getName());
        try { java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore"); ks.load(null); System.out.println("KS OK " + ks.getProvider()); } catch (Exception e) { System.out.println("KS FAIL " + e); }
        try { javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding"); System.out.println("C OK " + c.getProvider()); } catch (Exception e) { System.out.println("C FAIL " + e); }
        try { javax.crypto.KeyGenerator g = javax.crypto.KeyGenerator.getInstance("AES", "AndroidKeyStore"); System.out.println("KG OK " + g.getProvider()); } catch (Exception e) { System.out.println("KG FAIL " + e); }
    }
}
