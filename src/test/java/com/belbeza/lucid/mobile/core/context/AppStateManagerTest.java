/*
 * Registers a listener under a key built at run time, drops every reference to that key, forces
 * garbage collection, and then sets the value under an equal literal key. The single delivered
 * value shows the listener was neither collected with the key nor looked up by identity.
 */
package com.belbeza.lucid.mobile.core.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppStateManagerTest {

    @Test
    public void listenersStayRegisteredWhenTheCallerDropsItsKey() {
        final List<Object> values = new ArrayList<Object>();
        AppStateManager manager = new AppStateManager();
        // StringBuilder yields a new String equal to "selected" but not the literal instance, so
        // delivery depends on equality of the keys.
        manager.registerListener(new StringBuilder("sel").append("ected").toString(),
                new AppStateManager.AppStateChangeListener() {
                    @Override
                    public void appStateChanged(String key, Object newValue) {
                        values.add(newValue);
                    }
                });
        for (int i = 0; i < 5; i++) {
            System.gc();
        }

        manager.setValue("selected", 3);
        assertEquals(1, values.size());
    }
}
