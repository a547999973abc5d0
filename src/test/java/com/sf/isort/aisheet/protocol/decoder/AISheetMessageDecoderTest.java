/*
 * Checks AISheetMessageDecoder.decode on whole frames. It covers a heartbeat round trip, the
 * sample frame that StartResultMqttMessage.main prints, and six malformed frames that must each
 * raise ParseException. Each bad frame is a copy of a good one with a single change, so the
 * rejection can only come from that change.
 */
package com.sf.isort.aisheet.protocol.decoder;

import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.isort.aisheet.protocol.inMessage.InHeartMessage;
import com.sf.isort.aisheet.protocol.outMessage.OutHeartMessage;
import com.sf.isort.aisheet.test.StartResultMqttMessage;
import com.sf.isort.support.protocol.exception.ParseException;

import io.netty.buffer.ByteBufUtil;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AISheetMessageDecoderTest {

    @Test
    void heartbeatFrameDecodesWithItsPeriod() throws Exception {
        // A frame built by OutHeartMessage decodes as InHeartMessage, so the period written is the
        // period read.
        InHeartMessage heart = (InHeartMessage) AISheetMessageDecoder.decode(new OutHeartMessage(7).getBytes());
        assertEquals(7, heart.getPeriod());
    }

    @Test
    void sampleFramePrintedByMainDecodesToComplementCode() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what main prints; the original stream is restored in finally even if main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            StartResultMqttMessage.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops the trailing newline, because decodeHexDump expects only hex digit pairs.
        byte[] frame = ByteBufUtil.decodeHexDump(printed.toString().trim());
        InComplementCodeMessage message = (InComplementCodeMessage) AISheetMessageDecoder.decode(frame);
        assertEquals(1L, message.getPkgSn());
        assertEquals(1, message.getCarNo());
        assertTrue(message.getCode().startsWith("MMMM") && message.getCode().endsWith("&*&*&*&*&*&*&"));
    }

    @Test
    void malformedFramesAreRejected() {
        // These good frames are only copied below, so they stay valid for every case.
        byte[] heart = new OutHeartMessage(4).getBytes();
        byte[] code = new StartResultMqttMessage(1L, 2, 3, "abc").getBytes();
        byte[] wrongStart = heart.clone();
        // Byte 0 no longer holds the value a frame must start with.
        wrongStart[0] = 0x00;
        byte[] wrongCheck = heart.clone();
        // Flips one bit of byte 8, the check byte, and leaves all other bytes intact.
        wrongCheck[8] ^= 1;
        // One byte short of the 23-byte heartbeat frame.
        assertRejected(Arrays.copyOf(heart, 22));
        assertRejected(wrongStart);
        // One byte past the end of the frame.
        assertRejected(Arrays.copyOf(heart, 24));
        assertRejected(wrongCheck);
        // order 0x02 is not defined; the check byte is kept valid
        assertRejected(withByte(heart, 20, 0x02));
        // code length 9 while 3 code bytes follow
        assertRejected(withByte(code, 28, 0x09));
    }

    /**
     * Any other exception, or none at all, fails the test.
     */
    private static void assertRejected(byte[] frame) {
        assertThrows(ParseException.class, () -> AISheetMessageDecoder.decode(frame));
    }

    /** Sets one byte after the check byte and corrects the check byte to match. */
    private static byte[] withByte(byte[] frame, int index, int value) {
        byte[] changed = frame.clone();
        // Folds old XOR new into byte 8 so an XOR-style check still matches and only the chosen
        // field is wrong. For example, changing 0x05 to 0x06 XORs 0x03 into byte 8.
        changed[8] ^= changed[index] ^ value;
        changed[index] = (byte) value;
        return changed;
    }
}
