/*
 * DES and triple-DES cipher over Crypto.des, running CBC for transformation codes below
 * Cipher.ALG_DES_ECB_NOPAD and ECB otherwise. init stores the key and mode and, in CBC, the
 * starting IV. The first update after init copies that IV into the running chaining value icv, and
 * Crypto.des advances icv so later updates continue the same chain. doFinal works like update but
 * returns the state to STATE_INIT, so the next call restarts the chain from the stored IV. update
 * and doFinal need init to have been called first.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import lorvozo.crypto.Cipher;

public class CipherDES extends Cipher {
	
	private static final short DES_BLOCK_SIZE = 8;
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_INIT = 1;
	private static final byte STATE_PROGRESS = 2;
	/**
	 * Goes from IDLE to INIT on init and from INIT to PROGRESS on the first update; doFinal sets
	 * it back to INIT.
	 */
	private byte state;
	private byte transformation;
	private myDESKey key;
	private byte mode;
	private byte[] icv;
	private byte[] iv;
	
	public CipherDES(byte transformation, boolean externalAccess) {
		this.transformation = transformation;
		if (isCBC()) {
			// In ECB both arrays stay null. icv is requested transient, cleared on reset when
			// externalAccess is set and on deselect otherwise, while iv is a normal persistent
			// array.
			icv = JCSystem.makeTransientByteArray(DES_BLOCK_SIZE, externalAccess ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
			iv = new byte[DES_BLOCK_SIZE];
		}
	}
	
	public byte getAlgorithm() {
		return transformation;
	}

	public void init(Key theKey, byte theMode) throws CryptoException {
		init(theKey, theMode, null, (short) 0, (short) 0);
	}
	
	public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {		
		if (!(theKey instanceof myDESKey) || ((theMode != Cipher.MODE_DECRYPT) && (theMode != Cipher.MODE_ENCRYPT))) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		key = (myDESKey)theKey;
		mode = theMode;		
		if (bArray != null) {
			// An explicit IV must be exactly 8 bytes and is accepted only in CBC; with no IV, CBC
			// starts from all zeros.
			if (bLen == DES_BLOCK_SIZE && isCBC()) { 
				Util.arrayCopyNonAtomic(bArray, bOff, iv, (short) 0, DES_BLOCK_SIZE);	
			} else {
				CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
			}	
		} else {
			if (isCBC()) {
				Util.arrayFillNonAtomic(iv, (short) 0, DES_BLOCK_SIZE, (byte) 0);
			}
		}
		state = STATE_INIT;
	}
	
	public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
		if (state < STATE_INIT) 
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		if (!key.isInitialized()) 
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		// For example, 16 bytes pass and 12 bytes throw ILLEGAL_USE.
		if ((short) (inLength % DES_BLOCK_SIZE) != 0) 
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);	
		if (isCBC() && (state == STATE_INIT)) {
			// First block of a new chain: start from the initial IV
			Util.arrayCopyNonAtomic(iv, (short) 0, icv, (short) 0, DES_BLOCK_SIZE);
		}		
		state = STATE_PROGRESS;		
		// A null icv makes Crypto.des run ECB. In CBC, Crypto.des overwrites icv with the last
		// ciphertext block (the last input block when decrypting), so the next update continues
		// the chain.
		Crypto.des(mode, key.getBytes(), icv, inBuff, inOffset, inLength, outBuff, outOffset);
		return inLength;
	}

	public short doFinal(byte[] input, short inOffset, short inLength, byte[] output, short outOffset) throws CryptoException {
		short nbBytes = update(input, inOffset, inLength, output, outOffset);
		state = STATE_INIT;
		return nbBytes;
	}
	
	private boolean isCBC() {
		if (transformation < Cipher.ALG_DES_ECB_NOPAD) {
			return true;
		}
		return false;
	}
	
}
