/*
 * Gives static access to the servlet request bound to the current thread through Spring's
 * RequestContextHolder, and derives the scheme-host-port prefix or the Origin header from it. It
 * also reads and writes SLF4J MDC entries whose keys come from LogMDCFilter. getDomain and
 * getOrigin both go through getHttpServletRequest, so they need a thread that is serving a
 * request. The MDC methods work on whatever thread calls them.
 */
package com.weltevio.commons.utils;

import com.weltevio.commons.filter.LogMDCFilter;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpContextUtils {

    private static Logger logger = LoggerFactory.getLogger(HttpContextUtils.class);


    public static HttpServletRequest getHttpServletRequest() {
        // With no request bound to the thread, getRequestAttributes returns null and this call
        // fails.
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
    }

    public static String getDomain(){
        HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
        StringBuffer url = request.getRequestURL();
        return url.delete(url.length() - request.getRequestURI().length(), url.length()).toString();
    }

    public static String getOrigin(){
        HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
        return request.getHeader("Origin");
    }

    /**
     * @param source    记录请求类型
     * @param deviceId  记录设备ID
     * @param userId    记录用户ID
     * @param msgId     记录请求ID
     */
    public static void initCustomMDCAttr(String source,String deviceId,String userId,String msgId,String lang) {
        // String.valueOf stores a null source as the text "null", unlike the other values, which
        // are passed as given.
        MDC.put(LogMDCFilter.MDC_KEY_SOURCE,String.valueOf(source));
        MDC.put(LogMDCFilter.MDC_KEY_DEVICE_ID,deviceId);
        MDC.put(LogMDCFilter.MDC_KEY_USER_ID,userId);
        MDC.put(LogMDCFilter.MDC_KEY_MSG_ID,msgId);
        MDC.put(LogMDCFilter.MDC_KEY_START_TIME, DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss.SSS"));
        // 语言配置
        MDC.put(LogMDCFilter.MDC_KEY_LANG, lang);
    }

    public static void addCustomMDCAttr(String key,String val) {
        MDC.put(key,val);
    }

    public static String getCustomMDCAttr(String key) {
        return MDC.get(key);
    }

}
