/*
 * Holds a single, double or triple DES key whose byte storage is persistent or transient depending
 * on the requested key type; setKey fills it and marks it initialized, while clearKey zeroes it
 * and resets the flag.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;

public class myDESKey extends myKey implements DESKey {

	public myDESKey(short keyLength, byte keyType) throws CryptoException {
		super(keyLength);
		this.keyType = keyType;

		switch (keyLength) {
		case KeyBuilder.LENGTH_DES:
		case KeyBuilder.LENGTH_DES3_2KEY:
		case KeyBuilder.LENGTH_DES3_3KEY:
			break;
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}

		// Bits to bytes: 64 gives 8, 192 gives 24. Transient types pass keyType itself as the
		// clear event.
		keyLength = (short) (keyLength >> 3);
		if (keyType != KeyBuilder.TYPE_DES_TRANSIENT_DESELECT
				&& keyType != KeyBuilder.TYPE_DES_TRANSIENT_RESET) {
			theKeyByte = new byte[keyLength];
		} else {
			theKeyByte = JCSystem.makeTransientByteArray(keyLength,
					keyType);
		}
	}

	/**
	 * Copies the key bytes starting at kOff and marks the key initialized.
	 */
	public void setKey(byte[] keyData, short kOff) throws CryptoException {
		short byteLen = (short) (length >> 3);
		Util.arrayCopy(keyData, kOff, theKeyByte, (short) 0, byteLen);

		initialized = 1;
	}

	/**
	 * Returns the byte count, for example 16 for a two-key triple DES key.
	 */
	public byte getKey(byte[] output, short offset) {
		Util.arrayCopyNonAtomic(theKeyByte, (short) 0, output, offset,
				(short) (length >> 3));
		return (byte) (length >> 3);
	}

	public byte getType() {
		return keyType;
	}

	public boolean isInitialized() {
		if (initialized != 0)
			return true;
		else
			return false;
	}

	public void clearKey() {
		initialized = 0;
		Util.arrayFillNonAtomic(theKeyByte, (short) 0,
				(short) theKeyByte.length, (byte) 0);
	}

	public short getSize() {
		return length;
	}
}
