/*
 * Holds the header fields shared by inbound and outbound frames (the command, the sequence number
 * and the timestamp); subclasses turn them into bytes through getBytes.
 */
package com.sf.isort.aisheet.protocol;

/**
 * AI面单消息父类
 *
 */
public abstract class AISheetMessage {
    public static final byte STX_HIGH = (byte) 0xFF;
    public static final byte STX_LOWER = (byte) 0xFF;
    protected AISheetOrder order;
    protected long sn;
    public long time;
    public AISheetOrder getOrder() {
        return order;
    }

    public void setOrder(AISheetOrder order) {
        this.order = order;
    }

    public long getSn() {
        return sn;
    }

    public void setSn(long sn) {
        this.sn = sn;
    }

    public abstract byte[] getBytes();
}
