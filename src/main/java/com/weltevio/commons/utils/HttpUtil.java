/*
 * Probes an HTTP proxy by connecting, sending a minimal OPTIONS request and reading one byte. The
 * same timeout in milliseconds limits both the connect and the read. A timeout in either phase
 * yields false. A refused connection or any other IO error propagates. A read that hits end of
 * stream still returns true.
 */
package com.weltevio.commons.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * HTTP相关工具类
 */
public class HttpUtil {

    /**
     * 检查HTTP代理是否在timeout毫秒内应答：有应答返回true，超时无应答返回false，其他IO异常抛出
     */
    public static boolean checkProxy(String host, int port, int timeout) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            OutputStream out = socket.getOutputStream();
            out.write(("OPTIONS * HTTP/1.1\r\nHost: " + host + ":" + port + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            socket.getInputStream().read();
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }
}
