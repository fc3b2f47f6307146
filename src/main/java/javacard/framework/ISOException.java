package javacard.framework;

public class ISOException extends CardRuntimeException {
    /**
     * This is a separate instance from the one in CardRuntimeException, so ISOException.throwIt
     * never returns that class's object.
     */
    private static ISOException systemInstance;

    public ISOException(short sw)
    {
        super(sw);
    }

    /**
     * Throws an ISOException with the specified status word.
     * <p>
     * A single shared instance is created once and reused for later calls.
     *
     * @param sw   the reason for the exception
     * @throws ISOException  always
     */
    public static void throwIt(short sw )
    {
        // This reuses the single instance and overwrites its reason with sw.
        if(systemInstance == null)
            systemInstance = new ISOException(sw);
        else
            systemInstance.reason = sw;
        throw systemInstance;

    }
}
