/*
 * Registry of sessions by id. sendMessage reports whether a session matched; the client test
 * expects false for an unknown id.
 */
package com.sf.isort.support.session;

import com.sf.isort.support.protocol.Message;

/**
 * 会话管理
 */
public interface ISessionManager {

    void addSession(String sessionId, Session session);

    Session getSession(String sessionId);

    void removeSession(String sessionId);

    boolean sendMessage(String identify, Message message);
}
