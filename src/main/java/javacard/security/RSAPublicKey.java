package javacard.security;

/**
 * An RSA public key: modulus and public exponent.
 */
public interface RSAPublicKey extends PublicKey {
	public void setModulus(byte[] buffer, short offset, short length) throws CryptoException;

	public void setExponent(byte[] buffer, short offset, short length) throws CryptoException;

	public short getModulus(byte[] buffer, short offset);

	public short getExponent(byte[] buffer, short offset);
}
