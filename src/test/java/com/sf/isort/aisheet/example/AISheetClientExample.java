/*
 * Shows the call order a user of AISheetClient needs. It builds the client with a message listener
 * and an event listener, runs connect() on its own thread, and calls close() from the main thread
 * when done. Command-line arguments choose the host and port.
 */
package com.sf.isort.aisheet.example;

import com.sf.isort.aisheet.client.AISheetClient;
import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.event.impl.StartedEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 调用方示例：打印收到的补码和事件，输入空行或输入结束时关闭客户端
 * 用法：mvn exec:java -Dexec.args="localhost 9000"
 */
public class AISheetClientExample {

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        // Missing arguments fall back to localhost and 9000; a non-numeric port throws
        // NumberFormatException before any client is built.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9000;
        AISheetClient client = new AISheetClient("PLC_REQ", host, port, message -> {
            // Other incoming message types are ignored.
            if (message instanceof InComplementCodeMessage) {
                InComplementCodeMessage code = (InComplementCodeMessage) message;
                System.out.printf("complement code: pkgSn=%d carNo=%d code=%s%n", code.getPkgSn(), code.getCarNo(), code.getCode());
            }
        }, event -> {
            if (event instanceof ConnectedEvent) {
                ConnectedEvent connected = (ConnectedEvent) event;
                // The address is the string stored in the event, so it is printed for disconnects
                // too.
                System.out.println((connected.isConnected() ? "connected to " : "disconnected from ") + connected.getRemoteAddress());
            } else if (event instanceof StartedEvent) {
                System.out.println("started: " + ((StartedEvent) event).isStarted());
            }
        });

        // connect() 连接期间阻塞，首次连接失败时抛出；之后客户端每4秒自行重连
        new Thread(() -> {
            try {
                client.connect();
            } catch (Exception e) {
                // Printed once, and then this thread ends.
                System.out.println("connect failed: " + e + ", retrying every 4 s");
            }
        }).start();

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // readLine returns null at end of input, which also ends the loop.
        while ((line = stdin.readLine()) != null && !line.isEmpty()) {
            // 空行或输入结束时关闭
        }
        // Reached both after an empty line and at end of input.
        client.close();
    }
}
