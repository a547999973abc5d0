/*
 * Builds a framed message. getBytes takes the subclass payload from toPayloadBytes and prefixes a
 * fixed header. It then XORs the header and payload bytes into one check byte and inserts it after
 * the first 8 bytes.
 */
package com.sf.isort.aisheet.test;

import com.sf.isort.aisheet.protocol.AISheetOrder;
import com.sf.isort.aisheet.util.Sequence;
import com.sf.isort.support.utils.ByteUtils;

public abstract class  MqttMessage extends IMqttMessage {
    /**
     * Set when the object is built; calling setTime before getBytes stamps a different time.
     */
    private long time = System.currentTimeMillis();
    public MqttMessage(){
        this.sn = Sequence.getSn();
    }
	/**
	 * 获取MQTT消息的byte数组
     */
	public final byte[] getBytes() {

		byte[] body = this.toPayloadBytes();
		int bodyLen = body.length;
		// Header is 20 bytes: STX 2, length 2, sn 4, time 8, body length 2, order 2. A 10-byte
		// body gives 30 bytes here and a 31-byte frame.
		int len = bodyLen + 20;
		byte[] pack = new byte[len];
		int count = 0;
		ByteUtils.fill(pack, count, STX_HIGH, 1, false);
		count += 1;
		ByteUtils.fill(pack, count, STX_LOWER, 1, false);
		count += 1;
		// The length field counts the final frame, so it adds one for the check byte inserted
		// later.
		ByteUtils.fill(pack, count, len + 1, 2, false);
		count += 2;
		ByteUtils.fill(pack, count, this.sn, 4, false);
		count += 4;
		ByteUtils.fill(pack, count, this.time, 8, false);
		count += 8;
		// Holds bodyLen + 4, for example 14 for a 10-byte body.
		ByteUtils.fill(pack, count, bodyLen+4, 2, false);
		count += 2;
		ByteUtils.fill(pack, count, AISheetOrder.COMPLEMENT_CODE.getOrder(), 2, false);
		count += 2;
		ByteUtils.fill(pack, count, body, 0, bodyLen);
		
		//计算校验码(按字节异或,得单字节)
		int x = 0;
		// The XOR covers the STX bytes and every header field, but not the check byte itself.
		for(int i=0; i<pack.length; i++) {
			x = x^pack[i]; //异或
		}

		//重建pack数组，将校验码插入到第8个字节之后
		byte[] newPack = new byte[pack.length + 1];
		int offset = 0;
		ByteUtils.fill(newPack, offset, pack, 0, 8);
		offset += 8;
		ByteUtils.fill(newPack, offset, x, 1, false);
		offset += 1;
		ByteUtils.fill(newPack, offset, pack, 8, pack.length - 8);
		return newPack;
	}
	
	/**
	 * 生成消息体的byte数组
	 */
	protected abstract byte[] toPayloadBytes();
 
	public void setTime(long time) {
		this.time = time;
	}
}
