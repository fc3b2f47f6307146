package javacard.security;

/**
 * An RSA private key in Chinese Remainder Theorem form: P, Q, DP1, DQ1 and PQ (q inverse mod p).
 */
public interface RSAPrivateCrtKey extends PrivateKey {
	public void setP(byte[] buffer, short offset, short length) throws CryptoException;

	public void setQ(byte[] buffer, short offset, short length) throws CryptoException;

	public void setDP1(byte[] buffer, short offset, short length) throws CryptoException;

	public void setDQ1(byte[] buffer, short offset, short length) throws CryptoException;

	public void setPQ(byte[] buffer, short offset, short length) throws CryptoException;
}
