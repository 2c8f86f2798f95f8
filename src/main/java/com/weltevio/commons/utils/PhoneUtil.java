/*
 * Normalizes a mobile number to country-code-dash-number form by removing '+' and adding "86-"
 * when no dash is present.
 */
package com.weltevio.commons.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理手机号功能
 *
 */
public class PhoneUtil {

    /**
     * 统一手机号格式：去掉+符号，没有国际区号时默认加上86-，
     * 该手机号码格式为：国际区号-手机号(比如美国 1-2025550100，中国86-13800000000)
     *
     * @return
     */
    public static String dealMobileFormat(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            return mobile;
        }

        mobile = mobile.replace("+", "");

        // Only a dash is checked, so "8613800000000" becomes "86-8613800000000".
        if (mobile.indexOf("-") < 0) {
            mobile = "86-" + mobile;
        }

        return mobile;
    }

}
