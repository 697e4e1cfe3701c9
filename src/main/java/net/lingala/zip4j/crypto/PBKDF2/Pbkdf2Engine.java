/*
 * Implements PBKDF2 key derivation: the password keys an HMAC, and each output block is the XOR of
 * iterationCount chained HMAC results that start from the salt followed by the block number. The
 * public deriveKey keys the PRF first, then the protected deriveKey fills whole blocks and trims
 * the result to the requested length.
 */
package net.lingala.zip4j.crypto.PBKDF2;

import net.lingala.zip4j.util.Raw;

public class Pbkdf2Engine {

    protected Pbkdf2Parameters parameters;
    protected PRF prf;

    public Pbkdf2Engine() {
        parameters = null;
        prf = null;
    }

    public Pbkdf2Engine(Pbkdf2Parameters parameters) {
        this.parameters = parameters;
        this.prf = null;
    }

    protected int divideRoundUp(int x, int y) {
        return (x / y) + (((x % y) > 0) ? 1 : 0);
    }

    /**
     * The PRF is created once from the parameters' algorithm and then reused, rekeyed with each
     * new password; parameters must be non-null here.
     */
    protected void initKey(byte[] password) {
        if (prf == null)
            prf = new MacFunction(parameters.getAlgorithm());

        prf.init(password);
    }

    // Writes the value big-endian into four bytes at the offset.
    protected void writeInt(byte[] output, int offset, int value) {
        // Block number 1, for example, becomes the bytes 00 00 00 01.
        output[offset + 0] = (byte) (value / 0x1000000);
        output[offset + 1] = (byte) (value / 0x10000);
        output[offset + 2] = (byte) (value / 0x100);
        output[offset + 3] = (byte) value;
    }

    protected void computeBlock(byte[] output, int outputOffset, PRF prf, byte[] salt, int iterationCount, int blockNumber) {
        int hLen = prf.getHLen();
        byte U_i[] = new byte[hLen];
        // Starts as the salt followed by the four-byte block number; each round then replaces it
        // with the PRF output of hLen bytes.
        byte U_i_1[] = new byte[salt.length + 4];

        System.arraycopy(salt, 0, U_i_1, 0, salt.length);
        writeInt(U_i_1, salt.length, blockNumber);

        // U_i accumulates the XOR of every round's output; with an iteration count of zero the
        // block stays all zeros.
        for (int i = 0; i < iterationCount; i++) {
            U_i_1 = prf.doFinal(U_i_1);
            xorInto(U_i, U_i_1);
        }

        System.arraycopy(U_i, 0, output, outputOffset, hLen);
    }

    protected void xorInto(byte result[], byte source[]) {
        for (int i = 0; i < result.length; i++) {
            result[i] ^= source[i];
        }
    }

    protected byte[] deriveKey(PRF prf, byte[] salt, int iterationCount, int dkLength) {
        byte[] salty;
        if (salt == null)
            salty = new byte[0];
        else
            salty = salt;

        int hLen = prf.getHLen();
        // With dkLength 50 and a 20-byte HMAC, l = 3 blocks and r = 10 bytes used from the last
        // one, so the 60-byte buffer is cut to 50 below.
        int l = divideRoundUp(dkLength, hLen);
        int r = dkLength - (l - 1) * hLen;

        byte T[] = new byte[l * hLen];
        int outputOffset = 0;

        for (int i = 1; i <= l; i++) {
            computeBlock(T, outputOffset, prf, salty, iterationCount, i);
            outputOffset += hLen;
        }

        if (r < hLen) {
            byte TLast[] = new byte[dkLength];
            System.arraycopy(T, 0, TLast, 0, dkLength);
            T = TLast;
        }

        return T;
    }

    public byte[] deriveKey(char[] password, int dkLength) {
        if (password == null) {
            throw new NullPointerException();
        }
        initKey(Raw.convertCharArrayToByteArray(password));

        // A requested length of zero yields exactly one full PRF output.
        if (dkLength == 0)
            dkLength = prf.getHLen();

        return deriveKey(prf, parameters.getSalt(), parameters.getIterationCount(), dkLength);
    }
}
