/*
 * Encrypts the string's UTF-8 bytes with AES under a constant key and returns the ciphertext as
 * Base64. Any failure is rethrown as BizException carrying CODE_ENCRY_FAIL, with the cause kept;
 * this includes a null input, whose NullPointerException arises inside the try.
 */
package com.weltevio.commons.utils;

import com.weltevio.commons.exception.BizException;
import com.weltevio.commons.exception.ErrorCode;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES加密：固定密钥，ECB/PKCS5Padding，同一明文总得到同一密文
 */
public class AesUtil {

    private static final byte[] KEY = "weltevio-commons".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String str) {
        try {
            // A new Cipher is taken on each call, because Cipher instances are not thread-safe.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeBase64String(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new BizException(new ErrorCode(ErrorCode.CODE_ENCRY_FAIL), e);
        }
    }
}
