/*
 * Last inbound handler: hands every decoded message except heartbeats to the queue the client also
 * gave its Looper. Heartbeats end here.
 */
package com.sf.isort.aisheet.client.handler;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.inMessage.InHeartMessage;
import com.sf.isort.support.dispatcher.MessageQueue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * @desc 接收消息处理，非心跳消息放入消息队列
 */
public class InAISheetMessageHandler extends SimpleChannelInboundHandler<InAISheetMessage> {

    private MessageQueue<InAISheetMessage> messageQueue;

    public InAISheetMessageHandler(MessageQueue<InAISheetMessage> messageQueue) {
        this.messageQueue = messageQueue;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InAISheetMessage inMessage) throws Exception {
        // Heartbeats have already reset the reader-idle timer by being read, so they need no
        // further handling.
        if (!(inMessage instanceof InHeartMessage)) {
            messageQueue.add(inMessage);
        }
    }
}
