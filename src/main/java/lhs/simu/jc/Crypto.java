package lhs.simu.jc;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host-side crypto helpers for the simulator built on JCE and BigInteger. Digest state is static,
 * so only one digest can run at a time across all instances.
 */
public final class Crypto {
	
	final static byte SHA1_OUT_BLOCK_SIZE = 20;
	final static byte SHA1_IN_BLOCK_SIZE = 64;
	final static byte MD5_OUT_BLOCK_SIZE = 16;
	final static byte MD5_IN_BLOCK_SIZE = 64;
	final static byte SHA1_STATE_SIZE = 22;
	final static byte MD5_STATE_SIZE = 18;	
	private static byte mdInBlockSize = 0;
	private static byte mdOutBlockSize = 0;
	private static byte mdStateSize = 0;
	private static MessageDigest mdAlg = null;
	final static int DES_BLOCK_SIZE = 8;
	final static byte MODE_MD5_PKCS1 = 1;
	final static byte MODE_SHA_PKCS1 = 2;
	final static byte MODE_ENC_PKCS1 = 3;
	
	public static void des(byte mode, byte[] key, byte[] icv, byte[] inBuff, short inOff, short inLength, byte[] outBuff, short outOff) {
		String DESAlgo = "";
		// A null icv selects ECB, otherwise CBC with icv as the IV.
		String algo = icv != null ? "CBC" : "ECB";
		String padding = "NoPadding";
		byte[] theKey = null;
		Cipher cipher = null;
		short keySize = (short) key.length;
		// An 8-byte key gives single DES. A 16- or 24-byte key gives triple DES, always expanded
		// to 24 bytes for JCE.
		if (keySize == 8) {
			DESAlgo = "DES";
			theKey = new byte[8];
			Util.arrayCopyNonAtomic(key, (short) 0, theKey, (short) 0, (short) 8);
		} else if ((keySize == 16) || ((keySize == 24))) {
			DESAlgo = "DESede";
			theKey = new byte[24];
			if (keySize == 16) {
				// Two-key triple DES: the first key is reused as the third one
				Util.arrayCopyNonAtomic(key, (short) 0, theKey, (short) 0, (short) 16);
				Util.arrayCopyNonAtomic(key, (short) 0, theKey, (short) 16, (short) 8);
			} else {
				Util.arrayCopyNonAtomic(key, (short) 0, theKey, (short) 0, (short) 24);
			}
		} else 
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);	
		SecretKeySpec secretKey = new SecretKeySpec(theKey, DESAlgo);
		String fullDESAlgo = DESAlgo + "/" + algo + "/" + padding; 
		// NoPadding requires whole blocks, otherwise ILLEGAL_USE is thrown.
		if ((inLength % DES_BLOCK_SIZE) != 0) {
			CryptoException.throwIt(CryptoException.ILLEGAL_USE);
		}
		try {
			cipher = Cipher.getInstance(fullDESAlgo);
		} catch (NoSuchAlgorithmException nsae) {
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		} catch (NoSuchPaddingException nspe) {
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);		
		}
		// Since the output should not be changed in case of an exception 
		// this method works on a temp buffer which has exactly the same size 
		// as the input data
		byte[] tempBuffer = new byte[inLength];	
		// Map the Java Card cipher mode onto the JCE cipher mode
		int jceMode = (mode == lorvozo.crypto.Cipher.MODE_ENCRYPT) ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
		try {
			if (algo.compareTo("CBC") == 0) {
				cipher.init(jceMode, secretKey, new IvParameterSpec(icv));
			} else {
				cipher.init(jceMode, secretKey);
			}
			cipher.doFinal(inBuff, inOff, inLength, tempBuffer, 0);
		} catch (GeneralSecurityException gse) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);	
		}				
		if ((icv != null) && (inLength != 0)) {
			// The last ciphertext block becomes the next chaining value: the last 8 output bytes
			// when encrypting, the last 8 input bytes when decrypting. The input is read before
			// outBuff is written, so both may be the same array. With no input icv stays as it is.
			if (mode == lorvozo.crypto.Cipher.MODE_ENCRYPT) {
				Util.arrayCopy(tempBuffer, (short) (tempBuffer.length - DES_BLOCK_SIZE), icv, (short) 0, (short) DES_BLOCK_SIZE);
			} else {
				Util.arrayCopy(inBuff, (short) (inOff + inLength - DES_BLOCK_SIZE), icv, (short) 0, (short) DES_BLOCK_SIZE);
			}
		}
		// A null outBuff is allowed; then only icv is updated.
		if (outBuff != null) {
			Util.arrayCopy(tempBuffer, (short) 0, outBuff, outOff, inLength);
		}
	}
		
	static void rsa(Key key, byte[] inBuff, short inOff, byte[] outBuff, short outOff) {
		byte[] keyBuffer = ((myKey)key).getBytes();
		// The input is read as exactly one modulus length and taken as an unsigned number.
		byte[] in = new byte[key.getSize() / 8];
		System.arraycopy(inBuff, inOff, in, 0, in.length); 
		BigInteger inBI = new BigInteger(1, in);
		BigInteger resultBI = null;
		// Only 512, 768 and 1024 bit keys are supported
		if ((key.getSize() != 1024) && (key.getSize() != 768) && (key.getSize() != 512)) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		if (key instanceof myRSAPrivateCrtKey) {
			// Each CRT component is stored behind a length byte placed just before the offset
			// returned by getOfs.
			byte[] p = new byte[keyBuffer[((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_P) - 1] & 0xFF];
			byte[] q = new byte[keyBuffer[((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_Q) - 1] & 0xFF];
			byte[] dp = new byte[keyBuffer[((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_DP1) - 1] & 0xFF];
			byte[] dq = new byte[keyBuffer[((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_DQ1) - 1] & 0xFF];
			byte[] cp = new byte[keyBuffer[((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_PQ) - 1] & 0xFF];
			System.arraycopy(keyBuffer, ((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_P), p, 0, p.length);
			System.arraycopy(keyBuffer, ((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_Q), q, 0, q.length);
			System.arraycopy(keyBuffer, ((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_DP1), dp, 0, dp.length);
			System.arraycopy(keyBuffer, ((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_DQ1), dq, 0, dq.length);
			System.arraycopy(keyBuffer, ((myRSAPrivateCrtKey) key).getOfs(myRSAPrivateCrtKey.PARAMETER_PQ), cp, 0, cp.length);
			BigInteger pBI = new BigInteger(1, p);
			BigInteger qBI = new BigInteger(1, q);
			BigInteger dpBI = new BigInteger(1, dp);
			BigInteger dqBI = new BigInteger(1, dq);
			BigInteger cpBI = new BigInteger(1, cp);
			// CRT recombination: result = m2 + q * (((m1 - m2) * cp) mod p)
			BigInteger p2BI = inBI.mod(pBI).modPow(dpBI, pBI);
			BigInteger q2BI = inBI.mod(qBI).modPow(dqBI, qBI);
			BigInteger p2q2BI = p2BI.subtract(q2BI);
			if (p2q2BI.signum() != 1) {
				p2q2BI.add(pBI);
			}
			resultBI = q2BI.add(qBI.multiply(p2q2BI.multiply(cpBI).mod(pBI)));
		} else if (key instanceof MyRSAModExpKey) {
			// The key's own getters read its modulus and exponent; the exponent is at most one
			// modulus length.
			byte[] mod = new byte[key.getSize() / 8];
			byte[] exp = new byte[key.getSize() / 8];
			((MyRSAModExpKey) key).getModulus(mod, (short) 0);
			short expLen = ((MyRSAModExpKey) key).getExponent(exp, (short) 0);
			resultBI = inBI.modPow(new BigInteger(1, exp, 0, expLen), new BigInteger(1, mod));
		}
		byte[] result = resultBI.toByteArray();
		int copyOffset = 0;
		int resultOffset = 0;
		// BI.toByteArray returns a buffer with  sign bit
		if (result.length > (key.getSize() / 8)) {
			resultOffset = result.length - (key.getSize() / 8);
		} else if (result.length < (key.getSize() / 8)) {
			copyOffset = (key.getSize() / 8) - result.length;
		}
		for (int i = 0 ; i < copyOffset ; i++) 
			outBuff[outOff + i] = 0;
		System.arraycopy(result, resultOffset, outBuff, outOff + copyOffset, (key.getSize() / 8) - copyOffset);
	}
		
	/**
	 * Sets the shared block sizes and starts a fresh JCE digest, dropping any digest in progress.
	 */
	static void messageDigestInit(byte type) {
		String algoType = "";
		switch (type) {
			case javacard.security.MessageDigest.ALG_SHA:
				algoType = "SHA-1";
				mdInBlockSize = SHA1_IN_BLOCK_SIZE;
				mdOutBlockSize = SHA1_OUT_BLOCK_SIZE;
				mdStateSize = SHA1_STATE_SIZE;
				break;
			case javacard.security.MessageDigest.ALG_MD5:
				algoType = "MD5";
				mdInBlockSize = MD5_IN_BLOCK_SIZE;
				mdOutBlockSize = MD5_OUT_BLOCK_SIZE;
				mdStateSize = MD5_STATE_SIZE;
				break;
		}
		try {
			mdAlg = java.security.MessageDigest.getInstance(algoType);
			mdAlg.reset();
		} catch (NoSuchAlgorithmException nsae) {
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
	}
	
	// Feeds the digest block by block, then the remaining bytes
	static short messageDigestUpdate(byte type, byte[] input, short offset, short length) {
		if (mdAlg == null) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}		
		// Feeds the input as full blocks, then the tail. For example, 150 bytes with 64-byte
		// blocks give 2 blocks plus 22 bytes.
		short nbBlocks = (short)(length / mdInBlockSize);
		while (nbBlocks-- != 0) {
			mdAlg.update(input, offset, mdInBlockSize);
			offset += mdInBlockSize;
		}
		length %= mdInBlockSize;
		mdAlg.update(input, offset, length);
		// Returns the offset just past the consumed input.
		return (short) (offset + length);
	}
		
	static void messageDigest(byte[] outBuff, short outOffset) {
		// digest() also resets the JCE object. The output length comes from the last
		// messageDigestInit.
		byte[] mdResult = mdAlg.digest();
		Util.arrayCopy(mdResult, (short) 0, outBuff, outOffset, (short) mdOutBlockSize);
	}
		
	/**
	 * XORs the input into the output in place, byte by byte.
	 */
	public static void xor(byte[] input, short inOff, short inLength, byte[] output, short outOff) {
		short i;
		for (i = 0; i < inLength; i++) {
			output[(short) (outOff + i)] ^= input[(short) (inOff + i)];
		}
	}
		
	/**
	 * Always returns 0; no CRC is computed.
	 */
	public static short crc16(byte[] buffer, short offset, short length) {
		return (short) 0;
	}
		
	public static void addPkcs1(byte padding, byte[] buffer, short offset, short length) {
		// The area from offset to length must hold 00, the block type, at least 8 padding bytes and
		// the final 00, 11 bytes in all, and only the three PKCS#1 modes are accepted.
		if ((length - offset) < 11 || ((padding != MODE_MD5_PKCS1) && (padding != MODE_SHA_PKCS1) && (padding != MODE_ENC_PKCS1))) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		} 		
		// Layout: 00, block type, padding bytes, then a final 00 byte.
		buffer[offset] = 0;
		// Block type 2 for encryption, 1 for the signature paddings
		buffer[++offset] = (byte) ((padding == MODE_ENC_PKCS1) ? 2 : 1);
		length--;
		buffer[length] = 0;
		offset++;
		while (offset < length) {
			if (padding == MODE_ENC_PKCS1) {
				do {
					// Encryption padding bytes must be non-zero, so a zero draw is repeated.
					makeRandom(buffer, offset, (short) 1);
				} while (buffer[offset] == 0);
			} else {
				buffer[offset] = (byte) 0xFF;
			}
			offset++;
		}
	}	

	/**
	 * Entropy comes from timing jitter: the number of loop spins within one millisecond tick.
	 */
	public static void makeRandom(byte[] buffer, short offset, short length) {
		long targetTime;
		int sample;
		int xoredSamples;
		int bitsInAccu = 0;
		int accu = 0;
		int n = length;
		while (n-- > 0) {
			while (bitsInAccu < 8) {
				xoredSamples = -1;
				// Two non-zero samples are counted over one millisecond tick each and xored
				while (true) {
					sample = 0;
					while (sample == 0) {
						targetTime = System.currentTimeMillis() + 1;
						while (System.currentTimeMillis() < targetTime) {
							sample ++;
						}
					}
					if (xoredSamples == -1) {
						xoredSamples = sample;
					} else {
						xoredSamples = xoredSamples ^ sample;
						break;
					}
				}
				// Only bit positions where the two samples differ add a bit, taken from the second
				// sample, over the low 16 bits.
				for (int i=0; i < 16; i++) {
					if ((xoredSamples & 1) != 0) {
						accu = (accu << 1) | (sample & 1);
						bitsInAccu++;
					}
					xoredSamples = xoredSamples >>> 1;
					sample = sample >>> 1;
				}
			}
			// Emits the oldest 8 pending bits; extra bits stay in accu for the next byte.
			buffer[offset++] = (byte) (accu >> (bitsInAccu - 8));
			bitsInAccu -= 8;
		}
	}
}
