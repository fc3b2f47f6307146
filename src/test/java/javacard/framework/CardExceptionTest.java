/*
 * Checks that each card exception's throwIt throws that exception class with the reason passed in.
 * It also checks that PINException reuses one shared instance, so a later throw changes the reason
 * held by an exception caught earlier.
 */
package javacard.framework;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import javacard.security.CryptoException;

public class CardExceptionTest {

    @Test
    public void throwItCarriesItsReason() {
        assertReason(ISOException.class, 0x6A82, () -> ISOException.throwIt((short) 0x6A82));
        assertReason(CardRuntimeException.class, 11, () -> CardRuntimeException.throwIt((short) 11));
        assertReason(CryptoException.class, CryptoException.ILLEGAL_USE, () -> CryptoException.throwIt(CryptoException.ILLEGAL_USE));
        assertReason(APDUException.class, 3, () -> APDUException.throwIt((short) 3));
        assertReason(SystemException.class, 4, () -> SystemException.throwIt((short) 4));
        assertReason(TransactionException.class, 5, () -> TransactionException.throwIt((short) 5));
        assertReason(PINException.class, 6, () -> PINException.throwIt((short) 6));
        assertEquals(7, assertThrows(CardException.class, () -> CardException.throwIt((short) 7)).getReason());
    }

    @Test
    public void theReusedInstanceTakesTheNextReason() {
        PINException first = assertThrows(PINException.class, () -> PINException.throwIt((short) 1));
        PINException second = assertThrows(PINException.class, () -> PINException.throwIt((short) 2));
        // Both catches return the same object, so first now reads reason 2, not the 1 it was
        // thrown with.
        assertSame(first, second);
        assertEquals(2, first.getReason());
    }
}
