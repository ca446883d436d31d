package com.belbeza.lucid.mobile.core.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A session: the selections made, in order, as events that can be replayed, with the name, time
 * and key version it was saved with. A key version of -1 means unknown.
 */
public class History implements Serializable {

    private String name;

    private long time;

    private int keyVersion = -1;

    private List<HistoryEvent> events = new ArrayList<HistoryEvent>();

    public History() {
    }

    public void addEvent(HistoryEvent event) {
        events.add(event);
    }

    public List<HistoryEvent> getEvents() {
        return events;
    }

    /**
     * Drops the events.
     */
    public void clear() {
        events.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    @Override
    public String toString() {
        return "History[name=" + name + ",time=" + time + ",keyVersion=" + keyVersion
                + ",events=" + events.size() + "]";
    }
}
