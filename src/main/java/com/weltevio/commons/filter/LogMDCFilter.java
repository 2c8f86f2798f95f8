/*
 * Fills the SLF4J MDC with per-request logging values: client IP, request URI, a random request id
 * and the start time. It then passes the request down the chain and clears the MDC afterwards. The
 * values live in the thread's MDC only while the rest of the chain runs, so log lines written
 * during that call can include them.
 */
package com.weltevio.commons.filter;

import com.weltevio.commons.utils.DateUtil;
import com.weltevio.commons.utils.IpUtil;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;

/**
 * @Description: 日志变量过滤器
 */
public class LogMDCFilter implements Filter {

    /**
     * Only the IP, API name, request id and start time keys are filled here; MDC.clear below
     * removes every key on the thread, including any others put there by later code.
     */
    public static final String MDC_KEY_SOURCE       = "c-source";
    public static final String MDC_KEY_LANG         = "c-lang";
    public static final String MDC_KEY_USER_ID      = "c-user-id";
    public static final String MDC_KEY_IP           = "c-ip";
    public static final String MDC_KEY_API_NAME     = "c-api-name";
    public static final String MDC_KEY_MSG_ID       = "c-msg-id";
    public static final String MDC_KEY_REQ_ID       = "c-request-id";
    public static final String MDC_KEY_DEVICE_ID    = "c-device-id";
    public static final String MDC_KEY_START_TIME   = "c-start-time";
    public static final String MDC_KEY_ERROR_CODE   = "c-error-code";
    public static final String MDC_KEY_ERROR_MSG    = "c-error-msg";
    public static final String MDC_KEY_INS_IIN      = "c-ins-iin";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest servletRequest = (HttpServletRequest) request;
        // Any failure while collecting the values is swallowed, so the request still proceeds,
        // possibly with only some keys set.
        try {
            MDC.put(MDC_KEY_IP, IpUtil.getIpAddr(servletRequest));
            MDC.put(MDC_KEY_API_NAME, servletRequest.getRequestURI());
            MDC.put(MDC_KEY_REQ_ID, UUID.randomUUID().toString().replace("-", ""));
            MDC.put(MDC_KEY_START_TIME, DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        } catch (Exception e) {
        }

        try {
            chain.doFilter(request, response);
        } finally {
            MDC.clear();
        }
    }

}
