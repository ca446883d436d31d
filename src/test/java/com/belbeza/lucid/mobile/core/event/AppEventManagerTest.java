/*
 * Fires discard and restore events through the shared AppEventManager. It checks that a listener
 * receives only events of the key it registered under, none while events are disabled, and none
 * after it is unregistered, leaving exactly the values 3 and 6.
 */
package com.belbeza.lucid.mobile.core.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventManagerTest {

    @Test
    public void listenersGetEventsOfTheirKeyOnlyWhileEnabled() {
        final List<Object> received = new ArrayList<Object>();
        AppEventManager.AppEventListener listener = new AppEventManager.AppEventListener() {
            @Override
            public void onEvent(String key, AppEvent e) {
                received.add(e.getValue());
            }
        };
        AppEventManager manager = AppEventManager.instance();
        manager.registerListener(AppEvent.ENTITIES_DISCARDED, listener);

        manager.fireEvent(new AppEvent(AppEvent.ENTITIES_DISCARDED, 3));
        // A restore event (value 4) does not reach a listener registered only for discards.
        manager.fireEvent(new AppEvent(AppEvent.ENTITIES_RESTORED, 4));
        manager.disableEvents();
        // The event fired while disabled is dropped, not queued: 5 never arrives, even after
        // enableEvents.
        manager.fireEvent(new AppEvent(AppEvent.ENTITIES_DISCARDED, 5));
        manager.enableEvents();
        manager.fireEvent(new AppEvent(AppEvent.ENTITIES_DISCARDED, 6));
        manager.unregisterListener(listener);
        manager.fireEvent(new AppEvent(AppEvent.ENTITIES_DISCARDED, 7));

        assertEquals(3, received.get(0));
        assertEquals(6, received.get(1));
        assertEquals(2, received.size());
    }
}
