/*
 * Decodes a barcode-supplement payload into a package sequence number, a car number and the
 * barcode text.
 */
package com.sf.isort.aisheet.protocol.inMessage;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.support.protocol.exception.ParseException;
import com.sf.isort.support.utils.ByteUtils;

import java.util.Date;

/**
 * 补码消息
 *
 */
public class InComplementCodeMessage extends InAISheetMessage {
    //包裹序列号
    private long pkgSn;
    //小车号
    private int carNo;
    //条码长度
    private int codeLength;
    //条码编号
    private String code;


    public InComplementCodeMessage(byte[] data) throws ParseException {
        super(data);
    }

    @Override
    protected void parsePayload(byte[] payload) throws ParseException {
        int startIndex = 0;
        // Eight bytes is the fixed part before the barcode; a shorter payload throws before any
        // read.
        if (payload.length < 8) {
            throw new ParseException(String.format("payload length is error. length need at least %d, actual is %d.", 8, payload.length));
        }
        pkgSn = ByteUtils.readLong(payload, startIndex, 4, false);
        startIndex += 4;
        carNo = ByteUtils.readInt(payload, startIndex, 2, false);
        startIndex += 2;
        codeLength = ByteUtils.readInt(payload, startIndex, 2, false);
        startIndex += 2;
        // Rejects a length that overruns the payload: with a 14-byte payload 6 bytes remain, so a
        // code length of 6 passes and 7 throws.
        if (codeLength < 0 || codeLength > payload.length - startIndex) {
            throw new ParseException(String.format("code length is error. code length is %d, remaining payload is %d.", codeLength, payload.length - startIndex));
        }
        byte[] codeBytes = new byte[codeLength];
        ByteUtils.fill(codeBytes, 0, payload, startIndex, codeLength);
        // Decoded with the platform default charset.
        code = new String(codeBytes);
        startIndex += codeLength;


    }



    public long getPkgSn() {
        return pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder textBuffer = new StringBuilder();
        textBuffer.append(super.toString());
        textBuffer.append(" 补单信息:包裹序列号:" + pkgSn);
        textBuffer.append(" 小车号:" + carNo);
        textBuffer.append(" 条码长度:" + codeLength);
        textBuffer.append(" 条码编号:" + code);
        // The header time is read as epoch milliseconds for display.
        textBuffer.append(" 拍照时间:" + new Date(time));
        return textBuffer.toString();
    }
}
