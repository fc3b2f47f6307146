/*
 * Exercises the simulator's RSA at 512 bits: key pair generation with plain and CRT private keys,
 * raw and PKCS#1 encryption through CipherRSA, SHA-1 PKCS#1 signatures through SignatureRSA, and
 * the error reason for each misuse. jdkKey turns a card public key into a JDK key, so the JDK can
 * encrypt for the card's private key and verify its signatures. PAIRS is generated once and
 * shared; the leading-zero test builds 800 fresh CRT pairs.
 */
package lhs.simu.jc;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.junit.Test;

import javacard.security.CryptoException;
import javacard.security.KeyPair;
import javacard.security.RSAPublicKey;
import javacard.security.Signature;
import lorvozo.crypto.Cipher;

public class RSATest {
    /** Any transformation but ALG_RSA_PKCS1 takes one whole modulus length. */
    private static final byte NOPAD = 12;
    /**
     * 24 ASCII bytes, short enough for PKCS#1 padding in a 64-byte modulus.
     */
    private static final byte[] MESSAGE = "a message to keep secret".getBytes();
    /**
     * Index 0 holds the plain private key and index 1 the CRT one; errorPaths uses index 1.
     */
    private static final KeyPair[] PAIRS = { pair(KeyPair.ALG_RSA), pair(KeyPair.ALG_RSA_CRT) };

    /**
     * A 512-bit modulus is 64 bytes, the size every buffer and length in these tests assumes.
     */
    private static KeyPair pair(byte algorithm) {
        KeyPair pair = new KeyPair(algorithm, (short) 512);
        pair.genKeyPair();
        return pair;
    }

