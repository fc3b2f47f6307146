/*
 * Base state shared by the key classes: size in bits, an initialized flag, the key bytes and a
 * type code; isValid always reports true.
 */
package lhs.simu.jc;

import javacard.framework.Util;

public abstract class myKey {
	protected short length;
	protected byte initialized;
	protected byte[] theKeyByte;
	protected byte keyType;

	protected myKey(short length) {
		this.length = length;
		initialized = 0;
	}

	public void clearKey() {
		initialized = 0;
		Util.arrayFillNonAtomic(theKeyByte, (short) 0,
				(short) theKeyByte.length, (byte) 0);
	}
	public abstract boolean isInitialized();
	
	protected boolean isValid(){
		return true;
	}
	
	public short getSize() {
		return length;
	}	

	public abstract byte getType();
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getBytes() {
		return theKeyByte;
	}
}
