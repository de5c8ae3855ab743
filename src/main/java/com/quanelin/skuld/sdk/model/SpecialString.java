/*
 * Keys an ordered event list into a map, using the underscore-separated parts of the first event
 * to decide how many leading events become plain "_s" entries and how each later event is named.
 */
package com.quanelin.skuld.sdk.model;

import com.quanelin.skuld.sdk.data.DataSuffix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialString {

    private SpecialString() {
        throw new Error("private tools");
    }

    /**
     * Splits the first event by "_" (its second part is the step count) and maps the events to "t{index}" keys.
     */
    public static Map<String, String> eventChainAnalyzier(List<Object> event_s) throws Exception {
        if (event_s == null || event_s.isEmpty()) {
            throw new IllegalArgumentException("ParamEvent#event_s must be not empty");
        }
        int eventSum = event_s.size();
        String[] firstEvent_ss = event_s.get(0).toString().split("_");
        // The first event needs at least two parts with a numeric second part, otherwise the index
        // or parseInt throws.
        int sumStep = Integer.parseInt(firstEvent_ss[1]);
        // For a first event "a_2_x" there are three parts and a step count of 2, so exactly 3 + 2
        // - 1 = 4 events are required.
        int stepSum = firstEvent_ss.length + sumStep - 1;
        if (stepSum != eventSum) {
            throw new IllegalArgumentException("ParamEvent#event_s parse error , event_s = " + event_s);
        }
        Map<String, String> map = new HashMap<>(stepSum);

        // In that example i=2 stores event 3 under "t3_x", then i=1 stores events 0 to 2 as "t0_s"
        // to "t2_s" and stops, so part 0 never names a key.
        for (int i = firstEvent_ss.length - 1; i >= 0; i--) {
            if (i == 1) {
                for (int j = 0; j <= sumStep; j++) {
                    map.put("t" + j + DataSuffix._S.fieldName(), event_s.get(j).toString());
                }
                break;
            } else {
                int col = i + sumStep - 1;
                map.put("t" + col + "_" + firstEvent_ss[i], event_s.get(col).toString());
            }
        }
        return map;
    }
}
