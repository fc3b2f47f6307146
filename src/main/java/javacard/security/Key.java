package javacard.security;

/**
 * A cryptographic key of a given type and bit length.
 */
public interface Key {
	public short getSize();

	public byte getType();

	public boolean isInitialized();
}
