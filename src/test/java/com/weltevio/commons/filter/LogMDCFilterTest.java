/*
 * Runs LogMDCFilter with mock requests and a lambda chain that snapshots the MDC. During the
 * chain, the MDC must hold the client IP, the request path, a 32-digit lower-case hex request id
 * and a start time with milliseconds. Afterwards those keys must be gone, including when the chain
 * throws.
 */
package com.weltevio.commons.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class LogMDCFilterTest {

    /**
     * Copies the MDC inside the chain, then asserts that the IP key is cleared once doFilter
     * returns. The copy goes back to the caller for its checks.
     */
    private static Map<String, String> filter(MockHttpServletRequest request) throws Exception {
        Map<String, String> seen = new HashMap<>();
        // getCopyOfContextMap can return null for an empty MDC, which would make putAll throw.
        // Here the filter has set keys before the chain runs.
        new LogMDCFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> seen.putAll(MDC.getCopyOfContextMap()));
        assertNull(MDC.get(LogMDCFilter.MDC_KEY_IP));
        return seen;
    }

    @Test
    void fillsMdcDuringTheRequestAndClearsItAfter() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/orders");
        request.setRemoteAddr("127.0.0.7");
        Map<String, String> seen = filter(request);

        assertEquals("127.0.0.7", seen.get(LogMDCFilter.MDC_KEY_IP));
        assertEquals("/api/orders", seen.get(LogMDCFilter.MDC_KEY_API_NAME));
        assertTrue(seen.get(LogMDCFilter.MDC_KEY_REQ_ID).matches("[0-9a-f]{32}"));
        assertTrue(seen.get(LogMDCFilter.MDC_KEY_START_TIME).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));

        // The same request is reused with a forwarded header added. The filter must now prefer the
        // first X-Forwarded-For entry over the remote address.
        request.addHeader("X-Forwarded-For", "127.0.0.8, 127.0.0.9");
        assertEquals("127.0.0.8", filter(request).get(LogMDCFilter.MDC_KEY_IP));
    }

    @Test
    void failingChainIsPassedOnAndStillClearsMdc() throws Exception {
        assertThrows(ServletException.class, () -> new LogMDCFilter().doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), (req, res) -> {
            assertNotNull(MDC.get(LogMDCFilter.MDC_KEY_REQ_ID));
            throw new ServletException("boom");
        }));
        // Checked on the same thread after the exception has left doFilter.
        assertNull(MDC.get(LogMDCFilter.MDC_KEY_REQ_ID));
    }
}
