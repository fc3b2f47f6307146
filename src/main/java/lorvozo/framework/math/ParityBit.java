/*
 * Writes a parity bit into the lowest bit of each byte in a checked range.
 */
package lorvozo.framework.math;

import com.sun.javacard.impl.NativeMethods;

public final class ParityBit {
	void ParityBit() {
	}

	public static void set(byte[] vArray, short offset, short vLength, boolean parity) {
		NativeMethods.checkArrayArgs(vArray, offset, vLength);
		for (short i = offset; i < (short)(offset + vLength); i++) {
			// Parity of the upper seven bits goes into the lowest bit
			byte v = (byte)((vArray[i] >> 1) & 0x7f);
			byte p = 0;
			while (v != 0x00) {
				if ((v & 1) == 1) {
					p=(byte)(1 - p);
				}
				v = (byte)(v >> 1);
			}
			// Example, 0x06: the upper bits hold two ones, so p is 0; parity true gives 0x06 (even
			// total), false gives 0x07 (odd total).
			vArray[i] = (byte)((vArray[i] & 0xfe) | (parity ? p : ((byte)(1 - p))));
		}
	}
}
