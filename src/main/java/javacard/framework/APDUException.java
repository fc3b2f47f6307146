package javacard.framework;

/**
 * Raised by APDU and APDUor when a call comes out of order or with a bad length or offset.
 */
public class APDUException extends CardRuntimeException {

    /**
     * A single shared instance is created once and reused for later calls.
     */
    private static APDUException systemInstance;

    public APDUException(short reason)
    {
        super(reason);
    }

    /**
     * Throws the shared APDUException with the specified reason, overwriting the reason of the last one
     * thrown.
     *
     * @param reason   the reason for the exception
     * @throws APDUException  always
     */
    public static void throwIt(short reason)
    {
        if(systemInstance == null)
            systemInstance = new APDUException(reason);
        else
            systemInstance.reason = reason;
        throw systemInstance;
    }
}
