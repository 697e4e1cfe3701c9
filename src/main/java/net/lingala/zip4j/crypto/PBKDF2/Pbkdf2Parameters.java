/*
 * Carries the PBKDF2 settings Pbkdf2Engine reads: the HMAC algorithm name, the salt and the
 * iteration count.
 */
package net.lingala.zip4j.crypto.PBKDF2;

public class Pbkdf2Parameters {

    protected String algorithm;
    protected String encoding;
    protected byte[] salt;
    protected int iterationCount;
    protected byte[] reserved;

    /**
     * Leaves the algorithm null, so key derivation needs the other constructor; iterations default
     * to 1000.
     */
    public Pbkdf2Parameters() {
        this.algorithm = null;
        this.encoding = "UTF-8";
        this.salt = null;
        this.iterationCount = 1000;
        this.reserved = null;
    }

    public Pbkdf2Parameters(String algorithm, String encoding, byte[] salt, int iterationCount) {
        this.algorithm = algorithm;
        this.encoding = encoding;
        // The salt array is kept by reference, not copied.
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.reserved = null;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
