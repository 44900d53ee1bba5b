/*
 * Provides a null-to-empty string helper for places that cannot accept null.
 */
package com.gardadex.bodyfatscale.httplib.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 转为 ""
     */
    public static String null2Length0(String s) {
        return s == null ? "" : s;
    }
}
