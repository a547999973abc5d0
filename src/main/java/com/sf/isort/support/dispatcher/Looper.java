/*
 * Drains a MessageQueue on one dedicated thread named "Looper", handing each message in arrival
 * order to a single MessageListener until close() interrupts that thread.
 */
package com.sf.isort.support.dispatcher;

import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;

/**
 * 消息循环：在独立线程中按序将队列消息交给监听者
 */
public class Looper<T> {
    private final MessageQueue<T> queue;
    private final MessageListener<T> listener;
    /**
     * This stays null until loop() runs, so close() before loop() does nothing. A second loop()
     * starts another thread and keeps only the newest one here.
     */
    private Thread thread;

    public Looper(MessageQueue<T> queue, MessageListener<T> listener) {
        this.queue = queue;
        this.listener = listener;
    }

    public void loop() {
        thread = new Thread(() -> {
            try {
                while (true) {
                    T message = queue.take();
                    try {
                        listener.handle(message);
                    } catch (RuntimeException e) {
                        // Only this message is lost; the loop goes on with the next one.
                        LogFactory.otherLogger.error("message listener failed", e);
                    }
                }
            } catch (InterruptedException e) {
                // close() 中断线程，循环结束
            }
        }, "Looper");
        thread.start();
    }

    public void close() {
        if (thread != null) {
            // The interrupt wakes the blocked take() with InterruptedException, which ends the
            // loop.
            thread.interrupt();
        }
    }
}
