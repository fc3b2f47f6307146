package lorvozo.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Subclasses supply encryption and decryption with a key and mode given to init.
 */
public abstract class Cipher {
	public static final byte MODE_DECRYPT = (byte)1;

	public static final byte MODE_ENCRYPT = (byte)2;

	/**
	 * Every CBC transformation is numbered below ALG_DES_ECB_NOPAD (see CipherDES.isCBC).
	 */
	public static final byte ALG_DES_CBC_NOPAD = (byte)1;

	public static final byte ALG_DES_ECB_NOPAD = (byte)5;

	public static final byte ALG_RSA_PKCS1 = (byte)10;

	protected Cipher() {
	}

	public abstract byte getAlgorithm();

	public abstract void init(Key theKey, byte theMode) throws CryptoException;

	public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

	/**
	 * Input can be fed in several calls before doFinal.
	 */
	public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;

	public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;
}
