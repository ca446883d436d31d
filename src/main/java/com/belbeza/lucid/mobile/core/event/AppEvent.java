/*
 * Carries a string key naming which event happened plus an optional payload, and defines key
 * constants for those names.
 */
package com.belbeza.lucid.mobile.core.event;

import java.io.Serializable;

public class AppEvent implements Serializable {

	private static final long serialVersionUID = -7184443395819623277L;

	public static final String INIT_KEY = "init_key";

	public static final String RESTORE_SESSION = "restore_session";

	public static final String RESTART_KEY = "restart_key";

	public static final String FEATURES_CHANGED = "features_changed";

	public static final String FEATURE_SELECTED = "feature_selected";

	public static final String ENTITIES_RESTORED = "entities_restored";

	public static final String ENTITIES_DISCARDED = "entities_discarded";

	public static final String STATE_SELECTED = "state_selected";

	private final String key;

	/**
	 * Null when built with the key-only constructor. Because the class is Serializable, an event
	 * serializes only if this payload does too.
	 */
	private Object value;

	public AppEvent(String key) {

		this.key = key;
	}

	public AppEvent(String key, Object value) {

		this(key);

		this.value = value;
	}

	public String getKey() {

		return this.key;
	}

	public Object getValue() {

		return this.value;
	}

	public void setValue(Object value) {

		this.value = value;
	}

	@Override
	public String toString() {

		// An event built with only INIT_KEY prints as AppEvent[key=init_key,value=null].
		return new StringBuilder("AppEvent[key=").append(this.key).append(",value=").append(this.value).append("]").toString();
	}
}
