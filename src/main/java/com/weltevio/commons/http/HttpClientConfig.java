/*
 * Builds the HTTP client settings for RestTemplate: timeouts, an optional list of HTTP proxies and
 * a current-proxy index. httpClientFactory applies the timeouts to one shared request factory and
 * parses the host list. When proxying is enabled, it points the factory at the proxy at proxyIdx.
 * createRestTemplate wraps that factory with a UTF-8 string converter. nextProxy moves the index
 * forward and swaps the proxy on the same factory, so a RestTemplate built earlier uses the new
 * proxy on its next request.
 */
package com.weltevio.commons.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 加载HTTP相关配置参数
 */
@Configuration
public class HttpClientConfig {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Value("${http.rest.read-timeout:30000}")
    private int readTimeout;

    @Value("${http.rest.connect-timeout:15000}")
    private int connectTimeout;

    @Value("${http.proxy.enabled:false}")
    private Boolean enabled;

    /**
     * Comma-separated host:port pairs, e.g. "proxy-a:3128,proxy-b:8080"; empty by default, which
     * leaves the factory without a proxy.
     */
    @Value("${http.proxy.hostList:}")
    private String hosts;
    /**
     * Single factory shared by every RestTemplate this instance builds, so later proxy changes
     * affect all of them.
     */
    private SimpleClientHttpRequestFactory httpRequestFactory;
    private List<InetSocketAddress> proxyHostList;
    private int proxyIdx;

    public HttpClientConfig() {
        httpRequestFactory = new SimpleClientHttpRequestFactory();
        proxyHostList = new ArrayList<>();
        proxyIdx = 0;
    }

    @Bean
    public SimpleClientHttpRequestFactory httpClientFactory() {
        httpRequestFactory.setReadTimeout(readTimeout);
        httpRequestFactory.setConnectTimeout(connectTimeout);

        if (!StringUtils.isEmpty(hosts)) {
            String[] hostArray = hosts.split(",");
            if (hostArray != null) {
                for (String host : hostArray) {
                    // An entry without a colon or with a non-numeric port throws inside the try,
                    // is logged and skipped, so the remaining entries still load.
                    String[] array = host.split(":");
                    try {
                        InetSocketAddress address = new InetSocketAddress(array[0].trim(), Integer.parseInt(array[1].trim()));
                        proxyHostList.add(address);
                    } catch (Exception e) {
                        logger.warn("配置的代理格式不对！【" + host + "】");
                    }
                }
            }

            // 配置HTTP代理
            if (enabled && proxyHostList.size() > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyHostList.get(proxyIdx));
                httpRequestFactory.setProxy(proxy);
            }
        }
        return httpRequestFactory;
    }

    @Bean
    public RestTemplate restTemplate() {
        return createRestTemplate();
    }

    /**
     * Overwrites the injected settings with the caller's values before building, so the enabled
     * flag passed here decides whether the parsed proxies are applied.
     */
    public RestTemplate restTemplateWithAgent(int readTimeout, int connectTimeout, String hosts, boolean enabled) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.hosts = hosts;
        this.enabled = enabled;

        return createRestTemplate();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Reports false when no proxy entry parsed, whatever the configured flag says.
     */
    public Boolean getEnabled() {
        if (proxyHostList == null || proxyHostList.size() == 0) {
            return false;
        }
        return enabled;
    }

    public String getProxyHost() {
        if (proxyHostList.size() <= proxyIdx) {
            return null;
        }
        return proxyHostList.get(proxyIdx).getHostName();
    }

    public int getProxyPort() {
        if (proxyHostList.size() <= proxyIdx) {
            return 0;
        }
        return proxyHostList.get(proxyIdx).getPort();
    }

    public String getHosts() {
        return hosts;
    }

    public List<InetSocketAddress> getProxyHostList() {
        return proxyHostList;
    }

    public int getProxyIdx() {
        return proxyIdx;
    }

    /**
     * Advances the index even when it fails. With two parsed proxies and index 0, the first call
     * moves to index 1 and returns true; the next moves to 2 and returns false, leaving the
     * factory on the last proxy.
     */
    public boolean nextProxy() {
        proxyIdx++;
        if (enabled && proxyHostList.size() > proxyIdx) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyHostList.get(proxyIdx));
            httpRequestFactory.setProxy(proxy);
            return true;
        }
        return false;
    }

    /**
     * 创建RestTemplate实例
     * @return
     */
    private RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate(httpClientFactory());
        ArrayList<HttpMessageConverter<?>> list = new ArrayList<>();
        StringHttpMessageConverter stringConvert = new StringHttpMessageConverter(StandardCharsets.UTF_8);
        List<MediaType> stringMediaTypes = new ArrayList<MediaType>() {
            {
                add(MediaType.TEXT_PLAIN);
                add(MediaType.TEXT_HTML);
                add(MediaType.APPLICATION_JSON);
                add(MediaType.APPLICATION_FORM_URLENCODED);
            }
        };
        stringConvert.setSupportedMediaTypes(stringMediaTypes);
        // Replaces the second entry of RestTemplate's default converter list, the string converter
        // in Spring's default ordering, with a UTF-8 one that also handles JSON and form media
        // types.
        restTemplate.getMessageConverters().set(1, stringConvert);
        return restTemplate;
    }
}
