/*
 * Base for messages that carry a serial number and a shared two-byte start marker, and that encode
 * themselves to bytes.
 */
package com.sf.isort.aisheet.test;

public abstract class IMqttMessage {

	//消息的开始标识
	public static final byte STX_HIGH = (byte) 0xFF;
	public static final byte STX_LOWER = (byte) 0xFF;
	protected long sn; //消息序列号
	
	
	public long getSn() {
		return sn;
	}
	
	public void setSn(long sn) {
		this.sn = sn;
	} 
	
	public abstract byte[] getBytes();
}
