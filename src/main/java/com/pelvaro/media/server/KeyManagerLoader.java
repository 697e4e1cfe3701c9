/*
 * Builds the key managers for the server from a BKS key store held as Base64 text inside the
 * class. The text is decoded with Base64Decoder, loaded as a BKS KeyStore with a fixed password,
 * and passed to a KeyManagerFactory of the platform's default algorithm, which uses the same
 * password to recover the private keys. Nothing is cached, so each call decodes and loads the
 * store again.
 */
package com.pelvaro.media.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Loads the server's key managers from an embedded BKS key store.
 */
class KeyManagerLoader 
{
    /**
     * Serves both as the store's integrity password in load and as the key recovery password in
     * init, so any replacement store must use this value for both.
     */
    private static String pass = "android";

    /**
     * Throws if the text does not decode to a valid BKS store, if the password fails, or if the
     * default key manager algorithm is not available.
     */
    public static KeyManager[] loadKeyManagers() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
    {
        // Must stay a BKS store, since it is read with KeyStore.getInstance("BKS") below;
        // replacing the key means replacing this whole string.
        String data = "AAAAAQAAABRWDfd0ZhyaaVP7reyRbzMEQAADZgAABJIEAAZjaXRyaXgAAAE+" +
              "eQpHuAAAAAEABVguNTA5AAACBTCCAgEwggGrAgRRh28bMA0GCSqGSIb3DQEBBQUAMIGJMR8w" +
              "HQYJKoZIhvcNAQkBFhBwcm94eUBjaXRyaXguY29tMQswCQYDVQQGEwJJTjESMBAGA1UECAwJ" +
              "S2FybmF0YWthMRIwEAYDVQQHDAlCYW5nYWxvcmUxDzANBgNVBAoMBmNpdHJpeDEPMA0GA1UE" +
              "CwwGY2l0cml4MQ8wDQYDVQQDDAZjaXRyaXgwHhcNMTMwNTA2MDg1MTM5WhcNMjMwNTA0MDg1" +
              "MTM5WjCBiTEfMB0GCSqGSIb3DQEJARYQcHJveHlAY2l0cml4LmNvbTELMAkGA1UEBhMCSU4x" +
              "EjAQBgNVBAgMCUthcm5hdGFrYTESMBAGA1UEBwwJQmFuZ2Fsb3JlMQ8wDQYDVQQKDAZjaXRy" +
              "aXgxDzANBgNVBAsMBmNpdHJpeDEPMA0GA1UEAwwGY2l0cml4MFwwDQYJKoZIhvcNAQEBBQAD" +
              "SwAwSAJBAJMZ6bBERoI230bsy/rDos1gFEFqz+5f25fW54xQnTH5wiGoLRNG99n85onplv0b" +
              "MdVv1IxJ47mnA5fNzlWTRlsCAwEAATANBgkqhkiG9w0BAQUFAANBAGoDBl8K5CeuY4Ux6PS2" +
              "+rNMVNIUQx8LZf0Gzez3M6uUyvRMpEOe4dTMW3zpWX+M+O9kEH25t0QpnAtY91muHFgAAAGM" +
              "AAAAFH6bdbEj5Y9Er/LKPBLM0Bo+xlV7AAAFM2hv97wHJ1hNb1LspL1IutDfOvRB/r0bICej" +
              "vv+wSj45U4ivMCleI6hH7JpoWuuKgE4cv3SNyhhAAx8alkeib9t4N5wUfGQvQoXlCd8pJjld" +
              "lIOOrj0VFrTpaAm11IhQdtHoscGwgxnT0VVifsJCTwDssG08YXo6j7+bjsEQyNgqcDMK+s8w" +
              "np36nD15N36rP5cRnWJYE6QsXii9BYQSKIBwN7tSrNF6rjFgKI+9od4RXkNm8JVTmMx9kboh" +
              "nLbWa2dTK3c9kSQZ6d/ZTCSkX2O5FWruivQYBdTrO5/xP/P3fHBWrQXSkVIRb5HSrn0IkXhZ" +
              "A2xGKaYdhE6kT/fkU2iUS1fGPl4Gdl+o+pUG0jQz/eWyz/mM7IzT07SSUKR4m1GYT38TTl8i" +
              "okk7JCO8V5sdfccf7iA8/X5AeCZy+KXSK2TFAgD3dpvcSiDR+afBAYA31jXSojIRBbdKnrEj" +
              "Utx6MJ1P0eDUnEW/uuFMHe9mAIwmd413fqQku1Cw9ku/o2cyHtds";
        // Base64 text is plain ASCII, so getBytes() with the default charset yields the same bytes
        // on any platform.
        InputStream is = new ByteArrayInputStream(Base64Decoder.decode(data.getBytes()));
        KeyStore clientStore = KeyStore.getInstance("BKS");
        clientStore.load(is, pass.toCharArray());
        // load has read the whole store by this point, so the stream is no longer needed.
        is.close();
        // The default algorithm is set by the platform's security configuration, so the returned
        // manager type depends on the device.
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(clientStore, pass.toCharArray());
        return kmfactory.getKeyManagers();
    }
}
