/*
 * Tests the HTTP service against local JDK HttpServers. One server answers /echo, recording the
 * last exchange and body, plus /bytes, /missing as a 404 and /chinese. A second server acts as a
 * working proxy that replies with the URI it was asked for. A plain ServerSocket accepts
 * connections but never answers, which produces timeouts. Two Spring contexts are built: one with
 * a 1000 ms read timeout, and one that also enables a proxy list whose first entry is the silent
 * socket and second the working proxy.
 */
package com.weltevio.commons.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.utils.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPart;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

/**
 * The service and the beans come from contexts that scan the library with the http.* properties
 * set; the JDK's HttpServer on 127.0.0.1 is the server and the working proxy.
 */
class HttpServiceImplTest {

    /**
     * Mixes zero and high bytes, so a lossy text conversion would fail the array comparison.
     */
    private static final byte[] BYTES = {0, 1, (byte) 0xfe, (byte) 0xff};

    private static HttpServer server;
    private static HttpServer proxy;
    private static ServerSocket silent;
    private static String base;
    private static AnnotationConfigApplicationContext context;
    private static AnnotationConfigApplicationContext proxyContext;
    private static IHttpService httpService;

    /**
     * volatile because handlers run on server threads while the assertions run on the test thread.
     */
    private static volatile HttpExchange lastExchange;
    private static volatile String lastBody;

    @BeforeAll
    static void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // Replies echo: plus the request body, after storing the exchange and body for inspection.
        server.createContext("/echo", exchange -> reply(exchange, 200, "echo:" + record(exchange)));
        server.createContext("/bytes", exchange -> reply(exchange, 200, "application/octet-stream", BYTES));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such thing"));
        server.createContext("/chinese", exchange -> reply(exchange, 200, "text/plain", "中文内容".getBytes(StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        proxy = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // A proxied request carries the absolute target URL as its URI, so the reply shows which
        // target passed through.
        proxy.createContext("/", exchange -> reply(exchange, 200, "proxied " + exchange.getRequestURI()));
        proxy.start();
        // takes connections into its backlog and never answers
        silent = new ServerSocket(0, 50, loopback);

        // A 1000 ms read timeout keeps the silent-socket cases short.
        context = context("http.rest.read-timeout", "1000");
        httpService = context.getBean("httpService", IHttpService.class);
        // The list is comma separated with a space. The silent entry comes first, so the working
        // proxy is reached only by moving to the second entry.
        proxyContext = context("http.rest.read-timeout", "1000", "http.proxy.enabled", "true",
                "http.proxy.hostList", "127.0.0.1:" + silent.getLocalPort() + ", 127.0.0.1:" + proxy.getAddress().getPort());
    }

    @AfterAll
    static void stop() throws IOException {
        context.close();
        proxyContext.close();
        server.stop(0);
        proxy.stop(0);
        silent.close();
    }

    /**
     * Alternating key and value arguments become a property source added first, so it overrides
     * the other sources. Scan and refresh run only after it is in place, so the beans see these
     * values.
     */
    private static AnnotationConfigApplicationContext context(String... properties) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put(properties[i], properties[i + 1]);
        }
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", map));
        context.scan("com.weltevio.commons");
        context.refresh();
        return context;
    }

