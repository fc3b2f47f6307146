package lhs.simu.jc;

import lorvozo.crypto.Cipher;
import lorvozo.crypto.KeyEncryption;

public class MyRSAModExpKeyEnc extends MyRSAModExpKey implements KeyEncryption {

	public MyRSAModExpKeyEnc(short length, byte type) {
		super(length, type);
	}
	
	/**
	 * Always null.
	 */
	public Cipher getKeyCipher() {		
		// Key encryption is not supported
		return null;
	}

    /**
     * The given cipher is ignored.
     */
    public void setKeyCipher(Cipher keyCipher) {
    		// Key encryption is not supported
    }	
			
}
