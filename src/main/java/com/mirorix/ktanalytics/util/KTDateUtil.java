/*
 * Wraps the system clock and one fixed yyyy-MM-dd pattern to give the current Date, today's date
 * string, epoch seconds and epoch millis, and to turn a day string back into a Date.
 */
package com.mirorix.ktanalytics.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期 工具类
 */

public class KTDateUtil {

    /**
     * 获取当前日期     时间
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();//获取当前时间
        return calendar.getTime();
    }

    /**
     * 转换成时间		    yyyy-MM-dd
     */
    public static Date getParserStrToDate(String date) {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        // If parsing fails, result stays null and null is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date result = null;
        try {
            result = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 当前时间    yyyy-MM-dd
     */
    public static String getCurrentDateStr() {
        Date date = getCurrentDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * 获取时间戳
     */
    public static Long getCurrentTime() {
        // Integer division drops the milliseconds, so 1,500,999 ms becomes 1500 s.
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
