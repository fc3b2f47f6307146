/*
 * Computes a DES MAC over whole 8-byte blocks with Crypto.des in encrypt mode. init stores the
 * key, the mode and an initial vector. The first update after init copies that vector into the
 * transient chaining buffer icv, and each update passes icv to Crypto.des. sign and verify run a
 * final update, read the MAC from icv, then drop state back to STATE_INIT so the next message
 * starts again from the stored vector.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;
import lorvozo.crypto.Cipher;

public class SignatureDES extends Signature {
	private static final short DES_BLOCK_SIZE = 8;
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_INIT = 1;
	private static final byte STATE_PROGRESS = 2;
	private byte state;
	private byte transformation;
	private myDESKey key;
	private byte mode;
	private byte[] icv;
	private byte[] iv;

	public SignatureDES(byte transformation, boolean externalAccess) {
		this.transformation = transformation;
		// icv is cleared on reset when external access is requested, otherwise on deselect; iv is
		// persistent so it survives between messages.
		icv = JCSystem.makeTransientByteArray(DES_BLOCK_SIZE,
				externalAccess ? JCSystem.CLEAR_ON_RESET
						: JCSystem.CLEAR_ON_DESELECT);
		iv = new byte[DES_BLOCK_SIZE];
	}

	public byte getAlgorithm() {
		return transformation;
	}

	public void init(Key theKey, byte theMode) throws CryptoException {
		init(theKey, theMode, null, (short) 0, (short)0);
	}

	public void init(Key theKey, byte theMode, byte[] bArray, short bOff,
			short bLen) throws CryptoException {
		if (!(theKey instanceof myDESKey)
				|| ((theMode != MODE_SIGN) && (theMode != MODE_VERIFY))) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		key = (myDESKey) theKey;
		mode = theMode;
		// A supplied vector must be exactly 8 bytes; without one the vector is zero-filled.
		if (bArray != null) {
			if (bLen != DES_BLOCK_SIZE)
				CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
			
			Util.arrayCopyNonAtomic(bArray, bOff, iv, (short) 0, DES_BLOCK_SIZE);
		} else {
			Util.arrayFillNonAtomic(iv, (short) 0, DES_BLOCK_SIZE, (byte) 0);
		}

		state = STATE_INIT;
	}

	public short getLength() {
		// ALG_DES_MAC4_NOPAD yields a 4-byte MAC; every other algorithm yields a full 8-byte
		// block.
		return (short) (transformation == ALG_DES_MAC4_NOPAD ? 4
				: DES_BLOCK_SIZE);
	}

	public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
		// STATE_IDLE, the default before any init, is rejected here, which also keeps key from
		// being used while still null.
		if (state < STATE_INIT)
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		if (!key.isInitialized()) {			
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		}
		if ((inLength % DES_BLOCK_SIZE) != 0) {			
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}
		if (state == STATE_INIT) {
			Util.arrayCopyNonAtomic(iv, (short) 0, icv, (short) 0, DES_BLOCK_SIZE);
		}
		state = STATE_PROGRESS;
		
		Crypto.des(Cipher.MODE_ENCRYPT, key.getBytes(), icv, inBuff, inOffset,
				inLength, null, (short) 0);
	}

	public short sign(byte[] inBuff, short inOffset, short inLength,
			byte[] sigBuff, short sigOffset) throws CryptoException {
		if (mode != MODE_SIGN)
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		update(inBuff, inOffset, inLength);
		Util.arrayCopyNonAtomic(icv, (short) 0, sigBuff, sigOffset,
				getLength());
		state = STATE_INIT;
		return getLength();
	}

	public boolean verify(byte[] inBuff, short inOffset, short inLength,
			byte[] sigBuff, short sigOffset, short sigLength)
			throws CryptoException {
		if (mode != MODE_VERIFY)
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		update(inBuff, inOffset, inLength);
		state = STATE_INIT;
		// A signature of the wrong length fails before any bytes are compared.
		if ((sigLength == getLength())
				&& (Util.arrayCompare(icv, (short) 0, sigBuff, sigOffset,
						sigLength) == 0)) {
			return true;
		}
		return false;
	}
}
