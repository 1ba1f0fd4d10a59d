/*
 * Converts byte arrays to upper-case hexadecimal text, two characters per byte. It uses 256-entry
 * lookup tables built once when the class loads, so each byte costs two array reads. A reverse
 * table from character codes to digit values is filled in the same static block.
 */
package cn.norvavio.work.contact.util;

public class HexEncoder {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final char[] HIGH_NIBBLE_CHARS;
    private static final char[] LOW_NIBBLE_CHARS;
    private static final byte[] DECODE_TABLE;

    static {
        HIGH_NIBBLE_CHARS = new char[256];
        LOW_NIBBLE_CHARS = new char[256];
        int i;
        // Each index gets its upper and lower four-bit digits. For example, 171 (0xAB) gives 171
        // >> 4 = 10, which is 'A', and 171 & 15 = 11, which is 'B'.
        for (i = 0; i < 256; ++i) {
            HIGH_NIBBLE_CHARS[i] = HEX_DIGITS[i >> 4 & 15];
            LOW_NIBBLE_CHARS[i] = HEX_DIGITS[i & 15];
        }
        // Entries 0 to 70 start at -1. The loops below then write 0 to 9 into entries 48 to 57,
        // and 10 to 15 into entries 65 to 70 and 97 to 102.
        DECODE_TABLE = new byte[103];
        for (i = 0; i <= 70; ++i) {
            DECODE_TABLE[i] = -1;
        }

        for (i = 0; i < 10; ++i) {
            DECODE_TABLE[i + 48] = (byte) i;
        }

        for (i = 0; i < 6; ++i) {
            DECODE_TABLE[i + 65] = (byte) (i + 10);
            DECODE_TABLE[i + 97] = (byte) (i + 10);
        }
    }

    // When skipTrailingZeros is set, a zero in the last byte is left out of the output.
    public static String encodeHex(byte[] bytes, boolean skipTrailingZeros) {
        char[] chars = new char[bytes.length * 2];
        int outTop = 0;

        for (int i = 0; i < bytes.length; ++i) {
            // The mask turns the signed byte into 0 to 255 so it can index the tables. For
            // example, byte -1 becomes 255 and encodes as "FF".
            int value = bytes[i] & 255;
            if (!skipTrailingZeros || value != 0 || i != bytes.length - 1) {
                chars[outTop++] = HIGH_NIBBLE_CHARS[value];
                chars[outTop++] = LOW_NIBBLE_CHARS[value];
            }
        }

        // Only the filled part of the buffer is used. For example, {0x1F, 0x00} gives "1F" when
        // skipping and "1F00" otherwise, and an empty array gives "".
        return new String(chars, 0, outTop);
    }

}
