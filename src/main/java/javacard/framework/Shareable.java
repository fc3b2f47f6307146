package javacard.framework;

/**
 * Marks an object that an applet shares with other contexts.
 */
public interface Shareable {
}
