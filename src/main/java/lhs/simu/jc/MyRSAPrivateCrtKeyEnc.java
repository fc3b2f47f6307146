package lhs.simu.jc;

import javacard.security.CryptoException;

import lorvozo.crypto.Cipher;
import lorvozo.crypto.KeyEncryption;

/**
 * A CRT private key that reports no key cipher.
 */
public class MyRSAPrivateCrtKeyEnc extends myRSAPrivateCrtKey implements
		KeyEncryption {
	public MyRSAPrivateCrtKeyEnc(short keyLength) throws CryptoException {
		super(keyLength);
	}

	// pas de chiffrement de la clé -> getKeyCipher renvoie null
	public Cipher getKeyCipher() {
		return null;
	}

	/**
	 * Accepts and ignores any cipher, so getKeyCipher keeps returning null.
	 */
	public void setKeyCipher(Cipher cipherKey) {
		return;
	}

}
