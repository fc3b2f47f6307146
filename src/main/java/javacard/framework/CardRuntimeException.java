package javacard.framework;

/**
 * Implementation of the CardRuntimeException.
 */
public class CardRuntimeException  extends RuntimeException {
    /**
     * One instance is shared by every throwIt call and is created on first use. It is separate
     * from the instance kept by subclasses.
     */
    private static CardRuntimeException systemInstance;
    /**
     * Reason code this exception was thrown with.
     */
    protected short reason;

    /**
     * Constructs a CardRuntimeException with the specified reason.
     *
     * @param		reason  the reason for the exception
     */
    public CardRuntimeException(short reason) {
        this.reason = reason;
    }

    /**
     * Throws a CardRuntimeException with the specified reason.
     * <p>
     * A single shared instance is created once and reused for later calls.
     *
     * @param reason   the reason for the exception
     * @throws CardRuntimeException  always
     */
    public static void throwIt(short reason ) throws CardRuntimeException {
        // Because the instance is reused, a caught exception's reason is overwritten by the next
        // throwIt, so read getReason before throwing again.
        if(systemInstance == null)
            systemInstance = new CardRuntimeException(reason);
        else
            systemInstance.reason = reason;
        throw systemInstance;
    }

    public void setReason(short reason)
    {
        this.reason = reason;
    }

    public short getReason()
    {
        return this.reason;
    }
}
