/*
 * Keeps one process-wide registry of sessions keyed by id and sends messages through the session
 * found for an id.
 */
package com.sf.isort.aisheet.session;

import com.sf.isort.support.protocol.Message;
import com.sf.isort.support.session.ISessionManager;
import com.sf.isort.support.session.Session;

import java.util.concurrent.ConcurrentHashMap;

/**
 * AI面单会话管理器
 *
 */
public class AISheetSessionManager implements ISessionManager {
    private static AISheetSessionManager instance = new AISheetSessionManager();
    private ConcurrentHashMap<String, Session> map = new ConcurrentHashMap<>();

    public static AISheetSessionManager getInstance() {
        return instance;
    }


    @Override
    public void addSession(String sessionId, Session session) {
        // A second add with the same id replaces the earlier session; a null id or session makes
        // the map throw NullPointerException.
        map.put(sessionId, session);
    }

    @Override
    public Session getSession(String sessionId) {
        return map.getOrDefault(sessionId, null);
    }

    @Override
    public void removeSession(String sessionId) {
        if (!map.containsKey(sessionId)) {
            return;
        }
        map.remove(sessionId);
    }

    @Override
    public boolean sendMessage(String identify, Message message) {
        Session session = getSession(identify);
        if (session != null ){
            // True means a session was found and write was called, not that the peer received the
            // message.
            session.write(message);
            return true;
        }
        return false;
    }
}
