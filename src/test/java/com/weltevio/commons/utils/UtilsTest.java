/*
 * Pins expected outputs of the shared utility classes with JUnit 5 by feeding fixed inputs and
 * checking exact results: password hashing, money parsing, formatting and arithmetic, partner API
 * URLs kept in a JSON string, phone formatting, role names and string helpers. Each test method
 * stands alone and shares no state; only the password test uses the private shifting helper.
 */
package com.weltevio.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class UtilsTest {

    /** What the login form does to the password before it is sent: each character moved up by key. */
    private static String formEncrypt(String pwd, int key) {
        StringBuilder builder = new StringBuilder();
        // Each character is shifted by adding key, e.g. 'S' with key 4 becomes 'W'; the char cast
        // wraps past 0xFFFF.
        for (char c : pwd.toCharArray()) {
            builder.append((char) (c + key));
        }
        return builder.toString();
    }

    @Test
    void passwordUtil() {
        // The expected value is the SHA-1 hex of the AES form of the plain password, so
        // cryptPassword1 must undo the shift chosen from the username before hashing.
        String expected = DigestUtils.sha1Hex(AesUtil.encrypt("Secret-123"));
        // "bob" gives key 4, "alice01" gives key 1
        assertEquals(expected, PasswordUtil.cryptPassword1(formEncrypt("Secret-123", 4), "bob"));
        assertEquals(expected, PasswordUtil.cryptPassword1(formEncrypt("Secret-123", 1), "alice01"));
        // A shift that does not match the username gives a different hash, showing the key comes
        // from the username.
        assertNotEquals(expected, PasswordUtil.cryptPassword1(formEncrypt("Secret-123", 4), "alice01"));
        // AES output must be the same on every call, or the expected hash above could never match.
        assertEquals(AesUtil.encrypt("Secret-123"), AesUtil.encrypt("Secret-123"));

        // The one-argument form appends a fixed suffix before hashing; the two-argument form
        // appends the given salt.
        assertEquals(DigestUtils.sha1Hex("abc)&#pwd%(&"), PasswordUtil.cryptPassword("abc"));
        assertEquals(DigestUtils.sha1Hex("abcsalt"), PasswordUtil.cryptPassword("abc", "salt"));
    }

    @Test
    void moneyUtil() {
        // The trailing digits 150 give 1.50 or 0.0150 depending on the leading digit. BigDecimal
        // equals also compares scale, so 1.50 would not match 1.5.
        assertEquals(new BigDecimal("1.50"), MoneyUtil.parseUpopRate("200000150"));
        assertEquals(new BigDecimal("0.0150"), MoneyUtil.parseUpopRate("40000150"));
        assertEquals(BigDecimal.ZERO, MoneyUtil.parseUpopRate("0000"));

        // Scale 2 moves the point two places: 12345 becomes 123.45, and formatting 1.2 at scale 3
        // gives 1200. Scale 4 gives null in both directions.
        assertEquals(new BigDecimal("123.45"), MoneyUtil.parseUpopMoney("12345", 2));
        assertEquals("12345", MoneyUtil.formatUpopMoney(new BigDecimal("123.45"), 2));
        assertEquals("1200", MoneyUtil.formatUpopMoney(new BigDecimal("1.2"), 3));
        assertNull(MoneyUtil.parseUpopMoney("12345", 4));
        assertNull(MoneyUtil.formatUpopMoney(new BigDecimal("1"), 4));

        // formatMoney drops trailing zeros, while the Hold variants always keep two decimals and
        // turn null into 0.00.
        assertEquals("12.5", MoneyUtil.formatMoney(new BigDecimal("12.50")));
        assertEquals("3", MoneyUtil.formatMoney(3.0));
        assertEquals("0.50", MoneyUtil.formatMoneyHold(0.5));
        assertEquals("-0.50", MoneyUtil.formatMoneyHold(-0.5));
        assertEquals("0.00", MoneyUtil.formatMoneyHold((BigDecimal) null));
        assertEquals("1,234,567.89", MoneyUtil.formatMoneyThousHold(1234567.891));
        // With zero decimals, 1234567.891 rounds up to 1,234,568.
        assertEquals("1,234,568", MoneyUtil.formatMoneyThousHold(1234567.891, 0));

        // Plain double addition would give 0.30000000000000004, so add must return exactly 0.3.
        assertEquals(0.3, MoneyUtil.add(0.1, 0.2));
        assertEquals(0.25, MoneyUtil.div(1, 4));
        // round yields 2.35 for 2.345, while floor cuts to two decimals without rounding, even at
        // 30000000.019.
        assertEquals(2.35, MoneyUtil.round(2.345));
        assertEquals(1.15, MoneyUtil.floor(1.15));
        assertEquals(1.15, MoneyUtil.floor(1.159));
        assertEquals(30000000.01, MoneyUtil.floor(30000000.019));
    }

    @Test
    void partnerApiUtil() {
        String data = "{\"pointIncrease\":\"https://partner.weltevio.test/points\"}";
        assertEquals("https://partner.weltevio.test/points", PartnerApiUtil.getApiUrl(data, PartnerApiUtil.KEY_POINT_INCREASE));
        // A missing key and empty data both give null.
        assertNull(PartnerApiUtil.getApiUrl(data, PartnerApiUtil.KEY_RETURN_POINT));
        assertNull(PartnerApiUtil.getApiUrl("", PartnerApiUtil.KEY_POINT_INCREASE));

        // With null data, setApiUrl builds a one-entry object; with existing data it keeps the
        // other keys.
        JSONObject created = JSON.parseObject(PartnerApiUtil.setApiUrl(null, PartnerApiUtil.KEY_AUTH_PAGE, "https://a.test"));
        assertEquals(Collections.singletonMap("channelAuthPage", "https://a.test"), created.getInnerMap());
        JSONObject added = JSON.parseObject(PartnerApiUtil.setApiUrl(data, PartnerApiUtil.KEY_AUTH_PAGE, "https://a.test"));
        assertEquals("https://partner.weltevio.test/points", added.getString("pointIncrease"));
        assertEquals("https://a.test", added.getString("channelAuthPage"));
    }

    @Test
    void phoneUtil() {
        // A leading plus is removed, and a number without a country code gets the 86- prefix.
        assertEquals("1-2025550100", PhoneUtil.dealMobileFormat("+1-2025550100"));
        assertEquals("86-13800000000", PhoneUtil.dealMobileFormat("13800000000"));
        assertEquals("", PhoneUtil.dealMobileFormat(""));
    }

    @Test
    void roleUtil() {
        assertEquals("ROLE_ADMIN", RoleUtil.spliceRoleName("ADMIN"));
    }

    @Test
    void stringUtil() {
        String longMsg = "H" + StringUtils.repeat('x', 6000) + "T";
        String truncated = StringUtil.truncatedMsg(longMsg);
        // The 6002-character input is cut to exactly 5120 characters, keeping head and tail around
        // a run of dots.
        assertEquals(5 * 1024, truncated.length());
        assertTrue(truncated.startsWith("Hx") && truncated.endsWith("xT") && truncated.contains(".............."));
        assertEquals("short", StringUtil.truncatedMsg("short"));

        // The literal text null and (null) count as empty, like blanks.
        assertTrue(StringUtil.isEmpty("null") && StringUtil.isEmpty("(null)") && StringUtil.isEmpty("  ") && StringUtil.isEmpty((String) null));
        assertFalse(StringUtil.isEmpty("a"));
        assertTrue(StringUtil.isEmpty(Collections.emptyList()));

        assertEquals(Arrays.asList(1L, 2L), StringUtil.stringToList("1, 2", ",", Long.class));
        // The separator is a regex, so the pipe must be escaped; parts are trimmed before
        // conversion.
        assertEquals(Arrays.asList(3, 4), StringUtil.stringToList("3|4", "\\|", Integer.class));
        assertEquals(Arrays.asList("a", "b"), StringUtil.stringToList("a ,b", ",", String.class));
        // A Double target yields null, while empty input gives an empty list.
        assertNull(StringUtil.stringToList("1.5", ",", Double.class));
        assertTrue(StringUtil.stringToList("", ",", Long.class).isEmpty());
    }
}
