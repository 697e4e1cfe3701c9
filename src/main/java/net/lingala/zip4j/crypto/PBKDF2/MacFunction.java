/*
 * Adapts a javax.crypto.Mac to the PRF interface: the constructor looks up the MAC by algorithm
 * name and caches its output length, init keys it, and doFinal returns the tag. Checked JCE
 * exceptions are rethrown wrapped in RuntimeException. Because Mac.doFinal resets the MAC while
 * keeping its key, doFinal can be called repeatedly after a single init.
 */
package net.lingala.zip4j.crypto.PBKDF2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacFunction implements PRF {

    protected Mac mac;
    protected int macLength;
    protected String algorithm;

    public MacFunction(String algorithm) {
        this.algorithm = algorithm;
        try {
            this.mac = Mac.getInstance(algorithm);
            this.macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(byte[] data, int offset, int length) {
        try {
            mac.update(data, offset, length);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }

    @Override
    public byte[] doFinal(byte[] message) {
        return mac.doFinal(message);
    }

    @Override
    public int getHLen() {
        return macLength;
    }

    @Override
    public void init(byte[] key) {
        try {
            // The key bytes are labeled with the same algorithm name the Mac was created with.
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }
}
