package javacard.security;

/**
 * A DES key of 8, 16 or 24 bytes.
 */
public interface DESKey extends Key {
	public void setKey(byte[] keyData, short kOff) throws CryptoException;

	public byte getKey(byte[] keyData, short kOff);
}
