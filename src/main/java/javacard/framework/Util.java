package javacard.framework;

public class Util {


    public static final short arrayFillNonAtomic(byte[] bArray, short bOff, short bLen, byte bValue){
        // Bounds use int arithmetic, so bOff + bLen cannot wrap.
        if( bOff < 0 || bLen < 0 || bOff + bLen > bArray.length )
            throw new ArrayIndexOutOfBoundsException();

        for(short i = 0; i < bLen; i++)
            bArray[i+bOff] = bValue;

        // Returns the offset just past the last byte written: a bOff of 2 with a bLen of 3 gives
        // 5.
        return (short)(bOff + bLen);
    }

    public static final byte arrayCompare(byte[] src, short srcOff, byte[] dest, short destOff, short length){
        if( srcOff < 0 || destOff < 0 || length < 0 || srcOff + length > src.length || destOff + length > dest.length )
            throw new ArrayIndexOutOfBoundsException();

        // The first differing byte decides, compared as signed bytes, so 0x80 (-128) sorts below
        // 0x7F.
        for (int b = 0;b < length; b++) {
            if(src[srcOff+b] != dest[destOff+b])
                if(src[srcOff+b] > dest[destOff+b])
                    return 1;
                else
                    return -1;
        }
        return 0;
    }

    public static final short makeShort(byte b0,byte b1){
        // The mask stops sign extension of b1. makeShort(0x12, (byte)0x80) is 0x1280; without the
        // mask it would be (short)0xFF80.
        return (short)((b0 << 8) | (b1 & 0x00ff));
    }

    public static final  short getShort(byte[] bArray, short sOffset){
        return makeShort(bArray[sOffset], bArray[sOffset + 1]);
    }

    public static final short setShort(byte[] bArray,short sOffset,short sValue){
        // A transaction is opened only for arrays reported as non-transient, and only when none is
        // open; inside one the write is part of it. One it opened is closed even when the write
        // throws. Both branches store the high byte first.
        if (JCSystem.isTransient(bArray) == JCSystem.NOT_A_TRANSIENT_OBJECT && JCSystem.getTransactionDepth() == 0) {
            JCSystem.beginTransaction();
            try {
                bArray[sOffset] = (byte)(sValue >> 8);
                bArray[sOffset + 1] = (byte)(sValue);
            } catch (RuntimeException e) {
                JCSystem.abortTransaction();
                throw e;
            }
            JCSystem.commitTransaction();
        } else {
            bArray[sOffset] = (byte)(sValue >> 8);
            bArray[sOffset + 1] = (byte)(sValue);
        }
        // Returns the offset just past the two bytes written.
        return (short)(sOffset + 2);
    }

    public static final short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length){
        short last = 0;
            // The copy is wrapped in a transaction so that it commits as one unit. Inside an open
            // transaction it is part of that one; a transaction it opened is closed even when the
            // copy throws.
            boolean opened = JCSystem.getTransactionDepth() == 0;
            if (opened)
                JCSystem.beginTransaction();
            try {
                last = arrayCopyNonAtomic(src,srcOff, dest, destOff, length);
            } catch (RuntimeException e) {
                if (opened)
                    JCSystem.abortTransaction();
                throw e;
            }
            if (opened)
                JCSystem.commitTransaction();
        return last;
    }

    public static final short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length){
        if( srcOff < 0 || destOff < 0 || length < 0 || srcOff + length > src.length || destOff + length > dest.length )
            throw new ArrayIndexOutOfBoundsException();

        // Copying forward within the same array to a higher offset would overwrite source bytes
        // before they are read, so the copy runs from the end. For example, copying 0..2 to 1..3.
        if (src==dest && srcOff < destOff) {
            for (short j=length; j > 0;j--)
                dest[j+destOff-1] = src[j+srcOff-1];
        } else {
            for (short i = 0; i < length;i++)
                dest[i+destOff] = src[i+srcOff];
        }
        // Returns the offset just past the last byte copied.
        return (short)(destOff + length);
    }
}
