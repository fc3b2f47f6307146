/*
 * Static BCD helpers: each conversion or check hands its buffers, offsets and length straight to
 * NativeMethods and returns that result unchanged.
 */
package lorvozo.framework.math;

import com.sun.javacard.impl.NativeMethods;

public final class BCDUtil {
	void BCDUtil() {
	}

	/**
	 * A constant 8; the methods below pass lengths to NativeMethods without comparing them to it.
	 */
	public static short getMaxBytesSupported() {
		return (short)8;
	}

	public static short convertToHex(byte[] sInBuff, short sInBuffOffset, short sDataLen, byte[] sOutBuff, short sOutBuffStart) {
		return NativeMethods.convertToHex(sInBuff, sInBuffOffset, sDataLen, sOutBuff, sOutBuffStart);
	}

	public static short convertToBCD(byte[] sInBuff, short sInBuffOffset, short sDataLen, byte[] sOutBuff, short sOutBuffOffset) {
		return NativeMethods.convertToBCD(sInBuff, sInBuffOffset, sDataLen, sOutBuff, sOutBuffOffset);
	}

	public static boolean isBCDFormat(byte[] sInBuff, short sInOffset, short sDataLen) {
		return NativeMethods.isBCDFormat(sInBuff, sInOffset, sDataLen);
	}
}
