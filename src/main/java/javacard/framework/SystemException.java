package javacard.framework;

/**
 * Raised by the runtime for an illegal value, such as an AID length or a transient array type.
 */
public class SystemException extends CardRuntimeException {

    public static final short ILLEGAL_VALUE = 1;

    /**
     * A single shared instance is created once and reused for later calls.
     */
    private static SystemException systemInstance;

    public SystemException(short reason)
    {
        super(reason);
    }

    /**
     * Throws the shared SystemException with the specified reason, overwriting the reason of the last one
     * thrown.
     *
     * @param reason   the reason for the exception
     * @throws SystemException  always
     */
    public static void throwIt(short reason)
    {
        if(systemInstance == null)
            systemInstance = new SystemException(reason);
        else
            systemInstance.reason = reason;
        throw systemInstance;
    }
}
