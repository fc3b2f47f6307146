package lhs.simu.jc;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.RSAPrivateKey;
import javacard.security.RSAPublicKey;

/**
 * RSA modulus and exponent key used for both the public and the private role. The role is given by
 * type.
 */
public class MyRSAModExpKey extends myKey implements RSAPrivateKey, RSAPublicKey {
	
	private static final byte MODULUS_INITIALIZED = 1;
	private static final byte EXPONENT_INITIALIZED = 2;
	private byte type;
	
	public MyRSAModExpKey(short length, byte type) {
		super(length);
		this.type = type;
		// Layout: modulus size, modulus, exponent size, exponent
		// theKeyByte[0] = size of modulus
		theKeyByte = new byte[(short) (2 + (length >> 2))];
	}
	
	public void setModulus(byte[] buffer, short offset, short length) {
		// The modulus must be exactly length/8 bytes.
		if (length != (short) (this.length >> 3)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		Util.arrayCopy(buffer, offset, theKeyByte, (short) 1, length);
		theKeyByte[0] = (byte) length;
		initialized |= MODULUS_INITIALIZED;
		return;
	}
	
	public void setExponent(byte[] buffer, short offset, short length) {
		short keyLength = (short) (this.length >> 3); //(in bytes)
		// Since we cannot compute the MAX exponent size we just check that
		// size is <= modSize
		if (length > keyLength) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		// The exponent starts at modulus bytes + 2, with its length byte just before it. For 1024
		// bits that is offset 130, with the length at 129.
		keyLength += 2;
		Util.arrayFillNonAtomic(theKeyByte, keyLength, length, (byte) 0x00);
		Util.arrayCopy(buffer, offset, theKeyByte, keyLength, length);
		theKeyByte[(short) (--keyLength)] = (byte) length;
		initialized |= EXPONENT_INITIALIZED;
		return;
	}
	
	public short getModulus(byte[] buffer, short offset) {
		// A set modulus is always length/8 bytes; the stored length byte can't say so for 2048
		// bits, where 256 wraps to 0.
		short len = (short) (((initialized & MODULUS_INITIALIZED) != 0) ? (length >> 3) : 0); 
		Util.arrayCopy(theKeyByte, (short) 1, buffer, offset, len);
		return len;
	}
	
	public short getExponent(byte[] buffer, short offset) {
		short ofsExp = (short) ((length >> 3) + 2);
		Util.arrayCopy(theKeyByte, ofsExp, buffer, offset, (short) (theKeyByte[(short) (ofsExp - 1)] & 0xFF));
		return (short) (theKeyByte[(short) (ofsExp - 1)] & 0xFF);
	}
	
	public boolean isInitialized() {
		// Both parts must have been set.
		if ((initialized == (MODULUS_INITIALIZED | EXPONENT_INITIALIZED)) && isValid()) {
			return true;
		}
		return false;
	}

	public byte getType() {
		return type;
	}
	
}
