/*
 * Stores the five CRT components of an RSA private key in one byte array, each in its own slot of
 * half the modulus size preceded by a length byte. Each setter records its component's length and
 * sets one bit in initialized; the key counts as initialized only when all five bits are set.
 * Getters copy back exactly the recorded number of bytes.
 */
package lhs.simu.jc;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateCrtKey;

public class myRSAPrivateCrtKey extends myKey implements RSAPrivateCrtKey {

    public static final byte PARAMETER_P = 1;
    public static final byte PARAMETER_Q = 2;
    public static final byte PARAMETER_DP1 = 3;
    public static final byte PARAMETER_DQ1 = 4;
    public static final byte PARAMETER_PQ = 5;
    private static final byte P_INITIALIZED = 1;
    private static final byte Q_INITIALIZED = 2;
    private static final byte DP1_INITIALIZED = 4;
    private static final byte DQ1_INITIALIZED = 8;
    private static final byte PQ_INITIALIZED = 16;

    public myRSAPrivateCrtKey(short keyLength) throws CryptoException {
        super(keyLength);
        // For a 1024-bit key each slot holds 64 bytes plus a length byte, so 5 * 65 = 325 bytes.
        theKeyByte = new byte[(short) (5 * ((keyLength >> 4) + 1))];
    }

    public byte getType() {
        return KeyBuilder.TYPE_RSA_CRT_PRIVATE;
    }

    public void setP(byte[] buffer, short offset, short length) {
        setParam(buffer, offset, length, PARAMETER_P);
    }

    public void setQ(byte[] buffer, short offset, short length) {
        setParam(buffer, offset, length, PARAMETER_Q);
    }

    public void setDP1(byte[] buffer, short offset, short length) {
        setParam(buffer, offset, length, PARAMETER_DP1);
    }

    public void setDQ1(byte[] buffer, short offset, short length) {
        setParam(buffer, offset, length, PARAMETER_DQ1);
    }

    public void setPQ(byte[] buffer, short offset, short length) {
        setParam(buffer, offset, length, PARAMETER_PQ);
    }

    public short getP(byte[] buffer, short offset) {
        return getParam(buffer, offset, PARAMETER_P);
    }

    public short getQ(byte[] buffer, short offset) {
        return getParam(buffer, offset, PARAMETER_Q);
    }

    public short getDP1(byte[] buffer, short offset) {
        return getParam(buffer, offset, PARAMETER_DP1);
    }

    public short getDQ1(byte[] buffer, short offset) {
        return getParam(buffer, offset, PARAMETER_DQ1);
    }

    public short getPQ(byte[] buffer, short offset) {
        return getParam(buffer, offset, PARAMETER_PQ);
    }

    public boolean isInitialized() {
        // All five masks 1|2|4|8|16 give 31; setParam sets bit parameter-1, matching these masks.
        if (initialized == (P_INITIALIZED | Q_INITIALIZED | DP1_INITIALIZED
                | DQ1_INITIALIZED | PQ_INITIALIZED) && isValid()) {
            return true;
        } else {
            return false;
        }
    }

    public short getOfs(byte parameter) {
        // Parameter n's data starts after n-1 full slots and n length bytes: with 64-byte slots, P
        // at 1, Q at 66, DP1 at 131, DQ1 at 196, PQ at 261.
        return (short) ((parameter - 1) * (length >> 4) + parameter);
    }

    private short getParam(byte[] dst, short ofsDst, byte parameter) {
        short offset = getOfs(parameter);

        // The length byte is read unsigned, so it covers values up to 255.
        short paramLen = (short) (theKeyByte[(short) (offset - 1)] & 0xff);
        Util.arrayCopy(theKeyByte, offset, dst, ofsDst, paramLen);
        return paramLen;
    }

    private void setParam(byte[] src, short ofsSrc, short lenSrc, byte parameter) {
        short len = (short) (length >> 4);

        short paramOffset = getOfs(parameter);

        if (lenSrc > len) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        if (lenSrc != len) { // valeur plus courte que la taille : on remet la zone à zéro
            Util.arrayFillNonAtomic(theKeyByte, paramOffset, len, (byte) 0);
        }
        // Values are stored left-aligned at the slot start, so a shorter one leaves zeros after
        // it.
        Util.arrayCopy(src, ofsSrc, theKeyByte, paramOffset, lenSrc);
        theKeyByte[(short) (paramOffset - 1)] = (byte) lenSrc;
        // Bits are never removed here, so setting a component again keeps the key initialized.
        initialized |= 1 << (parameter - 1);
    }
}
