/*
 * String.valueOf gives "null" instead of throwing when there is no remote address; an
 * InetSocketAddress prints as host/ip:port.
 */
package com.sf.isort.support.utils;

import io.netty.channel.Channel;

/**
 * 通道工具
 */
public class ChannelUtils {

    public static String getRemoteAddress(Channel channel) {
        return String.valueOf(channel.remoteAddress());
    }
}
