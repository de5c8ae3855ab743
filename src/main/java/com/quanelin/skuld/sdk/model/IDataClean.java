package com.quanelin.skuld.sdk.model;

import com.alibaba.fastjson.JSONObject;

/**
 * data cleansing
 *
 */
public interface IDataClean {

    /**
     * a kind of raw data that can be cleansed
     */
    interface Param {

        /**
         * @param jsonObject the raw data, may be null
         * @return the cleansed data, never null
         * @throws Exception if the data cannot be cleansed
         */
        JSONObject cleansing(JSONObject jsonObject) throws Exception;

        /**
         * @return the name of this kind of data
         */
        String dataName();
    }
}
