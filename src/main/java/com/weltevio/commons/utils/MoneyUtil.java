/*
 * Converts amounts and rates between Upop implied-decimal strings and BigDecimal, formats numbers
 * as display strings through DecimalFormat, and wraps BigDecimal arithmetic. Each double
 * arithmetic overload converts with BigDecimal.valueOf, calls the BigDecimal overload of the same
 * name and returns doubleValue. Each BigDecimal formatting overload maps null to 0 and calls the
 * double overload, and the one-argument forms default to two fraction digits. formatMoney trims
 * trailing zeros, formatMoneyHold keeps exactly the requested digits, and formatMoneyThousHold
 * also groups by thousands.
 */
package com.weltevio.commons.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理各领域的使用到的金额
 */
public class MoneyUtil {
    /**
     * 从银联获取的费率字符串解码成BigDecimal，首位为小数位数
     *
     * @param rateStr
     * @return
     */
    public static BigDecimal parseUpopRate(String rateStr) {
        // The first character is the count of decimal places and the rest are the digits:
        // "2000150" gives digits 2, beforeDot "0001" and afterDot "50", then "0001.50", and the
        // zero-skipping below returns 1.50.
        int digits = Integer.parseInt(rateStr.substring(0, 1));
        int length = rateStr.length();
        String beforeDot = rateStr.substring(1, length - digits);
        String afterDot = rateStr.substring(length - digits);
        String tmpStr;
        // afterDot is empty when digits is 0, so no dot is added.
        if (StringUtils.isEmpty(afterDot)) {
            tmpStr = beforeDot;
        } else {
            tmpStr = beforeDot + "." + afterDot;
        }
        length = tmpStr.length();
        int i = 0;
        for (; i < length; i++) {
            if (tmpStr.charAt(i) != '0') {
                break;
            }
        }
        // If the leading zeros reach the dot or the end, a single zero is put back: "2000050"
        // gives "0000.50" and returns 0.50, while "00000" gives "0000" and returns 0.
        if (i == length || tmpStr.charAt(i) == '.') {
            return new BigDecimal("0" + tmpStr.substring(i));
        } else {
            return new BigDecimal(tmpStr.substring(i));
        }
    }

    /**
     * money is a whole count of the smallest unit and digits says how many of its places are
     * decimals: ("12345", 2) returns 123.45. Division by a power of ten always terminates, so
     * divide needs no rounding mode.
     */
    public static BigDecimal parseUpopMoney(String money, int digits) {
        BigDecimal val = new BigDecimal(money);
        switch (digits) {
            case 0:
                return val;
            case 1:
                return val.divide(new BigDecimal(10));
            case 2:
                return val.divide(new BigDecimal(100));
            case 3:
                return val.divide(new BigDecimal(1000));
        }
        // Any digits outside 0 to 3 returns null.
        return null;
    }

