/*
 * Decodes base64 text held as bytes into raw bytes. It first trims trailing whitespace and '='
 * from the end while counting the padding. It then turns each alphabet symbol into 6 bits,
 * emitting 3 bytes for every 4 symbols, and handles the padded tail last. Whitespace anywhere is
 * skipped, and any other character outside the alphabet returns null.
 */
package com.pelvaro.media.server;

/**
 * Facility to convert base64 serialized form of bytes to byte array.
 *
 */
class Base64Decoder
{
    public static byte[] decode(byte[] base64Data)
    {
        return decode(base64Data, base64Data.length);
    }

    public static byte[] decode(byte[] base64Data, int base64Length)
    {
        // Returns null when a character outside the base64 alphabet is found

        byte[] decodedData = new byte[(base64Length / 4) * 3];
        // The buffer is an upper bound, (length/4)*3, so input shorter than 4 bytes gives an empty
        // result.
        if (decodedData.length == 0)
            return new byte[0];

        int pad = 0;
        // Moves the effective end back over trailing whitespace and padding; for "TWE=\n" the
        // length drops to 3 and pad becomes 1.
        for (int i = base64Length - 1; base64Data[i] == '\n' || base64Data[i] == '\r' ||
                base64Data[i] == ' ' || base64Data[i] == '\t' || base64Data[i] == '=';
                i--)
        {
            if (base64Data[i] == '=')
            {
                pad++;
            }
            base64Length--;
        }

        int bitBuffer = 0;
        int bitBufferLength = 0;
        int targetLength = 0;

        for (int i = 0; i < base64Length; ++i)
        {
            byte base64 = base64Data[i];

            if (base64 == '\n' || base64 == '\r' || base64 == ' ' || base64 == '\t')
                continue;

            // Maps A-Z to 0-25, a-z to 26-51 and 0-9 to 52-61; for example 'a' (97) minus (97-26)
            // gives 26.
            if (base64 >= 'A' && base64 <= 'Z')
            {
                base64 -= 'A';
            }
            else if (base64 >= 'a' && base64 <= 'z')
            {
                base64 -= ('a' - 26);
            }
            else if (base64 >= '0' && base64 <= '9')
            {
                base64 += (52 - '0');
            }
            else if (base64 == '+')
            {
                base64 = 62;
            }
            else if (base64 == '/')
            {
                base64 = 63;
            }
            else
            {
                return null;
            }

            bitBuffer = (bitBuffer << 6) | (byte) base64;

            // The counter only counts alphabet symbols, so every fourth one (counts 3, 7, 11, ...)
            // completes 24 bits, which are split into three bytes.
            if (bitBufferLength % 4 == 3)
            {
                // It's time to pull out 3 bytes
                decodedData[targetLength++] = (byte) ((bitBuffer & 0xff0000) >> 16);
                decodedData[targetLength++] = (byte) ((bitBuffer & 0x00ff00) >> 8);
                decodedData[targetLength++] = (byte) (bitBuffer & 0x0000ff);
            }
            bitBufferLength++;
        }

        // The leftover symbols are shifted as if the padding were zero bits; "TWE=" holds 18 bits,
        // is shifted by 6 to 24 bits and gives 2 bytes, while two pads give 1 byte.
        if (pad > 0)
        {
            bitBuffer <<= (6 * pad);
            decodedData[targetLength++] = (byte) ((bitBuffer & 0xff0000) >> 16);
            if (pad == 1)
            {
                decodedData[targetLength++] = (byte) ((bitBuffer & 0x00ff00) >> 8);
            }
        }

        // Trims the upper-bound buffer to the bytes actually written.
        byte[] result = new byte[targetLength];
        System.arraycopy(decodedData, 0, result, 0, targetLength);
        return result;
    }
}
