/*
 * Reports a connect (true) or a disconnect (false) for one Netty channel. The remote address is
 * stored as the string given at creation, not read back from the channel.
 */
package com.sf.isort.support.event.impl;

import com.sf.isort.support.event.Event;

import io.netty.channel.Channel;

/**
 * 连接/断开事件
 */
public class ConnectedEvent extends Event {
    private final boolean connected;
    private final String remoteAddress;

    public ConnectedEvent(Channel channel, boolean connected, String remoteAddress) {
        super(channel);
        this.connected = connected;
        this.remoteAddress = remoteAddress;
    }

    public Channel getChannel() {
        // The only constructor passes a Channel as the source, so this cast does not fail.
        return (Channel) getSource();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }
}
