package lorvozo.crypto;

/**
 * A key whose value may be handed in encrypted, with the cipher that decrypts it.
 */
public interface KeyEncryption {
	public Cipher getKeyCipher();

	public void setKeyCipher(Cipher keyCipher);
}
