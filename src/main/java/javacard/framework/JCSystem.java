package javacard.framework;

import lhs.simu.jc.JCRE;

/**
 * Simulated JCSystem delegating to JCRE.
 */
public final class JCSystem {

    /**
     * A single APDUor is shared by every caller of getAPDUBuffer.
     */
    private static APDUor apdu = new APDUor();

	public static APDUor getAPDUBuffer(){
		return apdu;
	}

	public static final byte NOT_A_TRANSIENT_OBJECT = 0;

	public static final byte CLEAR_ON_RESET = 1;

	public static final byte CLEAR_ON_DESELECT = 2;

    public static byte isTransient(Object theObj) throws SystemException {
		// A boolean, byte, short or Object array made by a makeTransient method is reported with
		// the event it was made with. Arrays made with new are NOT_A_TRANSIENT_OBJECT.
		if(theObj instanceof byte[] 
				|| theObj instanceof short[] 
				|| theObj instanceof boolean[] 
				|| theObj instanceof Object[])
			return JCRE.isTransient(theObj);
		
		// Non-array objects, and null, are reported as NOT_A_TRANSIENT_OBJECT.
		return NOT_A_TRANSIENT_OBJECT;
    }

    public static boolean[] makeTransientBooleanArray(short length, byte event) throws SystemException
    {
        // The last argument selects the element type: 1 boolean, 2 byte, 3 short, 4 Object. The
        // cast throws ClassCastException if a different array type comes back.
        return (boolean[])JCRE.makeTransientArray(length, event, (byte) 1);
    }

    public static byte[] makeTransientByteArray(short length, byte event) throws SystemException
    {
        return (byte[])JCRE.makeTransientArray(length, event, (byte) 2);
    }

    public static short[] makeTransientShortArray(short length, byte event) throws SystemException
    {
        return (short[])JCRE.makeTransientArray(length, event, (byte) 3);
    }

    public static Object[] makeTransientObjectArray(short length, byte event) throws SystemException
    {
        return (Object[])JCRE.makeTransientArray(length, event, (byte) 4);
    }


    /**
     * Returns the JavaCard Runtime Environment version, an integer in hex, the last hex digit is the minor version and the next digit is the major version. For example, V2.1 is represented by the hex number 0x0201.
     * @return 0x0202
     */
    public static short getVersion()
    {
        // 0x0202 reads as major 2, minor 2, following the format described above.
        return 0x0202;
    }

    /**
     * Requests an AID object description for the current Applet context.
     * @return AID instance for the Applet context currently running, or null.
     */
    public static AID getAID()
    {
        return JCRE.getAID();
    }

    /**
     * Requests an AID object description for another package.
     * @param buffer
     * @param offset
     * @param length
     * @return AID instance for the provided aid in the params buffer
     * @see AID
     */
    public static AID lookupAID(byte[] buffer, short offset, byte length)
    {
        return JCRE.lookupAID(buffer,offset,length);
    }

    /**
     * Marks the beginning of an Atomic Transaction.
     *
     * @throws TransactionException
     */
    public static void beginTransaction() throws TransactionException
    {
        JCRE.beginTransaction();
    }

    /**
     * Cancels all updates to persistent memory in the current transaction.
     *
     * @throws TransactionException
     */
    public static void abortTransaction() throws TransactionException
    {
        JCRE.abortTransaction();
    }

    /**
     * Commits all updates to persistent memory in the current transaction.
     *
     * @throws TransactionException
     */
    public static void commitTransaction() throws TransactionException
    {
        JCRE.commitTransaction();
    }

    /**
     * Returns the transaction depth of the current transaction.
     * @return 1 if a transaction is in progress.
     *         0 if no transaction is in progress.
     */
    public static byte getTransactionDepth()
    {
        return JCRE.getTransactionDepth();
    }

    public static short getUnusedCommitCapacity()
    {
        return JCRE.getUnusedCommitCapacity();
    }

    public static short getMaxCommitCapacity()
    {
        return JCRE.getMaxCommitCapacity();
    }

    /**
     * Returns the AID instance of the previously active applet context.
     * @return the AID instance of the previously active applet context, or null.
     */
    public static AID getPreviousContextAID()
    {
        return JCRE.getPreviousContextAID();
    }


    /**
     * Returns a reference to a shareable interface object
     * @param serverAID
     * @param parameter in the assigned context
     *
     * @return the Shareable interface on the server's applet context for use by a client
     *         in a context other than the server's Applet context.
     */
    public static Shareable getAppletShareableInterfaceObject(AID serverAID, byte parameter)
    {
        return JCRE.getAppletShareableInterfaceObject(serverAID,parameter);
    }


}
