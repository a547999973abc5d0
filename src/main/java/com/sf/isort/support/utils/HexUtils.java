/*
 * Turns bytes into upper-case hex text through a digit table, and an int into at least two hex
 * digits.
 */
package com.sf.isort.support.utils;

/**
 * 十六进制转换工具
 */
public class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 每字节两位大写十六进制
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The 0x0F mask drops the sign extension of >>, so byte 0xAB (-85) gives A then B.
            text.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return text.toString();
    }

    public static String toHexString(int value) {
        // %02X pads to two digits, so 3 gives "03"; a negative int prints as eight hex digits.
        return String.format("%02X", value);
    }
}
