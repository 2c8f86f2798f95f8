/*
 * Holds one queued email: the sending config, the message data and a type code that picks which
 * send method a polling worker calls. sendQueue builds these items and the workers read them back.
 */
package com.weltevio.commons.email;

import com.weltevio.commons.email.service.EmailConfig;

/***
 * 邮件对象
 */
public class EmailQueueItem {

    /**
     * These codes match the worker loop's branches; an item with any other type is taken off the
     * queue and dropped without sending.
     */
    public static final int EMAIL_TYPE_TEXT = 0;//纯文本
    public static final int EMAIL_TYPE_HTML = 1;
    public static final int EMAIL_TYPE_MULT = 2;

    private EmailConfig config = null;//发送邮件的配置
    private int emailType = EMAIL_TYPE_TEXT;
    private EmailBO emailBo = null;//邮件对象

    public EmailConfig getConfig() {
        return config;
    }

    public void setConfig(EmailConfig config) {
        this.config = config;
    }

    public int getEmailType() {
        return emailType;
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public EmailBO getEmailBo() {
        return emailBo;
    }

    public void setEmailBo(EmailBO emailBo) {
        this.emailBo = emailBo;
    }
}
