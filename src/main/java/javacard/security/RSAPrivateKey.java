package javacard.security;

/**
 * An RSA private key: modulus and private exponent.
 */
public interface RSAPrivateKey extends PrivateKey {
	public void setModulus(byte[] buffer, short offset, short length) throws CryptoException;

	public void setExponent(byte[] buffer, short offset, short length) throws CryptoException;
}
