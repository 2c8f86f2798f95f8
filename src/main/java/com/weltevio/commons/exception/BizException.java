/*
 * Runtime exception for business errors that carries an ErrorCode, an ErrorDetail and an optional
 * text message. Built from a message it keeps the CODE_FAIL defaults; built from a code or detail
 * it takes both from that. getMsg and toString prefer the text message and fall back to the code's
 * localized text.
 */
package com.weltevio.commons.exception;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义业务异常
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Initializers run before each constructor body, so every instance starts with a fresh
     * CODE_FAIL code and a detail holding it, which the constructors may overwrite.
     */
    private ErrorCode errorInfo = new ErrorCode(ErrorCode.CODE_FAIL);//错误码
    private ErrorDetail errorDetail = new ErrorDetail(errorInfo);//错误信息
    private String msg = null;//错误描述

    public BizException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public BizException(String msg, Throwable e) {
        super(msg, e);
        this.msg = msg;
    }

    public BizException(ErrorCode errorInfo) {
        // Only the code inside the default detail is replaced, so its extra message and object
        // stay null.
        super(errorInfo.getMsg());
        this.errorInfo = errorInfo;
        this.errorDetail.setErrorCode(errorInfo);
    }

    public BizException(ErrorDetail errorDetail) {
        super(errorDetail.getMsg());
        this.errorDetail = errorDetail;
        this.errorInfo = errorDetail.getErrorCode();
    }

    public BizException(ErrorCode errorInfo, Throwable e) {
        super(errorInfo.getMsg(), e);
        this.errorInfo = errorInfo;
        this.errorDetail.setErrorCode(errorInfo);
    }

    public ErrorCode getErrorInfo() {
        return errorInfo;
    }

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public String getMsg() {
        if (StringUtils.isEmpty(this.msg)) {
            return this.errorInfo.getMsg();
        }
        return msg;
    }

    public boolean check(ErrorCode errorInfo) {
        // Compares by reference, so a new ErrorCode with the same code string does not match.
        return (this.errorInfo == errorInfo);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The code prints through ErrorCode.toString, which gives its code string.
        builder.append("code：").append(this.errorInfo).append("，msg：");
        if (!StringUtils.isEmpty(this.msg)) {
            builder.append(this.msg);
        } else {
            builder.append(this.errorInfo.getMsg());
        }
        return builder.toString();
    }

}
