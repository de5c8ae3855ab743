package com.quanelin.skuld.sdk;

/**
 * checks whether a value may be stored
 *
 */
public interface IValidator {

    /**
     * @param value the value to check
     * @return true if the value is accepted
     */
    boolean validator(Object value);
}
