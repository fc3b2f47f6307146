package lhs.simu.jc;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import lorvozo.crypto.Cipher;

/**
 * Java Card RSA cipher over the simulator key classes. One call always processes exactly one
 * modulus-sized block.
 */
public class CipherRSA extends Cipher {

	private static final byte STATE_IDLE = 0;
	private static final byte STATE_INIT = 1;
	private static final byte STATE_PROGRESS = 2;
	private static final byte ALG_RSA_NOPAD = (byte) 12;
	private byte state;
	private byte transformation;
	private Key key;
	private byte mode;	
		
	public CipherRSA(byte transformation) {
		this.transformation = transformation;
	}
	
	public byte getAlgorithm() {
		return transformation;
	}

	public void init(Key theKey, byte theMode) throws CryptoException {
		// Only the simulator's own RSA key classes are accepted.
		if (!(theKey instanceof MyRSAModExpKey) && !(theKey instanceof myRSAPrivateCrtKey)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		if ((theMode != Cipher.MODE_DECRYPT) && (theMode != Cipher.MODE_ENCRYPT)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		short keyType = theKey.getType();
		// Encryption needs a public key. Decryption needs a private key, either plain or CRT.
		if (((theMode == Cipher.MODE_ENCRYPT) && (keyType != KeyBuilder.TYPE_RSA_PUBLIC)) ||
		((theMode == Cipher.MODE_DECRYPT) && (keyType != KeyBuilder.TYPE_RSA_PRIVATE) && (keyType != KeyBuilder.TYPE_RSA_CRT_PRIVATE))) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		key = theKey;
		mode = theMode;
		state = STATE_INIT;
	}
	
	public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
			// This overload takes cipher parameters, and RSA takes none, so it always throws.
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}
	
	public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
		// maxLen is the modulus length in bytes, for example 128 for a 1024-bit key.
		short maxLen = (short) (key.getSize() >> 3);
		if (state < STATE_INIT) 
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		if (!key.isInitialized()) 
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		// The input must be exactly one modulus length.
		if (inLength != ((short)(key.getSize() / 8))) 
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		if (transformation == Cipher.ALG_RSA_PKCS1) {
			if (inLength > (short) (maxLen - 11)) {
				CryptoException.throwIt(CryptoException.ILLEGAL_USE);
			} 
			// Attention !!!
			// Could be a problem here since the caller may call with in and out buffer equals
			Util.arrayCopy(inBuff, inOffset, outBuff, outOffset, inLength);
			// The padded block is built in outBuff, which then becomes the input to the RSA
			// operation.
			Crypto.addPkcs1(Crypto.MODE_ENC_PKCS1, outBuff, outOffset, maxLen);
			inBuff = outBuff;
			inOffset = outOffset;
		} else if (inLength > maxLen) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}		
		state = STATE_PROGRESS;
		Crypto.rsa(key, inBuff, inOffset, outBuff, outOffset);
		// The output is always one full modulus length, whatever inLength was.
		return maxLen;
	}

	public short doFinal(byte[] input, short inOffset, short inLength, byte[] output, short outOffset) throws CryptoException {
		short nbBytes = update(input, inOffset, inLength, output, outOffset);
		state = STATE_INIT;
		return nbBytes;
	}
			
}