    private static java.security.PublicKey jdkKey(KeyPair pair) throws Exception {
        byte[] modulus = new byte[64];
        byte[] exponent = new byte[64];
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        key.getModulus(modulus, (short) 0);
        // Only length exponent bytes are valid; the copy is trimmed to them because BigInteger
        // would read a 3-byte exponent left in the 64-byte array as that value times 2^488.
        short length = key.getExponent(exponent, (short) 0);
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, modulus), new BigInteger(1, Arrays.copyOf(exponent, length))));
    }

    private static void roundTripWithoutPadding(KeyPair pair) {
        byte[] block = new byte[64];
        // block[0] stays zero so the 64-byte number is below a full 512-bit modulus and survives
        // the round trip.
        for (int i = 1; i < 64; i++)
            block[i] = (byte) (i * 7);
        byte[] out = new byte[64];
        CipherRSA cipher = new CipherRSA(NOPAD);
        cipher.init(pair.getPublic(), Cipher.MODE_ENCRYPT);
        assertEquals(64, cipher.doFinal(block, (short) 0, (short) 64, out, (short) 0));
        assertFalse(Arrays.equals(block, out));
        cipher.init(pair.getPrivate(), Cipher.MODE_DECRYPT);
        cipher.doFinal(out, (short) 0, (short) 64, out, (short) 0);
        assertArrayEquals(block, out);
    }

    @Test
    public void generatedPairsEncryptAndDecrypt() {
        for (KeyPair pair : PAIRS)
            roundTripWithoutPadding(pair);
    }

    @Test
    public void privateValuesWithLeadingZeroBitsAreKept() {
        // About one 512-bit CRT pair in 160 has a private value shorter than its full length.
        for (int i = 0; i < 800; i++)
            roundTripWithoutPadding(pair(KeyPair.ALG_RSA_CRT));
    }

    @Test
    public void pkcs1EncryptionByTheSimulatorOrTheJdkDecrypts() throws Exception {
        for (KeyPair pair : PAIRS) {
            CipherRSA cipher = new CipherRSA(Cipher.ALG_RSA_PKCS1);
            byte[] buffer = new byte[70];
            cipher.init(pair.getPublic(), Cipher.MODE_ENCRYPT);
            System.arraycopy(MESSAGE, 0, buffer, 3, MESSAGE.length);
            // The buffer is 70 bytes so the 64-byte result fits at offset 3 (3 + 64 = 67) over the
            // 24-byte message it replaces.
            assertEquals(64, cipher.doFinal(buffer, (short) 3, (short) MESSAGE.length, buffer, (short) 3));

            javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, jdkKey(pair));
            // JDK PKCS#1 padding is random, so this ciphertext is checked by decrypting it, not by
            // comparing bytes.
            byte[] jdkEncrypted = jdk.doFinal(MESSAGE);

            cipher.init(pair.getPrivate(), Cipher.MODE_DECRYPT);
            // Decryption strips the padding and returns the message length, not 64.
            assertEquals(MESSAGE.length, cipher.doFinal(buffer, (short) 3, (short) 64, buffer, (short) 3));
            assertArrayEquals(MESSAGE, Arrays.copyOfRange(buffer, 3, 3 + MESSAGE.length));
            byte[] out = new byte[64];
            assertEquals(MESSAGE.length, cipher.doFinal(jdkEncrypted, (short) 0, (short) 64, out, (short) 0));
            assertArrayEquals(MESSAGE, Arrays.copyOf(out, MESSAGE.length));
        }
    }

    @Test
    public void longestPkcs1MessageAtOffsetZeroRoundTrips() {
        // 53 = 64 - 11, the longest PKCS#1 v1.5 message for a 64-byte modulus, because padding
        // needs 3 marker bytes and at least 8 filler bytes.
        byte[] message = Arrays.copyOf(MESSAGE, 53);
        byte[] buffer = new byte[64];
        CipherRSA cipher = new CipherRSA(Cipher.ALG_RSA_PKCS1);
        cipher.init(PAIRS[0].getPublic(), Cipher.MODE_ENCRYPT);
        cipher.doFinal(message, (short) 0, (short) 53, buffer, (short) 0);
        cipher.init(PAIRS[0].getPrivate(), Cipher.MODE_DECRYPT);
        // Decrypting in place at offset 0 puts the 53 message bytes at the front of the same
        // buffer that held the ciphertext.
        assertEquals(53, cipher.doFinal(buffer, (short) 0, (short) 64, buffer, (short) 0));
        assertArrayEquals(message, Arrays.copyOf(buffer, 53));
    }

    @Test
    public void sha1Pkcs1SignaturesVerifyHereAndInTheJdk() throws Exception {
        for (KeyPair pair : PAIRS) {
            byte[] signature = new byte[64];
            SignatureRSA signer = new SignatureRSA((byte) 0, false);
            signer.init(pair.getPrivate(), Signature.MODE_SIGN);
            assertEquals(64, signer.sign(MESSAGE, (short) 0, (short) MESSAGE.length, signature, (short) 0));

            java.security.Signature jdk = java.security.Signature.getInstance("SHA1withRSA");
            jdk.initVerify(jdkKey(pair));
            jdk.update(MESSAGE);
            // Acceptance by the JDK's SHA1withRSA shows the signature is a standard PKCS#1 v1.5
            // SHA-1 encoding.
            assertTrue(jdk.verify(signature));

            SignatureRSA verifier = new SignatureRSA((byte) 0, false);
            verifier.init(pair.getPublic(), Signature.MODE_VERIFY);
            assertTrue(verifier.verify(MESSAGE, (short) 0, (short) MESSAGE.length, signature, (short) 0, (short) 64));
            byte[] changed = MESSAGE.clone();
            changed[0] ^= 1;
            assertFalse(verifier.verify(changed, (short) 0, (short) changed.length, signature, (short) 0, (short) 64));

            // The same digest behind a wrong padding byte does not verify.
            CipherRSA raw = new CipherRSA(NOPAD);
            raw.init(pair.getPublic(), Cipher.MODE_ENCRYPT);
            // Raw public-key encryption of the signature recovers the encoded block 00 01 FF .. FF
            // 00 then the digest info, so byte 2 is the first FF filler byte.
            raw.doFinal(signature, (short) 0, (short) 64, signature, (short) 0);
            signature[2] = (byte) 0xFE;
            raw.init(pair.getPrivate(), Cipher.MODE_DECRYPT);
            // Raw private-key decryption turns the altered block back into a signature that verify
            // must reject.
            raw.doFinal(signature, (short) 0, (short) 64, signature, (short) 0);
            assertFalse(verifier.verify(MESSAGE, (short) 0, (short) MESSAGE.length, signature, (short) 0, (short) 64));
        }
    }

    @Test
    public void errorPaths() {
        KeyPair pair = PAIRS[1];
        CipherRSA cipher = new CipherRSA(NOPAD);
        // A private key cannot encrypt and a public key cannot decrypt; both init calls fail as
        // ILLEGAL_VALUE.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> cipher.init(pair.getPrivate(), Cipher.MODE_ENCRYPT));
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> cipher.init(pair.getPublic(), Cipher.MODE_DECRYPT));
        SignatureRSA signature = new SignatureRSA((byte) 0, false);
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> signature.init(pair.getPrivate(), Signature.MODE_VERIFY));

        byte[] buffer = new byte[64];
        cipher.init(pair.getPublic(), Cipher.MODE_ENCRYPT);
        // Without padding the input must be a whole 64 bytes; 63 fails.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> cipher.doFinal(buffer, (short) 0, (short) 63, buffer, (short) 0));
        CipherRSA pkcs1 = new CipherRSA(Cipher.ALG_RSA_PKCS1);
        pkcs1.init(pair.getPublic(), Cipher.MODE_ENCRYPT);
        // 54 bytes is one more than the 53-byte PKCS#1 limit, and a 53-byte decryption input below
        // is not a full 64-byte block.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> pkcs1.doFinal(buffer, (short) 0, (short) 54, buffer, (short) 0));
        pkcs1.init(pair.getPrivate(), Cipher.MODE_DECRYPT);
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> pkcs1.doFinal(buffer, (short) 0, (short) 53, buffer, (short) 0));

        // A 2048-bit pair fails in the constructor, while a 768-bit CRT pair is built and only
        // genKeyPair fails.
        assertReason(CryptoException.class, CryptoException.NO_SUCH_ALGORITHM, () -> new KeyPair(KeyPair.ALG_RSA, (short) 2048));
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> new KeyPair(KeyPair.ALG_RSA_CRT, (short) 768).genKeyPair());
    }
}
