package com.sf.isort.support.protocol;

/**
 * 消息
 */
public interface Message {
}
