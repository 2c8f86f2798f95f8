/*
 * Wraps the outcome of an HTTP call: an ErrorCode, the response headers, the HTTP status and the
 * body. Success is judged only from the ErrorCode, which defaults to the success code, so
 * instances built from data and headers count as successful.
 */
package com.weltevio.commons.http;

import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.i18n.enums.LangType;

import java.io.Serializable;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

/**
 * @Description: HTTP请求返回实体结构
 */
public class HttpRet<T> implements Serializable {

    /**
     * 响应状态码
     */
    private ErrorCode   errorInfo   = new ErrorCode(ErrorCode.CODE_SUCCESS);

    /**
     * 响负头
     */
    private HttpHeaders headers     = null;

    /**
     * 请求状态
     */
    private HttpStatus  status      = null;

    /**
     * 响负内容
     */
    private T           data        = null;


    /**
     * Leaves errorInfo at its success default; used for responses that came back without an
     * exception.
     */
    public HttpRet(T data, HttpHeaders headers) {
        this.data = data;
        this.headers = headers;
    }

    public HttpRet(ErrorCode errorInfo) {
        this.errorInfo = errorInfo;
    }

    public HttpRet(String errorCode) {
        this.errorInfo = new ErrorCode(errorCode);
    }

    /**
     * Pairs an error code with whatever body was read, such as a client-error response body, which
     * may be null.
     */
    public HttpRet(T data, String errorCode) {
        this.data = data;
        this.errorInfo = new ErrorCode(errorCode);
    }

    public HttpRet(T data, HttpHeaders headers, HttpStatus status) {
        this.data = data;
        this.headers = headers;
        this.status = status;
    }

    /**
     * Delegates to the ErrorCode, so replacing errorInfo through setErrorInfo changes the result.
     */
    public boolean suc() {
        return this.errorInfo.suc();
    }

    public void setErrorInfo(ErrorCode errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getMsg() {
        return this.errorInfo.getMsg();
    }

    public String getMsg(LangType langType) {
        return this.errorInfo.getMsg(langType);
    }

    public ErrorCode getErrorInfo() {
        return errorInfo;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }
}
