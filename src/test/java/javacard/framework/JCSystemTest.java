/*
 * Exercises JCSystem through a fresh JCRE: transient arrays of the four element types,
 * isTransient, transaction depth, commit capacity and version. It also checks that no AID is
 * current, because no applet is registered, and that transactions neither nest nor close when none
 * is open.
 */
package javacard.framework;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import lhs.simu.jc.JCRE;

public class JCSystemTest {

    @Test
    public void transientArraysTransactionsAndVersion() {
        JCRE runtime = new JCRE();
        // Making a JCRE makes it the runtime that JCRE.getRuntime returns.
        assertSame(runtime, JCRE.getRuntime());

        assertEquals(3, JCSystem.makeTransientBooleanArray((short) 3, JCSystem.CLEAR_ON_RESET).length);
        byte[] bytes = JCSystem.makeTransientByteArray((short) 4, JCSystem.CLEAR_ON_DESELECT);
        assertEquals(4, bytes.length);
        assertEquals(5, JCSystem.makeTransientShortArray((short) 5, JCSystem.CLEAR_ON_RESET).length);
        assertEquals(6, JCSystem.makeTransientObjectArray((short) 6, JCSystem.CLEAR_ON_RESET).length);
        // isTransient reports the clear event given when the array was made; a plain array or any
        // other object reports NOT_A_TRANSIENT_OBJECT.
        assertEquals(JCSystem.CLEAR_ON_DESELECT, JCSystem.isTransient(bytes));
        assertEquals(JCSystem.NOT_A_TRANSIENT_OBJECT, JCSystem.isTransient(new byte[4]));
        assertEquals(JCSystem.NOT_A_TRANSIENT_OBJECT, JCSystem.isTransient(new Object()));

        assertEquals(0, JCSystem.getTransactionDepth());
        JCSystem.beginTransaction();
        assertEquals(1, JCSystem.getTransactionDepth());
        // Commit keeps this copy, so bytes[1] reads 2 once the depth is back to 0.
        Util.arrayCopy(new byte[] { 1, 2 }, (short) 0, bytes, (short) 0, (short) 2);
        JCSystem.commitTransaction();
        assertEquals(0, JCSystem.getTransactionDepth());
        assertEquals(2, bytes[1]);
        JCSystem.beginTransaction();
        JCSystem.abortTransaction();
        assertEquals(0, JCSystem.getTransactionDepth());

        // With no transaction open, none of the commit capacity is in use, so unused equals
        // maximum.
        assertEquals(JCSystem.getMaxCommitCapacity(), JCSystem.getUnusedCommitCapacity());
        // getVersion holds the major version in its high byte and the minor version in its low
        // byte.
        assertEquals(0x0202, JCSystem.getVersion());
    }

    @Test
    public void noAppletIsRegisteredSoNoAidIsCurrent() {
        assertNull(JCSystem.getAID());
        assertNull(JCSystem.getPreviousContextAID());
    }

    @Test
    public void transactionsDoNotNestAndNeedOneOpen() {
        // Committing or aborting with nothing open gives NOT_IN_PROGRESS.
        assertReason(TransactionException.class, TransactionException.NOT_IN_PROGRESS, JCSystem::commitTransaction);
        assertReason(TransactionException.class, TransactionException.NOT_IN_PROGRESS, JCSystem::abortTransaction);
        JCSystem.beginTransaction();
        try {
            assertReason(TransactionException.class, TransactionException.IN_PROGRESS, JCSystem::beginTransaction);
        } finally {
            // Transaction depth is held in JCSystem's static state, so this abort keeps the
            // transaction opened above from carrying over into later tests.
            JCSystem.abortTransaction();
        }
    }
}
