package javacard.framework;

/**
 * The class that applets extend; the simulator registers none of them (see JCRE.register).
 */
public abstract class Applet {

    protected Applet()
    {
    }
}
