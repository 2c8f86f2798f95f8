/*
 * Formats a Date with a SimpleDateFormat-style pattern through commons-lang3, using the default
 * time zone and locale.
 */
package com.weltevio.commons.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具类
 */
public class DateUtil {

    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
