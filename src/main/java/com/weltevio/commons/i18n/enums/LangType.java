package com.weltevio.commons.i18n.enums;

/**
 * 语言类型，每种语言对应 i18n/ 下的一个消息文件
 */
public enum LangType {
    ZH_CN,//简体中文
    EN_US//英文
}
