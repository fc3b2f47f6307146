package javacard.framework;

public final class AID {
	
	/**
	 * byte array containing the AID.
	 */
	private byte[] baAID;

	/**
	 * Constructor.
	 * 
	 * @param bArray
	 * @param offset
	 * @param length
	 */
	public AID(byte[] bArray, short offset, byte length) throws SystemException {
		// Valid AID lengths are 5 to 16 bytes. Anything else is reported as SystemException reason
		// 1 before any bytes are copied.
		if (length < 5 || length > 16) {
			SystemException.throwIt(SystemException.ILLEGAL_VALUE);
		}
		// The stored array is sized exactly to length, so the other methods treat baAID.length as
		// the AID length.
		baAID = new byte[length];
		Util.arrayCopy(bArray, offset, baAID, (short) 0, length);
	}	

	
	/**
	 * Checks if the first 5 Bytes of the AID corresponding to the passed AID object and the stored AID are equal.
	 * @param otherAID
	 * @return  true if the first 5 bytes of both AIDs are equal
	 */
	public boolean RIDEquals(AID otherAID){
		// Only the first 5 bytes are compared. A null otherAID gives false.
		if (otherAID != null && Util.arrayCompare(this.baAID, (short)0, otherAID.baAID, (short)0, (short)5) == 0)
			return true;
		else
			return false;
		
	}

	
	public boolean equals(byte[] bArray, short offset, byte length){
		// The stored length must equal length exactly, so a shorter matching prefix is not equal.
		if (bArray != null && this.baAID.length == length && Util.arrayCompare(bArray, offset, this.baAID, (short)0, length) == 0)
			return true;
		else
			return false;
	}
	
	
	@Override
	public boolean equals(Object anObject){
		if (anObject instanceof AID && this.equals(((AID)anObject).baAID, (short)0, (byte)((AID)anObject).baAID.length))
			return true;
		else
			return false;
	}
	
	/**
	 * Copies the AID bytes to dest at the specified offset.
	 * @param dest
	 * @param offset
	 * @return the number of bytes copied
	 * @throws ArrayIndexOutOfBoundsException
	 * @throws NullPointerException
	 */
	public byte getBytes(byte[] dest, short offset){
		Util.arrayCopy(this.baAID, (short)0, dest, offset, (short)this.baAID.length);
		return (byte)this.baAID.length;
	}
	
	/**
	 * checks if the first length byte of the AID corresponds to the length first bytes of bArray starting from offset
	 * @param bArray
	 * @param offset
	 * @param length
	 * @return true if AID matches partially
	 */
	public boolean partialEquals(byte[] bArray, short offset, byte length){
		// length may be up to the stored length. A length of 0 matches any non-null array with a
		// valid offset.
		if (bArray != null && length <= this.baAID.length && Util.arrayCompare(bArray, offset, this.baAID, (short)0, length) == 0 )
			return true;
		else
			return false;
	}	
	
}
