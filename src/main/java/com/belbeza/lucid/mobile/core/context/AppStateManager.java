/*
 * Keeps a shared map of keyed values and calls the listeners registered for a key when a value is
 * stored through setValue or updateValue. Every public method locks on the manager itself.
 * Listeners therefore run on the setting thread while that lock is held.
 */
package com.belbeza.lucid.mobile.core.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStateManager {

	public interface AppStateChangeListener {

		void appStateChanged(String key, Object newValue);
	}

	/**
	 * Values of any type share one map, and the typed getters cast on read. A key must be read
	 * with the getter matching the stored type, or the cast throws ClassCastException.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Keeps each key's listeners until they unregister, whether or not the caller keeps the key string.
	 */
	private Map<String, List<AppStateChangeListener>> listeners = new HashMap<String, List<AppStateChangeListener>>();

	public void registerListener(String key, AppStateChangeListener listener) {

		synchronized(this) {

			if (!this.listeners.containsKey(key)) {

				this.listeners.put(key, new ArrayList<AppStateChangeListener>());
			}

			// Registering the same listener twice for a key adds it twice, so it is then called
			// twice per change.
			this.listeners.get(key).add(listener);
		}
	}

	public void unregisterListener(String key, AppStateChangeListener listener) {

		synchronized(this) {

			if (this.listeners.containsKey(key)) {

				this.listeners.get(key).remove(listener);
			}
		}
	}

	public boolean contains(String key) {

		synchronized(this) {

			return this.values.containsKey(key);
		}
	}

	public String getString(String key, String _default) {

		synchronized(this) {

			String value = (String)this.values.get(key);

			return value == null ? _default : value;
		}
	}

	public int getInt(String key, int _default) {

		synchronized(this) {

			Integer value = (Integer)this.values.get(key);

			return value == null ? _default : value.intValue();
		}
	}

	public boolean getBoolean(String key, boolean _default) {

		synchronized(this) {

			Boolean value = (Boolean)this.values.get(key);

			return value == null ? _default : value.booleanValue();
		}
	}

	public void setValue(String key, Object newValue) {

		synchronized(this) {

			Object value = this.values.get(key);

			// Stores and notifies unless the current value is non-null and equal to the new one.
			// Setting 5 over 5 does nothing, while setting 6, or null over null, notifies.
			if (!(value != null && value.equals(newValue))) {

				this.values.put(key, newValue);

				this.notifyListeners(key, newValue);
			}
		}
	}

	public void updateValue(String key, Object newValue) {

		synchronized(this) {

			this.values.put(key, newValue);

			this.notifyListeners(key, newValue);
		}
	}

	private void notifyListeners(String key, Object newValue) {

		if (this.listeners.containsKey(key)) {

			for (AppStateChangeListener listener : this.listeners.get(key)) {

				listener.appStateChanged(key, newValue);
			}
		}
	}
}
