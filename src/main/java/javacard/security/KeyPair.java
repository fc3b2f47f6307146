package javacard.security;

import java.math.BigInteger;
import java.security.SecureRandom;

import javacard.framework.Util;

public final class KeyPair {
    public static final byte ALG_RSA = (byte)1;

    public static final byte ALG_RSA_CRT = (byte)2;

    private static final int CONFIDENCE = 80;

    public static byte[] eBytes = new byte[] {1, 0, 1};

    private PrivateKey privateKey;

    private PublicKey publicKey;

    public final void genKeyPair() throws CryptoException {
        int keyLength = publicKey.getSize();
        if (keyLength == 768) {
            // 768-bit keys are not supported
            CryptoException.throwIt (CryptoException.ILLEGAL_USE);
        }

        // Initialize the exponent with existent value
        byte[] initializedExponent = new byte[keyLength / 8];
        // The buffer holds keyLength/8 bytes, e.g. 128 for 1024 bits.
        short length = ((RSAPublicKey) publicKey).getExponent(initializedExponent, (short) 0);

        // An all-zero or empty exponent keeps the default in the static eBytes, 65537. A set one
        // replaces it for this pair alone.
        byte[] eBytes = KeyPair.eBytes;
        for (int i = 0; i < length; i++) {
            if (initializedExponent[i] != (byte) (0)) {
                eBytes = new byte[length];
                Util.arrayCopy(initializedExponent,(short)0,eBytes,(short)0,length);
            }
        }

        BigInteger p;
        BigInteger q;
        BigInteger n;
        BigInteger phi;
        BigInteger d;
        BigInteger dp;
        BigInteger dq;
        BigInteger iq;
        BigInteger e;
        byte[] modulus;

        e = new BigInteger(1, eBytes);
        SecureRandom rnd = new SecureRandom();
        // Generate a group of parameters

        for (;;) {
            // modInverse throws ArithmeticException when e and phi share a factor; both primes are
            // then drawn again.
            try {
                do {
                    // p has keyLength/2 bits and is redrawn until p squared has exactly keyLength
                    // bits, e.g. 512 and 1024.
                    p = new BigInteger(keyLength/2, CONFIDENCE, rnd);
                } while (p.pow(2).bitLength() != keyLength);
                do {
                    q = new BigInteger(keyLength/2, CONFIDENCE, rnd);
                } while (q.pow(2).bitLength() != keyLength && p.compareTo(q) != 0);
                n = p.multiply(q);
                phi = (p.subtract(BigInteger.ONE)).multiply(q.subtract(BigInteger.ONE));
                d = e.modInverse(phi);
            } catch (ArithmeticException ex) {
                continue;
            }
            break;
        }

        // toByteArray is signed, so a value using all keyLength bits gains a leading zero byte.
        // getUnsigned then returns offset 1, e.g. 129 bytes with 128 copied.
        modulus = n.toByteArray();

        // Set the public key
        ((RSAPublicKey) publicKey).setExponent(eBytes, (short)0, (short)(eBytes.length));
        ((RSAPublicKey) publicKey).setModulus(modulus, getUnsigned(n, keyLength), (short)(keyLength/8));

        // Set the private key. Each private value is handed on in its own bytes, without the sign
        // byte, so one with leading zero bits is shorter than keyLength/8 (or keyLength/16).
        byte[] value;
        if (privateKey.getType() == KeyBuilder.TYPE_RSA_PRIVATE) {
            ((RSAPrivateKey) privateKey).setModulus(modulus, getUnsigned(n, keyLength), (short)(keyLength/8));
            value = filter(d.toByteArray());
            ((RSAPrivateKey) privateKey).setExponent(value, (short)0, (short)value.length);
        } else {
            // CRT parts are d mod (p-1), d mod (q-1) and q inverse mod p, each at most
            // keyLength/16 bytes, e.g. 64.
            dp =  d.mod(p.subtract(BigInteger.ONE));
            dq = d.mod(q.subtract(BigInteger.ONE));
            iq = q.modInverse(p);

            value = filter(p.toByteArray());
            ((RSAPrivateCrtKey) privateKey).setP(value, (short)0, (short)value.length);
            value = filter(q.toByteArray());
            ((RSAPrivateCrtKey) privateKey).setQ(value, (short)0, (short)value.length);
            value = filter(dp.toByteArray());
            ((RSAPrivateCrtKey) privateKey).setDP1(value, (short)0, (short)value.length);
            value = filter(dq.toByteArray());
            ((RSAPrivateCrtKey) privateKey).setDQ1(value, (short)0, (short)value.length);
            value = filter(iq.toByteArray());
            ((RSAPrivateCrtKey) privateKey).setPQ(value, (short)0, (short)value.length);
        }
    }

    /**
     * Only RSA or RSA_CRT with 512, 768 or 1024 bits is accepted; anything else throws
     * NO_SUCH_ALGORITHM.
     */
    public KeyPair(byte algorithm, short keyLength) throws CryptoException {
        if ((algorithm != ALG_RSA && algorithm != ALG_RSA_CRT) || (keyLength != 512 && keyLength != 768 && keyLength != 1024)) {
            CryptoException.throwIt (CryptoException.NO_SUCH_ALGORITHM);
        }
        publicKey = (PublicKey) KeyBuilder.buildKey (KeyBuilder.TYPE_RSA_PUBLIC, keyLength, false);
        // The private key type picks the branch genKeyPair takes when filling it.
        privateKey = (PrivateKey)  KeyBuilder.buildKey((algorithm == ALG_RSA)? KeyBuilder.TYPE_RSA_PRIVATE:KeyBuilder.TYPE_RSA_CRT_PRIVATE, keyLength, false);
    }

    /**
     * The keys are stored as given, with no checks.
     */
    public KeyPair(PublicKey publicKey, PrivateKey privateKey) throws CryptoException {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublic() {
        return publicKey;
    }

    public PrivateKey getPrivate() {
        return privateKey;
    }

    void computeRSAParams(){
    }

    private byte[] filter(byte[] array) {
        if (array[0] == (byte)(0x0)) {
            byte[] newArray = new byte[array.length-1];
            System.arraycopy(array, 1, newArray, 0, array.length - 1);
            return newArray;
        } else {
            return array;
        }
    }

    // Offset past the sign byte that toByteArray adds when the value fills the whole range
    private short getUnsigned(BigInteger testedBI, int range) {
        if (testedBI.bitLength() == range) {
            return (short)1;
        } else {
            return (short)0;
        }
    }
}
