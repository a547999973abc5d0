/*
 * Splits the TCP byte stream into frames and turns each frame into a message through
 * AISheetMessageDecoder. A two-state machine keeps its place across calls: HEAD hunts for the two
 * start bytes and reads length and sequence, and PAYLOAD waits for the rest, rebuilds the full
 * frame and decodes it. Bytes skipped while hunting are logged once the next header is found. The
 * state lives in the instance, so each channel needs its own decoder.
 */
package com.sf.isort.aisheet.client.coder;

import com.sf.isort.aisheet.protocol.AISheetMessage;
import com.sf.isort.aisheet.protocol.decoder.AISheetMessageDecoder;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.HexUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * AI面单字节流解码器
 */
public class AISheetByteToMessageDecoder extends ByteToMessageDecoder {

    private enum State {
        HEAD, PAYLOAD
    }

    /**
     * Holds the last rebuilt frame so the catch block can log it.
     */
    byte[] data = null;
    private State currentState = State.HEAD;
    private int pkgLength = 0;
    private int pkgSeq = 0;

    /**
     * Stores non-header bytes seen while hunting. Once 1024 are stored, the index wraps to 0 and
     * overwrites from the start.
     */
    private byte[] errorData = new byte[1024];
    private int errIndex = 0;
    private String identify;

    public AISheetByteToMessageDecoder(String identify) {
        this.identify = identify;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> list) throws Exception {
        try {

            switch (currentState) {
                case HEAD:
                    // 可读长度不足17字节时等待更多数据
                    if (byteBuf.readableBytes() < 17) return;
                    byte high = byteBuf.readByte();

                    //0xFF 协议头
                    if (high == AISheetMessage.STX_HIGH) {
                        byte low = byteBuf.readByte();
                        if (low == AISheetMessage.STX_LOWER) {
                            //输出此前累积的错误数据
                            if (errIndex > 0) {
                                byte[] errData = new byte[errIndex];
                                System.arraycopy(errorData, 0, errData, 0, errIndex);
                                LogFactory.otherLogger.error(String.format("%s %s", identify, " 接收到AI面单异常数据："+ HexUtils.bytesToHexString(errData)));
                                errorData = new byte[1024];
                                errIndex = 0;
                            }

                            //读数据包长字节
                            pkgLength = byteBuf.readUnsignedShort();
                            pkgSeq = byteBuf.readUnsignedShort();
                            // A shorter length is logged and the state stays HEAD, so hunting
                            // resumes at the next byte.
                            if (pkgLength < 6) {
                                //包长不足协议头长度，丢弃该包头
                                LogFactory.otherLogger.error(String.format("%s 接收到AI面单异常包长：%d", identify, pkgLength));
                            } else {
                                currentState = State.PAYLOAD;
                            }
                        } else {
                            if (errIndex >= errorData.length) errIndex = 0;
                            errorData[errIndex] = low;
                            errIndex++;
                        }
                    } else {
                        if (errIndex >= errorData.length) errIndex = 0;
                        errorData[errIndex] = high;
                        errIndex++;
                    }
                    break;
                case PAYLOAD:
                    // Example: pkgLength 20 waits for 14 more bytes, then builds a 20-byte frame
                    // from the start bytes, length, sequence and those 14 bytes. With fewer bytes
                    // buffered it returns, and Netty calls again when more data arrives.
                    if (byteBuf.readableBytes() >= pkgLength - 6) {
                        ByteBuf dataBuf = ctx.alloc().buffer(pkgLength, pkgLength);
                        dataBuf.writeByte(AISheetMessage.STX_HIGH);
                        dataBuf.writeByte(AISheetMessage.STX_LOWER);
                        dataBuf.writeShort(pkgLength);
                        dataBuf.writeShort(pkgSeq);
                        dataBuf.writeBytes(byteBuf, byteBuf.readerIndex(), pkgLength - 6);
                        // writeBytes with an explicit index leaves byteBuf's reader index in
                        // place, so the body is skipped here by hand.
                        byteBuf.skipBytes(pkgLength-6);
                        data = new byte[dataBuf.readableBytes()];
                        dataBuf.readBytes(data);
                        dataBuf.release();

                        list.add(AISheetMessageDecoder.decode(data));
                        currentState = State.HEAD;
                    }
                    break;
            }
        } catch (Exception e) {
            // A failure drops whatever was consumed and restarts hunting at HEAD without closing
            // the channel. The logged bytes are those of the last rebuilt frame.
            LogFactory.otherLogger.error(String.format("%s Codec Exception:%s", identify, HexUtils.bytesToHexString(data)), e);
            currentState = State.HEAD;
        }
    }
}