    /**
     * Inverse of parseUpopMoney: 1.00 with digits 2 becomes 100.00, stripTrailingZeros makes it
     * 1E+2, and toPlainString prints "100". Digits outside 0 to 3 return null.
     */
    public static String formatUpopMoney(BigDecimal val, int digits) {
        switch (digits) {
            case 0:
                return val.stripTrailingZeros().toPlainString();
            case 1:
                return val.multiply(new BigDecimal(10)).stripTrailingZeros().toPlainString();
            case 2:
                return val.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
            case 3:
                return val.multiply(new BigDecimal(1000)).stripTrailingZeros().toPlainString();
        }
        return null;
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoney(BigDecimal value) {
        return formatMoney(value, 2);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoney(BigDecimal value, int fractionDigits) {
        return formatMoney(value == null ? 0 : value.doubleValue(), fractionDigits);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoney(double value) {
        return formatMoney(value, 2);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoney(double value, int fractionDigits) {
        // Each '#' is an optional fraction digit, so the pattern caps the places at
        // fractionDigits; DecimalFormat rounds half-even and uses the default locale's symbols.
        String pattern = "#.";
        for (int nIndex = 0; nIndex < fractionDigits; nIndex++) {
            pattern += "#";
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        String ret = decimalFormat.format(value);
        int nPoint = ret.indexOf(".");
        if (nPoint >= 0) {
            // Scans back from the end and cuts after the last non-zero fraction character, so
            // "3.50" would become "3.5".
            for (int nIndex = ret.length() - 1; nIndex > nPoint; nIndex--) {
                if (ret.charAt(nIndex) == '0') {
                    continue;
                }
                return ret.substring(0, nIndex + 1);
            }
            // All fraction characters were zero, so only the integer part remains and the dot is
            // dropped.
            return ret.substring(0, nPoint);
        } else
            return ret;
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoneyHold(BigDecimal value) {
        return formatMoneyHold(value, 2);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoneyHold(BigDecimal value, int fractionDigits) {
        return formatMoneyHold(value == null ? 0 : value.doubleValue(), fractionDigits);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoneyHold(double value) {
        return formatMoneyHold(value, 2);
    }

    /**
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoneyHold(double value, int fractionDigits) {
        // Each '0' is a required fraction digit, so 0.5 with two places formats as ".50" and
        // becomes "0.50" below, and -0.5 becomes "-0.50".
        String pattern = "#.";
        for (int nIndex = 0; nIndex < fractionDigits; nIndex++) {
            pattern += "0";
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        String ret = decimalFormat.format(value);
        if (ret.charAt(0) == '.')
            ret = "0" + ret;

        if (ret.indexOf("-.") == 0) {
            ret = ret.replace("-.", "-0.");
        }

        return ret;
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoneyThousHold(BigDecimal value) {
        return formatMoneyThousHold(value, 2);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoneyThousHold(BigDecimal value, int fractionDigits) {
        return formatMoneyThousHold(value == null ? 0 : value.doubleValue(), fractionDigits);
    }

    /**
     * 货币格式化
     *
     * @param value
     * @return
     */
    public static String formatMoneyThousHold(double value) {
        return formatMoneyThousHold(value, 2);
    }

    /**
     * @param value
     * @param fractionDigits 保留小数位
     * @return
     */
    public static String formatMoneyThousHold(double value, int fractionDigits) {
        // Groups the integer part in threes, so 1234567.5 with two places gives "1,234,567.50"; a
        // non-positive fractionDigits drops the dot so no fraction is shown.
        String pattern = "###,###.";
        if (fractionDigits <= 0) {
            pattern = "###,###";
        }
        for (int nIndex = 0; nIndex < fractionDigits; nIndex++) {
            pattern += "0";
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        String ret = decimalFormat.format(value);
        if (ret.charAt(0) == '.')
            ret = "0" + ret;

        if (ret.indexOf("-.") == 0) {
            ret = ret.replace("-.", "-0.");
        }

        return ret;
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // valueOf goes through Double.toString, so add(0.1, 0.2) sums 0.1 and 0.2 exactly and
        // returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return add(b1, b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return sub(b1, b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return mul(b1, b2).doubleValue();
    }

    /**
     * 提供精确的除法运算。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        // A zero v2 makes the BigDecimal division throw ArithmeticException.
        return div(b1, b2).doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v 需要四舍五入的数字
     * @return 四舍五入后的结果
     */
    public static double round(double v) {
        return round(v, 2);
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        // Rounds the decimal text rather than the binary value: 2.675 is read as 2.675 and rounds
        // half-up to 2.68.
        BigDecimal bigDecimal = BigDecimal.valueOf(v);
        return round(bigDecimal, scale).doubleValue();
    }

    /**
     * 向下取整到小数点后两位
     */
    public static double floor(double value) {
        // mul scales by 100 without binary error before flooring toward negative infinity: 1.239
        // gives 123.9, then 123 and 1.23, while -1.231 gives -123.1, then -124 and -1.24.
        long nTmp = (long) Math.floor(mul(100, value));
        return nTmp / 100.0;
    }

    /**
     * 提供精确的加法运算。
     *
     * @param b1
     * @param b2
     * @return
     */
    public static BigDecimal add(BigDecimal b1, BigDecimal b2) {
        return b1.add(b2);
    }

    /**
     * 提供精确的减法运算。
     *
     * @param b1
     * @param b2
     * @return
     */
    public static BigDecimal sub(BigDecimal b1, BigDecimal b2) {
        return b1.subtract(b2);
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param b1
     * @param b2
     * @return
     */
    public static BigDecimal mul(BigDecimal b1, BigDecimal b2) {
        return b1.multiply(b2);
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到小数点以后20位，以后的数字按银行家舍入法处理。 规则
     * BigDecimal.ROUND_HALF_EVEN
     *
     * @param b1
     * @param b2
     * @return
     */
    public static BigDecimal div(BigDecimal b1, BigDecimal b2) {
        // Keeps 20 decimal places so a non-terminating quotient still has a result: 1 divided by 3
        // gives 0.33333333333333333333.
        return b1.divide(b2, 20, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供精确的小数位四舍五入处理。 规则 BigDecimal.ROUND_HALF_UP
     *
     * @param bigDecimal
     * @param scale 小数点后保留几位
     * @return
     */
    public static BigDecimal round(BigDecimal bigDecimal, int scale) {
        // Rounds half-up at the given scale, so 2.345 at scale 2 becomes 2.35; a larger scale pads
        // with zeros.
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

}
