/*
 * Produces 32-byte random buffers. It uses MDXEncryption when the app is wrapped and that
 * encryption is supported. Otherwise it uses a lazily created SecureRandom, kept in a static field
 * and reused by later calls.
 */
package com.pelvaro.commons.security;

import android.content.Context;
import android.util.Log;

import com.pelvaro.mdx.sdk.MDXEncryption;
import com.pelvaro.mdx.sdk.MDXProvider;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class MdxRandomSource {
    private static final String TAG = MdxRandomSource.class.getName();

    private static SecureRandom secureRandom;

    /**
     * True only when both checks pass; a wrapped app without encryption support logs an error and
     * falls through to false.
     */
    private static boolean isMdxEncryptionAvailable(final Context context) {
        if (MDXProvider.isThisAppWrapped(context)) {
            if (MDXEncryption.isEncryptionSupported()) {
                return true;
            } else {
                Log.e(TAG, "Encryption is not supported on this device by MDX");
            }
        }

        return false;
    }

    /**
     * Returns an array of 32 random bytes
     *
     * @param context Context of the application requesting the random bytes.
     * @return array of 32 random bytes
     */
    public static byte[] generateRandomBytes(final Context context) {
        byte[] randomData = new byte[32];
        if (isMdxEncryptionAvailable(context)) {
            MDXEncryption.fillWithRandom(randomData);
        } else {
            // Created on first fallback use: SHA1PRNG is requested, and if no provider offers it
            // the platform default SecureRandom is used instead.
            if (secureRandom == null) {
                try {
                    secureRandom = SecureRandom.getInstance("SHA1PRNG");
                } catch (NoSuchAlgorithmException e) {
                    secureRandom = new SecureRandom();
                }
            }
            secureRandom.nextBytes(randomData);
        }

        return randomData;
    }
}
