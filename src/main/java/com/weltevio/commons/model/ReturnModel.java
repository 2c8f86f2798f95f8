/*
 * Serializable pair of a result value and an error code string, both fixed at construction. The
 * email tests expect CODE_SUCCESS with true, or CODE_FAIL with false.
 */
package com.weltevio.commons.model;

import java.io.Serializable;

/**
 * 返回结果：数据和错误码
 */
public class ReturnModel<T> implements Serializable {

    private T data = null;//返回数据
    private String code = null;//错误码，取值见ErrorCode

    public ReturnModel(T data, String code) {
        this.data = data;
        this.code = code;
    }

    //get set--------------------------------------
    public T getData() {
        return data;
    }

    public String getCode() {
        return code;
    }
    //get set--------------------------------------
}
