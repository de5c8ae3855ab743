/*
 * Holds one shared empty JSONObject, so "no data" can be returned without allocating a new object
 * each time.
 */
package com.quanelin.skuld.sdk.model;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

/**
 * model constants
 *
 */
public final class ModelConstant {

    /**
     * The shared empty result. It is backed by an unmodifiable map, so no caller can fill it.
     */
    public static final JSONObject EMPTY_JSON_OBJECT = new JSONObject(Collections.<String, Object>emptyMap());

    /**
     * Private, so the class holds only its constant and is never instantiated.
     */
    private ModelConstant() {
    }
}
