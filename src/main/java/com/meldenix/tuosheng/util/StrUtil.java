/*
 * String helpers for display trimming, lenient integer parsing, URL encoding and building form
 * bodies of the kind HttpUtil posts. appendString and its numeric variants add tag-and-value pairs
 * joined by '&', and they skip null or empty values.
 */
package com.meldenix.tuosheng.util;

import android.support.annotation.Nullable;

import com.meldenix.tuosheng.AppGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StrUtil {
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Example: ("abcdef", 3) gives "abc...". A len of 0 or less leaves the text whole, and null
     * becomes an empty string.
     */
    public static String getLimitStr(String str, int len) {
        String result = str;
        if (isEmpty(str))
            result = "";
        else if (len > 0 && str.length() > len) {
            result = str.substring(0, len) + "...";
        }
        return result;
    }

    /**
     * 将字符串转换为整型
     */
    public static int parseInt(String str) {
        // Null, empty or non-numeric input returns 0, so a stored 0 cannot be told apart from a
        // parse failure.
        int result = 0;
        try {
            if (!isEmpty(str))
                result = Integer.parseInt(str);
        } catch (Exception e) {
            AppGlobal.LogException(e);
        }
        return result;
    }

    /**
     * 添加指定的整型.
     */
    public static void appendInteger(StringBuilder strBuilder, String tag, Integer num) {
        if (num != null)
            appendString(strBuilder, tag, num.toString());
    }

    /**
     * 添加指定的长整型.
     */
    public static void appendLong(StringBuilder strBuilder, String tag, Long num) {
        if (num != null)
            appendString(strBuilder, tag, num.toString());
    }

    /**
     * Swaps '&' and '%' for their full-width forms so that a value cannot split the '&'-separated
     * body or be read as an escape.
     */
    private static String encode(String str) {
        String result = str;
        if (result.contains("&")) {
            result = str.replaceAll("&", "＆");
        }
        if (result.contains("%")) {
            result = result.replaceAll("%", "％");
        }
        return result;
    }

    /**
     * URL-encodes a value typed by the user for a form or query, as UTF-8.
     */
    public static String urlEncode(String str) {
        try {
            // Spaces become '+', and reserved or non-ASCII characters become %XX escapes of their
            // UTF-8 bytes.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppGlobal.LogException(e);
            return str;
        }
    }

    /**
     * 添加指定的字符串.
     */
    public static void appendString(StringBuilder strBuilder, String tag, String str) {
        if (!StrUtil.isEmpty(str)) {
            if (strBuilder.length() > 0) {
                strBuilder.append("&");
            }
            // The tag is written as given, so it carries its own '='. For example, builder "a=1",
            // tag "b=" and value "x&y" give "a=1&b=x＆y".
            strBuilder.append(tag);
            strBuilder.append(encode(str));
        }
    }
}
