package javacard.security;

import lhs.simu.jc.MyRSAModExpKey;
import lhs.simu.jc.MyRSAModExpKeyEnc;
import lhs.simu.jc.MyRSAPrivateCrtKeyEnc;
import lhs.simu.jc.myDESKey;
import lhs.simu.jc.myRSAPrivateCrtKey;

/**
 * Creates the simulator's keys. The two transient DES types double as the clear event of the key
 * array, so they equal JCSystem.CLEAR_ON_RESET and JCSystem.CLEAR_ON_DESELECT.
 */
public class KeyBuilder {
	public static final byte TYPE_DES_TRANSIENT_RESET = (byte)1;

	public static final byte TYPE_DES_TRANSIENT_DESELECT = (byte)2;

	public static final byte TYPE_DES = (byte)3;

	public static final byte TYPE_RSA_PUBLIC = (byte)4;

	public static final byte TYPE_RSA_PRIVATE = (byte)5;

	public static final byte TYPE_RSA_CRT_PRIVATE = (byte)6;

	public static final short LENGTH_DES = (short)64;

	public static final short LENGTH_DES3_2KEY = (short)128;

	public static final short LENGTH_DES3_3KEY = (short)192;

	/**
	 * With keyEncryption the RSA keys implement lorvozo.crypto.KeyEncryption; DES keys are the same
	 * either way.
	 */
	public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) throws CryptoException {
		switch (keyType) {
		case TYPE_DES_TRANSIENT_RESET:
		case TYPE_DES_TRANSIENT_DESELECT:
		case TYPE_DES:
			return new myDESKey(keyLength, keyType);
		case TYPE_RSA_PUBLIC:
		case TYPE_RSA_PRIVATE:
			return keyEncryption ? new MyRSAModExpKeyEnc(keyLength, keyType) : new MyRSAModExpKey(keyLength, keyType);
		case TYPE_RSA_CRT_PRIVATE:
			return keyEncryption ? new MyRSAPrivateCrtKeyEnc(keyLength) : new myRSAPrivateCrtKey(keyLength);
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
			return null;
		}
	}
}
