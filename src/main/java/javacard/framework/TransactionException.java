package javacard.framework;

/**
 * Raised by the runtime when a transaction is begun twice or closed when none is open.
 */
public class TransactionException extends CardRuntimeException {

    public static final short IN_PROGRESS = 1;

    public static final short NOT_IN_PROGRESS = 2;

    /**
     * A single shared instance is created once and reused for later calls.
     */
    private static TransactionException systemInstance;

    public TransactionException(short reason)
    {
        super(reason);
    }

    /**
     * Throws the shared TransactionException with the specified reason, overwriting the reason of the last one
     * thrown.
     *
     * @param reason   the reason for the exception
     * @throws TransactionException  always
     */
    public static void throwIt(short reason)
    {
        if(systemInstance == null)
            systemInstance = new TransactionException(reason);
        else
            systemInstance.reason = reason;
        throw systemInstance;
    }
}
