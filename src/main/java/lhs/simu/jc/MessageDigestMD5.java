/*
 * MD5 digest driven through the single static digest engine that Crypto keeps, with a one-byte
 * status stored at index STATE of a transient array. reset starts a new engine, which also
 * replaces the engine any other digest object was using. update and doFinal call reset first when
 * the status is idle, and doFinal sets it back to idle.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.MessageDigest;

public class MessageDigestMD5 extends MessageDigest {
	
	private static final byte STATE = Crypto.MD5_STATE_SIZE;
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_INIT = 1;
	private byte[] md5Buff;
	
	public MessageDigestMD5(boolean externalAccess) {
		md5Buff = JCSystem.makeTransientByteArray((short)(Crypto.MD5_STATE_SIZE + 1), externalAccess ?
			JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
	}
	
	public byte getAlgorithm() {
		return MessageDigest.ALG_MD5;
	}
	
	public byte getLength() {
		return Crypto.MD5_OUT_BLOCK_SIZE;
	}
	
	public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
		if (md5Buff[STATE] == STATE_IDLE) {
			reset();
		}
		Crypto.messageDigestUpdate(getAlgorithm(), inBuff, inOffset, inLength);
		Crypto.messageDigest(outBuff, outOffset);
		md5Buff[STATE] = STATE_IDLE;
		return Crypto.MD5_OUT_BLOCK_SIZE;
	}

	public void update(byte[] input, short inOffset, short inLength) {
		if (md5Buff[STATE] == STATE_IDLE) {
			reset();
		}
		// For example, 128 bytes pass and 100 bytes throw ILLEGAL_USE. The reset above has already
		// run by then; doFinal has no such check.
		if ((short) (inLength % Crypto.MD5_IN_BLOCK_SIZE) != 0) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}
		Crypto.messageDigestUpdate(getAlgorithm(), input, inOffset, inLength);
		return;
	}
	
	public void reset() {
		Crypto.messageDigestInit(getAlgorithm());
		md5Buff[STATE] = STATE_INIT;
	}
		
}
