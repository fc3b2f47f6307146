package javacard.security;

/**
 * Subclasses supply signing and verification with a key and mode given to init.
 */
public abstract class Signature {
	public static final byte MODE_SIGN = (byte)1;

	public static final byte MODE_VERIFY = (byte)2;

	public static final byte ALG_DES_MAC4_NOPAD = (byte)1;

	protected Signature() {
	}

	public abstract byte getAlgorithm();

	public abstract short getLength();

	public abstract void init(Key theKey, byte theMode) throws CryptoException;

	public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

	/**
	 * Input can be fed in several calls before sign or verify.
	 */
	public abstract void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException;

	public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException;

	public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException;
}
