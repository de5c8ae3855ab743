/*
 * Builds a String-keyed map through chained put calls on an insertion-ordered LinkedHashMap,
 * starting either empty or from a copy.
 */
package com.quanelin.skuld.sdk.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * builds a map by chained puts
 *
 */
public final class MapBuilders {

    private final Map<String, Object> map;

    private MapBuilders(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * @return a builder of a new empty map
     */
    public static MapBuilders builder() {
        return new MapBuilders(new LinkedHashMap<String, Object>());
    }

    /**
     * @param map the entries to start from; they are copied, so puts never change this map
     * @return a builder of a new map holding a copy of map
     */
    public static MapBuilders builder(Map<String, Object> map) {
        return new MapBuilders(new LinkedHashMap<>(map));
    }

    public MapBuilders put(String key, Object value) {
        // A later put of the same key replaces the value but keeps the key in its first position.
        map.put(key, value);
        return this;
    }

    /**
     * @return the built map
     */
    public Map<String, Object> map() {
        // The live map is returned, not a copy, so puts made after this call still change it.
        return map;
    }
}
