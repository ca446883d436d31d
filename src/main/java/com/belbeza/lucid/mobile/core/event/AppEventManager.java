/*
 * Routes events to listeners by key through one shared instance: listeners register per key, and
 * fireEvent looks up the event's key. It calls each listener in registration order on the firing
 * thread, inside the manager's lock. A flag can switch delivery off, in which case fired events
 * are dropped, not queued.
 */
package com.belbeza.lucid.mobile.core.event;

import com.belbeza.lucid.mobile.core.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AppEventManager {

	public interface AppEventListener {

		void onEvent(String key, AppEvent e);
	}

	private static final String LOG_TAG = AppEventManager.class.getSimpleName();

	private static AppEventManager instance;

	private boolean mEnableEvents = true;

	/**
	 * A WeakHashMap holds its keys weakly, so a key's list can be dropped once nothing else
	 * strongly references that key string.
	 */
	private Map<String, List<AppEventListener>> mListeners;

	private AppEventManager() {

		this.mListeners = new WeakHashMap<String, List<AppEventListener>>();

		this.mEnableEvents = true;
	}

	public synchronized void enableEvents() {

		this.mEnableEvents = true;
	}

	public synchronized void disableEvents() {

		this.mEnableEvents = false;
	}

	/**
	 * The instance is created lazily on the first call, once for all threads.
	 */
	public static synchronized AppEventManager instance() {

		if (instance == null) {

			instance = new AppEventManager();
		}

		return instance;
	}

	public void registerListener(String key, AppEventListener listener) {

		L.d(LOG_TAG, "registerListener, key: " + key + ", listener: " + listener);

		synchronized(this) {

			if (!this.mListeners.containsKey(key)) {

				this.mListeners.put(key, new ArrayList<AppEventListener>());
			}

			this.mListeners.get(key).add(listener);
		}
	}

	public void unregisterListener(AppEventListener listener) {

		L.d(LOG_TAG, "unregisterListener, listener: " + listener);

		synchronized(this) {

			// A listener is removed from every key's list at once, and each list drops only its
			// first occurrence.
			for (String key : this.mListeners.keySet()) {

				this.mListeners.get(key).remove(listener);
			}
		}
	}

	public void fireEvent(AppEvent e) {

		L.d(LOG_TAG, "fireEvent, e: " + e);

		synchronized(this) {

			if (this.mEnableEvents && this.mListeners.containsKey(e.getKey())) {

				List<AppEventListener> listeners = this.mListeners.get(e.getKey());

				for (AppEventListener listener : listeners) {

					listener.onEvent(e.getKey(), e);
				}
			}
		}
	}
}
