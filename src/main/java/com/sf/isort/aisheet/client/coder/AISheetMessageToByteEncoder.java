/*
 * Writes each outbound message's byte form from getBytes() unchanged into the outgoing buffer; the
 * message supplies its own framing.
 */
package com.sf.isort.aisheet.client.coder;

import com.sf.isort.aisheet.protocol.OutAISheetMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class AISheetMessageToByteEncoder extends MessageToByteEncoder<OutAISheetMessage> {
    @Override
    protected void encode(ChannelHandlerContext channelHandlerContext, OutAISheetMessage outMessage, ByteBuf byteBuf) throws Exception {
        byteBuf.writeBytes(outMessage.getBytes());
    }
}
