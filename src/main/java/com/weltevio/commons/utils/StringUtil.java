/*
 * Holds string helpers. truncatedMsg caps a message at 5120 characters by keeping its head and
 * tail. The isEmpty overloads test for blank strings or empty collections. stringToList splits a
 * string into trimmed Long, Integer or String values, and returns an empty list when the input
 * counts as empty under isEmpty.
 */
package com.weltevio.commons.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用工具类
 */
public class StringUtil {
    /**
     * 所有msg的最大长度为5k
     *
     * @param msg
     * @return
     */
    public static String truncatedMsg(String msg) {
        int maxLen = 5* 1024;

        if (!StringUtils.isEmpty(msg)) {
            if (msg.length() > maxLen) {
                String ellipsis = "..............";
                // With maxLen 5120 and a 14-dot ellipsis, len is 2553, so the result is 2553 + 14
                // + 2553 = 5120 characters.
                int len = (maxLen - ellipsis.length()) / 2;
                if (len < 0) {
                    len = maxLen / 2;
                }
                msg = msg.substring(0, len) + ellipsis + msg.substring(msg.length() - len);
            }
        }
        return msg;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only text, the literal "null" and "(null)" also count as empty.
        return null == str || "".equals(str.trim()) || "null".equals(str) || "(null)".equals(str);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> List<T> stringToList(String str, String splitChar, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (isEmpty(str)) {
            return list;
        }

        // split takes a regular expression, so "." or "|" must be escaped, and trailing empty
        // pieces are dropped.
        String[] array = str.split(splitChar);
        if (array != null) {
            for (String val : array) {
                if (clazz == Long.class) {
                    list.add((T) Long.valueOf(val.trim()));
                } else if (clazz == Integer.class) {
                    list.add((T) Integer.valueOf(val.trim()));
                } else if (clazz == String.class) {
                    list.add((T) val.trim());
                } else {
                    // Any other class returns null rather than a list.
                    return null;
                }
            }
        }
        return list;
    }

    public static void main(String[] args) {
        System.out.println(StringUtil.truncatedMsg("asdflkasdjfiewjfdsaklfnjdsabgkjdsafkladsflklsadjlf"));
    }
}
