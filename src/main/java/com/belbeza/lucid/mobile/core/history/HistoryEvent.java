package com.belbeza.lucid.mobile.core.history;

import java.io.Serializable;

/**
 * One selection of a session: event type 1 selects a state, 2 unselects a state, 3 selects a
 * feature with the input value, 4 unselects a feature.
 */
public class HistoryEvent implements Serializable {

    private byte eventType;

    private int itemId;

    private String value;

    public HistoryEvent(byte eventType, int itemId) {
        this.eventType = eventType;
        this.itemId = itemId;
    }

    public HistoryEvent(byte eventType, int itemId, String value) {
        this(eventType, itemId);
        this.value = value;
    }

    public byte getEventType() {
        return eventType;
    }

    public int getItemId() {
        return itemId;
    }

    public String getValue() {
        return value;
    }
}
