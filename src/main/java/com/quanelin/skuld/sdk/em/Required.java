/*
 * Yes-or-no flag saying whether a FieldState field must be supplied.
 */
package com.quanelin.skuld.sdk.em;

/**
 * whether a field must be given
 *
 */
public enum Required {
    YES,
    NO
}
