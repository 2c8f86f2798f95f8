/*
 * Declares the HTTP operations: JSON or custom-content POSTs, form POSTs, GETs returning a String
 * or bytes, and multipart file forwarding, each returning an HttpRet.
 */
package com.weltevio.commons.http;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

public interface IHttpService {

    HttpRet post(String url, String data);

    HttpRet post(String url, String data, String token);

    HttpRet post(String url, String data, Map<String, String> headerMap);

    HttpRet post(String url, String data, Map<String, String> headerMap, boolean proxy);

    HttpRet post(String url, String data, Map<String, String> headerMap, String contentType, boolean proxy);

    HttpRet postForm(String url, Map<String, String> formData);

    /**
     * Header values are lists here, so one header name can carry several values.
     */
    HttpRet postForm(String url, Map<String, String> formData, Map<String, List<String>> headerMap);

    HttpRet postForm(String url, Map<String, String> formData, boolean proxy);

    HttpRet get(String url);

    HttpRet getBytes(String url);

    HttpRet forwardFile(String url, String fileKey, StandardMultipartHttpServletRequest request, String token);
}
