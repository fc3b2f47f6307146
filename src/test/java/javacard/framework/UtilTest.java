/*
 * Checks Util's copy, compare, fill and short helpers, including copies between overlapping
 * ranges. It also checks how Util's writes act around a JCSystem transaction: inside an open one
 * they leave the depth at 1, and a write that throws leaves no transaction open.
 */
package javacard.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilTest {

    @Test
    public void copiesComparesFillsAndShorts() {
        byte[] dest = new byte[6];
        // arrayCopy returns the destination offset plus the length, 3 + 2 = 5.
        assertEquals(5, Util.arrayCopy(new byte[] { 1, 2, 3 }, (short) 1, dest, (short) 3, (short) 2));
        assertArrayEquals(new byte[] { 0, 0, 0, 2, 3, 0 }, dest);

        byte[] overlap = { 1, 2, 3, 4, 5 };
        // Copying indexes 0 to 2 onto 1 to 3 gives 1 1 2 3 5, as if the source were read before it
        // was overwritten; copying byte by byte upward would give 1 1 1 1 5.
        Util.arrayCopyNonAtomic(overlap, (short) 0, overlap, (short) 1, (short) 3);
        assertArrayEquals(new byte[] { 1, 1, 2, 3, 5 }, overlap);
        Util.arrayCopy(overlap, (short) 2, overlap, (short) 0, (short) 3);
        assertArrayEquals(new byte[] { 2, 3, 5, 3, 5 }, overlap);

        assertEquals(0, Util.arrayCompare(overlap, (short) 0, new byte[] { 2, 3 }, (short) 0, (short) 2));
        // The result is the sign of the first differing byte: 2 against 1 gives 1, and at offset
        // 1, 5 against 6 gives -1.
        assertEquals(1, Util.arrayCompare(overlap, (short) 0, new byte[] { 1, 9 }, (short) 0, (short) 2));
        assertEquals(-1, Util.arrayCompare(overlap, (short) 1, new byte[] { 3, 6 }, (short) 0, (short) 2));

        // arrayFillNonAtomic returns offset plus length, 2 + 3 = 5.
        assertEquals(5, Util.arrayFillNonAtomic(dest, (short) 2, (short) 3, (byte) 7));
        assertArrayEquals(new byte[] { 0, 0, 7, 7, 7, 0 }, dest);

        // The first byte goes high and the second low, with 0x80 taken unsigned, so the result is
        // 0x1280.
        assertEquals((short) 0x1280, Util.makeShort((byte) 0x12, (byte) 0x80));
        // setShort returns the offset past the two bytes it wrote, 2 + 2 = 4.
        assertEquals(4, Util.setShort(dest, (short) 2, (short) 0xBEEF));
        assertEquals((short) 0xBEEF, Util.getShort(dest, (short) 2));
    }

    @Test
    public void aCopyInsideAnOpenTransactionIsPartOfIt() {
        JCSystem.beginTransaction();
        try {
            byte[] dest = new byte[2];
            Util.arrayCopy(new byte[] { 4, 5 }, (short) 0, dest, (short) 0, (short) 2);
            Util.setShort(dest, (short) 0, (short) 0x0405);
            // The PIN update and the AID constructor run inside the open transaction, and the
            // depth still reads 1 after them.
            new OwnerPIN((byte) 3, (byte) 4).update(dest, (short) 0, (byte) 2);
            new AID(new byte[5], (short) 0, (byte) 5);
            assertArrayEquals(new byte[] { 4, 5 }, dest);
            assertEquals(1, JCSystem.getTransactionDepth());
        } finally {
            JCSystem.commitTransaction();
        }
    }

    @Test
    public void aWriteThatThrowsClosesItsTransaction() {
        // Two bytes from offset 1 of a 2-byte array overrun; afterwards the depth is 0, and a
        // later copy still writes normally.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> Util.arrayCopy(new byte[2], (short) 1, new byte[2], (short) 0, (short) 2));
        assertEquals(0, JCSystem.getTransactionDepth());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Util.setShort(new byte[2], (short) 1, (short) 1));
        assertEquals(0, JCSystem.getTransactionDepth());
        byte[] dest = new byte[1];
        Util.arrayCopy(new byte[] { 9 }, (short) 0, dest, (short) 0, (short) 1);
        assertEquals(9, dest[0]);
    }
}
