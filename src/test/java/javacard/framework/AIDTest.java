/*
 * Checks AID comparison and copying on a 7-byte AID, and that lengths outside 5 to 16 raise
 * ILLEGAL_VALUE. The two fixed arrays agree on their first five bytes and differ after them, so
 * they separate whole-AID equality from RID and prefix matching.
 */
package javacard.framework;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AIDTest {
    private static final byte[] BYTES = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x62, 0x03, 0x01 };
    private static final byte[] SAME_RID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x62, 0x01, 0x02 };

    @Test
    public void comparesWholeAidsRidsAndPrefixes() {
        // Placing the bytes at offset 2 of a larger array checks that the constructor copies from
        // its offset and not from index 0.
        byte[] framed = new byte[10];
        System.arraycopy(BYTES, 0, framed, 2, 7);
        AID aid = new AID(BYTES, (short) 0, (byte) 7);
        AID other = new AID(SAME_RID, (short) 0, (byte) 7);

        assertTrue(aid.equals(new AID(framed, (short) 2, (byte) 7)));
        assertFalse(aid.equals(other));
        assertTrue(aid.equals(BYTES, (short) 0, (byte) 7));
        // equals needs the full stored length, so a 6-byte match of a 7-byte AID is false.
        assertFalse(aid.equals(BYTES, (short) 0, (byte) 6));
        assertTrue(aid.RIDEquals(other));
        assertFalse(aid.RIDEquals(new AID(new byte[] { 1, 2, 3, 4, 5 }, (short) 0, (byte) 5)));
        // The arrays agree up to index 4 and differ at index 5, so a 5-byte prefix matches but a
        // 6-byte one does not.
        assertTrue(aid.partialEquals(SAME_RID, (short) 0, (byte) 5));
        assertFalse(aid.partialEquals(SAME_RID, (short) 0, (byte) 6));

        byte[] dest = new byte[9];
        // getBytes returns the 7 bytes written, which fill dest from index 2 to its end at index
        // 8.
        assertEquals(7, aid.getBytes(dest, (short) 2));
        assertArrayEquals(BYTES, Arrays.copyOfRange(dest, 2, 9));
    }

    @Test
    public void aLengthOutsideFiveToSixteenIsAnIllegalValue() {
        // With 17 bytes available, length 17 is refused by the length rule rather than by running
        // past the array.
        byte[] bytes = new byte[17];
        assertReason(SystemException.class, SystemException.ILLEGAL_VALUE, () -> new AID(bytes, (short) 0, (byte) 4));
        assertReason(SystemException.class, SystemException.ILLEGAL_VALUE, () -> new AID(bytes, (short) 0, (byte) 17));
    }
}
