/*
 * Stand-in for the AI sheet recognition server, which is not part of this project: a plain
 * loopback socket server for trying the client by hand. It builds and reads frames with the
 * project's own classes, prints every frame it receives in hex, answers each heartbeat with an
 * OutHeartMessage, and sends a complement code for each line "pkgSn carNo code" typed on stdin.
 *
 * Run after the build: java -cp target/classes stubs/AISheetServer.java 9000
 */

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.decoder.AISheetMessageDecoder;
import com.sf.isort.aisheet.protocol.inMessage.InHeartMessage;
import com.sf.isort.aisheet.protocol.outMessage.OutHeartMessage;
import com.sf.isort.aisheet.test.StartResultMqttMessage;
import com.sf.isort.support.protocol.exception.ParseException;
import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class AISheetServer {
    private static OutputStream client;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("AI sheet stand-in listening on " + server.getLocalSocketAddress());
        Thread acceptor = new Thread(() -> serve(server));
        acceptor.setDaemon(true);
        acceptor.start();

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            try {
                if (parts.length != 3) throw new IllegalArgumentException("expected: pkgSn carNo code");
                String code = parts[2];
                send(new StartResultMqttMessage(Long.parseLong(parts[0]), Integer.parseInt(parts[1]),
                        code.getBytes().length, code).getBytes());
            } catch (IllegalArgumentException e) {
                System.out.println("skipped \"" + line + "\": " + e.getMessage());
            }
        }
    }

    /** Serves one client at a time: prints each frame it sends and answers its heartbeats. */
    private static void serve(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept()) {
                System.out.println("client connected: " + socket.getRemoteSocketAddress());
                synchronized (AISheetServer.class) {
                    client = socket.getOutputStream();
                }
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    byte[] frame = Arrays.copyOf(head, ByteUtils.readInt(head, 2, 2, false));
                    in.readFully(frame, head.length, frame.length - head.length);
                    System.out.println("RCV  " + HexUtils.bytesToHexString(frame));
                    try {
                        InAISheetMessage message = AISheetMessageDecoder.decode(frame);
                        if (message instanceof InHeartMessage) {
                            send(new OutHeartMessage(((InHeartMessage) message).getPeriod()).getBytes());
                        }
                    } catch (ParseException e) {
                        System.out.println("bad frame: " + e.getMessage());
                    }
                }
            } catch (IOException e) {
                System.out.println("client disconnected: " + e);
            }
        }
    }

    private static synchronized void send(byte[] frame) {
        try {
            if (client == null) throw new IOException("no client connected");
            client.write(frame);
            System.out.println("SEND " + HexUtils.bytesToHexString(frame));
        } catch (IOException e) {
            System.out.println("not sent: " + e.getMessage());
        }
    }
}
