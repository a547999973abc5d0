/*
 * Test message whose payload is pkgSn in 4 bytes, carNo in 2, codeLength in 2, then the code
 * bytes. main builds one from a sample code and prints the framed result in hex.
 */
package com.sf.isort.aisheet.test;

import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

public class StartResultMqttMessage extends MqttMessage {

	private long pkgSn; //包序列号
	private int carNo; //车次号
	private int codeLength; //分拣代码的长度
	private String code; //分拣代码

	public StartResultMqttMessage(long pkgSn, int carNo, int codeLength, String code) {
		this.pkgSn = pkgSn;
		this.carNo = carNo;
		this.codeLength = codeLength;
		this.code = code;
	}
	
	@Override
	protected byte[] toPayloadBytes() {
		// The size follows codeLength, not the byte count of code. A codeLength of 10 gives an
		// 18-byte payload and a 39-byte framed message.
		byte[] payLoad = new byte[codeLength+8];
		int offset = 0;
		ByteUtils.fill(payLoad, offset, this.pkgSn, 4, false); offset+=4;
		ByteUtils.fill(payLoad, offset, this.carNo, 2, false); offset+=2; //占2个byte
		ByteUtils.fill(payLoad, offset, this.codeLength, 2, false); offset+=2;
		// Copies exactly codeLength bytes from the default-charset encoding of code.
		ByteUtils.fill(payLoad, offset, code.getBytes(), 0, codeLength); 
		
		return payLoad;
	}
 
	public static void main(String[] args) {
		String code = "MMMMMMMMMMMMMMMMMMMMMM={'k1':'755AQ','k2':'755WF','k3':'001','k4':'T1','k5':'608948705522','k6':'D'}" +
				"&608948705522&*&*&*&*&*&*&";
		StartResultMqttMessage s = new StartResultMqttMessage(1L, 1, code.length(), code);
		System.out.println(HexUtils.bytesToHexString(s.getBytes()));
	}
}
