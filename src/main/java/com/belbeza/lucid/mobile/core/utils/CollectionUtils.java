/*
 * Null-tolerant emptiness checks and typed factories for new, empty array lists, hash sets and
 * hash maps.
 */
package com.belbeza.lucid.mobile.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers.
 */
public class CollectionUtils {

    /**
     * Null counts as empty, so callers need no separate null check; isNotEmpty is its exact
     * negation.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<T>();
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
