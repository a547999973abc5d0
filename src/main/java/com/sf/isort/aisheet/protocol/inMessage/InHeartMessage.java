/*
 * Decodes a heartbeat payload into its period.
 */
package com.sf.isort.aisheet.protocol.inMessage;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.support.protocol.exception.ParseException;
import com.sf.isort.support.utils.ByteUtils;

/**
 * AI面单心跳消息
 *
 */
public class InHeartMessage extends InAISheetMessage {
    //心跳周期，不设初始值：parsePayload在父类构造中先执行，初始值会覆盖解析结果
    private int period;

    /**
     * Takes the frame with the check byte removed; parsing happens entirely within the superclass
     * constructor.
     */
    public InHeartMessage(byte[] data) throws ParseException {
        super(data);
    }


    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    protected void parsePayload(byte[] payload) throws ParseException {
        // Reads only the first two bytes; the decoder's 23-byte minimum guarantees the payload has
        // them.
        this.period = ByteUtils.readInt(payload, 0, 2, false);
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(super.toString());
        textBuffer.append(" 心跳周期:").append(this.period);
        return textBuffer.toString();
    }
}
