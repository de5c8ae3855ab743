/*
 * Template for cleaning incoming JSON records: the final cleansing method normalizes the object
 * the same way for every subclass and then passes it to the subclass's cleansingSpecific. A null
 * or empty input returns the shared empty object without calling the subclass, and a null subclass
 * result is replaced the same way.
 */
package com.quanelin.skuld.sdk.model.param;

import com.alibaba.fastjson.JSONObject;
import com.quanelin.skuld.sdk.annotation.NotNull;
import com.quanelin.skuld.sdk.annotation.Nullable;
import com.quanelin.skuld.sdk.model.IDataClean;
import com.quanelin.skuld.sdk.model.ModelConstant;

import java.beans.ConstructorProperties;
import java.util.Iterator;
import java.util.Map;

/**
 * Param Class Super
 *
 */
public abstract class AbstractParam implements IDataClean.Param {

    private Map<String, String> custom;

    protected AbstractParam() {
    }

    @ConstructorProperties({"custom"})
    protected AbstractParam(Map<String, String> custom) {
        this.custom = custom;
    }

    @Override
    public @NotNull
    final JSONObject cleansing(@Nullable JSONObject jsonObject) throws Exception {
        JSONObject data;
        if (jsonObject == null || jsonObject.isEmpty()) {
            data = ModelConstant.EMPTY_JSON_OBJECT;
        } else {
            // Entries under "custom" are lifted to the top level and the key removed; lifted keys
            // overwrite same-named top-level keys, and since this runs before the blank pass,
            // lifted blanks are dropped too.
            JSONObject custom = jsonObject.getJSONObject("custom");
            if (custom != null && !custom.isEmpty()) {
                jsonObject.remove("custom");
                jsonObject.putAll(custom);
            }
            Iterator<Map.Entry<String, Object>> iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object val = jsonObject.get(entry.getKey());
                // Removal goes through the iterator to avoid ConcurrentModificationException; only
                // values equal to the empty string go, while null values and whitespace stay.
                if ("".equals(val)) {
                    iterator.remove();
                }
            }
            data = cleansingSpecific(jsonObject);
            if (data == null) {
                data = ModelConstant.EMPTY_JSON_OBJECT;
            }
        }
        return data;
    }

    /**
     * Implementation of specific data standardization
     *
     * @param jsonObject the JSONObject to be cleaned ,will not be null
     * @return JSONObject
     */
    @NotNull
    abstract JSONObject cleansingSpecific(@Nullable JSONObject jsonObject) throws Exception;

    public Map<String, String> getCustom() {
        return custom;
    }

}
