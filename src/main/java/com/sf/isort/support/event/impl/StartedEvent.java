/*
 * Reports the client starting (true) or stopping (false); the client test waits for false after
 * close().
 */
package com.sf.isort.support.event.impl;

import com.sf.isort.support.event.Event;

/**
 * 客户端启动/停止事件
 */
public class StartedEvent extends Event {
    private final boolean started;

    public StartedEvent(Object source, boolean started) {
        super(source);
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }
}
