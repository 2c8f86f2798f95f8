/*
 * Checks message lookup through ErrorCode, ErrorDetail, HttpRet and BizException. Messages come in
 * Chinese by default, and English can be asked for. An unknown code yields a fallback text naming
 * the code. ErrorDetail.setMsgVar fills the message's placeholder.
 */
package com.weltevio.commons.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weltevio.commons.http.HttpRet;
import com.weltevio.commons.i18n.enums.LangType;

import org.junit.jupiter.api.Test;

class ErrorMessageTest {

    @Test
    void codeMessagesInTheDefaultLanguageAndInEnglish() {
        ErrorCode errorCode = new ErrorCode(ErrorCode.CODE_NETWORK_TIMEOUT);
        assertEquals("网络超时", errorCode.getMsg());
        assertEquals("Network timeout", errorCode.getMsg(LangType.EN_US));
        assertEquals("Network error", new HttpRet(ErrorCode.CODE_NETWORK_ERROR).getMsg(LangType.EN_US));
    }

    @Test
    void codeWithoutMessageNamesTheCode() {
        assertEquals("未定义的错误信息【noSuchCode】", new ErrorCode("noSuchCode").getMsg());
        // The fallback text stays Chinese even when EN_US is requested.
        assertEquals("未定义的错误信息【noSuchCode】", new ErrorDetail("noSuchCode").getMsg(LangType.EN_US));
    }

    @Test
    void detailFillsMessageVariables() {
        ErrorDetail errorDetail = new ErrorDetail(new ErrorCode(ErrorCode.CODE_INVALID_PARAM));
        // The variable lands in the {0} slot of both the Chinese and the English message.
        errorDetail.setMsgVar("mobile");
        assertEquals("参数错误【mobile】", errorDetail.getMsg());
        assertEquals("Invalid parameter [mobile]", errorDetail.getMsg(LangType.EN_US));
    }

    @Test
    void bizExceptionCarriesCodeOrOwnText() {
        ErrorCode errorCode = new ErrorCode(ErrorCode.CODE_NO_PERM);
        BizException byCode = new BizException(errorCode);
        // A BizException built from a code uses that code's resolved text as its exception
        // message.
        assertEquals("没有权限", byCode.getMessage());
        assertEquals("没有权限", byCode.getMsg());
        assertEquals(errorCode, byCode.getErrorDetail().getErrorCode());

        // Built from text alone, the exception reports CODE_FAIL and uses the text as both message
        // and msg.
        BizException byText = new BizException("余额不足");
        assertEquals("余额不足", byText.getMessage());
        assertEquals("余额不足", byText.getMsg());
        assertEquals(ErrorCode.CODE_FAIL, byText.getErrorInfo().getCode());
        // toString is expected in exactly this form, with full-width colons and comma.
        assertEquals("code：fail，msg：余额不足", byText.toString());
    }
}
