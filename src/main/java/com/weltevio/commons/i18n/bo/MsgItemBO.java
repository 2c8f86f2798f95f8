/*
 * Holds one resolved message text. Only the constructor sets it, and no setter exists.
 */
package com.weltevio.commons.i18n.bo;

/**
 * 消息条目
 */
public class MsgItemBO {

    private String detail = null;//消息内容

    public MsgItemBO(String detail) {
        this.detail = detail;
    }

    //get set--------------------------------------
    public String getDetail() {
        return detail;
    }
    //get set--------------------------------------
}
