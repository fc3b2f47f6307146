package javacard.framework;

import gov.nasa.jpf.jdart.Symbolic;

/**
 * The Ownerpin support only one PIN.
 */
public class OwnerPIN implements PIN{

    private byte[] value;
    private byte length;
    private byte tryLimit;
    private byte tryCounter;

    /**
     * The flag is held in a one-element array that jDart treats as symbolic.
     */
    @Symbolic("true")
    private boolean[] isValidated;

    /**
     * Constructor
     * <p/>
     * tryLimit The maximum number of validation attempts allowed.
     * maxPINSize The maximum size of PIN allowed.
     */
    public OwnerPIN(byte tryLimit, byte maxPINSize) throws PINException{
        // A tryLimit of 0 is accepted. The counter then starts at 0, so check always returns
        // false, even after resetAndUnblock.
        if(tryLimit < 0 || maxPINSize <1)
            PINException.throwIt((short) 1);

        value = new byte[maxPINSize];
        // Until update is called, check needs exactly maxPINSize bytes.
        length = maxPINSize;
        this.tryLimit = tryLimit;
        tryCounter = tryLimit;
        isValidated = new boolean[1];
    }

    protected boolean getValidatedFlag(){
        return this.isValidated[0];
    }
    protected void setValidatedFlag(boolean value){
    	this.isValidated[0] = value;
    }
    
    /**
     * Obtains the number of remaining validation attempts.
     * @return Number of remaining validation attempts.
     *
     */
    @Override
    public byte getTriesRemaining(){
        return this.tryCounter;
    }

    /**
     * Compares pin against the PIN value of the OwnerPIN object and if they
     * match, the validated state will be set to true.
     * @param pin         the PIN byte array to compare
     * @param offset      the starting offset of the PIN value in byte array <CODE>pin</CODE>
     * @param length      length of the PIN value
     * @return <code>false</code> if the try limit is exceeded, i.e., getTriesRemaining() will return 0
     */
    @Override
    public boolean check(byte[] pin, short offset, byte length) {

        if(pin == null )  { this.isValidated[0] = false; if(tryCounter > 0) tryCounter--;}
        
        // An out-of-range offset or length clears the flag, costs one try while any remain and
        // throws ArrayIndexOutOfBoundsException. The sum is computed as an int.
        if( offset < 0 || length < 0 || offset + length > pin.length ){
            this.isValidated[0] = false;
            if(tryCounter > 0) tryCounter -= 1;
            throw new ArrayIndexOutOfBoundsException();
        }
        // A blocked PIN returns false without comparing and without lowering the counter further.
        if( tryCounter <= 0){
        	this.isValidated[0] = false;
        	return false;
        }

        // The try is counted and the flag cleared before comparing, so every failed path below has
        // already used its attempt.
        tryCounter -= 1;
        this.isValidated[0] = false;

        // A wrong length counts as a failed try and no bytes are compared.
        if(this.length!=length) return false;
        
        if(arrayCompare(value,(short)0,pin,offset,length)){ 
               this.isValidated[0] = true;

                // Only a successful match restores the full number of tries.
                this.tryCounter = this.tryLimit;

                return true;        
        }
        else return false;
    }


    /**
     * Returns the current status of the OwnerPIN object.
     * @return the current state of the validated flag.
     */
    @Override
    public boolean isValidated()
    {
        return this.isValidated[(short)0];
    }

    /**
     * If validated, resets the validated flag to <code>false</code> and the try counter to the try limit.
     */
    @Override
    public void reset() {
        // This acts only when validated, so an unvalidated PIN keeps its reduced counter.
        if (this.isValidated[0])
        	this.resetAndUnblock();
    }

    /**
     * To change the PIN value, validated state and try counter will be reset.
     * @param pin         the byte array where the new PIN value is stored
     * @param offset      the offset of new PIN value
     * @param length      the length of the new PIN value
     * @exception PINException with the following reason codes:
     * 1. <code>PINException.ILLEGAL_VALUE</code> if length is greater than the pin size
     */
    public void update(byte[] pin, short offset, byte length)
                   throws PINException
    {
        // length must be from 0 to the capacity, and the whole range must lie inside pin.
        // Otherwise PINException reason 1 is reported before anything changes.
        if( length > value.length || length < 0 || offset < 0 || offset + length > pin.length) 
            PINException.throwIt((short) 1);

        // If the copy throws, tryCounter stays 0 and check returns false until the PIN is reset.
        tryCounter = 0;
        Util.arrayCopy(pin,offset,this.value,(short)0,length);
        this.length = length;
        this.isValidated[0] = false;
        this.tryCounter = tryLimit;

        
    }

    /**
     * Resets the validated flag to <code>false</code>. Also resets the try
     * counter to the try limit value.
     */
    public void resetAndUnblock()
    {
        this.isValidated[0] = false;
        this.tryCounter = tryLimit;
    }
    
    /**
     * Returns true on equality, unlike Util.arrayCompare, which returns 0. A len of 0 gives true.
     */
    private static boolean arrayCompare(byte[] buf1, short ofs1, byte[] buf2, short ofs2, short len) 
    {
        byte    result;
        short   c;
        short   i;

        result = 0;
        c = len;
        i = 0;
        
        if(ofs1 < 0 || ofs2 < 0 || len < 0 || ofs1 + len > buf1.length || ofs2 + len > buf2.length)
            throw new ArrayIndexOutOfBoundsException();

        // Combining the results of the comparisons using binary operators
        // ensures us that all the comparisons are performed and that
        // they will take the same amount of time regardless of the data.
        while(0 < c--)
        {
            // Each differing bit stays set in result, so one mismatching byte makes it non-zero.
            // For example, 0x12 ^ 0x13 is 0x01.
            result |= (short)(buf1[(short)(ofs1+i)]
                        ^buf2[(short)(ofs2+i)]);
            i++;
        }
        
        if (result == 0)
        	return true;
        else
            return false;
    }

}