    private static String record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        // Reads until read returns 0 or -1, then keeps the whole body.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        lastExchange = exchange;
        lastBody = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return lastBody;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The length must be sent before the body, and close finishes the response.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    void postsJsonWithToken() {
        // The third argument must arrive as the token header, and the body as a JSON content type.
        HttpRet ret = httpService.post(base + "/echo", "{\"a\":1}", "tok-1");

        assertTrue(ret.suc());
        assertEquals("echo:{\"a\":1}", ret.getData());
        assertEquals("application/json;charset=UTF-8", lastExchange.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("tok-1", lastExchange.getRequestHeaders().getFirst("token"));
    }

    @Test
    void postsForm() {
        Map<String, String> form = new HashMap<>();
        form.put("name", "张三");
        HttpRet ret = httpService.postForm(base + "/echo", form);

        assertTrue(ret.suc());
        // Form values are UTF-8 percent-encoded: 张三 becomes %E5%BC%A0%E4%B8%89.
        assertEquals("name=%E5%BC%A0%E4%B8%89", lastBody);
        assertTrue(lastExchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    void getsTextAndBytes() {
        // A GET has an empty body, so echo returns just echo:.
        assertEquals("echo:", httpService.get(base + "/echo").getData());
        assertEquals("GET", lastExchange.getRequestMethod());
        assertArrayEquals(BYTES, (byte[]) httpService.getBytes(base + "/bytes").getData());
    }

    @Test
    void forwardsUploadedFileWithParameters() {
        MockHttpServletRequest upload = new MockHttpServletRequest("POST", "/upload");
        upload.setContentType("multipart/form-data");
        upload.addPart(new MockPart("file", "a.txt", "file content".getBytes(StandardCharsets.UTF_8)));
        upload.addParameter("note", "hello");

        // The multipart wrapper exposes the uploaded part and the plain parameter, and both must
        // appear in the forwarded body along with the token.
        HttpRet ret = httpService.forwardFile(base + "/echo", "file", new StandardMultipartHttpServletRequest(upload), "tok-2");

        assertTrue(ret.suc());
        assertEquals("tok-2", lastExchange.getRequestHeaders().getFirst("token"));
        assertTrue(lastBody.contains("name=\"file\"; filename=\"a.txt\""), lastBody);
        assertTrue(lastBody.contains("file content"), lastBody);
        assertTrue(lastBody.contains("name=\"note\""), lastBody);
        assertTrue(lastBody.contains("hello"), lastBody);
    }

    @Test
    void reportsFailuresAsErrorCodes() throws IOException {
        // A 404 maps to CODE_NETWORK_ERROR, while the response body is still returned as data.
        HttpRet missing = httpService.get(base + "/missing");
        assertEquals(ErrorCode.CODE_NETWORK_ERROR, missing.getErrorInfo().getCode());
        assertEquals("no such thing", missing.getData());

        // The space makes the URI invalid, so it is reported as CODE_URI_FORMAT_ERROR.
        assertEquals(ErrorCode.CODE_URI_FORMAT_ERROR, httpService.get("ht tp://127.0.0.1/").getErrorInfo().getCode());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Connecting to the just-freed port is refused, which is also reported as a network error.
        assertEquals(ErrorCode.CODE_NETWORK_ERROR, httpService.get("http://127.0.0.1:" + closedPort + "/").getErrorInfo().getCode());

        // The silent socket accepts but never replies, so the 1000 ms read timeout gives
        // CODE_NETWORK_TIMEOUT.
        assertEquals(ErrorCode.CODE_NETWORK_TIMEOUT, httpService.post("http://127.0.0.1:" + silent.getLocalPort() + "/", "{}").getErrorInfo().getCode());
    }

    @Test
    void movesToTheNextProxyWhenOneIsDead() throws IOException {
        // Confirms that the working proxy answers the probe before the service is expected to
        // choose it.
        assertTrue(HttpUtil.checkProxy("127.0.0.1", proxy.getAddress().getPort(), 3000));
        IHttpService proxied = proxyContext.getBean("httpService", IHttpService.class);
        // The reply text proves that the request went through the working proxy rather than
        // straight to the server.
        HttpRet ret = proxied.post(base + "/echo", "{}", null, true);

        assertTrue(ret.suc());
        assertEquals("proxied " + base + "/echo", ret.getData());
    }

    @Test
    void restTemplateBeanReadsUtf8Text() {
        RestTemplate restTemplate = context.getBean("restTemplate", RestTemplate.class);
        // /chinese declares text/plain with no charset, so this passes only if the bean's String
        // conversion reads the body as UTF-8.
        assertEquals("中文内容", restTemplate.getForObject(base + "/chinese", String.class));
    }
}
