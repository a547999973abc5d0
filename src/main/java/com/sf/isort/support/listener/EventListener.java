/*
 * Callback for events; the test and example pass lambdas for it.
 */
package com.sf.isort.support.listener;

/**
 * 事件监听
 */
public interface EventListener<T> {

    void handle(T event);
}
