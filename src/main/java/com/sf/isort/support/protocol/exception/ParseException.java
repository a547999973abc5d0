/*
 * Checked exception that the decoder tests expect for every rejected frame.
 */
package com.sf.isort.support.protocol.exception;

/**
 * 报文解析异常
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
