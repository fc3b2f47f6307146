package javacard.framework;

/**
 * Implementation of the CardException.
 */
public class CardException extends Exception {
    /**
     * One instance is shared by every throwIt call and is created on first use.
     */
    private static CardException systemInstance;
    /**
     * Reason code this exception was thrown with.
     */
    protected short reason;

    /**
     * Constructs a CardException with the specified reason.
     *
     * @param		reason  the reason for the exception
     */
    public CardException(short reason) {
        this.reason = reason;
    }

    /**
     * Throws a CardException with the specified reason.
     * <p>
     * A single shared instance is created once and reused for later calls.
     *
     * @param reason   the reason for the exception
     * @throws CardException  always
     */
    public static void throwIt(short reason ) throws CardException {
        // Because the instance is reused, the reason of an exception already caught changes if
        // throwIt runs again before getReason is read.
        if(systemInstance == null)
            systemInstance = new CardException(reason);
        else
            systemInstance.reason = reason;
        // This always throws.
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
