/*
 * Signs and verifies with RSA over a SHA-1 digest wrapped in PKCS#1 block type 1 padding. init
 * checks that the key class and type suit the mode. update, sign and verify stream data through
 * sha, which restarts the Crypto digest on the first call after init. sha_pkcs1 then builds the
 * whole padded block in shaBuff, which sign passes to Crypto.rsa and verify compares with the RSA
 * result of the signature.
 */
package lhs.simu.jc;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.KeyBuilder;
import javacard.security.MessageDigest;
import javacard.security.Signature;

public class SignatureRSA extends Signature {

    private static final byte STATE_IDLE       =(byte)0x00;
    private static final byte STATE_INIT       =(byte)0x01;
    private static final byte STATE_PROGRESS   =(byte)0x02;

    public static final short SHA_DIGEST_INFOS_SIZE = 15;
    public static final short MD5_DIGEST_INFOS_SIZE = 20;

    private byte state;
    private byte transformation;
    private Key key;
    private byte mode;
    private byte[] shaBuff;
    private short ofsHash;

    public SignatureRSA(byte transformation, boolean externalAccess) {
	this.transformation = transformation;
	// The 130-byte buffer holds the whole padded block, so it only fits keys whose byte size is at
	// most 130.
	shaBuff = JCSystem.makeTransientByteArray((short)130, externalAccess ?
		JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
    }

    public byte getAlgorithm() {
	return transformation;
    }

    public void init(Key theKey, byte theMode) throws CryptoException {
	if (!(theKey instanceof MyRSAModExpKey)									
		&& !(theKey instanceof myRSAPrivateCrtKey)){
	    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	if((theMode != MODE_SIGN)&&(theMode != MODE_VERIFY)){
	    	CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	short keyType = theKey.getType();
	// Verification needs a public key; signing accepts a plain or CRT private key.
	if((theMode == MODE_VERIFY && keyType != KeyBuilder.TYPE_RSA_PUBLIC)
		|| (theMode == MODE_SIGN && keyType != KeyBuilder.TYPE_RSA_PRIVATE && keyType != KeyBuilder.TYPE_RSA_CRT_PRIVATE)){
	    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}
		
	key = theKey;
	mode = theMode;
	// The digest goes at the end of the block: for a 1024-bit key, 128 bytes minus the digest
	// size.
	ofsHash = (short)((theKey.getSize() >> 3) - Crypto.SHA1_OUT_BLOCK_SIZE);
	state = STATE_INIT;
    }

    public void init(Key theKey, byte theMode, byte [] bArray, short bOff, short bLen) throws CryptoException {
	// Initial vectors are not supported, so this overload always throws.
	CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    public short getLength() {
	// Before init the size defaults to 1024 bits, giving 128 bytes.
	return (short)((key == null ? 1024 : key.getSize()) / 8);
    }

    public void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException {
	// Intermediate chunks must be whole 64-byte SHA-1 blocks; only the final chunk passed to sign
	// or verify may be any length.
	if ((inLength % 64) != 0) {
	    CryptoException.throwIt(CryptoException.ILLEGAL_USE);
	}
	sha(inBuff, inOffset, inLength);
    }

    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException {
	if(mode != MODE_SIGN) CryptoException.throwIt(CryptoException.INVALID_INIT);

	sha_pkcs1(inBuff, inOffset, inLength);

	Crypto.rsa(key, shaBuff, (short) 0, sigBuff, sigOffset);		

	state = STATE_INIT;
	return getLength();
    }

    private short sha_pkcs1(byte [] inBuff, short inOffset, short inLength){
	sha(inBuff, inOffset, inLength);
	Crypto.messageDigest(shaBuff, ofsHash);
	
	inLength = getLength();
	// Padding fills from 0 up to the 15 DigestInfo bytes, so the last of them lands just before
	// the digest already written at ofsHash.
	inOffset = (short)(inLength - Crypto.SHA1_OUT_BLOCK_SIZE - SHA_DIGEST_INFOS_SIZE);
	// PKCS#1 padding, block type 1
	Crypto.addPkcs1((byte) 1, shaBuff, (short)0, inOffset);

	// DigestInfo header for SHA-1
	shaBuff[inOffset++] = 0x30;
	shaBuff[inOffset++] = 0x21;
	shaBuff[inOffset++] = 0x30;
	shaBuff[inOffset++] = 0x09;
	shaBuff[inOffset++] = 0x06;
	shaBuff[inOffset++] = 0x05;
	shaBuff[inOffset++] = 0x2b;
	shaBuff[inOffset++] = 0x0e;
	shaBuff[inOffset++] = 0x03;
	shaBuff[inOffset++] = 0x02;
	shaBuff[inOffset++] = 0x1a;
	shaBuff[inOffset++] = 0x05;
	shaBuff[inOffset++] = 0x00;
	shaBuff[inOffset++] = 0x04;
	// The fifteenth byte is the digest length, closing the header right before the digest.
	shaBuff[inOffset] = Crypto.SHA1_OUT_BLOCK_SIZE;

	return inLength;
    }

    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength)
    throws CryptoException {
	if(mode != MODE_VERIFY) CryptoException.throwIt(CryptoException.INVALID_INIT);

	// computeBuff is a fresh array sized by sigLength that receives the RSA result of the
	// signature.
	byte[] computeBuff = new byte[sigLength];
	Util.arrayCopy(sigBuff, sigOffset, computeBuff, (short) 0, sigLength);

	Crypto.rsa(key, sigBuff, sigOffset, computeBuff, (short) 0);

	sha_pkcs1(inBuff, inOffset, inLength);
	state = STATE_INIT;

	// The length must match getLength() before the whole blocks, padding, DigestInfo header and
	// digest, are compared.
	if((sigLength == getLength()) && Util.arrayCompare(shaBuff, (short)0, computeBuff, (short)0, getLength()) == 0){
	    return true;
	}
	return false;
    }

    private void sha(byte [] input, short offset, short length){
	// All state and key checks for update, sign and verify happen here.
	if(state < STATE_INIT) CryptoException.throwIt(CryptoException.INVALID_INIT);
	if(!key.isInitialized()) CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

	if(state == STATE_INIT){
	    Crypto.messageDigestInit(MessageDigest.ALG_SHA);
	    state = STATE_PROGRESS;
	}

	Crypto.messageDigestUpdate(MessageDigest.ALG_SHA, input, offset, length);
    }
}
