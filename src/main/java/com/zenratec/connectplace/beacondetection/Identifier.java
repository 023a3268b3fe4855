package com.zenratec.connectplace.beacondetection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * One identifier of a beacon (for an iBeacon: the proximity uuid, the major or the minor), held as
 * its raw big-endian bytes. Two identifiers are equal when their bytes are equal.
 */
public class Identifier implements Serializable {

    private static final Pattern UUID_PATTERN = Pattern.compile("^[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}$");
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("^[0-9]{1,5}$");
    private static final Pattern HEX_PATTERN = Pattern.compile("^0x([0-9a-fA-F]{2})+$");
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final int MAX_SIXTEEN_BITS = 65535;

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /**
     * Accepts a uuid (8-4-4-4-12 hex digits, dashes optional, any case), a decimal value from 0 to
     * 65535 (a major or a minor), or "0x" followed by an even number of hex digits.
     *
     * @throws IllegalArgumentException when the text is none of these
     */
    public static Identifier parse(String identifierString) {
        if (identifierString == null) {
            throw new IllegalArgumentException("Identifiers cannot be constructed from null");
        }
        final String trimmed = identifierString.trim();
        if (UUID_PATTERN.matcher(trimmed).matches()) {
            return new Identifier(hexToBytes(trimmed.replace("-", "")));
        }
        if (DECIMAL_PATTERN.matcher(trimmed).matches()) {
            final int intValue = Integer.parseInt(trimmed);
            if (intValue <= MAX_SIXTEEN_BITS) {
                return fromInt(intValue);
            }
        }
        if (HEX_PATTERN.matcher(trimmed).matches()) {
            return new Identifier(hexToBytes(trimmed.substring(2)));
        }
        throw new IllegalArgumentException("Unable to parse identifier: " + identifierString);
    }

    /**
     * A 16-bit identifier, such as a major or a minor.
     */
    public static Identifier fromInt(int intValue) {
        if (intValue < 0 || intValue > MAX_SIXTEEN_BITS) {
            throw new IllegalArgumentException("Identifiers can only be constructed from 0 to 65535");
        }
        return new Identifier(new byte[]{(byte) (intValue >> 8), (byte) intValue});
    }

    /**
     * Copies bytes[start, end) of the given array.
     */
    public static Identifier fromBytes(byte[] bytes, int start, int end) {
        if (bytes == null || start < 0 || end > bytes.length || start >= end) {
            throw new IllegalArgumentException("Invalid byte range for an identifier");
        }
        return new Identifier(Arrays.copyOfRange(bytes, start, end));
    }

    /**
     * Returns a copy of the big-endian bytes.
     */
    public byte[] toByteArray() {
        return value.clone();
    }

    /**
     * A 16-byte identifier prints as a lower-case dashed uuid, a 2-byte one as its unsigned decimal
     * value, any other one as "0x" followed by its hex digits.
     */
    @Override
    public String toString() {
        if (value.length == 2) {
            return Integer.toString(((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
        }
        final String hex = bytesToHex(value);
        if (value.length == 16) {
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        }
        return "0x" + hex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Identifier)) {
            return false;
        }
        return Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    private static byte[] hexToBytes(String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
