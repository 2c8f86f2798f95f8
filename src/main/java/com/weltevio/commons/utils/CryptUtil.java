/*
 * Undoes a per-character shift by subtracting key from each UTF-16 char, e.g. decrypt("cde", 2)
 * gives "abc"; results below zero wrap within the char range.
 */
package com.weltevio.commons.utils;

/**
 * 登录表单对密码做的简单加密的解密
 */
public class CryptUtil {

    /**
     * 每个字符回退key位
     */
    public static String decrypt(String str, int key) {
        StringBuilder builder = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            builder.append((char) (str.charAt(i) - key));
        }
        return builder.toString();
    }
}
