/*
 * Declares the abstract digest API and a static factory that picks a concrete implementation from
 * the algorithm code, handing externalAccess to its constructor.
 */
package javacard.security;

import lhs.simu.jc.MessageDigestMD5;
import lhs.simu.jc.MessageDigestSHA;

public abstract class MessageDigest {
	public abstract short doFinal(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset);

	public abstract byte getAlgorithm();

	public static final byte ALG_SHA = (byte)1;

	public static final byte ALG_MD5 = (byte)2;

	public static final byte ALG_RIPEMD160 = (byte)3;

	protected MessageDigest() {
	}

	public static final MessageDigest getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
		switch (algorithm) {
		case ALG_SHA:
			return new MessageDigestSHA(externalAccess);
		case ALG_MD5:
			return new MessageDigestMD5(externalAccess);
		// Any code other than ALG_SHA or ALG_MD5 ends here, ALG_RIPEMD160 included, and throws
		// NO_SUCH_ALGORITHM.
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
			// Never reached, because throwIt always throws; Java still needs a return on this
			// path.
			return null;
		}
	}

	public abstract byte getLength();

	public abstract void reset();

	public abstract void update(byte[] inBuffer, short inOffset, short inLength);
}
