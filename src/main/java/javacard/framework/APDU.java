package javacard.framework;

import gov.nasa.jpf.jdart.Symbolic;

/**
 * Simulated APDU with a 16-byte buffer. The state field decides which calls are allowed, and
 * out-of-order calls are reported with reason 1.
 */
public final class APDU {
	public static final byte PROTOCOL_MEDIA_CONTACTLESS_TYPE_A = (byte) 0x80;
	public static final byte PROTOCOL_MEDIA_CONTACTLESS_TYPE_B = (byte) 0x90;
	public static final byte PROTOCOL_MEDIA_DEFAULT = (byte)0x00; 
	public static final byte PROTOCOL_MEDIA_MASK = (byte)0xF0; 
	public static final byte PROTOCOL_MEDIA_USB = (byte)0xA0; 	
	public static final byte PROTOCOL_T0 = (byte) 0x00;
	public static final byte PROTOCOL_T1 = (byte) 0x01;
	public static final byte PROTOCOL_TYPE_MASK = (byte)0x0F;
	public static final byte STATE_ERROR_IO = -3;
	public static final byte STATE_ERROR_NO_T0_GETRESPONSE = -1;
	public static final byte STATE_ERROR_NO_T0_REISSUE = -4;
	public static final byte STATE_ERROR_T1_IFD_ABORT = -2;
	public static final byte STATE_INITIAL = 0;
	public static final byte STATE_FULL_INCOMING = 2;
	public static final byte STATE_OUTGOING = 3;
	public static final byte STATE_OUTGOING_LENGTH_KNOWN = 4;
	public static final byte STATE_FULL_OUTGOING = 6;
    private static final short BUFFERSIZE = 16;
    /**
     * jDart treats the buffer contents as symbolic input.
     */
    @Symbolic("true")
    private byte[] buffer;
    /**
     * lc, le and outLength are static, so every APDU instance shares them.
     */
    private static short lc = 0;
    private static short le = 0;
    public static short outLength = 0;
    byte state = STATE_INITIAL;
	
    
    public APDU(){
        buffer = new byte[BUFFERSIZE];
    }

    public byte[] getBuffer(){
    	// Calling getBuffer resets the state to STATE_INITIAL, which also restarts the incoming
    	// and outgoing sequence partway through an exchange.
    	state = APDU.STATE_INITIAL;
        return buffer;
    }

    public void setBuffer(byte[] in) {
        Util.arrayCopy(in, (short) 0, buffer, (short) 0, (short)in.length);
        outLength = 0;
    }
	
	/**
	 * Obtains the block size (in bytes) that an applet can use for receiving incoming data.
	 */
	public static short getInBlockSize(){
		return 0x01;
	}

	/**
	 * Obtains the block size (in bytes) that an applet can use for sending outgoing data.
	 */
	public static short getOutBlockSize(){
		return 258;
	}


	/**
	 * Return the  protocol type used in communicating with the card reader.
	 */
	public static byte getProtocol(){
		return PROTOCOL_T0;
	}

	/**
	 * Return the NAD byte value used in by the T=1 protocol to communicate with the card reader.
	 */
	public byte getNAD(){
		return 0x00;
	}

	/**
	 * Sends outbound data from the APDU buffer.
	 */
	public short setOutgoing() throws APDUException{
		// The whole buffer is zeroed before the state changes, so any received data must be read
		// before this call.
		Util.arrayFillNonAtomic(this.buffer, (short)0 , (short)this.buffer.length, (byte)0);
		outLength = 0;
		// STATE_INITIAL goes to STATE_FULL_OUTGOING and STATE_FULL_INCOMING goes to
		// STATE_OUTGOING_LENGTH_KNOWN. Any other state is reason 1.
		switch(state) {
		case STATE_INITIAL: {
			state = STATE_FULL_OUTGOING;
		}
			break;
		case STATE_FULL_INCOMING: {
			state = STATE_OUTGOING_LENGTH_KNOWN;
		}
			break;
		default: {
            APDUException.throwIt((short) 1);
		}
		}
		// Nothing in this class assigns le, so this returns 0.
		return le;		
	}

	/**
	 * Sends outbound data from the APDU buffer.
	 */
	public short setOutgoingNoChaining() throws APDUException{
        APDUException.throwIt((short) 4);
        return 0;
    }

