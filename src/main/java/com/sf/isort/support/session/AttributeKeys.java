/*
 * AttributeKey.valueOf returns one shared key per name, so every channel stores its Session under
 * the same key.
 */
package com.sf.isort.support.session;

import io.netty.util.AttributeKey;

/**
 * 通道属性
 */
public class AttributeKeys {
    public static final AttributeKey<Session> SESSION = AttributeKey.valueOf("session");
}
