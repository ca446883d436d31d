/*
 * Groups values under keys of the same type, creating a key's list on its first put. A missing key
 * reads as an empty list.
 */
package com.belbeza.lucid.mobile.core.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappedList<T> {

	private Map<T, List<T>> intMap = new HashMap<T, List<T>>();

	public void clear() {

		this.intMap.clear();
	}

	public List<T> get(T key) {

		return get(key, false);
	}

	public List<T> get(T key, boolean remove) {

		List<T> list = null;

		if (remove) {

			list = this.intMap.remove(key);

		} else {

			list = this.intMap.get(key);
		}

		if (list == null) {

			list = Collections.<T>emptyList();
		}

		// Without remove this is the live stored list, so changes to it show in the map. The empty
		// fallback is immutable.
		return list;
	}

	public void put(T k, T v) {

		List<T> list = this.intMap.get(k);

		if (list == null) {

			this.intMap.put(k, list = new ArrayList<T>(1));
		}

		list.add(v);
	}

	public List<T> remove(T key) {

		return get(key, true);
	}

	public int size() {

		// Counts keys, not values: put(a, b) then put(a, c) gives size 1.
		return this.intMap.size();
	}
}
