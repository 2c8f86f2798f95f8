/*
 * Builds, once during class initialization, one Properties table per LangType from the classpath,
 * and answers every lookup from that map. A missing file leaves an empty table, so that language
 * has no messages and lookups return null. A read failure aborts class initialization. The
 * ErrorDetail overload resolves the code's text first, then fills {0}, {1} placeholders when the
 * detail carries a String array.
 */
package com.weltevio.commons.i18n;

import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.exception.ErrorDetail;
import com.weltevio.commons.i18n.bo.MsgItemBO;
import com.weltevio.commons.i18n.enums.LangType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * 多语言消息：每种语言一个 UTF-8 的 i18n/语言.properties，启动时加载一次
 */
public class LangUtil {

    private static final Map<LangType, Properties> MESSAGES = new EnumMap<>(LangType.class);

    static {
        for (LangType langType : LangType.values()) {
            Properties props = new Properties();
            // The resource name is the enum name in lower case, e.g. ZH_CN gives
            // /i18n/zh_cn.properties.
            try (InputStream in = LangUtil.class.getResourceAsStream("/i18n/" + langType.name().toLowerCase() + ".properties")) {
                if (in != null) {
                    // Read through a UTF-8 Reader, because Properties.load on a raw stream assumes
                    // ISO-8859-1.
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException("加载消息文件失败【" + langType + "】", e);
            }
            MESSAGES.put(langType, props);
        }
    }

    /**
     * 该语言没有此错误码的消息时返回null
     */
    public static MsgItemBO getMessage(LangType langType, ErrorCode errorCode) {
        // Every LangType has an entry. A null langType finds none, though, and fails here with
        // NullPointerException.
        String detail = MESSAGES.get(langType).getProperty(errorCode.getCode());
        return detail == null ? null : new MsgItemBO(detail);
    }

    /**
     * 消息中的{0}、{1}…由ErrorDetail.setMsgVar设置的变量填充
     */
    public static MsgItemBO getMessage(LangType langType, ErrorDetail errorDetail) {
        MsgItemBO msgItemBo = getMessage(langType, errorDetail.getErrorCode());
        if (msgItemBo != null && errorDetail.getExtraObj() instanceof String[]) {
            // Example: "参数错误【{0}】" with {"mobile"} gives "参数错误【mobile】". MessageFormat treats
            // single quotes as escapes, so a literal apostrophe in the file must be doubled.
            return new MsgItemBO(MessageFormat.format(msgItemBo.getDetail(), (Object[]) errorDetail.getExtraObj()));
        }
        return msgItemBo;
    }
}
