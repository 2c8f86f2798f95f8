/*
 * Declares the email operations: three send a message at once with a given config and report
 * success in a ReturnModel, while sendQueue hands the message to a background queue instead.
 */
package com.weltevio.commons.email.service;

import com.weltevio.commons.email.EmailBO;
import com.weltevio.commons.email.RichTextEmailBO;
import com.weltevio.commons.model.ReturnModel;

public interface IEmailService {

    public ReturnModel<Boolean> sendTextEmail(EmailConfig config, EmailBO emailBo);//发送纯文本邮件

    public ReturnModel<Boolean> sendHtmlEmail(EmailConfig config, EmailBO emailBo);//发送纯html邮件

    public ReturnModel<Boolean> sendMultipleEmail(EmailConfig config, RichTextEmailBO emailBo);//发送含有html内容和附件的邮件

    /**
     * emailType takes the EMAIL_TYPE constants of EmailQueueItem: 0 text, 1 HTML, 2 HTML with
     * attachments.
     */
    public ReturnModel<Boolean> sendQueue(int emailType, EmailConfig config, EmailBO emailBo);//发送邮件
}
