/*
 * Parses an inbound frame whose check byte is already removed. Header fields are read from fixed
 * offsets, and the remainder is handed to the subclass as its payload.
 */
package com.sf.isort.aisheet.protocol;

import com.sf.isort.support.protocol.InMessage;
import com.sf.isort.support.protocol.OutMessage;
import com.sf.isort.support.protocol.exception.ParseException;
import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

/**
 * 输入AI面单消息包装类
 */
public abstract class InAISheetMessage<T extends OutMessage> extends AISheetMessage implements InMessage {
    protected byte[] data;

    /**
     * Expects at least 20 bytes: sn at 4, time at 8, a two-byte field at 16 that is skipped by the
     * jump of 10, the command at 18, and the payload from 20.
     */
    public InAISheetMessage(byte[] data) throws ParseException {
        this.data = data;
        int index = 4;
        sn = ByteUtils.readInt(data, index, 4, false);
        index += 4;
        time = ByteUtils.readLong(data, index, 8, false);
        index += 10;
        int type = ByteUtils.readInt(data, index, 2, false);
        order = AISheetOrder.createOrder(type);
        byte[] payloadByte = new byte[data.length - 20];
        ByteUtils.fill(payloadByte, 0, data, 20, payloadByte.length);
        // Runs inside this constructor, before subclass field initializers, so any subclass field
        // set in parsePayload must have no initializer or it will be overwritten.
        parsePayload(payloadByte);

    }

    protected abstract void parsePayload(byte[] payload) throws ParseException;

    @Override
    public byte[] getBytes() {
        return data;
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(order.getDesc());
        textBuffer.append("(0x").append(HexUtils.toHexString(order.getOrder())).append(")");
        return textBuffer.toString();
    }
}
