package javacard.framework;

/**
 * A personal identification number, checked against a try limit.
 */
public interface PIN {

    byte getTriesRemaining();

    boolean check(byte[] pin, short offset, byte length);

    boolean isValidated();

    void reset();
}
