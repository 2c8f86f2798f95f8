/*
 * Picks a request's client IP: the first X-Forwarded-For entry when that header is present,
 * otherwise the connection's remote address.
 */
package com.weltevio.commons.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取客户端IP
 */
public class IpUtil {

    /**
     * 经过代理时取X-Forwarded-For中的第一个地址，否则取请求的远端地址
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isEmpty(ip)) {
            return request.getRemoteAddr();
        }
        return ip.split(",")[0].trim();
    }
}
