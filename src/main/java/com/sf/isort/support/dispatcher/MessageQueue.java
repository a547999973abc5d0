/*
 * Unbounded FIFO hand-off between producer threads and one Looper consumer; LinkedBlockingQueue
 * rejects a null message with NullPointerException.
 */
package com.sf.isort.support.dispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息队列，网络线程放入，Looper线程取出
 */
public class MessageQueue<T> {
    private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();

    public void add(T message) {
        // With no capacity bound, add never blocks or fails for lack of space.
        queue.add(message);
    }

    /**
     * 阻塞直至有消息
     */
    public T take() throws InterruptedException {
        return queue.take();
    }
}
