/*
 * Defines the exception thrown for cryptographic errors, with five byte reason codes; the first
 * instance ever constructed is kept in a static field.
 */
package javacard.security;

import javacard.framework.CardRuntimeException;

public class CryptoException extends CardRuntimeException {

    public static final byte ILLEGAL_VALUE = (byte)1;

    public static final byte UNINITIALIZED_KEY = (byte)2;

    public static final byte NO_SUCH_ALGORITHM = (byte)3;

    public static final byte INVALID_INIT = (byte)4;

    public static final byte ILLEGAL_USE = (byte)5;

    private static CryptoException systemInstance;

    public CryptoException(short reason) {
        super(reason);
        // Only the first constructed instance is stored; later ones leave systemInstance
        // unchanged.
        if (systemInstance == null) {
            systemInstance = this;
        }
    }

    public static void throwIt(short reason) {
        // Builds a new exception on every call instead of reusing systemInstance.
        throw new CryptoException(reason);
    }
}
