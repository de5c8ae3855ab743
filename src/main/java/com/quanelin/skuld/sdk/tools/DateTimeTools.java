/*
 * Reads the wall clock as Unix milliseconds or seconds, measures seconds elapsed since a Unix
 * time, and formats dates.
 */
package com.quanelin.skuld.sdk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * time helpers; all Unix times are since the epoch
 *
 */
public final class DateTimeTools {

    private DateTimeTools() {
    }

    /**
     * @return current Unix time in milliseconds
     */
    public static long nowUnixMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return current Unix time in seconds
     */
    public static long nowUnixSec() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return nowUnixMillis() / 1000;
    }

    /**
     * @param unixSec a Unix time in seconds
     * @return how many seconds have passed from unixSec until now (negative if it lies ahead)
     */
    public static long delaySecCalculate(long unixSec) {
        // Both sides are whole seconds, so the gap can be off by up to one second from the exact
        // value.
        return nowUnixSec() - unixSec;
    }

    /**
     * formats the date in the default time zone
     *
     * @param date the date
     * @param pattern a SimpleDateFormat pattern
     * @return the formatted date
     */
    public static String formatDate(Date date, String pattern) {
        // A new formatter per call; Locale.US keeps digits and month names fixed.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
