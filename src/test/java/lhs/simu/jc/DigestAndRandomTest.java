/*
 * Checks the card MessageDigest for SHA-1 and MD5 against java.security.MessageDigest, and checks
 * where RandomDataSecure writes its output. digestsLikeTheJdk hashes a 20-byte and a 300-byte
 * prefix in one call each, then the whole message in two calls, always writing the digest at
 * offset 2 so a wrong output offset shows up.
 */
package lhs.simu.jc;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;

public class DigestAndRandomTest {
    /**
     * 300 bytes span more than four 64-byte blocks, so hashing crosses several block boundaries;
     * each byte is i*i + i/3 truncated.
     */
    private static final byte[] MESSAGE = new byte[300];
    static {
        for (int i = 0; i < MESSAGE.length; i++)
            MESSAGE[i] = (byte) (i * i + i / 3);
    }

    private static void digestsLikeTheJdk(byte algorithm, String name) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm, false);
        assertEquals(algorithm, digest.getAlgorithm());
        byte[] out = new byte[2 + digest.getLength()];
        // The same digest object is reused after each doFinal, so doFinal must leave it ready for
        // a new message.
        for (int length : new int[] { 20, 300 }) {
            byte[] expected = java.security.MessageDigest.getInstance(name).digest(Arrays.copyOf(MESSAGE, length));
            assertEquals(expected.length, digest.doFinal(MESSAGE, (short) 0, (short) length, out, (short) 2));
            assertArrayEquals(expected, Arrays.copyOfRange(out, 2, out.length));
        }
        byte[] expected = java.security.MessageDigest.getInstance(name).digest(MESSAGE);
        // 128 bytes is exactly two 64-byte blocks; the remaining 172 go to doFinal.
        digest.update(MESSAGE, (short) 0, (short) 128);
        digest.doFinal(MESSAGE, (short) 128, (short) 172, out, (short) 2);
        assertArrayEquals(expected, Arrays.copyOfRange(out, 2, out.length));
    }

    @Test
    public void sha1AndMd5MatchTheJdk() throws Exception {
        digestsLikeTheJdk(MessageDigest.ALG_SHA, "SHA-1");
        digestsLikeTheJdk(MessageDigest.ALG_MD5, "MD5");
    }

    @Test
    public void digestErrorPaths() {
        assertReason(CryptoException.class, CryptoException.NO_SUCH_ALGORITHM, () -> MessageDigest.getInstance(MessageDigest.ALG_RIPEMD160, false));
        MessageDigest digest = MessageDigest.getInstance(MessageDigest.ALG_SHA, false);
        // An update of 100 bytes fails, while the 128-byte update in digestsLikeTheJdk succeeds.
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> digest.update(MESSAGE, (short) 0, (short) 100));
    }

    @Test
    public void randomDataFillsTheRangeAlone() {
        RandomDataSecure random = new RandomDataSecure();
        random.setSeed(MESSAGE, (short) 0, (short) 8);
        byte[] first = new byte[40];
        byte[] second = new byte[40];
        random.generateData(first, (short) 4, (short) 32);
        random.generateData(second, (short) 4, (short) 32);
        // Bytes 0 to 3 and 36 to 39 stay zero, so generateData writes only the 32 bytes asked for,
        // and the two calls below must differ.
        assertArrayEquals(new byte[4], Arrays.copyOf(first, 4));
        assertArrayEquals(new byte[4], Arrays.copyOfRange(first, 36, 40));
        assertFalse(Arrays.equals(first, second));
        assertFalse(Arrays.equals(new byte[40], first));
    }
}
