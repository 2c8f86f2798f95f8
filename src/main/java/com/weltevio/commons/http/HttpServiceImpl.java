/*
 * Sends HTTP requests through RestTemplate and folds the result into an HttpRet. The JSON, form
 * and GET overloads fill in headers and a body, then funnel into exchange. exchange builds a fresh
 * HttpClientConfig per call from this bean's properties, maps network exceptions to error codes,
 * and retries with the next configured proxy while a failure is classified as a bad proxy. Each
 * exchange attempt is logged in detail when enabled. forwardFile builds a multipart request
 * instead and calls RestTemplate directly, without proxy, retry or error mapping.
 */
package com.weltevio.commons.http;

import com.alibaba.fastjson.JSON;
import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.utils.HttpUtil;
import com.weltevio.commons.utils.StringUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

@Service("httpService")
public class HttpServiceImpl implements IHttpService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Same property keys and defaults as HttpClientConfig; these values are copied into the
     * per-call config instance created in exchange and forwardFile.
     */
    @Value("${http.rest.read-timeout:30000}")
    private int readTimeout;

    @Value("${http.rest.connect-timeout:15000}")
    private int connectTimeout;

    @Value("${http.proxy.enabled:false}")
    private Boolean enabled;

    @Value("${http.proxy.hostList:}")
    private String hosts;

    /**
     * Turns the full request and response dump in printDetailLog on or off; it is on by default.
     */
    @Value("${http.log.detail:true}")
    private Boolean detailLog;

    @Autowired
    private HttpClientConfig httpClientConfig;


    /**
     * 发送 POST 请求，数据为 JSON 格式
     * @param url
     * @param data
     * @return
     */
    @Override
    public HttpRet post(String url, String data) {
        // The cast picks the Map overload over the String-token one, since a bare null would match
        // both and be ambiguous.
        return this.post(url, data, (Map<String, String>)null);
    }

    @Override
    public HttpRet post(String url, String data, String token) {
        Map<String, String> headerMap = new HashMap<>();
        // Sends the token as a header named "token"; printDetailLog masks this header's value.
        headerMap.put("token", token);
        return this.post(url, data, headerMap);
    }

    /**
     * 发送 POST 请求，数据为 JSON 格式
     * @param url
     * @param data
     * @param headerMap header 参数 Map<key, value>
     * @return
     */
    @Override
    public HttpRet post(String url, String data, Map<String, String> headerMap) {
        return this.post(url, data, headerMap, false);
    }


    /**
     * 发送 POST 请求，数据为 JSON 格式
     * @param url
     * @param data
     * @param headerMap header 参数 Map<key, value>
     * @param proxy 是否使用代理
     * @return
     */
    @Override
    public HttpRet post(String url, String data, Map<String, String> headerMap, boolean proxy) {
        return this.post(url, data, headerMap, "application/json;charset=UTF-8", proxy);
    }


    /**
     * 发送 POST 请求
     * @param url
     * @param data
     * @param headerMap header 参数 Map<key, value>
     * @param contentType 内容类型 默认为 application/json;charset=UTF-8
     * @param proxy 是否使用代理
     * @return
     */
    @Override
    public HttpRet post(String url, String data, Map<String, String> headerMap, String contentType, boolean proxy) {
        // A null content type falls back to JSON with UTF-8, the same value the four-argument
        // overload passes.
        if (contentType == null) {
            contentType = "application/json;charset=UTF-8";
        }

        // 设置Headers
        HttpHeaders headers = new HttpHeaders();
        // Caller headers are added after these two, so a caller-supplied Content-Type becomes a
        // second value rather than replacing the first.
        headers.add("Content-Type", contentType);
        headers.add("Accept-Charset", "utf-8");
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headers.add(key, headerMap.get(key));
            }
        }

        HttpEntity<String> rawEntity = new HttpEntity<String>(data, headers);

        return this.exchange(url, HttpMethod.POST, rawEntity, String.class, proxy);
    }


    /**
     * 发送 POST 表单请求(application/x-www-form-urlencoded)
     * @param url
     * @param formData 表单数据
     * @return
     */
    @Override
    public HttpRet postForm(String url, Map<String, String> formData) {
        return this.postForm(url, formData, false);
    }

    /**
     * 发送 POST 表单请求(application/x-www-form-urlencoded)
     * @param url
     * @param formData 表单数据
     * @param headerMap 头部数
     * @return
     */
    @Override
    public HttpRet postForm(String url, Map<String, String> formData, Map<String, List<String>> headerMap) {
        // 设置Headers
        HttpHeaders headers = new HttpHeaders();
        // Unlike the other form overload, this one always goes through exchange without a proxy;
        // each header key may carry several values, and all of them are added.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headers.addAll(key, headerMap.get(key));
            }
        }

        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        // Each form field carries a single value; the map must not be null, since its keys are
        // read directly.
        for (String key : formData.keySet()) {
            params.add(key, formData.get(key));
        }
        HttpEntity<MultiValueMap<String, String>> formEntity = new HttpEntity<MultiValueMap<String, String>>(params, headers);
        return this.exchange(url, HttpMethod.POST, formEntity, String.class);
    }

    /**
     * 发送 POST 表单请求(application/x-www-form-urlencoded)
     * @param url
     * @param formData
     * @param proxy 是否使用代理
     * @return
     */
    @Override
    public HttpRet postForm(String url, Map<String, String> formData, boolean proxy) {
        // 设置Headers
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        for (String key : formData.keySet()) {
            params.add(key, formData.get(key));
        }
        HttpEntity<MultiValueMap<String, String>> formEntity = new HttpEntity<MultiValueMap<String, String>>(params, headers);
        return this.exchange(url, HttpMethod.POST, formEntity, String.class, proxy);
    }

    /**
     * 发送 GET 请求
     * @param url
     * @return
     */
    @Override
    public HttpRet get(String url) {
        // No entity, so no request headers or body; the response body is read as a String.
        return this.exchange(url, HttpMethod.GET, null, String.class);
    }


    /**
     * 发送 GET 请求，返回原始bytes
     * @param url
     * @return
     */
    @Override
    public HttpRet getBytes(String url) {
        // Same as get, but reads the body as raw bytes.
        return this.exchange(url, HttpMethod.GET, null, byte[].class);
    }

    /**
     * 转发文件
     * @param url       目标URL
     * @param fileKey   文件键
     * @param request   请求文件
     * @param token     token头部
     * @return
     */
    @Override
    public HttpRet forwardFile(String url, String fileKey, StandardMultipartHttpServletRequest request, String token) {
        return this.forwardFile(url, fileKey, request, token, String.class);
    }


    /**
     * 发送请求-统一处理
     *
     * @param url
     * @param method
     * @param entity
     * @param responseType
     * @param <T>
     * @return
     */
    private <T> HttpRet exchange(String url, HttpMethod method, HttpEntity entity, Class<T> responseType) {
        // Defaults to no proxy; used by the GET calls and the header-taking form call.
        return this.exchange(url, method, entity, responseType, false);
    }

    /**
     * 发送请求
     *
     * @param url
     * @param method
     * @param entity
     * @param responseType
     * @param proxy 是否使用代理，true 是 false 否
     * @param <T>
     * @return
     */
    private <T> HttpRet exchange(String url, HttpMethod method, HttpEntity entity, Class<T> responseType, boolean proxy) {
        // A new config per call keeps the proxy list and index private to this request, so
        // concurrent calls do not move each other's proxy.
        HttpClientConfig httpClientConfig = new HttpClientConfig();
        RestTemplate restTemplate = httpClientConfig.restTemplateWithAgent(this.readTimeout, this.connectTimeout, this.hosts, proxy);

        HttpRet httpRet = null;
        // Retries only while the result is classified as an invalid proxy and nextProxy found
        // another one. With two proxies, the first attempt times out and the proxy check fails, so
        // nextProxy moves to index 1 and the same RestTemplate retries through it. If that also
        // fails, nextProxy returns false and the last invalid-proxy result is returned.
        do {
            httpRet = exchange(url, method, entity, responseType, restTemplate, httpClientConfig);
            if (httpRet.getErrorInfo().isProxyInvalid()) {
                logger.warn("代理无效，切换代理");
            }
        } while (httpRet.getErrorInfo().isProxyInvalid() && httpClientConfig.nextProxy());

        return httpRet;
    }


    /**
     * 发送请求
     *
     * @param url
     * @param method
     * @param entity
     * @param responseType
     * @param <T>
     * @return
     */
    private <T> HttpRet exchange(String url, HttpMethod method, HttpEntity entity, Class<T> responseType, RestTemplate restTemplate, HttpClientConfig httpClientConfig) {
        ResponseEntity<T> ret = null;
        Exception err = null;
        try {
            // Exceptions from the call are caught below and turned into an HttpRet with an error
            // code.
            ret = restTemplate.exchange(url, method, entity, responseType);
        } catch (Exception e) {
            err = e;
            String body = null;
            // Only a client-error (4xx) exception carries a body here; for every other failure the
            // returned body is null.
            if (e instanceof HttpClientErrorException) {
                HttpClientErrorException exception = (HttpClientErrorException) e;
                body = exception.getResponseBodyAsString();
            }
            logger.warn("网络异常！【" + e.getMessage() + "】", e);
            // Classifies by the exception's cause: Spring wraps I/O failures such as an unknown
            // host or a read timeout in a ResourceAccessException whose cause is the original
            // exception. An HttpClientErrorException has no cause, so a 4xx response ends up as
            // CODE_NETWORK_ERROR with its body.
            Throwable throwable = e.getCause();
            if (throwable != null) {
                if (throwable instanceof UnknownHostException) {
                    return new HttpRet(body, ErrorCode.CODE_UNKOWN_HOST);
                } else if (throwable instanceof URISyntaxException) {
                    return new HttpRet(body, ErrorCode.CODE_URI_FORMAT_ERROR);
                } else if (throwable instanceof SocketTimeoutException) {
                    // 如果使用代理，可能是代理问题导致
                    if (httpClientConfig.getEnabled() && !checkProxy(httpClientConfig.getProxyHost(), httpClientConfig.getProxyPort())) {
                        return new HttpRet(body, ErrorCode.CODE_INVALID_PROXY);
                    }
                    return new HttpRet(body, ErrorCode.CODE_NETWORK_TIMEOUT);
                }
            }
            return new HttpRet(body, ErrorCode.CODE_NETWORK_ERROR);
        } finally {
            // Runs for both success and failure, before either return value reaches the caller;
            // ret is null on failure and err is null on success.
            printDetailLog(url, httpClientConfig, entity, ret, err);
        }

        // Reached only when the call returned normally, so ret is set; the status code is not
        // stored here.
        return new HttpRet<T>(ret.getBody(), ret.getHeaders());
    }

    /**
     * 转发文件
     * @param url           目标URL
     * @param fileKey       文件键
     * @param request       请求文件请求
     * @param responseType  返回响负类型
     * @param <T>
     * @return
     */
    public <T> HttpRet forwardFile(String url, String fileKey, StandardMultipartHttpServletRequest request, Class<T> responseType) {
        return this.forwardFile(url, fileKey, request, (String)null, responseType);
    }

    /**
     * 转发文件
     * @param url           目标URL
     * @param fileKey       文件键
     * @param request       请求文件请求
     * @param token         token
     * @param responseType  返回响负类型
     * @param <T>
     * @return
     */
    public <T> HttpRet forwardFile(String url, String fileKey, StandardMultipartHttpServletRequest request, String token, Class<T> responseType) {
        Map<String, String> headerMap = new HashMap<>(16);
        // The token header is added even when token is null, as with the two-argument overload.
        headerMap.put("token", token);

        return this.forwardFile(url, fileKey, request, headerMap, responseType);
    }

    /**
     * 转发文件
     * @param url           目标URL
     * @param fileKey       文件键
     * @param request       请求文件请求
     * @param headerMap     请求头部
     * @param responseType  返回响负类型
     * @param <T>
     * @return
     */
    public <T> HttpRet forwardFile(String url, String fileKey, StandardMultipartHttpServletRequest request, Map<String, String> headerMap, Class<T> responseType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headers.add(key, headerMap.get(key));
            }
        }

        //设置请求体，注意是LinkedMultiValueMap
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // The file goes in as a Resource part under fileKey, and each plain request parameter
        // follows as its own part; getParameter returns only the first value of a repeated
        // parameter.
        parts.add(fileKey, request.getFile(fileKey).getResource());
        Enumeration<String> enumeration = request.getParameterNames();
        String key = null;
        while (enumeration.hasMoreElements()) {
            key = enumeration.nextElement();
            parts.add(key, request.getParameter(key));
        }

        //用HttpEntity封装整个请求报文
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(parts, headers);

        // No proxy and no retry; unlike exchange, exceptions from postForEntity reach the caller
        // and nothing is detail-logged.
        HttpClientConfig httpClientConfig = new HttpClientConfig();
        RestTemplate restTemplate = httpClientConfig.restTemplateWithAgent(this.readTimeout, this.connectTimeout, this.hosts, false);
        ResponseEntity<T> responseEntity = restTemplate.postForEntity(url, httpEntity, responseType);
        return new HttpRet<T>(responseEntity.getBody(), responseEntity.getHeaders());
    }

    /**
     * Builds one multi-line log record of the URL, the client config serialized to JSON through
     * its getters, the request headers and body, and the response headers and body; for a 4xx
     * failure the response part comes from the exception.
     */
    private void printDetailLog(String url, HttpClientConfig httpClientConfig, HttpEntity entity, ResponseEntity ret, Exception e) {
        if (!detailLog) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("\n\n***************************** 打印报文开始 *******************************\n\n");
        builder.append("URL：").append("\n").append(url).append("\n");
        builder.append("httpClient配置信息：").append("\n").append(JSON.toJSONString(httpClientConfig));
        builder.append("\n------------------------------------------\n");

        builder.append("请求Headers：").append("\n");
        if (entity != null && entity.getHeaders() != null) {
            HttpHeaders httpHeaders = entity.getHeaders();
            for (String key : httpHeaders.keySet()) {
                List<String> list = httpHeaders.get(key);
                for (String value : list) {
                    // token 不输出明文
                    builder.append(key).append("=").append("token".equalsIgnoreCase(key) ? "******" : value).append("\n");
                }
            }
        }

        builder.append("请求Body：").append("\n");
        if (entity != null && entity.getBody() != null) {
            // Request bodies pass through truncatedMsg; a form body is logged as the map's
            // toString.
            builder.append(StringUtil.truncatedMsg(entity.getBody().toString()));
        }

        builder.append("\n------------------------------------------\n");

        builder.append("返回Headers：").append("\n");
        HttpHeaders httpHeaders = null;
        if (ret != null) {
            httpHeaders = ret.getHeaders();
        } else if (e != null && e instanceof HttpClientErrorException) {
            HttpClientErrorException exception = (HttpClientErrorException) e;
            httpHeaders = exception.getResponseHeaders();
        }

        if (httpHeaders != null) {
            for (String key : httpHeaders.keySet()) {
                List<String> list = httpHeaders.get(key);
                for (String value : list) {
                    builder.append(key).append("=").append(value).append("\n");
                }
            }
        }

        builder.append("返回Body：").append("\n");
        if (ret != null) {
            builder.append(StringUtil.truncatedMsg(ret.getBody() == null ? "" : ret.getBody().toString()));
        } else if (e != null && e instanceof HttpClientErrorException) {
            HttpClientErrorException exception = (HttpClientErrorException) e;
            // The error body is appended without truncatedMsg.
            builder.append(exception.getResponseBodyAsString());
        }

        builder.append("\n\n**************************** 打印报文结束 ********************************\n");
        logger.info(builder.toString());
    }


    /**
     * Returns true when the check itself throws IOException, so in exchange an unverifiable proxy
     * is treated as working and the failure is reported as a timeout, not a proxy switch.
     */
    private boolean checkProxy(String host, int port) {
        logger.info("检查代理是否有效【" + host + ":" + port + "】");
        try {
            return HttpUtil.checkProxy(host, port, 3000);
        } catch (IOException e) {
            logger.warn("检查代理异常！【" + host + ":" + port + "】", e);
            return true;
        }
    }

    /**
     * Runs checkProxy once outside Spring; no injected value is needed because checkProxy only
     * logs and calls HttpUtil.
     */
    public static void main(String[] args) {
        HttpServiceImpl httpService = new HttpServiceImpl();
        boolean ret = httpService.checkProxy("203.0.113.38", 8888);
        System.out.println(ret);
    }
}
