/*
 * Builds a two-key triple-DES key from a fixed 16-byte value and encrypts 16 bytes with DES in CBC
 * mode without padding. It then computes a DES MAC over the same bytes and runs an OwnerPIN
 * through one wrong and one right check, printing each result. The one initialized key object is
 * shared by the cipher and the signature, and each engine is initialized before its doFinal or
 * sign.
 */
import javacard.framework.OwnerPIN;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.Signature;
import lhs.simu.jc.CipherDES;
import lhs.simu.jc.SignatureDES;
import lorvozo.crypto.Cipher;

/**
 * An applet-style run through the simulator: a two-key triple-DES key, a CBC encryption, a MAC
 * and a PIN check.
 */
public class Example {
    public static void main(String[] args) {
        // Sixteen bytes match LENGTH_DES3_2KEY, which is 128 bits divided by 8; setKey reads them
        // from offset 0.
        byte[] keyBytes = { 0x3D, 0x40, 0x1E, 0x64, (byte) 0xEA, (byte) 0x84, (byte) 0xD0, (byte) 0xC7,
                (byte) 0xD7, (byte) 0xB2, (byte) 0xFE, (byte) 0xF3, 0x72, 0x74, 0x2F, 0x03 };
        DESKey key = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES3_2KEY, false);
        key.setKey(keyBytes, (short) 0);

        // Sixteen ASCII characters make two whole 8-byte DES blocks, which a NOPAD mode needs
        // because it adds no padding.
        byte[] data = "sixteen bytes ok".getBytes();
        byte[] encrypted = new byte[16];
        Cipher cipher = new CipherDES(Cipher.ALG_DES_CBC_NOPAD, false);
        cipher.init(key, Cipher.MODE_ENCRYPT);
        cipher.doFinal(data, (short) 0, (short) 16, encrypted, (short) 0);
        System.out.println("encrypted: " + hex(encrypted, 16));

        byte[] mac = new byte[4];
        Signature signature = new SignatureDES(Signature.ALG_DES_MAC4_NOPAD, false);
        signature.init(key, Signature.MODE_SIGN);
        // sign returns the number of MAC bytes it wrote, and hex prints that count rather than
        // assuming the array's 4.
        short macLength = signature.sign(data, (short) 0, (short) 16, mac, (short) 0);
        System.out.println("MAC: " + hex(mac, macLength));

        // The try limit is 3 and the longest PIN it accepts is 4 bytes, so the 4-byte update below
        // fits exactly.
        OwnerPIN pin = new OwnerPIN((byte) 3, (byte) 4);
        pin.update(new byte[] { 1, 2, 3, 4 }, (short) 0, (byte) 4);
        // The wrong check lowers the tries left from 3 to 2, and the right check then restores
        // them to 3, as OwnerPINTest shows.
        boolean wrong = pin.check(new byte[] { 1, 2, 3, 5 }, (short) 0, (byte) 4);
        System.out.println("wrong PIN accepted: " + wrong + ", tries left: " + pin.getTriesRemaining());
        boolean right = pin.check(new byte[] { 1, 2, 3, 4 }, (short) 0, (byte) 4);
        System.out.println("right PIN accepted: " + right + ", tries left: " + pin.getTriesRemaining());
    }

    /**
     * Formats the first length bytes as two uppercase hex digits each, giving 2 * length
     * characters; a length past the array end throws.
     */
    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // For a Byte argument, Formatter adds 256 to a negative value, so (byte) 0xAB prints
            // as AB and not as a sign-extended value.
            text.append(String.format("%02X", bytes[i]));
        }
        return text.toString();
    }
}
