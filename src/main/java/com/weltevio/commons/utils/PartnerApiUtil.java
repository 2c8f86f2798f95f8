/*
 * Keeps a partner's API URLs as string entries of one JSON object held as text, with the KEY_
 * constants as the entry names. getApiUrl reads the entry under a key. setApiUrl adds or replaces
 * one entry and returns the re-serialized object. Each call parses the text again, so no state is
 * kept between calls.
 */
package com.weltevio.commons.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据PartnerApi-Json串解析出相应的url
 *
 */
public class PartnerApiUtil {

    public static final String KEY_POINT_REDUCTION = "pointReduction";
    public static final String KEY_POINT_INCREASE = "pointIncrease";
    public static final String KEY_COUPON_INCREASE = "couponIncrease";
    public static final String KEY_INDUSTRY_CARD_INFO = "industryCardInfo";
    public static final String KEY_RETURN_POINT = "returnPoint";
    public static final String KEY_RETURN_COUPON = "returnCoupon";
    public static final String KEY_QUERY_COUPON_STATUS = "queryCouponStatus";
    public static final String KEY_QUERY_COUPON_NUM = "queryCouponNum";
    public static final String KEY_TRX_RESULT_INQUIRY = "trxResultInquiry";
    public static final String KEY_AUTH_PAGE = "channelAuthPage";
    public static final String KEY_AUTH_TOKEN = "channelAuthToken";
    public static final String KEY_AUTH_USERINFO = "channelAuthUserInfo";
    public static final String KEY_NOTICE_CARDINFO = "noticeCardInfo";
    public static final String KEY_NOTICE_REDEM_COUPON = "noticeRedemCoupon";
    public static final String KEY_NOTICE_COUPON_STATUS = "noticeCouponStatus";

    /**
     * 获取某种api url
     *
     * @param data
     * @param key
     * @return
     */
    public static String getApiUrl(String data, String key) {
        // Null or empty data returns null without parsing.
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        JSONObject jsonObject = JSON.parseObject(data);
        // A missing key returns null, and so does a key stored with a JSON null; getString renders
        // non-string values as text.
        if (jsonObject.containsKey(key)) {
            return jsonObject.getString(key);
        }

        return null;
    }

    /**
     * 构造新的api url，形成一个新json串
     *
     * @param data
     * @param key
     * @param url
     * @return
     */
    public static String setApiUrl(String data, String key, String url) {
        JSONObject jsonObject = null;
        // Null or empty data starts a new object, so the first URL can be set on a blank value.
        if (StringUtils.isEmpty(data)) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = JSON.parseObject(data);
        }
        // put overwrites any existing entry for the key, so setting a key twice keeps only the
        // last URL.
        jsonObject.put(key, url);

        return jsonObject.toJSONString();
    }

}
