/*
 * Tests eventChainAnalyzier, which turns an event list into a map of numbered t-keys. The list's
 * first element declares a step count and the column types.
 */
package com.quanelin.skuld.sdk.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SpecialStringTest {

    @Test
    public void documentedChainMapsStepsAndTypedColumns() throws Exception {
        // The head a_3_x_y declares three steps followed by two columns typed x and y. The head
        // itself becomes t0_s, the steps become t1_s to t3_s, and the columns become t4_x and
        // t5_y.
        List<Object> events = Arrays.<Object>asList("a_3_x_y", "login", "shop", "pay", "12", "3.5");
        Map<String, String> expected = new HashMap<>();
        expected.put("t0_s", "a_3_x_y");
        expected.put("t1_s", "login");
        expected.put("t2_s", "shop");
        expected.put("t3_s", "pay");
        expected.put("t4_x", "12");
        expected.put("t5_y", "3.5");
        assertEquals(expected, SpecialString.eventChainAnalyzier(events));
    }

    @Test
    public void emptyOrShortListThrows() {
        // The list length must match the head exactly. a_1_x needs three items, so four throws;
        // a_3_x_y needs six, so five throws; an empty list also throws.
        assertThrows(IllegalArgumentException.class, () -> SpecialString.eventChainAnalyzier(new ArrayList<Object>()));
        assertThrows(IllegalArgumentException.class,
                () -> SpecialString.eventChainAnalyzier(Arrays.<Object>asList("a_1_x", "login", "12", "extra")));
        assertThrows(IllegalArgumentException.class,
                () -> SpecialString.eventChainAnalyzier(Arrays.<Object>asList("a_3_x_y", "login", "shop", "pay", "12")));
    }
}
