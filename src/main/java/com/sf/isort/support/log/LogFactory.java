/*
 * Holds three named SLF4J loggers as shared static constants, so each name can be routed on its
 * own; Looper reports listener failures to otherLogger.
 */
package com.sf.isort.support.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志：sortLogger 理解层日志，rawLogger 原始报文，otherLogger 异常数据
 */
public class LogFactory {
    public static final Logger sortLogger = LoggerFactory.getLogger("sortLogger");
    public static final Logger rawLogger = LoggerFactory.getLogger("rawLogger");
    public static final Logger otherLogger = LoggerFactory.getLogger("otherLogger");
}
