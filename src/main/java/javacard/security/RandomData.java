package javacard.security;

/**
 * Subclasses supply random bytes and take a seed.
 */
public abstract class RandomData {
	protected RandomData() {
	}

	public abstract void generateData(byte[] buffer, short offset, short length) throws CryptoException;

	public abstract void setSeed(byte[] buffer, short offset, short length);
}
