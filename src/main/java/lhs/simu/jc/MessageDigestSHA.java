/*
 * SHA-1 digest with the same status handling as the MD5 class, a single byte at index STATE, over
 * the one static engine in Crypto. The engine is shared, so a reset here discards a digest still
 * in progress on any other object. doFinal hashes the pending data plus its input, writes 20 bytes
 * and leaves the object idle, so the next call starts a new hash.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.MessageDigest;

public class MessageDigestSHA extends MessageDigest {
	
	private static final byte STATE = Crypto.SHA1_STATE_SIZE;
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_INIT = 1;
	private byte[] shaBuff;
	
	public MessageDigestSHA(boolean externalAccess) {
		// The array is 23 bytes, but this class only reads and writes its last byte, the status.
		shaBuff = JCSystem.makeTransientByteArray((short) (Crypto.SHA1_STATE_SIZE + 1), externalAccess ?
			JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);	
	}
	
	public byte getAlgorithm() {
		return MessageDigest.ALG_SHA;
	}
	
	public byte getLength() {
		return Crypto.SHA1_OUT_BLOCK_SIZE;
	}
	
	public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
		if (shaBuff[STATE] == STATE_IDLE) {
			reset();
		}
		Crypto.messageDigestUpdate(getAlgorithm(), inBuff, inOffset, inLength);
		Crypto.messageDigest(outBuff, outOffset);
		shaBuff[STATE] = STATE_IDLE;
		return Crypto.SHA1_OUT_BLOCK_SIZE;
	}

	public void update(byte[] input, short inOffset, short inLength) {
		if (shaBuff[STATE] == STATE_IDLE) {
			reset();
		}
		// Only whole 64-byte blocks are accepted here, such as 64 or 192 bytes. A partial tail has
		// to go through doFinal.
		if ((short) (inLength % Crypto.SHA1_IN_BLOCK_SIZE) != 0) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}
		Crypto.messageDigestUpdate(getAlgorithm(), input, inOffset, inLength);
	}
	
	public void reset() {
		Crypto.messageDigestInit(getAlgorithm());
		shaBuff[STATE] = STATE_INIT;
	}
	
}
