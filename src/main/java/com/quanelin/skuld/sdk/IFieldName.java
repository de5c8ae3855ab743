package com.quanelin.skuld.sdk;

/**
 * something that is written as (part of) a field name
 *
 */
public interface IFieldName {

    /**
     * @return the text written into the field name
     */
    String fieldName();
}
