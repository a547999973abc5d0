/*
 * Looper calls this once per queued message; a RuntimeException is logged and the loop continues.
 */
package com.sf.isort.support.listener;

/**
 * 消息监听，由Looper线程按序调用
 */
public interface MessageListener<T> {

    void handle(T message);
}
