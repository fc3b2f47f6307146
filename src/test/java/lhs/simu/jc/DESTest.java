/*
 * Checks the simulator's DES and two-key triple-DES cipher and MAC classes against the JDK's own
 * DES engines. Each test loads a card key through key, runs CipherDES or SignatureDES through
 * init, update and doFinal or sign, and compares the bytes with what jce produces for the same
 * key, IV and data. The tests cover one call against several, buffers processed in place, 4- and
 * 8-byte MACs, and the CryptoException reason raised for each kind of misuse. The static fixtures
 * are only read; the one test that alters input changes a clone of DATA.
 */
package lhs.simu.jc;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.Signature;
import lorvozo.crypto.Cipher;

public class DESTest {
    private static final byte[] KEY16 = bytes(16, 0x31);
    private static final byte[] IV = bytes(8, 0x70);
    /**
     * Three 8-byte DES blocks, so every no-padding mode here accepts the whole array, or any split
     * of it on block boundaries.
     */
    private static final byte[] DATA = bytes(24, 0x05);

    /**
     * Fills an array with a byte-truncated arithmetic sequence so fixtures are fixed without
     * literal tables; bytes(3, 0x70) gives 0x70, 0x95, 0xBA.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (seed + 37 * i);
        return bytes;
    }

    /**
     * The length is in bits, so value must hold at least 8 bytes for LENGTH_DES and 16 for
     * LENGTH_DES3_2KEY, read from offset 0.
     */
    private static DESKey key(short length, byte[] value) {
        DESKey key = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, length, false);
        key.setKey(value, (short) 0);
        return key;
    }

    /** The same operation by the JDK's cipher; a two-key triple-DES key is K1 K2 K1. */
    private static byte[] jce(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        String algorithm = key.length == 8 ? "DES" : "DESede";
        // The JDK's DESede takes 24 bytes: copyOf pads a 16-byte key with 8 zeros, and the
        // arraycopy then overwrites that zero tail with the first 8 bytes.
        byte[] fullKey = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16)
            System.arraycopy(key, 0, fullKey, 16, 8);
        // NoPadding means data must be a multiple of 8 bytes, as on the card side; ECB is called
        // with a null iv because that mode takes no IV.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm + "/" + transformation + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(fullKey, algorithm);
        if (iv == null)
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
        else
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        // Always encrypts; the decryption tests feed this ciphertext to the card cipher.
        return cipher.doFinal(data);
    }

    @Test
    public void desEcbMatchesTheJdk() throws Exception {
        byte[] key = bytes(8, 0x13);
        CipherDES cipher = new CipherDES(Cipher.ALG_DES_ECB_NOPAD, false);
        cipher.init(key(KeyBuilder.LENGTH_DES, key), Cipher.MODE_ENCRYPT);
        byte[] out = new byte[24];
        // The return value is the byte count written, 24 for three blocks with no padding added.
        assertEquals(24, cipher.doFinal(DATA, (short) 0, (short) 24, out, (short) 0));
        assertArrayEquals(jce("ECB", key, null, DATA), out);

        // Re-initialising for decryption and decrypting out onto itself must give DATA back.
        cipher.init(key(KeyBuilder.LENGTH_DES, key), Cipher.MODE_DECRYPT);
        cipher.doFinal(out, (short) 0, (short) 24, out, (short) 0);
        assertArrayEquals(DATA, out);
    }

    @Test
    public void tripleDesCbcInOneCallOrSeveral() throws Exception {
        byte[] expected = jce("CBC", KEY16, IV, DATA);
        CipherDES cipher = new CipherDES(Cipher.ALG_DES_CBC_NOPAD, true);
        cipher.init(key(KeyBuilder.LENGTH_DES3_2KEY, KEY16), Cipher.MODE_ENCRYPT, IV, (short) 0, (short) 8);
        byte[] out = new byte[24];
        // The cipher is then reused without a new init, so the equal result below also shows that
        // doFinal restarts the chain from the IV given to init.
        cipher.doFinal(DATA, (short) 0, (short) 24, out, (short) 0);
        assertArrayEquals(expected, out);

        // Zeroing out makes the second comparison prove that the split run rewrote all 24 bytes.
        Arrays.fill(out, (byte) 0);
        // Two blocks go through update and the third through doFinal at offset 16; matching the
        // one-call result shows the CBC chaining value carries across calls.
        cipher.update(DATA, (short) 0, (short) 16, out, (short) 0);
        cipher.doFinal(DATA, (short) 16, (short) 8, out, (short) 16);
        assertArrayEquals(expected, out);
    }

    @Test
    public void cbcDecryptionInSeveralPartsChainsOnTheCiphertext() throws Exception {
        byte[] buffer = jce("CBC", KEY16, IV, DATA);
        CipherDES cipher = new CipherDES(Cipher.ALG_DES_CBC_NOPAD, false);
        cipher.init(key(KeyBuilder.LENGTH_DES3_2KEY, KEY16), Cipher.MODE_DECRYPT, IV, (short) 0, (short) 8);
        // Decrypting in place overwrites the first ciphertext block before the second is
        // processed, so the cipher must keep that block itself as the next chaining value.
        cipher.update(buffer, (short) 0, (short) 8, buffer, (short) 0);
        cipher.doFinal(buffer, (short) 8, (short) 16, buffer, (short) 8);
        assertArrayEquals(DATA, buffer);
    }

    @Test
    public void macIsSignedAndVerified() throws Exception {
        // A CBC-MAC with a zero IV is the last ciphertext block, here bytes 16 to 23 of the JDK's
        // CBC encryption of DATA.
        byte[] lastBlock = Arrays.copyOfRange(jce("CBC", KEY16, new byte[8], DATA), 16, 24);
        DESKey key = key(KeyBuilder.LENGTH_DES3_2KEY, KEY16);
        byte[] mac = new byte[8];

        SignatureDES mac4 = new SignatureDES(Signature.ALG_DES_MAC4_NOPAD, false);
        mac4.init(key, Signature.MODE_SIGN);
        // MAC4 returns 4 and writes only the first 4 bytes of that block.
        assertEquals(4, mac4.sign(DATA, (short) 0, (short) 24, mac, (short) 0));
        assertArrayEquals(Arrays.copyOf(lastBlock, 4), Arrays.copyOf(mac, 4));

        // Any transformation but ALG_DES_MAC4_NOPAD gives an 8-byte MAC.
        SignatureDES mac8 = new SignatureDES((byte) 4, false);
        mac8.init(key, Signature.MODE_SIGN);
        mac8.update(DATA, (short) 0, (short) 16);
        assertEquals(8, mac8.sign(DATA, (short) 16, (short) 8, mac, (short) 0));
        assertArrayEquals(lastBlock, mac);

        mac8.init(key, Signature.MODE_VERIFY);
        assertTrue(mac8.verify(DATA, (short) 0, (short) 24, mac, (short) 0, (short) 8));
        byte[] changed = DATA.clone();
        changed[3] ^= 1;
        assertFalse(mac8.verify(changed, (short) 0, (short) 24, mac, (short) 0, (short) 8));
        // Verifying with only 4 of the 8 MAC bytes fails, so an 8-byte MAC does not accept a
        // truncated value.
        assertFalse(mac8.verify(DATA, (short) 0, (short) 24, mac, (short) 0, (short) 4));
    }

    @Test
    public void emptyFinalCallsKeepTheCbcChain() throws Exception {
        DESKey key = key(KeyBuilder.LENGTH_DES3_2KEY, KEY16);
        byte[] oneCall = new byte[8];
        byte[] byUpdates = new byte[8];
        SignatureDES mac = new SignatureDES((byte) 4, false);
        mac.init(key, Signature.MODE_SIGN);
        // The same object signs again below after this sign, so the match also shows sign resets
        // the chain to zero.
        mac.sign(DATA, (short) 0, (short) 24, oneCall, (short) 0);
        mac.update(DATA, (short) 0, (short) 16);
        mac.update(DATA, (short) 16, (short) 8);
        // A sign over zero bytes still finishes the chain built by the two updates and writes the
        // full 8 bytes.
        assertEquals(8, mac.sign(DATA, (short) 24, (short) 0, byUpdates, (short) 0));
        assertArrayEquals(oneCall, byUpdates);

        CipherDES cipher = new CipherDES(Cipher.ALG_DES_CBC_NOPAD, false);
        cipher.init(key, Cipher.MODE_ENCRYPT, IV, (short) 0, (short) 8);
        byte[] out = new byte[24];
        cipher.update(DATA, (short) 0, (short) 24, out, (short) 0);
        // A zero-length doFinal returns 0; offset 24 equals the array length, which is allowed
        // because nothing is written.
        assertEquals(0, cipher.doFinal(DATA, (short) 24, (short) 0, out, (short) 24));
        assertArrayEquals(jce("CBC", KEY16, IV, DATA), out);
    }

    @Test
    public void errorPathsOfCipherAndMac() {
        CipherDES cipher = new CipherDES(Cipher.ALG_DES_CBC_NOPAD, false);
        byte[] out = new byte[24];
        assertReason(CryptoException.class, CryptoException.INVALID_INIT, () -> cipher.update(DATA, (short) 0, (short) 8, out, (short) 0));
        cipher.init(key(KeyBuilder.LENGTH_DES, bytes(8, 1)), Cipher.MODE_ENCRYPT);
        // 12 bytes is not a multiple of the 8-byte block.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> cipher.update(DATA, (short) 0, (short) 12, out, (short) 0));
        // The IV length is 4, not the 8 bytes a DES block needs.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> cipher.init(key(KeyBuilder.LENGTH_DES, bytes(8, 1)), Cipher.MODE_ENCRYPT, IV, (short) 0, (short) 4));
        // This key was built but never set, and the failure comes at doFinal, not at init.
        cipher.init(KeyBuilder.buildKey(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES, false), Cipher.MODE_ENCRYPT);
        assertReason(CryptoException.class, CryptoException.UNINITIALIZED_KEY, () -> cipher.doFinal(DATA, (short) 0, (short) 8, out, (short) 0));

        SignatureDES mac = new SignatureDES(Signature.ALG_DES_MAC4_NOPAD, false);
        assertReason(CryptoException.class, CryptoException.INVALID_INIT, () -> mac.update(DATA, (short) 0, (short) 8));
        mac.init(key(KeyBuilder.LENGTH_DES, bytes(8, 1)), Signature.MODE_VERIFY);
        // sign on an object initialised for MODE_VERIFY fails as INVALID_INIT, and the update of 7
        // bytes that follows fails as ILLEGAL_USE.
        assertReason(CryptoException.class, CryptoException.INVALID_INIT, () -> mac.sign(DATA, (short) 0, (short) 8, out, (short) 0));
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> mac.update(DATA, (short) 0, (short) 7));
    }
}
