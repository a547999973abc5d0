/*
 * Tests the client's connection pipeline without a network by running its channel initializer
 * inside a Netty EmbeddedChannel, and then over one real loopback connection. Frames are built
 * with StartResultMqttMessage and OutHeartMessage and written inbound in chosen pieces. The
 * listener lambdas collect decoded messages and connection events into two blocking queues.
 * Results are polled with timeouts rather than read at once, so delivery on another thread still
 * arrives. Sessions are looked up through the AISheetSessionManager singleton under the client id.
 */
package com.sf.isort.aisheet.client;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.decoder.AISheetMessageDecoder;
import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.isort.aisheet.protocol.inMessage.InHeartMessage;
import com.sf.isort.aisheet.protocol.outMessage.OutHeartMessage;
import com.sf.isort.aisheet.session.AISheetSessionManager;
import com.sf.isort.aisheet.test.StartResultMqttMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.event.impl.StartedEvent;
import com.sf.isort.support.utils.HexUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AISheetClientTest {
    /**
     * The session manager registers the embedded channel's session under this id, and sendMessage
     * is addressed by it.
     */
    private static final String ID = "PLC_REQ";

    /**
     * Filled by the message listener given to the client and drained by assertCode.
     */
    private final BlockingQueue<InAISheetMessage> messages = new LinkedBlockingQueue<>();
    /**
     * Filled by the event listener; the tests read events in the order they were raised.
     */
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private AISheetClient client;
    private EmbeddedChannel channel;

    /** The pipeline exactly as AISheetClient builds it for each connection. */
    private EmbeddedChannel pipeline() {
        // Port 0 is never dialled because connect() is not called here. client.new ties the
        // initializer to this client instance.
        client = new AISheetClient(ID, "localhost", 0, messages::add, events::add);
        // EmbeddedChannel registers and activates the channel in its constructor, so activation
        // handling runs before any test step.
        channel = new EmbeddedChannel(client.new PLCInitializer());
        return channel;
    }

    @AfterEach
    void tearDown() {
        // Closes the channel and releases any buffers left in its inbound and outbound queues.
        if (channel != null) channel.finishAndReleaseAll();
        // The loopback test sets client to null after closing it itself, so it is not closed
        // twice.
        if (client != null) client.close();
    }

    @Test
    void junkAndSplitFramesGiveTheComplementCodesInOrder() throws Exception {
        // Three junk bytes, two complement-code frames and a heartbeat frame, back to back.
        byte[] stream = concat(new byte[]{0x01, (byte) 0xFF, 0x02}, code(1, 11, "A1"), code(2, 12, "B22"),
                new OutHeartMessage(4).getBytes());
        // The cut at byte 20 falls inside the first code frame, which is longer than 29 bytes. The
        // decoder must therefore keep 17 of its bytes until the second write completes it.
        pipeline().writeInbound(Unpooled.wrappedBuffer(stream, 0, 20));
        channel.writeInbound(Unpooled.wrappedBuffer(stream, 20, stream.length - 20));
        assertCode(1, 11, "A1");
        assertCode(2, 12, "B22");
        // The trailing heartbeat frame must not reach the message listener, so nothing more is
        // expected.
        assertNull(messages.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void badCheckByteAndShortHeaderAreDropped() throws Exception {
        byte[] badCheck = code(3, 13, "C");
        // Byte 8 is the check byte; flipping one bit breaks the check and leaves the length
        // unchanged.
        badCheck[8] ^= 1;
        // Six bytes that cannot make up a whole frame, placed between the bad frame and a good
        // one.
        byte[] shortHeader = {(byte) 0xFF, (byte) 0xFF, 0x00, 0x05, 0x00, 0x00};
        pipeline().writeInbound(Unpooled.wrappedBuffer(concat(badCheck, shortHeader, code(4, 14, "D"))));
        // Both bad pieces are skipped and the decoder still finds frame D; only its message
        // arrives.
        assertCode(4, 14, "D");
        assertNull(messages.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void activationRegistersTheSessionThatSendsFrames() throws Exception {
        pipeline();
        // This event comes from activation in pipeline(), not from any write.
        assertTrue(((ConnectedEvent) events.poll(1, TimeUnit.SECONDS)).isConnected());
        // This returns true only because activation registered a session under ID. The frame it
        // writes is read back from the outbound queue.
        assertTrue(AISheetSessionManager.getInstance().sendMessage(ID, new OutHeartMessage(9)));
        assertEquals(9, ((InHeartMessage) AISheetMessageDecoder.decode(outbound())).getPeriod());
        // No session exists under another id, so false is returned.
        assertFalse(AISheetSessionManager.getInstance().sendMessage("OTHER", new OutHeartMessage(9)));
    }

    @Test
    void writerIdleSendsHeartbeatAndReaderIdleDrops() throws Exception {
        // A writer-idle event makes the client write a heartbeat at once, which appears as the
        // next outbound frame.
        pipeline().pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_WRITER_IDLE_STATE_EVENT);
        assertTrue(AISheetMessageDecoder.decode(outbound()) instanceof InHeartMessage);
        // Reader idle closes the channel, and that must also drop the session registered under ID.
        channel.pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT);
        assertFalse(channel.isOpen());
        assertNull(AISheetSessionManager.getInstance().getSession(ID));
        // Discards the connected event raised at activation; the next event is the disconnect.
        events.poll(1, TimeUnit.SECONDS);
        assertFalse(((ConnectedEvent) events.poll(1, TimeUnit.SECONDS)).isConnected());
    }

    @Test
    void framesAndJunkAreLogged() throws Exception {
        byte[] frame = code(5, 15, "E");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Logger output is expected on standard error. The capture covers only the writeInbound
        // call, and the original stream is restored in finally.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            // The lone 0x7E ahead of the frame is the junk that must appear in the abnormal-data
            // line.
            pipeline().writeInbound(Unpooled.wrappedBuffer(concat(new byte[]{0x7E}, frame)));
        } finally {
            System.setErr(err);
        }
        String text = new String(log.toByteArray(), StandardCharsets.UTF_8);
        // The expected raw line is the upper-case hex of the decoded message's getBytes().
        assertTrue(text.contains("RCV: " + HexUtils.bytesToHexString(AISheetMessageDecoder.decode(frame).getBytes())), text);
        assertTrue(text.contains("RCV: AI面单识别补码(0x03)"), text);
        assertTrue(text.contains("异常数据：7E"), text);
    }

    @Test
    void connectsReceivesReconnectsAndCloses() throws Exception {
        // Port 0 picks a free port, and the loopback address keeps the server local to the test.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Bounds every accept, so a client that never dials fails the test instead of hanging
            // it.
            server.setSoTimeout(6000);
            client = new AISheetClient("LINK", server.getInetAddress().getHostAddress(), server.getLocalPort(),
                    messages::add, events::add);
            // connect() blocks while connected, so it runs on its own thread.
            new Thread(client::connect).start();
            try (Socket socket = server.accept()) {
                ConnectedEvent connected = (ConnectedEvent) events.poll(5, TimeUnit.SECONDS);
                assertTrue(connected.isConnected());
                // The address renders as host/ip:port, so only the port suffix is compared.
                assertTrue(connected.getRemoteAddress().endsWith(":" + server.getLocalPort()));
                socket.getOutputStream().write(code(6, 16, "F"));
                assertCode(6, 16, "F");
                // the client's first write, 4 s after connecting, is a heartbeat
                socket.setSoTimeout(6000);
                // A heartbeat frame is 23 bytes; the decoder test rejects 22 and 24. readFully
                // waits for all 23 bytes or times out after 6 s.
                byte[] heart = new byte[23];
                new DataInputStream(socket.getInputStream()).readFully(heart);
                assertTrue(AISheetMessageDecoder.decode(heart) instanceof InHeartMessage);
            }
            // Closing the accepted socket at the end of the try block must make the client raise a
            // disconnect.
            assertFalse(((ConnectedEvent) events.poll(5, TimeUnit.SECONDS)).isConnected());
            // The client reconnects by itself; this accept still has the 6 s timeout.
            try (Socket again = server.accept()) {
                assertTrue(((ConnectedEvent) events.poll(5, TimeUnit.SECONDS)).isConnected());
                client.close();
                Event event;
                // Skips whatever events come before the stopped event.
                do {
                    event = events.poll(5, TimeUnit.SECONDS);
                } while (!(event instanceof StartedEvent));
                assertFalse(((StartedEvent) event).isStarted());
                // The client is already closed, so tearDown must not close it again.
                client = null;
                server.setSoTimeout(5000);
                // With the client closed, no further reconnect may arrive within 5 s.
                assertThrows(SocketTimeoutException.class, server::accept);
            }
        }
    }

    private void assertCode(long pkgSn, int carNo, String code) throws InterruptedException {
        // A message of another type fails the test with ClassCastException. A timeout gives null,
        // which then fails with NullPointerException.
        InComplementCodeMessage message = (InComplementCodeMessage) messages.poll(5, TimeUnit.SECONDS);
        assertEquals(pkgSn, message.getPkgSn());
        assertEquals(carNo, message.getCarNo());
        assertEquals(code, message.getCode());
    }

    private byte[] outbound() {
        // Next frame the pipeline wrote, as a ByteBuf that must be released once copied.
        ByteBuf frame = channel.readOutbound();
        byte[] bytes = ByteBufUtil.getBytes(frame);
        frame.release();
        return bytes;
    }

    private static byte[] code(long pkgSn, int carNo, String code) {
        // Passes the character count as the code length, which equals the byte count for the ASCII
        // strings used here.
        return new StartResultMqttMessage(pkgSn, carNo, code.length(), code).getBytes();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
