/*
 * Map helpers that work on old Android API levels.
 */
package com.quanelin.skuld.sdk.tools;

import java.util.Map;

/**
 * map helpers that need no newer Android API
 *
 */
public final class CollectionTools {

    private CollectionTools() {
    }

    /**
     * puts value under key unless the map already holds a non-null value for it
     */
    public static <K, V> void putIfAbsent(Map<K, V> map, K key, V value) {
        // A key present with a null value counts as absent, so {k=null} gets k=value.
        if (map.get(key) == null) {
            map.put(key, value);
        }
    }
}
