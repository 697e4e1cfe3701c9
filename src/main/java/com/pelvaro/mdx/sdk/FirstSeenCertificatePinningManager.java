package com.pelvaro.mdx.sdk;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.Base64;
import android.util.Log;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Validates server certificates against pinned public keys
 */
public class FirstSeenCertificatePinningManager {
    private static final String TAG = "FirstSeenCertPinMgr";

    private static FirstSeenCertificatePinningManager s_instance;
    private Context mContext;
    private Object cacheLock = new Object();
    /**
     * Maps a Base64-encoded public key to the host names it is pinned for. Starts empty, so a null
     * context pins nothing until a recheck.
     */
    private HashMap<String, ArrayList<String>> mPinnedPublicKeys = new HashMap<String, ArrayList<String>>();

    /**
     * Initialize the certification manager.  If the context is non-null,
     * the pinned public keys are fetched from the MDXProvider
     * @param context
     */
    private FirstSeenCertificatePinningManager(Context context) {
        mContext = context;
        if (context != null) {
            mPinnedPublicKeys = MDXProvider.getPinnedPublicKeys(context);
        }
    }


    @VisibleForTesting
    FirstSeenCertificatePinningManager(HashMap<String, ArrayList<String>> publicKeyMap) {
        mPinnedPublicKeys = publicKeyMap;
    }


    /**
     * Obtain the FirstSeenCertificatePinningManager instance for the specified context
     * @param context
     * @return FirstSeenCertificatePinningManager instance for the specified context
     */
    public static synchronized FirstSeenCertificatePinningManager getInstance(final Context context) {

        if (s_instance == null) {
            s_instance = new FirstSeenCertificatePinningManager(context);
        }
        return s_instance;
    }

    /**
     * Verifies the public key of the certificate against the cached pinned certificate using public key
     *
     * @param publicKeyHash Base64 encoded public key
     * @param hostName Host name of server
     * @return true If the cached-certificate matches the hostName
     * @throws CertificateException if any mismatch occurs while validating certificate
     */
    private boolean checkPinnedCert(String publicKeyHash, String hostName) throws CertificateException {
        // On a miss the pinned keys are fetched again once and the lookup is retried; a second
        // miss propagates the CertificateException.
        boolean retVal;
        try {
            retVal = checkAvailablePinnedCert(publicKeyHash, hostName);
        } catch (CertificateException e) {
            // need to recheck with the newly fetched pinned certificates
            synchronized (cacheLock) {
                // mContext is null when built through the test constructor, so this refetch is
                // reached with a null context in that case.
                mPinnedPublicKeys = MDXProvider.getPinnedPublicKeys(mContext);
            }
            Log.d(TAG, "Rechecking with newly fetched pinned certificates");
            retVal = checkAvailablePinnedCert(publicKeyHash, hostName);
        }

        return retVal;
    }

    /*Checks whether an available pinned certificate available for the host name*/
    @VisibleForTesting
    boolean checkAvailablePinnedCert(String publicKeyHash, String hostName) throws CertificateException {

        // The map is read here without cacheLock, so a concurrent refetch or clear may be seen
        // mid-update.
        ArrayList<String> listPinnedCertSubjectNames = mPinnedPublicKeys.get(publicKeyHash);
        if (listPinnedCertSubjectNames == null) {
            Log.e(TAG, String.format("No pinned certificate found for %s", hostName));
            throw new CertificateException();
        }

        // Exact matches are tried over the whole list before any wildcard entry is considered.
        for (Iterator<String> it = listPinnedCertSubjectNames.iterator(); it.hasNext();) {
            String host = it.next();

            if (host.equals(hostName)) {
                Log.i(TAG, "Found the cert matching with hostname : " + hostName);
                return true;
            }
        }

        for (Iterator<String> it = listPinnedCertSubjectNames.iterator(); it.hasNext();) {
            String host = it.next();

            // An entry starting with '*' covers exactly one label. Example: "*.example.com" gives
            // suffix ".example.com"; "a.example.com" has label length 1, equal to its first dot
            // index, so it matches, while "a.b.example.com" and "example.com" do not.
            if (host.charAt(0) == '*' ) {
                String domainName = host.substring(host.indexOf('.') + 1).toLowerCase();
                String domainSuffix = "." + domainName;
                int labelLength = hostName.length() - domainSuffix.length();
                if (labelLength > 0 && hostName.endsWith(domainSuffix)
                        && hostName.indexOf('.') == labelLength) {
                    // cache the matched host name so that it is found directly next time
                    synchronized (cacheLock) {
                        if (mPinnedPublicKeys.get(publicKeyHash) == listPinnedCertSubjectNames) {
                            ArrayList<String> updated = new ArrayList<String>(listPinnedCertSubjectNames);
                            updated.add(hostName);
                            mPinnedPublicKeys.put(publicKeyHash, updated);
                        }
                    }
                    Log.d(TAG, "Pinned cert found for domain contains CN : " + host + "for hostname :" + hostName);
                    return true;
                }

            }

        }

        Log.i(TAG, "Did not get any pinned cert for : " + hostName);
        throw new CertificateException();
    }


    /**
     * Validates the given certificate chain against the cached pinned certificate
     *
     * @param hostName Host name of server
     * @param chain Chain of certificates presented by server
     * @throws CertificateException if any mismatch occurs while validating certificate
     */
    public void validateWithPinnedCertificate(String hostName, Certificate[] chain) throws CertificateException {
        // leaf certificate
        Certificate leafCertificate = chain[0];
        PublicKey leafPubKey = leafCertificate.getPublicKey();
        byte[] leafKeybytes = leafPubKey.getEncoded();

        if (leafKeybytes == null) {
            Log.e(TAG, "Failed to get encoded public key.");
            throw new CertificateException();
        }

        validateWithPinnedPublicKey(hostName, leafKeybytes);
    }


    /**
     * Verifies the public key of the certificate against the cached pinned certificate using public key
     *
     * @param host Host name of server
     * @param keyForSha256Calulation encoded public key, looked up in Base64 form
     * @throws CertificateException if any mismatch occurs while validating certificate
     */
    private void validateWithPinnedPublicKey(String host, byte[] keyForSha256Calulation) throws CertificateException {

        // Host names are lower-cased so exact matching ignores case; pinned names are not lowered,
        // except the domain part of a wildcard.
        String hostName = normalizeHostName(host);
        // Base64.DEFAULT wraps long output and appends a newline, so stored keys must be encoded
        // the same way to match.
        String encoded = Base64.encodeToString(keyForSha256Calulation, Base64.DEFAULT);
        checkPinnedCert(encoded, hostName);
    }

    private String normalizeHostName(String host) {
        return host.toLowerCase();
    }

    //clear all pinned certificates
    public void clearAllPinnedCertificates() {
        synchronized (cacheLock) {
            // Clears the map in place, so a later miss triggers a refetch through checkPinnedCert.
            mPinnedPublicKeys.clear();
        }
    }
}
