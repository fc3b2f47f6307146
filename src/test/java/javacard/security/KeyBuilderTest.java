/*
 * Checks that KeyBuilder.buildKey returns the expected simulator class for each key type and
 * encryption flag. The key must keep the type and bit length asked for, and an unknown type or an
 * unsupported DES length raises NO_SUCH_ALGORITHM. It also round-trips values through a DES key,
 * an RSA public key and an RSA CRT key, which report initialized only once every component is set.
 */
package javacard.security;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import lhs.simu.jc.MyRSAModExpKey;
import lhs.simu.jc.MyRSAModExpKeyEnc;
import lhs.simu.jc.MyRSAPrivateCrtKeyEnc;
import lhs.simu.jc.myDESKey;
import lhs.simu.jc.myRSAPrivateCrtKey;
import lorvozo.crypto.KeyEncryption;

public class KeyBuilderTest {

    /**
     * Comparing exact classes rather than instanceof means a subclass of the expected key would
     * fail; KeyEncryption must be present exactly when the flag is true.
     */
    private static void build(byte type, int length, boolean keyEncryption, Class<?> expected) {
        Key key = KeyBuilder.buildKey(type, (short) length, keyEncryption);
        assertEquals(expected, key.getClass());
        assertEquals(keyEncryption, key instanceof KeyEncryption);
        assertEquals(type, key.getType());
        assertEquals(length, key.getSize());
    }

    @Test
    public void buildsTheSimulatorKeyForEachType() {
        // The two transient DES types and TYPE_DES all build myDESKey and differ only in the type
        // byte they report.
        build(KeyBuilder.TYPE_DES_TRANSIENT_RESET, KeyBuilder.LENGTH_DES, false, myDESKey.class);
        build(KeyBuilder.TYPE_DES_TRANSIENT_DESELECT, KeyBuilder.LENGTH_DES3_2KEY, false, myDESKey.class);
        build(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES3_3KEY, false, myDESKey.class);
        build(KeyBuilder.TYPE_RSA_PUBLIC, 512, false, MyRSAModExpKey.class);
        build(KeyBuilder.TYPE_RSA_PRIVATE, 1024, false, MyRSAModExpKey.class);
        build(KeyBuilder.TYPE_RSA_CRT_PRIVATE, 512, false, myRSAPrivateCrtKey.class);
        build(KeyBuilder.TYPE_RSA_PUBLIC, 512, true, MyRSAModExpKeyEnc.class);
        build(KeyBuilder.TYPE_RSA_PRIVATE, 512, true, MyRSAModExpKeyEnc.class);
        build(KeyBuilder.TYPE_RSA_CRT_PRIVATE, 512, true, MyRSAPrivateCrtKeyEnc.class);
        // Type 7 is outside 1 to 6 and falls to the default case; length 56 gets past the type
        // switch but is refused when the DES key is made.
        assertReason(CryptoException.class, CryptoException.NO_SUCH_ALGORITHM, () -> KeyBuilder.buildKey((byte) 7, (short) 512, false));
        assertReason(CryptoException.class, CryptoException.NO_SUCH_ALGORITHM, () -> KeyBuilder.buildKey(KeyBuilder.TYPE_DES, (short) 56, false));
    }

    @Test
    public void desKeyIsSetReadBackAndCleared() {
        myDESKey key = (myDESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES3_2KEY, false);
        assertFalse(key.isInitialized());
        byte[] data = new byte[18];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i + 1);
        // setKey reads 16 bytes, the 2-key length, starting at offset 2, so the key holds the
        // values 3 through 18.
        key.setKey(data, (short) 2);
        assertTrue(key.isInitialized());

        byte[] out = new byte[16];
        assertEquals(16, key.getKey(out, (short) 0));
        assertArrayEquals(Arrays.copyOfRange(data, 2, 18), out);

        // clearKey both uninitializes the key and zeroes it, so getKey afterwards writes 16 zero
        // bytes.
        key.clearKey();
        assertFalse(key.isInitialized());
        key.getKey(out, (short) 0);
        assertArrayEquals(new byte[16], out);
    }

    @Test
    public void rsaValuesAreSetAndReadBack() {
        RSAPublicKey key = (RSAPublicKey) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_PUBLIC, (short) 512, false);
        byte[] modulus = new byte[64];
        Arrays.fill(modulus, (byte) 0xC3);
        key.setModulus(modulus, (short) 0, (short) 64);
        // A 512-bit key takes a 64-byte modulus, but the modulus alone does not initialize the
        // key; the exponent must be set too.
        assertFalse(key.isInitialized());
        key.setExponent(new byte[] { 1, 0, 1 }, (short) 0, (short) 3);
        assertTrue(key.isInitialized());

        byte[] out = new byte[64];
        assertEquals(64, key.getModulus(out, (short) 0));
        assertArrayEquals(modulus, out);
        // The exponent is written from offset 1 and getExponent returns its length, 3, leaving
        // out[0] holding the modulus byte C3.
        assertEquals(3, key.getExponent(out, (short) 1));
        assertArrayEquals(new byte[] { (byte) 0xC3, 1, 0, 1 }, Arrays.copyOf(out, 4));
        // A modulus one byte short of the 64 a 512-bit key needs is refused with ILLEGAL_VALUE.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> key.setModulus(modulus, (short) 0, (short) 63));
        // A 2048-bit key takes a 256-byte modulus, whose length is more than a byte can hold but
        // fits the short that getModulus returns.
        RSAPublicKey big = (RSAPublicKey) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_PUBLIC, (short) 2048, false);
        big.setModulus(new byte[256], (short) 0, (short) 256);
        assertEquals(256, big.getModulus(new byte[256], (short) 0));

        myRSAPrivateCrtKey crt = (myRSAPrivateCrtKey) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_CRT_PRIVATE, (short) 512, false);
        // For a 512-bit CRT key, components up to 32 bytes, half the modulus, are accepted at
        // shorter lengths too.
        crt.setP(modulus, (short) 0, (short) 32);
        crt.setQ(modulus, (short) 0, (short) 31);
        crt.setDP1(modulus, (short) 0, (short) 30);
        crt.setDQ1(modulus, (short) 0, (short) 29);
        // With four of the five components set the key is not initialized; setting PQ last
        // completes it.
        assertFalse(crt.isInitialized());
        crt.setPQ(new byte[] { 5 }, (short) 0, (short) 1);
        assertTrue(crt.isInitialized());
        // getQ returns the length as set, 31, without padding it to 32.
        assertEquals(31, crt.getQ(out, (short) 0));
        assertEquals(1, crt.getPQ(out, (short) 0));
        assertEquals(5, out[0]);
        // A 33-byte P is over half the 512-bit modulus and is refused with ILLEGAL_VALUE.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_VALUE, () -> crt.setP(modulus, (short) 0, (short) 33));
    }
}
