/*
 * Checks OwnerPIN's try counting, validation, blocking and unblocking, using a try limit of 3, a
 * maximum size of 8 and a stored 4-byte PIN.
 */
package javacard.framework;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OwnerPINTest {
    private static final byte[] RIGHT = { 1, 2, 3, 4 };
    private static final byte[] WRONG = { 1, 2, 3, 5 };

    /**
     * Each test gets a new PIN, so it starts with 3 tries and not validated.
     */
    private static OwnerPIN pin() {
        OwnerPIN pin = new OwnerPIN((byte) 3, (byte) 8);
        pin.update(RIGHT, (short) 0, (byte) 4);
        return pin;
    }

    @Test
    public void wrongThenRightCountsTheTries() {
        OwnerPIN pin = pin();
        // A failed check drops the tries from 3 to 2 and leaves the PIN not validated.
        assertFalse(pin.check(WRONG, (short) 0, (byte) 4));
        assertEquals(2, pin.getTriesRemaining());
        assertFalse(pin.isValidated());

        // A right check restores the tries to the full limit of 3 and validates; reset later
        // clears only the validation.
        assertTrue(pin.check(RIGHT, (short) 0, (byte) 4));
        assertEquals(3, pin.getTriesRemaining());
        assertTrue(pin.isValidated());

        pin.reset();
        assertFalse(pin.isValidated());
    }

    @Test
    public void blockedAtTheLimitUntilUnblocked() {
        OwnerPIN pin = pin();
        for (int i = 0; i < 3; i++)
            assertFalse(pin.check(WRONG, (short) 0, (byte) 4));
        // Reading 4 bytes from offset 2 of a 4-byte array runs past its end; 200 such calls is
        // more than a byte counter could drop without wrapping, yet the tries still read 0.
        for (int i = 0; i < 200; i++)
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> pin.check(RIGHT, (short) 2, (byte) 4));
        assertEquals(0, pin.getTriesRemaining());
        // Once blocked, even the right PIN fails until resetAndUnblock sets the tries back to 3.
        assertFalse(pin.check(RIGHT, (short) 0, (byte) 4));

        pin.resetAndUnblock();
        assertEquals(3, pin.getTriesRemaining());
        assertTrue(pin.check(RIGHT, (short) 0, (byte) 4));
    }

    @Test
    public void anUpdateLongerThanTheMaximumIsRefused() {
        OwnerPIN pin = pin();
        // Nine bytes is over the maximum of 8, so the update gives reason 1 and the stored PIN
        // still checks.
        assertReason(PINException.class, 1, () -> pin.update(new byte[9], (short) 0, (byte) 9));
        assertTrue(pin.check(RIGHT, (short) 0, (byte) 4));
    }
}
