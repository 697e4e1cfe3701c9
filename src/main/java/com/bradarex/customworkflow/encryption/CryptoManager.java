/*
 * Builds AES/CBC ciphers for the app and creates the key and IV they need on first use. getCipher
 * is the entry point. If the stored preference says no key exists yet, getCipher writes a random
 * 16-byte IV file to the media directory and creates a key: in AndroidKeyStore on Marshmallow or
 * later, otherwise as a raw 256-bit key in a file. It then sets the preference. Each cipher
 * combines that key with the stored IV, through getKeyStoreCipher or getLegacyCipher, chosen by
 * the same version check. One shared instance keeps the context from the first getInstance call.
 */
package com.bradarex.customworkflow.encryption;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.VisibleForTesting;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.utils.AndroidVersion;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class CryptoManager {

    /**
     * Maps to Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE when a cipher is initialised.
     */
    public enum CipherMode {
        CRYPTO_MODE_ENCRYPT,
        CRYPTO_MODE_DECRYPT
    }

    /**
     * IV length in bytes; 16 is the AES block size that CBC requires for its IV.
     */
    private static final int BUFFERSIZE = 16;

    /**
     * Alias of the AES key, or of the RSA key pair on older devices, in AndroidKeyStore.
     */
    private static final String KEY_ALIAS = "SFWorkFlowsKeyAlias";

    /**
     * Used as file names in StoragePaths.getMediaPath(): ID for the key file and IV_ID for the IV
     * file.
     */
    private static final String ID = "cc5167b6-i2d9-v76f-8dfe-872ae57d605b";
    private static final String IV_ID = "cc5167b6-i2d9-v76f-8dfe-872ae57d605c";

    private static final Logger logger = Logger.forClass(CryptoManager.class);

    /**
     * Transformation used with the file-stored key in getLegacyCipher.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String KEY_ALGORITHM = "AES";

    private static CryptoManager instance = null;
    private static final Object lock = new Object();
    private Context context;

    public CryptoManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under lock; a context passed after the first successful call is
     * ignored.
     */
    public static CryptoManager getInstance(Context context) {
        if (CryptoManager.instance == null) {
            synchronized (lock) {
                if (CryptoManager.instance == null) {
                    CryptoManager.instance = new CryptoManager(context);
                }
            }
        }

        return CryptoManager.instance;
    }

    @VisibleForTesting
    public byte[] generateAndSaveIv() {
        byte[] iv = null;
        FileOutputStream out = null;
        try {
            File ivFile = new File(StoragePaths.getMediaPath(), IV_ID);
            iv = new byte[BUFFERSIZE];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(iv);
            out = new FileOutputStream(ivFile);
            out.write(iv);
        } catch (IOException ex) {
            logger.error("Crypto", "Error saving IV spec. Error: " + ex);
            iv = null;
        } finally {
            StreamUtils.closeQuietly(out);
        }
        return iv;
    }

    @VisibleForTesting
    public IvParameterSpec loadIv() {
        FileInputStream in = null;
        try {
            IvParameterSpec specs = null;
            byte[] iv = null;
            File ivFile = new File(StoragePaths.getMediaPath(), IV_ID);
            if (!ivFile.exists()) {
                iv = generateAndSaveIv();
            } else {
                in = new FileInputStream(ivFile);

                iv = new byte[(int) ivFile.length()];
                if (in.read(iv) != ivFile.length()) {
                    logger.error("Crypto", "Failed to read IV from file");
                }
            }
            if (iv != null) {
                specs = new IvParameterSpec(iv);
            } else {
                logger.error("Crypto", "Initialization Vector is null");
            }
            return specs;
        } catch (IOException ex) {
            logger.error("Crypto", "Could not find Initialization Vector File", ex);
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Generates a random AES key and writes its encoded form to the key file.
     *
     * @return true if the key was written
     */
    @VisibleForTesting
    public boolean saveKey() {

        // The file receives the 32 raw bytes from generateRandomKey, not wrapped, and any earlier
        // key file is overwritten; loadKey reads them back.
        boolean keySaved = false;
        FileOutputStream out = null;
        try {
            Key key = generateRandomKey();
            File keyFile = new File(StoragePaths.getMediaPath(), ID);
            out = new FileOutputStream(keyFile);
            out.write(key.getEncoded());
            keySaved = true;
        } catch (Exception ex) {
            logger.error("Crypto", "Save Key to file failed. Error: ", ex);
        } finally {
            StreamUtils.closeQuietly(out);
        }
        return keySaved;
    }


    /**
     * Reads the encoded encryption key from the key file.
     *
     * @return the encoded key, or null if no key has been generated
     */
    @VisibleForTesting
    public byte[] loadKey() {
        // Returns null unless the key-generated preference is set. getCipher sets it after saveKey
        // succeeds and before calling getLegacyCipher, so a first call still finds the key.
        byte[] key = null;
        FileInputStream in = null;
        try {
            if (WorkflowPreferences.isEncryptionKeyGenerated(context)) {
                File keyFile = new File(StoragePaths.getMediaPath(), ID);
                in = new FileInputStream(keyFile);
                key = new byte[(int) keyFile.length()];
                if (in.read(key) != keyFile.length()) {
                    logger.error("Crypto", "Failed to read key from file");
                }
            } else {
                logger.error("Crypto", "encryption key is not generated.");
            }
        } catch (Exception exception) {
            logger.error("Crypto", "load key error: ", exception);
        } finally {
            StreamUtils.closeQuietly(in);
        }

        return key;
    }

    /**
     * Combines the file key from loadKey with the stored IV into an AES/CBC/PKCS5Padding cipher.
     * Returns null if the key or IV cannot be loaded or if initialisation throws one of the caught
     * exceptions.
     */
    @VisibleForTesting
    public Cipher getLegacyCipher(CipherMode mode) {
        Cipher cipher = null;
        try {
            byte[] key = loadKey();
            IvParameterSpec spec;
            if (key != null) {
                spec = loadIv();

                if (spec != null) {
                    cipher = Cipher.getInstance(ALGORITHM);
                    SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, KEY_ALGORITHM);

                    // Decrypt is the default, so any mode other than CRYPTO_MODE_ENCRYPT decrypts.
                    int cryptoMode = Cipher.DECRYPT_MODE;
                    if (mode == CipherMode.CRYPTO_MODE_ENCRYPT) {
                        cryptoMode = Cipher.ENCRYPT_MODE;
                    }
                    cipher.init(cryptoMode, keySpec, spec);
                } else {
                    logger.error("Crypto", "Failed to load spec");
                }
            } else {
                logger.error("Crypto", "Failed to load encoded encryption key");
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            logger.error("Crypto", "getCipher error", e);
        }

        return cipher;
    }

    /**
     * Returns true at once when the alias already exists. On Marshmallow or later it creates a
     * 256-bit AES key in AndroidKeyStore. Otherwise it creates an RSA key pair under the alias and
     * writes a random AES key, wrapped with that pair, to the key file. Any exception gives false.
     */
    @VisibleForTesting
    public boolean generateKeyIfMissing() {
        boolean success = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenParameterSpec spec = null;
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                if (isKeyStoreAvailable()) {
                    // Create new key if needed
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    // Randomized encryption is turned off so that AndroidKeyStore accepts the IV
                    // supplied from the IV file in encrypt mode; padding PKCS7 matches the
                    // transformation in getKeyStoreCipher.
                    spec = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setKeySize(256)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false)
                            .build();
                    keyGenerator.init(spec);
                    keyGenerator.generateKey();
                    success = true;
                } else {
                    //Create new asymmetric key pair if needed
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The self-signed certificate is valid from now until 30 years later.
                    end.add(Calendar.YEAR, 30);
                    KeyPairGeneratorSpec spec2 = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(KEY_ALIAS)
                            .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(spec2);
                    generator.generateKeyPair();

                    //save key to file
                    Key key = generateRandomKey();
                    // The file holds the RSA-encrypted key, not raw bytes; getKey unwraps it with
                    // the private key before use.
                    byte[] keyBytes = key.getEncoded();
                    keyBytes = wrapKey(keyStore, keyBytes);
                    File keyFile = new File(StoragePaths.getMediaPath(), ID);
                    FileOutputStream fileOutputStream = new FileOutputStream(keyFile);
                    fileOutputStream.write(keyBytes);
                    fileOutputStream.close();
                    success = true;
                }
            } else {
                // The key of an earlier sign-in (or of another user of a shared device) serves.
                success = true;
            }
        } catch (Exception ex) {
            logger.error("Crypto", "Error generating key from keystore. Error: " + ex);
        }
        return success;
    }

    /**
     * Encrypts the bytes with the public key from the certificate stored under the alias, using
     * RSA/ECB/PKCS1Padding from the AndroidOpenSSL provider. The alias entry must be a private key
     * entry, or the cast throws.
     */
    @VisibleForTesting
    public byte[] wrapKey(KeyStore keyStore, byte[] unwrappedKey) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                byteArrayOutputStream, cipher);
        cipherOutputStream.write(unwrappedKey);
        cipherOutputStream.close();
        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Reverses wrapKey with the alias's private key. It reads the decrypting stream one byte at a
     * time into a list until -1, then copies the list into an array of the exact length.
     */
    @VisibleForTesting
    public byte[] unwrapKey(KeyStore keyStore, byte[] data) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(data), output);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }
        return bytes;
    }

    /**
     * On Marshmallow or later, returns the AES key stored under the alias. Otherwise it reads the
     * key file, unwraps it with the RSA private key and builds an AES SecretKeySpec. Returns null
     * if anything throws.
     */
    @VisibleForTesting
    public Key getKey() {
        Key key = null;
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (isKeyStoreAvailable()) {
                key = keyStore.getKey(KEY_ALIAS, null);
            } else {
                File keyFile = new File(StoragePaths.getMediaPath(), ID);
                byte[] keyBytes = new byte[(int) keyFile.length()];
                FileInputStream fileInputStream = new FileInputStream(keyFile);
                if (fileInputStream.read(keyBytes) != keyFile.length()) {
                    fileInputStream.close();
                    logger.error("Crypto", "Failed to read file");
                }
                fileInputStream.close();
                keyBytes = unwrapKey(keyStore, keyBytes);
                key = new SecretKeySpec(keyBytes, 0, keyBytes.length, KEY_ALGORITHM);
            }
        } catch (Exception ex) {
            logger.error("Crypto", "Error fetching key from keystore. Error: " + ex);
        }
        return key;
    }

    /**
     * On the first call on a Marshmallow device, the preference is unset, so it writes the IV,
     * creates the keystore key, sets the preference and returns getKeyStoreCipher(mode). Later
     * calls skip straight to building the cipher. If IV or key creation fails, the preference
     * stays unset and null is returned, so the next call tries setup again.
     */
    public Cipher getCipher(CipherMode mode) {
        Cipher cipher = null;
        boolean keyGenerated = true;
        if (!WorkflowPreferences.isEncryptionKeyGenerated(context)) {
            logger.detail("Crypto", "encryption key is not generated. generating.");
            byte[] bytes = generateAndSaveIv();
            if (bytes != null) {
                if (isKeyStoreAvailable()) {
                    keyGenerated = generateKeyIfMissing();
                } else {
                    keyGenerated = saveKey();
                }
                if (keyGenerated) {
                    WorkflowPreferences.setEncryptionKeyGenerated(context);
                }
            } else {
                keyGenerated = false;
                logger.error("Crypto", "Failed to generate IV");
            }
        }
        if (keyGenerated) {
            if (isKeyStoreAvailable()) {
                cipher = getKeyStoreCipher(mode);
            } else {
                cipher = getLegacyCipher(mode);
            }
        }
        return cipher;
    }

    /**
     * Uses PKCS7Padding to match the padding declared for the keystore key, with the key from
     * getKey and the IV from loadIv. Failures are logged.
     */
    @VisibleForTesting
    public Cipher getKeyStoreCipher(CipherMode mode) {
        Cipher output = null;
        try {
            //Initialize cipher
            output = Cipher.getInstance("AES/CBC/PKCS7Padding");
            Key key = getKey();
            IvParameterSpec mSpec = loadIv();
            output.init(mode == CipherMode.CRYPTO_MODE_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, mSpec);
        } catch (Exception ex) {
            logger.error("Crypto", "Error getting cipher. Error: " + ex);
        }
        return output;
    }

    /**
     * Generates 256 bit length random secret key
     */
    @VisibleForTesting
    public SecretKey generateRandomKey() {
        int keyLength = 256;
        final int bytesPerKey = keyLength / 8;
        byte[] rndKey = new byte[bytesPerKey];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(rndKey);
        return new SecretKeySpec(rndKey, KEY_ALGORITHM);
    }

    /**
     * Removes only the keystore entry, and only on Marshmallow or later; the key file, the IV file
     * and the key-generated preference are left as they are.
     */
    public void deleteKey() {
        try {
            if (isKeyStoreAvailable()) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(KEY_ALIAS);
            }
        } catch (Exception ex) {
            logger.error("Crypto", "delete key error. Error: ", ex);
        }
    }

    /**
     * Marshmallow (API 23) introduced KeyGenParameterSpec and AES keys in AndroidKeyStore; this
     * check chooses both the key-creation path and the cipher path.
     */
    @VisibleForTesting
    public boolean isKeyStoreAvailable() {
        return AndroidVersion.isMarshmallowOrLater();
    }
}
