/*
 * Validates a raw frame and builds the matching inbound message. It checks the start bytes, the
 * declared length and the XOR check byte, then dispatches on the command code. Every failure
 * becomes a ParseException, and all but the start-byte error carry the frame in hex.
 */
package com.sf.isort.aisheet.protocol.decoder;

import com.sf.isort.aisheet.protocol.AISheetMessage;
import com.sf.isort.aisheet.protocol.AISheetOrder;
import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.isort.aisheet.protocol.inMessage.InHeartMessage;
import com.sf.isort.support.protocol.exception.ParseException;
import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

/**
 * AI面单消息解码器
 *
 */
public class AISheetMessageDecoder {


    /**
     * 解码AI面单消息
     */
    public static InAISheetMessage decode(byte[] messageBuffer) throws ParseException {
        // 23 is a 20-byte header, the check byte and a 2-byte payload, which is the size of a
        // heartbeat frame.
        if (messageBuffer.length < 23) {
            throw new ParseException("data length is less than 23. Origin:" + HexUtils.bytesToHexString(messageBuffer));
        }
        if (messageBuffer[0] == AISheetMessage.STX_HIGH && messageBuffer[1] == AISheetMessage.STX_LOWER) {
            int length = ByteUtils.readInt(messageBuffer, 2, 2, false);
            if (length != messageBuffer.length) {
                throw new ParseException(String.format("data length is error.  length need %d, actual is %d.", length, messageBuffer.length));
            }
            // The check byte sits at offset 8, between the sequence number and the time, where the
            // encoder inserts it.
            byte check = messageBuffer[8];

            // 去掉第8字节的校验位后计算异或校验
            byte[] bytesNew = new byte[messageBuffer.length - 1];
            System.arraycopy(messageBuffer, 0, bytesNew, 0, 8);
            System.arraycopy(messageBuffer, 9, bytesNew, 8, messageBuffer.length - 9);
            // Both sides XOR sign-extended bytes into an int, so x equals the sign-extended check
            // byte exactly when the low eight bits agree.
            int x = 0;
            for (int i = 0; i < bytesNew.length; i++) {
                x ^= bytesNew[i];
            }
            if (x != check) {
                throw new ParseException("data check failed. Origin:" + HexUtils.bytesToHexString(messageBuffer));
            }
            // The offset is 18 because the check byte has been removed; the stripped array, not
            // the original, is passed on to the message.
            int type = ByteUtils.readInt(bytesNew, 18, 2, false);
            AISheetOrder order = AISheetOrder.createOrder(type);
            if (order == null) {
                throw new ParseException("order undefined. Origin:" + HexUtils.bytesToHexString(messageBuffer));
            }
            switch (order) {
                case HEART:
                    return new InHeartMessage(bytesNew);
                case COMPLEMENT_CODE:
                    return new InComplementCodeMessage(bytesNew);
                default:
                    throw new ParseException("order undefined. Origin:" + HexUtils.bytesToHexString(messageBuffer));
            }
        } else {
            throw new ParseException("data start byte is not 0xFFFF.");
        }
    }

}
