/*
 * Runs a SELECT command through both APDU classes: APDU over the given array and APDUor taken from
 * JCSystem. Each exchange goes setBuffer, receive, setOutgoing, setOutgoingLength, send and
 * JCRE_return, which appends 90 00 after the sent bytes. The error path writes only the reason,
 * high byte first, as the status. Calls out of that order raise APDUException with reason 1.
 */
package javacard.framework;

import static javacard.framework.CardAssert.assertReason;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class APDUTest {
    /** SELECT with Lc 3 and the data 09 08 07. */
    private static final byte[] SELECT = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x03, 0x09, 0x08, 0x07 };

    @Test
    public void exchangeOnTheSixteenByteApdu() {
        APDU apdu = new APDU();
        apdu.setBuffer(SELECT);
        byte[] buffer = apdu.getBuffer();
        // Lc at index 4 is 3, so three data bytes land at offsets 5 to 7, and buffer[6] holds 08.
        assertEquals(3, apdu.setIncomingAndReceive());
        assertEquals(0x08, buffer[6]);

        apdu.setOutgoing();
        apdu.setOutgoingLength((short) 2);
        buffer[0] = 0x12;
        buffer[1] = 0x34;
        apdu.sendBytes((short) 0, (short) 2);
        apdu.JCRE_return();
        // The two sent bytes stay at the front, and JCRE_return adds the status right after them,
        // giving 12 34 90 00.
        assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0x90, 0x00 }, Arrays.copyOf(buffer, 4));

        apdu.setBuffer(SELECT);
        apdu.getBuffer();
        try {
            ISOException.throwIt((short) 0x6A82);
        } catch (ISOException e) {
            apdu.JCRE_return_Exception(e.getReason());
        }
        // The reason 0x6A82 is split into 6A then 82 at the start of the buffer.
        assertArrayEquals(new byte[] { 0x6A, (byte) 0x82 }, Arrays.copyOf(buffer, 2));
    }

    @Test
    public void exchangeOnTheApduOfJCSystem() {
        APDUor apdu = JCSystem.getAPDUBuffer();
        apdu.setBuffer(SELECT);
        byte[] buffer = apdu.getBuffer();
        // The APDUor buffer is 263 bytes whatever the length of the command array given to
        // setBuffer.
        assertEquals(263, buffer.length);
        assertEquals(3, apdu.setIncomingAndReceive());
        assertEquals(0x07, buffer[7]);

        apdu.setOutgoing();
        apdu.setOutgoingLength((short) 1);
        buffer[0] = 0x55;
        apdu.sendBytesLong(buffer, (short) 0, (short) 1);
        apdu.JCRE_return();
        assertArrayEquals(new byte[] { 0x55, (byte) 0x90, 0x00 }, Arrays.copyOf(buffer, 3));

        apdu.setBuffer(SELECT);
        // A zero-length send completes the outgoing phase, after which the status 0x6D00 is
        // written as 6D 00.
        apdu.setOutgoingAndSend((short) 0, (short) 0);
        apdu.JCRE_return_Exception((short) 0x6D00);
        assertArrayEquals(new byte[] { 0x6D, 0x00 }, Arrays.copyOf(buffer, 2));
    }

    @Test
    public void lcIsReadUnsignedByTheApduOfJCSystem() {
        byte[] command = new byte[5 + 200];
        // Lc 200 is above 127, so reading it as a signed byte would give -56; expecting 200 means
        // Lc is taken as b & 0xFF.
        command[4] = (byte) 200;
        APDUor apdu = JCSystem.getAPDUBuffer();
        apdu.setBuffer(command);
        assertEquals(200, apdu.setIncomingAndReceive());
    }

    @Test
    public void callsOutOfOrderGiveReasonOne() {
        APDU apdu = new APDU();
        apdu.setBuffer(SELECT);
        // Sending before setOutgoing and setting a length before setOutgoing are both out of
        // order, as is a second receive.
        assertReason(APDUException.class, 1, () -> apdu.sendBytes((short) 0, (short) 1));
        assertReason(APDUException.class, 1, () -> apdu.setOutgoingLength((short) 1));
        apdu.setIncomingAndReceive();
        assertReason(APDUException.class, 1, () -> apdu.setIncomingAndReceive());

        APDUor apduOr = JCSystem.getAPDUBuffer();
        apduOr.setBuffer(SELECT);
        // On APDUor, receiveBytes before setIncomingAndReceive fails, and so does a second
        // setOutgoing.
        assertReason(APDUException.class, 1, () -> apduOr.receiveBytes((short) 5));
        apduOr.setOutgoing();
        assertReason(APDUException.class, 1, () -> apduOr.setOutgoing());
    }
}
