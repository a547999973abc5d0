/*
 * Logs every message passing in either direction, as hex to the raw log and, except heartbeats, as
 * text to the sort log. It then forwards the message unchanged.
 */
package com.sf.isort.aisheet.client.handler;

import com.sf.isort.aisheet.protocol.AISheetOrder;
import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.OutAISheetMessage;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.HexUtils;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

public class LoggingHandler extends ChannelDuplexHandler {
    private String identify;

    public LoggingHandler(String identify) {
        this.identify = identify;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Sits before the encoder on the outbound path, so any object written to the channel must
        // be an OutAISheetMessage or this cast throws.
        OutAISheetMessage outMessage = (OutAISheetMessage) msg;

        LogFactory.rawLogger.info(String.format("%s SEND: %s",identify, HexUtils.bytesToHexString(outMessage.getBytes())));

        AISheetOrder order = outMessage.getOrder();
        //默认心跳包不记录在理解层日志中
        if(order != AISheetOrder.HEART)  LogFactory.sortLogger.info(String.format("%s SEND: %s",identify,outMessage.toString()));

        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Sits after the decoder, so inbound objects arrive as InAISheetMessage instances.
        InAISheetMessage inMessage= (InAISheetMessage) msg;

        LogFactory.rawLogger.info(String.format("%s RCV: %s",identify, HexUtils.bytesToHexString(inMessage.getBytes())));

        AISheetOrder order = inMessage.getOrder();
        //默认心跳包不记录在理解层日志中
        if(order != AISheetOrder.HEART)  LogFactory.sortLogger.info(String.format("%s RCV: %s",identify,inMessage.toString()));

        // Forwarding is required; without it InAISheetMessageHandler would never receive the
        // message.
        super.channelRead(ctx, msg);
    }
}
