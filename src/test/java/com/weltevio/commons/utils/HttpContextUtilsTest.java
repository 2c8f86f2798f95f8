/*
 * Tests HttpContextUtils against a request bound to RequestContextHolder and against the MDC. Both
 * are reset after every test, so thread-bound state does not leak into the next test.
 */
package com.weltevio.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class HttpContextUtilsTest {

    @AfterEach
    void clear() {
        RequestContextHolder.resetRequestAttributes();
        MDC.clear();
    }

    @Test
    void readsDomainAndOriginOfTheBoundRequest() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/orders");
        request.setScheme("https");
        request.setServerName("shop.weltevio.test");
        request.setServerPort(8443);
        request.addHeader("Origin", "https://app.weltevio.test");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

        // The domain is built from scheme, host and port of the bound request. Origin is the
        // header value as sent.
        assertEquals("https://shop.weltevio.test:8443", HttpContextUtils.getDomain());
        assertEquals("https://app.weltevio.test", HttpContextUtils.getOrigin());
    }

    @Test
    void setsAndReadsCustomMdcValues() {
        // The arguments map in order to c-source, c-device-id, c-user-id, c-msg-id and c-lang. A
        // c-start-time with millisecond precision is added as well.
        HttpContextUtils.initCustomMDCAttr("app", "device-1", "user-1", "msg-1", "en_US");
        assertEquals("app", HttpContextUtils.getCustomMDCAttr("c-source"));
        assertEquals("device-1", HttpContextUtils.getCustomMDCAttr("c-device-id"));
        assertEquals("user-1", HttpContextUtils.getCustomMDCAttr("c-user-id"));
        assertEquals("msg-1", HttpContextUtils.getCustomMDCAttr("c-msg-id"));
        assertEquals("en_US", HttpContextUtils.getCustomMDCAttr("c-lang"));
        assertTrue(HttpContextUtils.getCustomMDCAttr("c-start-time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));

        // Accepts a key outside those set by init and reads it back unchanged.
        HttpContextUtils.addCustomMDCAttr("c-ins-iin", "62280000");
        assertEquals("62280000", HttpContextUtils.getCustomMDCAttr("c-ins-iin"));
    }
}
