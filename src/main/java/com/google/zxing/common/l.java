/*
 * Guesses the character encoding of raw bytes from a scanned code. A character set named in the
 * hints is returned outright. Otherwise a single pass tracks whether the bytes could still be
 * UTF-8, ISO-8859-1 or Shift_JIS, and it stops early once all three are ruled out. The final
 * choice prefers UTF-8 when multi-byte sequences or a leading byte order mark were seen, then
 * Shift_JIS on strong evidence or a Japanese platform default, and otherwise weighs the candidates
 * that remain, ending with the platform default name.
 */
package com.google.zxing.common;

import java.nio.charset.Charset;
import java.util.Map;

public final class l {
    // Name of the platform default charset
    private static final String a = Charset.defaultCharset().name();
    // Whether the platform default charset is a Japanese one
    private static final boolean b = ("SJIS".equalsIgnoreCase(a) || "EUC_JP".equalsIgnoreCase(a));

    // Guesses the encoding of the bytes, unless the hints name a character set.
    public static String a(byte[] bytes, Map<com.google.zxing.d, ?> hints) {
        if (hints != null) {
            String characterSet = (String) hints.get(com.google.zxing.d.CHARACTER_SET);
            if (characterSet != null) {
                return characterSet;
            }
        }
        int length = bytes.length;
        boolean canBeLatin1 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurrentKatakanaRowLength = 0;
        int sjisMaxKatakanaRowLength = 0;
        int sjisCurrentDoubleBytesRowLength = 0;
        int sjisMaxDoubleBytesRowLength = 0;
        int latin1HighOtherChars = 0;
        // Needs more than three bytes whose first three are the UTF-8 byte order mark EF BB BF.
        boolean doBOMCheck = bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
        int index = 0;
        while (index < length && (canBeLatin1 || canBeShiftJIS || canBeUTF8)) {
            int value = bytes[index] & 255;
            if (canBeUTF8) {
                // Inside a multi-byte sequence, any byte with the top bit set is counted as a
                // continuation byte.
                if (utf8BytesLeft > 0) {
                    if ((value & 128) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 128) != 0) {
                    // A lead byte of form 110xxxxx starts a 2-byte character, 1110xxxx a 3-byte
                    // one and 11110xxx a 4-byte one. For example, 0xE3 sets utf8BytesLeft to 2 and
                    // adds one 3-byte character. A 10xxxxxx byte outside a sequence, or 11111xxx,
                    // rules UTF-8 out.
                    if ((value & 64) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 32) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 16) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 8) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }
            if (canBeLatin1) {
                // Bytes 128 to 159 rule out Latin-1; bytes 160 to 191 and bytes 215 and 247 are
                // counted as unusual high characters.
                if (value > 127 && value < 160) {
                    canBeLatin1 = false;
                } else if (value > 159 && (value < 192 || value == 215 || value == 247)) {
                    latin1HighOtherChars++;
                }
            }
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // The second byte of a double-byte character must be 64 to 252, excluding 127.
                    if (value >= 64 && value != 127 && value <= 252) {
                        sjisBytesLeft--;
                    } else {
                        canBeShiftJIS = false;
                    }
                } else if (value == 128 || value == 160 || value > 239) {
                    canBeShiftJIS = false;
                } else if (value > 160 && value < 224) {
                    sjisKatakanaChars++;
                    sjisCurrentDoubleBytesRowLength = 0;
                    sjisCurrentKatakanaRowLength++;
                    if (sjisCurrentKatakanaRowLength > sjisMaxKatakanaRowLength) {
                        sjisMaxKatakanaRowLength = sjisCurrentKatakanaRowLength;
                    }
                } else if (value > 127) {
                    sjisBytesLeft++;
                    sjisCurrentKatakanaRowLength = 0;
                    sjisCurrentDoubleBytesRowLength++;
                    if (sjisCurrentDoubleBytesRowLength > sjisMaxDoubleBytesRowLength) {
                        sjisMaxDoubleBytesRowLength = sjisCurrentDoubleBytesRowLength;
                    }
                } else {
                    sjisCurrentKatakanaRowLength = 0;
                    sjisCurrentDoubleBytesRowLength = 0;
                }
            }
            index++;
        }
        // A sequence cut off at the end of the input rules out that encoding.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }
        if (canBeUTF8 && (doBOMCheck || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }
        // A run of at least three katakana characters or three double-byte characters counts as
        // enough evidence for Shift_JIS.
        if (canBeShiftJIS && (b || sjisMaxKatakanaRowLength >= 3 || sjisMaxDoubleBytesRowLength >= 3)) {
            return "SJIS";
        }
        // Unless both Latin-1 and Shift_JIS remain, the first still possible in the order Latin-1,
        // Shift_JIS, UTF-8 wins, and otherwise the platform default is used.
        if (!(canBeLatin1 && canBeShiftJIS)) {
            return canBeLatin1 ? "ISO8859_1" : canBeShiftJIS ? "SJIS" : canBeUTF8 ? "UTF8" : a;
        } else {
            // When both remain, Shift_JIS wins if there are exactly two katakana bytes forming one
            // run, or if unusual Latin-1 characters make up at least a tenth of the bytes. For
            // example, 20 bytes with 2 such characters gives 2 * 10 >= 20, so Shift_JIS.
            return (sjisMaxKatakanaRowLength == 2 && sjisKatakanaChars == 2) || latin1HighOtherChars * 10 >= length ? "SJIS" : "ISO8859_1";
        }
    }
}
