/*
 * Checks that DataSuffix.validator takes the type rule from the suffix ending a field name and
 * tests the value against that rule.
 */
package com.quanelin.skuld.sdk.data;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataSuffixTest {

    @Test
    public void theSuffixEndingTheNameDecides() {
        // _i accepts values within the int range only, while _l takes 3000000000. _b accepts TRUE
        // but not 1, and _geo_point needs two comma-separated numbers.
        assertTrue(DataSuffix.validator("role_level_i", 35));
        assertFalse(DataSuffix.validator("role_level_i", "3000000000"));
        assertTrue(DataSuffix.validator("role_level_l", "3000000000"));
        assertTrue(DataSuffix.validator("online_b", "TRUE"));
        assertFalse(DataSuffix.validator("online_b", "1"));
        assertTrue(DataSuffix.validator("pos_geo_point", "30.5,114.3"));
        assertFalse(DataSuffix.validator("pos_geo_point", "30.5"));
    }

    @Test
    public void unknownSuffixOrNullValueIsRejected() {
        // An unknown suffix or a null value makes validator return false rather than throw.
        assertFalse(DataSuffix.validator("role_level_x", 35));
        assertFalse(DataSuffix.validator("name_s", null));
    }
}
