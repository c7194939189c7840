/*
 * Treats null and zero-length strings as empty; whitespace still counts as content.
 */
package com.dorsaza.eproject.utils;

public class StrUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
