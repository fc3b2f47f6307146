/*
 * Checks BCDUtil's packed-BCD conversion in both directions and ParityBit's setting of bit 0, on
 * small literal arrays with hand-worked expected values.
 */
package lorvozo.framework.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MathTest {

    @Test
    public void bcdConvertsBothWays() {
        byte[] out = new byte[4];
        // BCD 00 12 34 is decimal 1234, which is 0x04D2; the leading zero digits are dropped, so 2
        // bytes land at offset 1.
        assertEquals(2, BCDUtil.convertToHex(new byte[] { 0x00, 0x12, 0x34 }, (short) 0, (short) 3, out, (short) 1));
        assertArrayEquals(new byte[] { 0x04, (byte) 0xD2 }, Arrays.copyOfRange(out, 1, 3));
        // BCD 02 55 is 255, which fits in the single byte 0xFF.
        assertEquals(1, BCDUtil.convertToHex(new byte[] { 0x02, 0x55 }, (short) 0, (short) 2, out, (short) 0));
        assertEquals((byte) 0xFF, out[0]);

        assertEquals(2, BCDUtil.convertToBCD(new byte[] { 0x04, (byte) 0xD2 }, (short) 0, (short) 2, out, (short) 0));
        assertArrayEquals(new byte[] { 0x12, 0x34 }, Arrays.copyOf(out, 2));
        // 0x00FF is 255, three digits, so a 0 nibble is put in front to give 02 55.
        assertEquals(2, BCDUtil.convertToBCD(new byte[] { 0x00, (byte) 0xFF }, (short) 0, (short) 2, out, (short) 0));
        assertArrayEquals(new byte[] { 0x02, 0x55 }, Arrays.copyOf(out, 2));

        assertTrue(BCDUtil.isBCDFormat(new byte[] { 0x19, (byte) 0x90 }, (short) 0, (short) 2));
        // The nibble 0xA of 0x1A is not a decimal digit.
        assertFalse(BCDUtil.isBCDFormat(new byte[] { 0x19, 0x1A }, (short) 0, (short) 2));
    }

    @Test
    public void parityBitsAreOddOrEven() {
        byte[] keys = { 0x00, (byte) 0xFE, 0x13, 0x12 };
        // 0xFE has seven set bits and 0x13 three, already odd, so false leaves them.
        ParityBit.set(keys, (short) 1, (short) 2, false);
        assertArrayEquals(new byte[] { 0x00, (byte) 0xFE, 0x13, 0x12 }, keys);
        // With true only bit 0 changes, to make each count even: 0xFE becomes 0xFF with eight
        // bits, 0x13 becomes 0x12 with two, and 0x00 and 0x12 stay.
        ParityBit.set(keys, (short) 0, (short) 4, true);
        assertArrayEquals(new byte[] { 0x00, (byte) 0xFF, 0x12, 0x12 }, keys);
        ParityBit.set(keys, (short) 0, (short) 1, false);
        assertEquals(0x01, keys[0]);
    }
}