    /**
     * Sets the actual length of outbound data in the APDU buffer.
     * @param len The data length
     */
    public void setOutgoingLength(short len) throws APDUException {
    	// The state advances before len is checked. A len above 256 is reported with reason 3
    	// after the state has already become STATE_OUTGOING.
    	switch(state) {
    		case STATE_FULL_OUTGOING: 
    		case STATE_OUTGOING_LENGTH_KNOWN: {
    			state = STATE_OUTGOING;
    		} 
    		break;
    		default: {
                APDUException.throwIt((short) 1);
    		}
    	}
    	
    	if(len > 256)
    		APDUException.throwIt((short) 3);
    	
        outLength = len;    	
    }

    /**
     * Receives inbound data into the APDU buffer.
     */
    public short receiveBytes(short bOff) throws APDUException{
		if(this.state != STATE_FULL_INCOMING)
			APDUException.throwIt((short) 1);    	
		
    	// Lc is the header byte at index 4. It is signed, so 0x80 to 0xFF become negative (0x90
    	// gives -112) and are rejected with reason 3.
    	lc = this.buffer[4];

    	if(lc < 0)
    		APDUException.throwIt((short) 3);
    	
    	// realSize is the room left after bOff. With bOff 5 it is 16 - 5 = 11, so an Lc of 20
    	// returns 11.
    	final short realSize = (short)( this.buffer.length - bOff );
		if(realSize < 0)
			APDUException.throwIt((short) 2);
		
		if(realSize < lc)
			return realSize; 
		else
			return lc;
    }


    /**
     * Requests transmission of the inbound APDU message into the APDU
     * APDU buffer.
     */
    public short setIncomingAndReceive() throws APDUException{
		if(this.state != STATE_INITIAL)
			APDUException.throwIt((short) 1);
		
		// The state must be set first so that the STATE_FULL_INCOMING check in receiveBytes
		// passes. Data starts after the 5-byte header.
		this.state = STATE_FULL_INCOMING;	    	
    	return this.receiveBytes ((short) 5);
    }

    
/**
 * Sends outgoing data from the APDU buffer.
 */
    public void sendBytes(short bOff, short len) throws APDUException{
    	this.sendBytesLong(this.buffer, bOff, len);	
    }


/**
 * Sends outgoing data from an arbitrary byte array.
 */
    public void sendBytesLong(byte[] outData, short bOff, short len) throws APDUException{
    	if(this.state != STATE_OUTGOING)
			APDUException.throwIt((short) 1);

    	// bOff + len is computed as an int, so it cannot wrap. Only the bounds are checked; no
    	// bytes are transmitted.
    	if( (bOff + len) > outData.length )
			APDUException.throwIt((short) 2);

    }

    /*
     * Sets the actual length of outbound data in the APDU buffer and sends the data to the terminal.
     */
        public void setOutgoingAndSend(short bOff, short len) throws APDUException, ISOException{
    		// The order is required. setOutgoing needs an initial or incoming state, and
    		// setOutgoingLength produces the STATE_OUTGOING that sendBytes demands.
    		setOutgoing();
			setOutgoingLength(len);
			sendBytes(bOff, len);    	
        }


    /**
     * No-op in this simulation.
     */
	public static void waitExtension(){ }

	
	

        /**
         * Appends SW_NO_ERROR (9000) to OutBuf and responds to master
         */
        public void JCRE_return(){
        	// The status word is written at outLength. An outLength above 14 indexes past the
        	// 16-byte buffer and throws ArrayIndexOutOfBoundsException.
        	this.buffer[this.outLength] = (byte)(0x90);
        	this.buffer[this.outLength + 1] = (byte)(0x00);
        	this.outLength += 2;
        }


		/**
		 * Writes sw to the start of the buffer and responds to master
		 */
		public void JCRE_return_Exception(short sw)  {
			// High byte first: 0x6A82 is stored as 0x6A, 0x82. Unlike JCRE_return, this writes at
			// offset 0 but still adds 2 to outLength.
			this.buffer[0] = (byte) (sw>>8);
			this.buffer[1] = (byte) (sw&0xFF);
			this.outLength += 2;
		}    
}
