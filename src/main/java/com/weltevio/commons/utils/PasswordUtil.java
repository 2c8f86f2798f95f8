/*
 * Produces SHA-1 hex digests of password text in one of three ways: with a fixed suffix, with a
 * caller salt, or after CryptUtil decryption and AesUtil encryption. The methods are synchronized
 * on the class, so calls run one at a time.
 */
package com.weltevio.commons.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 处理加密的工具类
 *
 */
public class PasswordUtil {
    public synchronized static String cryptPassword(String pwd) {
        pwd = pwd + ")&#pwd%(&";
        return DigestUtils.sha1Hex(pwd);
    }

    public synchronized static String cryptPassword(String pwd, String salt) {
        pwd = pwd + salt;
        return DigestUtils.sha1Hex(pwd);
    }

    public static synchronized String cryptPassword1(String pwd, String userName) {
        String decodePwd = CryptUtil.decrypt(pwd,
                (userName.length() % 7) + 1);
        decodePwd = AesUtil.encrypt(decodePwd);
        return DigestUtils.sha1Hex(decodePwd).toLowerCase();
    }

}
