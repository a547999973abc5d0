/*
 * Builds an outbound frame. The subclass supplies the payload, and getBytes wraps it in a 20-byte
 * header, XORs every byte and inserts the result at offset 8. The sequence number and time are
 * taken once at construction, so repeated getBytes calls give the same header.
 */
package com.sf.isort.aisheet.protocol;

import com.sf.isort.aisheet.util.Sequence;
import com.sf.isort.support.protocol.OutMessage;
import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

/**
 * 输出AI面单消息包装类
 */
public abstract class OutAISheetMessage extends AISheetMessage implements OutMessage {


    public OutAISheetMessage() {
        this.sn = Sequence.getSn();
        this.time = System.currentTimeMillis();
    }


    /**
     * The subclass must set order before this runs. Example: a 2-byte heartbeat payload gives a
     * 22-byte buffer, a length field of 23, an inner length field of 6, and a 23-byte result.
     */
    @Override
    public final byte[] getBytes() {
        byte[] payload = toPayloadBytes();
        int payloadLength = payload.length;

        int length = payloadLength + 20;
        byte[] bytes = new byte[length];

        int startIndex = 0;
        ByteUtils.fill(bytes, startIndex, STX_HIGH, 1, false);
        startIndex++;
        ByteUtils.fill(bytes, startIndex, STX_LOWER, 1, false);
        startIndex++;
        // Counts the check byte added below, so it equals the final array length that the decoder
        // compares against.
        ByteUtils.fill(bytes, startIndex, length + 1, 2, false);
        startIndex += 2;
        ByteUtils.fill(bytes, startIndex, sn, 4, false);
        startIndex += 4;
        ByteUtils.fill(bytes, startIndex, time, 8, false);
        startIndex += 8;
        ByteUtils.fill(bytes, startIndex, payloadLength + 4, 2, false);
        startIndex += 2;
        ByteUtils.fill(bytes, startIndex, order.getOrder(), 2, false);
        startIndex += 2;
        ByteUtils.fill(bytes, startIndex, payload, 0, payloadLength);
        startIndex += payloadLength;

        int x = 0;
        for (int i = 0; i < bytes.length; i++) {
            x ^= bytes[i];
        }

        // 校验字节插在第8字节位置
        byte[] dstData = new byte[bytes.length + 1];
        int index = 0;
        ByteUtils.fill(dstData, index, bytes, 0, 8);
        index += 8;
        ByteUtils.fill(dstData, index, x, 1, false);
        index++;
        ByteUtils.fill(dstData, index, bytes, 8, bytes.length - 8);
        return dstData;
    }

    protected abstract byte[] toPayloadBytes();

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(order.getDesc());
        textBuffer.append("(0x").append(HexUtils.toHexString(order.getOrder())).append(")");
        return textBuffer.toString();
    }
}
