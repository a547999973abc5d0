/*
 * Builds an outbound heartbeat whose payload is the period as two bytes.
 */
package com.sf.isort.aisheet.protocol.outMessage;

import com.sf.isort.aisheet.protocol.AISheetOrder;
import com.sf.isort.aisheet.protocol.OutAISheetMessage;
import com.sf.isort.support.utils.ByteUtils;

/**
 * AI面单心跳消息
 *
 */
public class OutHeartMessage extends OutAISheetMessage {
    //心跳周期
    private int period = 4;


    public OutHeartMessage(int period) {
        // The command must be set here because the superclass getBytes and toString read it.
        this.setOrder(AISheetOrder.HEART);
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * A change after construction shows in later getBytes output, since the payload is rebuilt on
     * each call.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    protected byte[] toPayloadBytes() {
        byte[] bytes = new byte[2];
        ByteUtils.fill(bytes, 0, period, 2, false);
        return bytes;
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(super.toString());
        textBuffer.append(" 心跳周期:").append(this.period);
        return textBuffer.toString();
    }
}
