package lorvozo.external;

import javacard.framework.CardRuntimeException;

/**
 * Raised by the external memory classes.
 */
public class ExternalException extends CardRuntimeException {
	public ExternalException(short reason) {
		super(reason);
	}
}
