/*
 * Reads and writes unsigned multi-byte fields in byte arrays, big-endian unless littleEndian is
 * true. readInt narrows readLong, and fill walks the bytes in the mirror order.
 */
package com.sf.isort.support.utils;

/**
 * 字节数组读写工具，字段按无符号读取，littleEndian为false时按大端序
 */
public class ByteUtils {

    public static int readInt(byte[] src, int offset, int length, boolean littleEndian) {
        // Narrowing keeps only the low 32 bits, so lengths above 4 lose the high bytes.
        return (int) readLong(src, offset, length, littleEndian);
    }

    public static long readLong(byte[] src, int offset, int length, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // The index walks forward for big-endian and backward for little-endian. For example,
            // bytes 12 34 give 0x1234 big-endian and 0x3412 little-endian.
            int index = littleEndian ? offset + length - 1 - i : offset + i;
            // The 0xFF mask stops a negative byte from sign-extending over the bits already read.
            value = (value << 8) | (src[index] & 0xFF);
        }
        return value;
    }

    /**
     * 将value的低length个字节写入dst
     */
    public static void fill(byte[] dst, int offset, long value, int length, boolean littleEndian) {
        for (int i = 0; i < length; i++) {
            int index = littleEndian ? offset + i : offset + length - 1 - i;
            // i counts from the least significant byte, which goes last for big-endian. For
            // example, 0x1234 with length 2 writes 12 34 big-endian and 34 12 little-endian.
            dst[index] = (byte) (value >>> (8 * i));
        }
    }

    public static void fill(byte[] dst, int dstOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }
}
