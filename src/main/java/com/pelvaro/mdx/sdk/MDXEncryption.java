package com.pelvaro.mdx.sdk;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MDXEncryption {

	private static final String MDX_CRYPTO_FUNCTIONS_CLASS = "com.pelvaro.mdx.lib.MDXCryptoFunctions";

	private static final String TAG = "MDXSDK-Encryption";

    /**
     * Set before loading the class, so a failed load is never retried and every wrapper keeps
     * returning false or null.
     */
    static boolean bInitialized = false;

	static Class<?> cMDXCryptoFunctions = null;
	static Method mfillWithRandom = null;
	static Method mperformHash = null;
	static Method mPBEncrypt = null;
	static Method mPBDecrypt = null;
	static Method mIsEncryptionSupported = null;
	
	/**
	 * Swallows lookup failures so the SDK still works when the crypto class is absent; callers
	 * then get false or null from every wrapper.
	 */
	protected static synchronized void initialize(final Context context) {
        if (!bInitialized) {
            bInitialized = true;

            try {
                initialize(context.getClassLoader());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Failed to find class = " + MDX_CRYPTO_FUNCTIONS_CLASS, e);
            } catch (NoSuchMethodException e) {
                Log.wtf(TAG, "Failed to find method", e);
            } catch (IllegalArgumentException e) {
                Log.wtf(TAG, "Illegal argument", e);
            }
        }
	}

    /**
     * Package-visible overload that throws instead of logging, and it does not set bInitialized.
     */
    static synchronized void initialize(final ClassLoader cl) throws ClassNotFoundException, NoSuchMethodException {
        cMDXCryptoFunctions = cl.loadClass(MDX_CRYPTO_FUNCTIONS_CLASS);

        mfillWithRandom = cMDXCryptoFunctions.getDeclaredMethod("fillWithRandom", new Class[] { byte[].class });
        mperformHash = cMDXCryptoFunctions.getDeclaredMethod("performHash", new Class[] { int.class, byte[].class });
        // PBEncrypt and PBDecrypt must keep the same parameter types (byte[], byte[], int, char[])
        // as the target class or lookup fails.
        mPBEncrypt = cMDXCryptoFunctions.getDeclaredMethod("PBEncrypt", new Class[] { byte[].class, byte[].class, int.class, char[].class });
        mPBDecrypt = cMDXCryptoFunctions.getDeclaredMethod("PBDecrypt", new Class[] { byte[].class, byte[].class, int.class, char[].class });
        mIsEncryptionSupported = cMDXCryptoFunctions.getDeclaredMethod("isEncryptionSupported", new Class[] {});
    }
	
	/**
	 * Determine if encryption is supported by the MDX application.
	 * 
	 * Returns false if the MDX crypto functions are not available
	 * or the call to them fails.
	 */
	public static boolean isEncryptionSupported() {
		if (mIsEncryptionSupported != null) {
			Object ret = null;
			try {
				// Static method, so the receiver is null; a null or non-Boolean result would throw
				// an uncaught exception.
				ret = mIsEncryptionSupported.invoke(null);
				return ((Boolean)ret).booleanValue();
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"Invalid arguments", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,"Illegal access", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invalid target", e);
			}
		}
		return false;
	}
	
	/**
	 * This remaps to MDXCryptoFunctions' method using reflection.
	 * Use if available. initialize() must have been called first.
	 * 
	 * @param buffer byte buffer that one wants to fill with secure random data
	 * @return boolean indicating success
	 */

	public static boolean fillWithRandom(byte[] buffer) {
		if (mfillWithRandom != null) {
			Object ret = null;
			try {
				// The cast to Object stops varargs from spreading the byte array into separate
				// arguments.
				ret = mfillWithRandom.invoke(null, (Object) buffer);
				// The buffer is filled in place by the target; the return only reports success.
				return ((Boolean)ret).booleanValue();
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"Invalid arguments", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,"Illegal access", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invalid target", e);
			}
		}
		return false;
	}

	/**
	 * This remaps to MDXCryptoFunctions' method using reflection.
	 * Use if available. initialize() must have been called first.
	 * 
	 * @param algorithm hash algorithm identifier
	 * @param message data to hash
	 * @return computed hash
	 */

	public static byte[] performHash(int algorithm, byte[] message) {
		// A null return means the function is unavailable or the call failed, not an empty hash.
		if (mperformHash != null) {
			Object ret = null;
			try {
				ret = mperformHash.invoke(null, algorithm, message);
				return (byte[])ret;
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"Invalid arguments", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,"Illegal access", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invalid target", e);
			}
		}
		return null;
	}

	/**
	 * This remaps to MDXCryptoFunctions' method using reflection.
	 * Use if available. initialize() must have been called first.
	 * 
	 * Encrypt the given data using the provided salt and password
	 * 
	 * @param data to encrypt
	 * @param salt
	 * @param iterations number of iterations
	 * @param password
	 * @return encrypted data
	 */
	
	public static byte[] PBEncrypt(byte[] data, byte[] salt, int iterations, char[] password) {
		if (mPBEncrypt != null) {
			Object ret = null;
			try {
				// A null result also covers a failure thrown inside the target, wrapped as
				// InvocationTargetException.
				ret = mPBEncrypt.invoke(null, data, salt, iterations, password);
				return (byte[])ret;
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"Invalid arguments", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,"Illegal access", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invalid target", e);
			}
		}
		return null;
	}

	/**
	 * This remaps to MDXCryptoFunctions' method using reflection.
	 * Use if available. initialize() must have been called first.
	 * 
	 * Decrypt the given data using the provided salt and password
	 * 
	 * @param data to decrypt
	 * @param salt
	 * @param iterations number of iterations
	 * @param password
	 * @return decrypted data
	 */

	public static byte[] PBDecrypt(byte[] data, byte[] salt, int iterations, char[] password) {
		if (mPBDecrypt != null) {
			Object ret = null;
			try {
				// Decryption failures inside the target, such as a wrong password, also give null
				// rather than throwing.
				ret = mPBDecrypt.invoke(null, data, salt, iterations, password);
				return (byte[])ret;
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"Invalid arguments", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG,"Illegal access", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invalid target", e);
			}
		}
		return null;
	}
}
