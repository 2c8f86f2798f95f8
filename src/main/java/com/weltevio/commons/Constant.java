/*
 * Holds the library-wide default language, set to simplified Chinese.
 */
package com.weltevio.commons;

import com.weltevio.commons.i18n.enums.LangType;

/**
 * 公共常量
 */
public class Constant {

    public static final LangType DEFAULT_LANG = LangType.ZH_CN;//默认语言
}
