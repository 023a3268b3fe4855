package com.zenratec.util;

/**
 * Hexadecimal conversions of byte arrays, as used for hashes, IV blocks and cipher keys.
 */
public final class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0". A null array
     * gives null.
     */
    public static String asHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * The inverse of {@link #asHex(byte[])}; either letter case is read. Throws
     * IllegalArgumentException for an odd length or a character that is not a hex digit.
     */
    public static byte[] asBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string at " + (2 * i));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
