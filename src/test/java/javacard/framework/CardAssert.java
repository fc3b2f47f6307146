package javacard.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.function.ThrowingRunnable;

/**
 * Asserts that a call throws a card exception of the given class with the given reason.
 */
public final class CardAssert {
    private CardAssert() {
    }

    public static void assertReason(Class<? extends CardRuntimeException> type, int reason, ThrowingRunnable call) {
        assertEquals(reason, assertThrows(type, call).getReason());
    }
}
