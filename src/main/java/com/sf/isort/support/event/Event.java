/*
 * Base for client events; EventObject rejects a null source with IllegalArgumentException.
 */
package com.sf.isort.support.event;

import java.util.EventObject;

/**
 * 事件，保存事件源
 */
public abstract class Event extends EventObject {

    public Event(Object source) {
        super(source);
    }
}
