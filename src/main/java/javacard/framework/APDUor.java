package javacard.framework;

/**
 * Simplified APDU model returned by JCSystem.getAPDUBuffer().
 */
public final class APDUor {
    //________//
    // CONSTANTS


    /**
     * Protocol type T=0.
     */
    public static final byte PROTOCOL_T0 = (byte) 0x00;

    /**
     * Protocol type T=1.
     */
    public static final byte PROTOCOL_T1 = (byte) 0x01;

    //______//
    // FIELDS

    private static final short BUFFERSIZE = (short) 263;
    /**
     * The 263-byte buffer, unlike the 16 bytes in APDU.
     */
    private byte[] buffer;
    private static APDUor theAPDU = null;
    private static short lc = 0;
    /**expected length of the response*/
    private static short le = 0;
    /**actual length of the response*/
    private static short outLength = 0;

    public static final byte STATE_INIT = 0x00;

    /**
     * States used in this class: 0 initial, 1 incoming, 2 outgoing without a length, 4 outgoing
     * after incoming, 3 length set.
     */
    byte state = STATE_INIT;
	
    // constructor
    public APDUor()
    {
        buffer = new byte[BUFFERSIZE];
    }

    //_______//
    // METHODS


    /**
     * Returns the APDU buffer byte array.
     * @return the APDU buffer byte array.
     */
    public byte[] getBuffer()
    {
    	// This resets both the state and the shared outLength, so a call in the middle of an
    	// exchange restarts it.
    	this.state = STATE_INIT;
        this.outLength = 0;    	
        return buffer;
    }

    /**
     * Sets the buffer for this APDU.
     * @param in   Array of raw bytes
     */
    public void setBuffer( byte[] in )
    {
        Util.arrayCopy(in,(short)0,buffer,(short)0,(short)in.length);
        state = STATE_INIT;
        outLength = 0;
    }

    /**
     * Obtains the block size (in bytes) that an applet can use for receiving incoming data.
     * @return this number
     */
    public static short getInBlockSize()
    {
        return 1;
    }

    /**
     * Obtains the block size (in bytes) that an applet can use for sending outgoing data.
     * @return this number
     */
    public static short getOutBlockSize()
    {
        return 258;
    }


    /**
     * Return the  protocol type used in communicating with the card reader.
     * @return PROTOCOL_T0
     */
    public static byte getProtocol() {
        return PROTOCOL_T0;
    }

    /**
     * Return the NAD byte value used in by the T=1 protocol to communicate with the card reader.
     * @return 0x00
     */
    public byte getNAD()
    {
        return 0;
    }

    /**
     * Sends outbound data from the APDU buffer.
     */
    public short setOutgoing() throws APDUException
    {
        // All 263 bytes are zeroed before the state changes, so incoming data must be consumed
        // first.
        Util.arrayFillNonAtomic(buffer, (short)0 , (short)buffer.length,  (byte)0);
            // State 0 goes to 2 and state 1 goes to 4. Any other state is reason 1.
            switch(state) {
                case STATE_INIT: {
                    state = 2; // outgoing, length not yet set
                } break;

                case 1: { // incoming data received
                    state = 4;
                } break;

                default: {
                APDUException.throwIt((short) 1);
                }
            }
            //returns the expected length of the response
            return le;


    }
    /**
     * Sends outbound data from the APDU buffer.
     */
    public short setOutgoingNoChaining() throws APDUException{
        APDUException.throwIt((short) 4);
        return (short)0;
    }

    /**
     * Sets the actual length of outbound data in the APDU buffer.
     * @param len The data length
     */

    public void setOutgoingLength(short len) throws APDUException {
        // Only states 2 and 4 may set a length. State 3 is entered before len is checked, so a len
        // above 256 is reported with reason 3 and leaves state at 3.
        switch(state) {

            case 4:
            case 2: {
                state = 3; // outgoing length known
            } break;

            default: {
                APDUException.throwIt((short) 1);
            }
        }
        if(len > 256)
            APDUException.throwIt((short) 3);

        this.outLength = len;
    }
    
    /**
     * Receives inbound data into the APDU buffer.
     */
    public short receiveBytes(short bOff) throws APDUException
    {

        if(state != 1) {
            APDUException.throwIt((short) 1);
        }

        // The block size is 1, so any bOff up to 262 passes this check.
        if(getInBlockSize() + bOff > buffer.length) {
            APDUException.throwIt((short) 2);
        }

        // The whole remainder of the buffer is requested; receiveBytesS caps the result at lc.
        short nbBytes = receiveBytesS(buffer,bOff,(short) (buffer.length-bOff));

        return nbBytes;
    }

    public static short receiveBytesS(byte[] buffer, short offset,short length  ){
        // The result is the smaller of length and the remaining lc, and lc is reduced by it. With
        // lc 10 and length 258 the result is 10 and lc becomes 0. setIncomingAndReceive sets lc
        // from the Lc byte.
        short sLength = (short)Math.min( length,lc) ;

        if( sLength != 0 && lc != 0 ) {
            lc -= sLength;
        }
        return sLength;

    }


    /**
     * Requests transmission of the inbound APDU message into the APDU
     * APDU buffer.
     */
    public short setIncomingAndReceive() throws APDUException
    {
        if( state != STATE_INIT ) {
            APDUException.throwIt((short) 1);
        }

        // State 1 must be set before receiveBytes, which rejects any other state.
        state = 1; // incoming
        // Lc is the header byte at offset 4, read unsigned.
        lc = (short) (buffer[4] & 0xFF);

        return this.receiveBytes ((short)5);

    }



	
/**
    * Sends outbound data from the APDU buffer.
    */
    public void sendBytes(short bOff, short len) throws APDUException{
        this.sendBytesLong(this.buffer, bOff, len);
        

    }



/**
     * Sends outbound data from an arbitrary byte array.
     */
    public void sendBytesLong(byte[] outData, short bOff, short len) throws APDUException
    {

    	//we have to assume that all the bytes were send correctly
        if(state != 3 )
            APDUException.throwIt((short) 1);

        // Only the range is checked, using int arithmetic. Nothing is sent.
        if( (bOff + len) > outData.length )
            APDUException.throwIt((short) 2);

    }

    /**
     * Sets the actual length of outbound data in the APDU buffer and sends the data to the terminal.
     */
    public void setOutgoingAndSend(short bOff, short len) throws APDUException, ISOException{
        // This order moves the state through 2 to 3, which sendBytesLong requires.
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
    	// An outLength of at most 256 stays inside the 263-byte buffer, since the highest index
    	// written is 257. outLength is cleared afterwards, unlike in APDU.
    	this.buffer[this.outLength] = (byte)(0x90);
    	this.buffer[this.outLength + 1] = (byte)(0x00);
    	this.outLength = 0;        

    }


    /**
     * Writes sw to the start of the buffer and responds to master
     */
    public void JCRE_return_Exception(short sw)
    {
        // High byte first: 0x6A82 is stored as 0x6A, 0x82.
        this.buffer[0] = (byte) (sw>>8);
        this.buffer[1] = (byte) (sw&0xFF);
        this.outLength = 0;


    }
}
