package lhs.simu.jc;

import java.util.Map;
import java.util.WeakHashMap;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.SystemException;
import javacard.framework.TransactionException;

/**
 * Minimal Java Card runtime for the simulator, with a single context and no applet registry.
 */
public class JCRE {
	
	protected static AID legalAID = null;
	/**
	 * Set by the constructor, so the runtime is the instance constructed last.
	 */
	protected static JCRE runtime; // classic singleton mode
	protected static short transactionDepth = 0;
	protected static short maxCommitCapacity = 2000;
	/**
	 * The clear event of each array made by makeTransientArray, held without keeping it alive.
	 */
	private static final Map<Object, Byte> transientEvents = new WeakHashMap<Object, Byte>();

	public JCRE() {
		runtime = this;
	}
	
	public static JCRE getRuntime() {
		return runtime;
	}
	
	// Always reports that no applet is being selected
	public static boolean selectingApplet() {
		return false;
	}
	
	public void register(Applet newApplet) throws SystemException {
		// No applet registry in the simulator
		return;
	}
	
	public void register(Applet newApplet, byte[] theAIDBuffer, short offset, byte length) throws SystemException {
		// No applet registry in the simulator
		return;
	}
	
	/**
	 * No nesting: the depth is only ever 0 or 1.
	 */
	public static void beginTransaction() throws TransactionException {
		if (transactionDepth == 0) {
			transactionDepth++;
		} else
			TransactionException.throwIt(TransactionException.IN_PROGRESS);
	}
	
	/**
	 * Both abort and commit only reset the depth; no changes are rolled back.
	 */
	public static void abortTransaction() throws TransactionException {
		if (transactionDepth == 1) {
			transactionDepth--;
		} else
			TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
	}
	
	public static void commitTransaction() throws TransactionException {
		if (transactionDepth == 1) {
			transactionDepth--;
		} else
			TransactionException.throwIt(TransactionException.NOT_IN_PROGRESS);
	}
	
	public static short getMaxCommitCapacity() {
		return maxCommitCapacity;
	}
	
	/**
	 * No commit buffer is tracked, so the full capacity is always reported.
	 */
	public static short getUnusedCommitCapacity() {
		return maxCommitCapacity;
	}
	
	public static byte getTransactionDepth() {
		return (byte) transactionDepth;
	}
	
	public static AID getPreviousContextAID() {
		// Single context with no applet ever registered: there is no AID to return
		return null;
	}
	
	public static Shareable getAppletShareableInterfaceObject(javacard.framework.AID serverAID, byte parameter) {
		// Mock method
		return null;
	}
	
	public static AID lookupAID(byte[] buffer, short offset, byte length) {
		// Mock method
		return null;
	}
	
	public static AID getAID() {
		// No applet is ever registered, so there is no current applet AID
		return null;
	}
	
	/**
	 * Type codes 1 to 4 give boolean, byte, short and Object arrays. The event is only recorded for
	 * isTransient; the arrays are plain heap arrays and never cleared.
	 */
	public static Object makeTransientArray(short length, byte event, byte type) throws SystemException {
		Object tArray = null;
		switch (type) {
		  case 1:
		  	tArray = new boolean[length];
		  	break;
		  case 2:
		  	tArray = new byte[length];
		  	break;
		  case 3:
		  	tArray = new short[length];
		  	break;
		  case 4:
		  	tArray = new Object[length];
		  	break;
		  default:
		  	SystemException.throwIt(SystemException.ILLEGAL_VALUE);
		}
		transientEvents.put(tArray, event);
		return tArray;		
	}
	
	/**
	 * The event an array was made with, or NOT_A_TRANSIENT_OBJECT for any other object.
	 */
	public static byte isTransient(Object theObj) {
		Byte event = transientEvents.get(theObj);
		return (event == null) ? JCSystem.NOT_A_TRANSIENT_OBJECT : event;
	}
}
