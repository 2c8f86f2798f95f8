/*
 * Wraps a string error code, lists the code strings in use as constants, and resolves a code to a
 * localized message. The check methods compare the code string without regard to case. getMsg
 * looks the message up through LangUtil, in Constant.DEFAULT_LANG unless a language is given.
 */
package com.weltevio.commons.exception;

import com.weltevio.commons.Constant;
import com.weltevio.commons.i18n.LangUtil;
import com.weltevio.commons.i18n.bo.MsgItemBO;
import com.weltevio.commons.i18n.enums.LangType;

/**
 * 错误码
 */
public class ErrorCode {
    /**
     * These constants are plain strings, not ErrorCode instances; callers wrap them with the
     * constructor, and each wrapper is a separate object, so two wrappers of one constant are not
     * identical.
     */
    public static final String CODE_SUCCESS = "success";
    public static final String CODE_FAIL = "fail";
    public static final String CODE_INVALID_PARAM = "invalidParameter";//参数错误
    public static final String CODE_NO_PERM = "noPermission";//没有权限
    public static final String CODE_NOT_FOUND = "notFound";

    public static final String CODE_UNKOWN_HOST = "unknownHost";
    public static final String CODE_NETWORK_TIMEOUT = "networkTimeout";
    public static final String CODE_URI_FORMAT_ERROR = "uriFormatError";
    public static final String CODE_NETWORK_ERROR = "networkError";

    public static final String CODE_DB_OPT_ERROR = "dbOptError";//数据库操作失败
    public static final String CODE_SIGN_FAIL = "signFail";
    public static final String CODE_VERIFY_SIGN_FAIL = "verifySignFail";
    public static final String CODE_ENCRY_FAIL = "encryptFail";

    public static final String CODE_DECRYPT_FAIL = "decryptFail";

    public static final String CODE_DUPLICATE = "duplicate";//重复

    public static final String CODE_INVALID_PROXY = "invalidProxy";//无效的proxy

    public static final String CODE_LINKED_DATA = "linkedData";//有关联数据

    public static final String CODE_NEED_CAPTCHA = "needCaptcha";//需要图形验证码
    public static final String CODE_INVALID_CAPTCHA = "invalidCaptcha";//无效的图形验证码
    public static final String CODE_NEED_SMS_CODE = "needSmsCode";//需要短信验证码
    public static final String CODE_INVALID_SMS_CODE = "invalidSmsCode";//无效的短信验证码
    public static final String CODE_SMS_FREQ = "smsFrequently";//发送短信过于频繁
    public static final String CODE_EMAIL_FREQ = "emailFrequently";//发送邮件过于频繁

    public static final String CODE_LOGIN_TIMEOUT = "loginTimeout";//登录超时
    public static final String CODE_LOGIN_PWD_ERROR = "loginPwdError";//登录密码错误
    public static final String CODE_OLD_LOGIN_PWD_ERROR = "oldLoginPwdError";//老登录密码错误
    public static final String CODE_NEW_LOGIN_PWD_ERROR = "newLoginPwdError";//新登录密码错误
    public static final String CODE_LOGIN_USER_NOT_EXIST = "loginUserNotExist";//登录用户不存在
    public static final String CODE_LOGIN_USER_LOCKED = "loginUserLocked";//登录用户被锁定
    public static final String CODE_FIND_PWD_LINK_EXPIRED = "findPwdLinkExpired";//找回密码链接过期

    /**
     * May be null; the check methods then return false, since equalsIgnoreCase with a null
     * argument is false.
     */
    private String code = null;

    public ErrorCode(String code) {
        this.code = code;
    }

    public String toString() {
        return getCode();
    }

    //get set--------------------------------------
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    //get set--------------------------------------

    public boolean suc() {
        // Case is ignored, so "SUCCESS" also counts as success.
        return CODE_SUCCESS.equalsIgnoreCase(this.getCode());
    }

    public boolean isNetworkTimeout() {
        // An invalid proxy counts as a timeout here, and through this as a network error as well.
        return (CODE_NETWORK_TIMEOUT.equalsIgnoreCase(this.getCode())) || (CODE_INVALID_PROXY.equalsIgnoreCase(this.getCode()));
    }

    public boolean isNetworkError() {
        // For example "unknownHost" counts as a network error but not as a timeout.
        return (isNetworkTimeout()) || (CODE_NETWORK_ERROR.equalsIgnoreCase(this.getCode())) || (CODE_UNKOWN_HOST.equalsIgnoreCase(this.getCode())) || (CODE_URI_FORMAT_ERROR.equalsIgnoreCase(this.getCode()));
    }

    public boolean isProxyInvalid() {
        return (CODE_INVALID_PROXY.equalsIgnoreCase(this.getCode()));
    }

    public String getMsg() {
        return this.getMsg(Constant.DEFAULT_LANG);
    }

    public String getMsg(LangType langType) {
        // LangUtil resolves the message for this code in the given language; when it finds none,
        // the fallback text below names the code, e.g. 【fail】 for CODE_FAIL.
        MsgItemBO msgItemBo = LangUtil.getMessage(langType, this);
        if (msgItemBo == null) {
            return "未定义的错误信息【" + this.getCode() + "】";
        }
        return msgItemBo.getDetail();
    }

}
