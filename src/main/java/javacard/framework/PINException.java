package javacard.framework;

/**
 * Raised by OwnerPIN for an illegal try limit, PIN size or PIN value.
 */
public class PINException extends CardRuntimeException {

    /**
     * A single shared instance is created once and reused for later calls.
     */
    private static PINException systemInstance;

    public PINException(short reason)
    {
        super(reason);
    }

    /**
     * Throws the shared PINException with the specified reason, overwriting the reason of the last one
     * thrown.
     *
     * @param reason   the reason for the exception
     * @throws PINException  always
     */
    public static void throwIt(short reason)
    {
        if(systemInstance == null)
            systemInstance = new PINException(reason);
        else
            systemInstance.reason = reason;
        throw systemInstance;
    }
}
