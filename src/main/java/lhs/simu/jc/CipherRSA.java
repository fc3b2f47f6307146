package lhs.simu.jc;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import lorvozo.crypto.Cipher;

/**
 * Java Card RSA cipher over the simulator key classes. One call always processes exactly one
 * modulus-sized block; under ALG_RSA_PKCS1 that block is the padded message.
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
		boolean pkcs1 = (transformation == Cipher.ALG_RSA_PKCS1);
		if (pkcs1 && (mode == Cipher.MODE_ENCRYPT)) {
			if (inLength > (short) (maxLen - 11)) {
				CryptoException.throwIt(CryptoException.ILLEGAL_USE);
			} 
			// The padded block is built in outBuff, which then becomes the input to the RSA
			// operation: the message is moved to the end of the block first (the copy is safe
			// when in and out buffer overlap), then 00 02, the random bytes and 00 fill the front.
			short padEnd = (short) (outOffset + maxLen - inLength);
			Util.arrayCopy(inBuff, inOffset, outBuff, padEnd, inLength);
			Crypto.addPkcs1(Crypto.MODE_ENC_PKCS1, outBuff, outOffset, padEnd);
			inBuff = outBuff;
			inOffset = outOffset;
		} else if (inLength != maxLen) {
			// Any other input must be exactly one modulus length.
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}		
		state = STATE_PROGRESS;
		Crypto.rsa(key, inBuff, inOffset, outBuff, outOffset);
		if (pkcs1 && (mode == Cipher.MODE_DECRYPT)) {
			// The message follows the first 00 after the 00 02 header and the random bytes.
			short end = (short) (outOffset + maxLen);
			short msgOff = (short) (outOffset + 2);
			while ((msgOff < end) && (outBuff[msgOff] != 0)) {
				msgOff++;
			}
			if ((outBuff[outOffset] != 0) || (outBuff[(short) (outOffset + 1)] != 2) || (msgOff == end)) {
				CryptoException.throwIt(CryptoException.ILLEGAL_USE);
			}
			msgOff++;
			short msgLen = (short) (end - msgOff);
			Util.arrayCopy(outBuff, msgOff, outBuff, outOffset, msgLen);
			return msgLen;
		}
		// Without PKCS#1 decryption the output is one full modulus length, whatever inLength was.
		return maxLen;
	}

	public short doFinal(byte[] input, short inOffset, short inLength, byte[] output, short outOffset) throws CryptoException {
		short nbBytes = update(input, inOffset, inLength, output, outOffset);
		state = STATE_INIT;
		return nbBytes;
	}
			
}
