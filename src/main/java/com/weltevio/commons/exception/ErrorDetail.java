/*
 * Pairs an ErrorCode with an optional extra message and extra object, and resolves itself to a
 * localized message through LangUtil. The no-argument constructor gives a success code. Unlike
 * ErrorCode.getMsg, the lookup is passed the whole detail rather than just the code.
 */
package com.weltevio.commons.exception;

import com.weltevio.commons.Constant;
import com.weltevio.commons.i18n.LangUtil;
import com.weltevio.commons.i18n.bo.MsgItemBO;
import com.weltevio.commons.i18n.enums.LangType;

/**
 * 错误详情
 */
public class ErrorDetail {
    private ErrorCode errorCode = null;
    private String extraMsg = null;
    private Object extraObj = null;

    public ErrorDetail() {
        // A detail made without arguments reports success through isSuccess.
        this.errorCode = new ErrorCode(ErrorCode.CODE_SUCCESS);
    }

    public ErrorDetail(String errorCode) {
        this.errorCode = new ErrorCode(errorCode);
    }

    public ErrorDetail(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorDetail(ErrorCode errorCode, String extraMsg) {
        this.errorCode = errorCode;
        this.extraMsg = extraMsg;
    }

    public ErrorDetail(ErrorCode errorCode, String extraMsg, Object extraObj) {
        this.errorCode = errorCode;
        this.extraMsg = extraMsg;
        this.extraObj = extraObj;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public void setExtraMsg(String extraMsg) {
        this.extraMsg = extraMsg;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }

    public void setMsgVar(String... msgVar) {
        // Stores the varargs array as extraObj, replacing any object set before; with no arguments
        // it stores an empty array.
        this.extraObj = msgVar;
    }

    public String getMsg() {
        return this.getMsg(Constant.DEFAULT_LANG);
    }

    public String getMsg(LangType langType) {
        MsgItemBO msgItemBo = LangUtil.getMessage(langType, this);
        if (msgItemBo == null) {
            // The fallback names only the code string, read from errorCode, so it needs errorCode
            // to be set.
            return "未定义的错误信息【" + this.getErrorCode().getCode() + "】";
        }
        return msgItemBo.getDetail();
    }

    public boolean isSuccess() {
        // True when the code string equals "success", ignoring case; a null errorCode throws here.
        return getErrorCode().suc();
    }
}
