/*
 * Stand-in for the native helpers of the Java Card reference implementation, which no registry
 * serves: only the four members that BCDUtil and ParityBit call, doing the real work in Java.
 */
package com.sun.javacard.impl;

import java.math.BigInteger;

import lorvozo.framework.math.BCDUtil;

public final class NativeMethods {

    private NativeMethods() {
    }

    /**
     * Throws NullPointerException for a null array and ArrayIndexOutOfBoundsException for a
     * negative offset or length or a range past the end of the array.
     */
    public static void checkArrayArgs(byte[] a, short off, short len) {
        if (a == null)
            throw new NullPointerException();
        if (off < 0 || len < 0 || off + len > a.length)
            throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * True when every nibble of the range is a decimal digit.
     */
    public static boolean isBCDFormat(byte[] in, short off, short len) {
        checkArrayArgs(in, off, len);
        for (int i = off; i < off + len; i++) {
            if (((in[i] >> 4) & 0x0F) > 9 || (in[i] & 0x0F) > 9)
                return false;
        }
        return true;
    }

    /**
     * Reads packed BCD, high digit first, and writes its value as unsigned big-endian binary in
     * the fewest bytes (at least one). Returns the number of bytes written.
     */
    public static short convertToHex(byte[] in, short inOff, short len, byte[] out, short outOff) {
        if (!isBCDFormat(in, inOff, len))
            throw new ArithmeticException();
        BigInteger value = BigInteger.ZERO;
        for (int i = inOff; i < inOff + len; i++) {
            value = value.multiply(BigInteger.valueOf(100))
                    .add(BigInteger.valueOf(((in[i] >> 4) & 0x0F) * 10 + (in[i] & 0x0F)));
        }
        byte[] bytes = checkWidth(value).toByteArray();
        // toByteArray is signed: a leading zero byte only carries the sign
        int first = (bytes.length > 1 && bytes[0] == 0) ? 1 : 0;
        short count = (short) (bytes.length - first);
        checkArrayArgs(out, outOff, count);
        System.arraycopy(bytes, first, out, outOff, count);
        return count;
    }

    /**
     * Reads unsigned big-endian binary and writes it as packed BCD in the fewest bytes, with a 0
     * nibble in front when the digit count is odd. Returns the number of bytes written.
     */
    public static short convertToBCD(byte[] in, short inOff, short len, byte[] out, short outOff) {
        checkArrayArgs(in, inOff, len);
        byte[] bytes = new byte[len];
        System.arraycopy(in, inOff, bytes, 0, len);
        String digits = checkWidth(new BigInteger(1, bytes)).toString();
        if ((digits.length() & 1) != 0)
            digits = "0" + digits;
        short count = (short) (digits.length() / 2);
        checkArrayArgs(out, outOff, count);
        for (int i = 0; i < count; i++) {
            out[outOff + i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
        return count;
    }

    /**
     * Throws ArithmeticException for a value wider than BCDUtil.getMaxBytesSupported() bytes.
     */
    private static BigInteger checkWidth(BigInteger value) {
        if (value.bitLength() > 8 * BCDUtil.getMaxBytesSupported())
            throw new ArithmeticException();
        return value;
    }
}
