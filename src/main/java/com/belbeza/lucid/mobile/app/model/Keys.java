package com.belbeza.lucid.mobile.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys listed in keys.xml, in their order there.
 */
public class Keys {

    private final List<Key> keys = new ArrayList<Key>();

    public void addKey(Key key) {
        keys.add(key);
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getCount() {
        return keys.size();
    }

    /**
     * The key with the id, or null when none has it.
     */
    public Key getKey(int id) {
        for (Key key : keys) {
            if (key.getId() != null && key.getId() == id) {
                return key;
            }
        }
        return null;
    }
}
