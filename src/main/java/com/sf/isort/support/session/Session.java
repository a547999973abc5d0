/*
 * Wraps one Netty channel and an id that is set after creation; writes and closes go straight to
 * that channel.
 */
package com.sf.isort.support.session;

import com.sf.isort.support.protocol.Message;

import io.netty.channel.Channel;

/**
 * 会话，包装一个连接通道
 */
public class Session {
    private final Channel channel;
    /**
     * Null until setSessionUniqueId is called.
     */
    private String sessionUniqueId;

    public Session(Channel channel) {
        this.channel = channel;
    }

    public String getSessionUniqueId() {
        return sessionUniqueId;
    }

    public void setSessionUniqueId(String sessionUniqueId) {
        this.sessionUniqueId = sessionUniqueId;
    }

    public void write(Message message) {
        // writeAndFlush is asynchronous, and its future is not kept, so this method returns before
        // the bytes are sent.
        channel.writeAndFlush(message);
    }

    public void close() {
        channel.close();
    }
}
