package com.sf.isort.support.protocol;

/**
 * 接收的消息
 */
public interface InMessage extends Message {
}
