/*
 * Sends email through JavaMail, either at once or through a shared queue that background workers
 * drain. Each send method builds a Session from the given config and sets sender, subject,
 * recipients and date. It then adds a body of its own kind and sends, through Transport.send when
 * auth is on or over a transport it connects itself. Failures are logged and returned as a
 * CODE_FAIL ReturnModel instead of being thrown. sendQueue wraps its arguments in an
 * EmailQueueItem and puts it on MailQueue, and the two PollMail workers started after construction
 * take items off until stopThread interrupts them.
 */
package com.weltevio.commons.email.service.impl;

import com.weltevio.commons.email.EmailBO;
import com.weltevio.commons.email.EmailQueueItem;
import com.weltevio.commons.email.MailQueue;
import com.weltevio.commons.email.RichTextEmailBO;
import com.weltevio.commons.email.service.EmailConfig;
import com.weltevio.commons.email.service.IEmailService;
import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.model.ReturnModel;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 邮件发送工具类
 */
@Service("emailService")
public class EmailServiceImpl implements IEmailService {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private EmailConfig config = null;

    /**
     * Null until startThread runs, so stopThread needs startThread to have run first.
     */
    private ExecutorService pollExecutor = null;

    /**
     * Two workers drain the shared MailQueue, so up to two messages are sent at the same time.
     * Their loops run until the bean is destroyed, so both pool threads stay busy until then.
     */
    @PostConstruct
    public void startThread() {
        ExecutorService e = Executors.newFixedThreadPool(2);
        e.submit(new PollMail());
        e.submit(new PollMail());
        pollExecutor = e;
    }

    @PreDestroy
    public void stopThread() {
        // shutdownNow interrupts both pool threads; a PollMail worker returns once the interrupt
        // reaches its sleep.
        pollExecutor.shutdownNow();
    }

    /**
     * 发送纯文本邮件
     */
    @Override
    public ReturnModel<Boolean> sendTextEmail(EmailConfig config, EmailBO emailBo) {
        Session session = null;
        // With auth on, the session carries an authenticator so Transport.send can log in with the
        // config's email and password; without it the session has no credentials and the send step
        // below connects by hand.
        if (config.isAuth()) {//需要授权验证
            session = Session.getInstance(config.getProps(), new EmailAuthenticator(config.getEmail(), config.getPassword()));
        } else {
            session = Session.getInstance(config.getProps());
        }
        MimeMessage message = new MimeMessage(session);
        try {
            if (!StringUtils.isEmpty(config.getDisplayName())) {
                // encodeText turns a non-ASCII display name into an encoded header word and leaves
                // plain ASCII as it is.
                String nick = MimeUtility.encodeText(config.getDisplayName());
                message.setFrom(new InternetAddress(config.getEmail(), nick));//设置邮件中显示的发件人名称
            } else {
                message.setFrom(new InternetAddress(config.getEmail()));
            }
            message.setSubject(emailBo.getSubject());
            // The recipient array is joined with commas and parsed again, so one entry may itself
            // hold several comma-separated addresses; a malformed address throws and ends in the
            // catch below.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.join(emailBo.getEmails(), ",")));
            message.setSentDate(new Date());//发送时间
            message.setText(emailBo.getContent());// 纯文本发送
            // saveChanges updates headers such as Content-Type and Message-ID from the content set
            // above before the message is sent.
            message.saveChanges();
            // 发送
            if (config.isAuth()) {//需要授权
                // Transport.send opens, uses and closes its own connection, taking credentials
                // from the session's authenticator.
                Transport.send(message);
            } else {
                // Without auth the transport is opened here, with the config's login unless
                // anonymous is set.
                Transport ts = session.getTransport();
                if (!config.isAnonymous()) {
                    ts.connect(config.getEmail(), config.getPassword());//采用非授权验证
                } else {
                    ts.connect();//匿名登录
                }
                try {
                    // getAllRecipients returns the TO addresses set above; the finally closes the
                    // connection even when sending throws.
                    ts.sendMessage(message, message.getAllRecipients());
                } finally {
                    ts.close();
                }
            }
        } catch (Exception e) {
            // Any failure here, from building the address to connecting, is logged and becomes a
            // CODE_FAIL result instead of an exception.
            logger.warn("发送邮件失败！", e);
            return new ReturnModel<Boolean>(false, ErrorCode.CODE_FAIL);
        }
        return new ReturnModel<Boolean>(true, ErrorCode.CODE_SUCCESS);
    }

    /**
     * 发送纯html内容邮件
     */
    @Override
    public ReturnModel<Boolean> sendHtmlEmail(EmailConfig config, EmailBO emailBo) {
        Session session = null;
        if (config.isAuth()) {//需要授权验证
            session = Session.getInstance(config.getProps(), new EmailAuthenticator(config.getEmail(), config.getPassword()));
        } else {
            session = Session.getInstance(config.getProps());
        }
        MimeMessage message = new MimeMessage(session);
        try {
            if (!StringUtils.isEmpty(config.getDisplayName())) {
                String nick = MimeUtility.encodeText(config.getDisplayName());
                message.setFrom(new InternetAddress(config.getEmail(), nick));//设置邮件中显示的发件人名称
            } else {
                message.setFrom(new InternetAddress(config.getEmail()));
            }
            message.setSubject(emailBo.getSubject());
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.join(emailBo.getEmails(), ",")));
            message.setSentDate(new Date());//发送时间
            // The whole body is declared HTML in UTF-8; no plain-text alternative is added.
            message.setContent(emailBo.getContent(), "text/html;charset=UTF-8"); // html发送
            message.saveChanges();
            // 发送
            if (config.isAuth()) {//需要授权
                // Same send step as in sendTextEmail.
                Transport.send(message);
            } else {
                Transport ts = session.getTransport();
                if (!config.isAnonymous()) {
                    ts.connect(config.getEmail(), config.getPassword());//采用非授权验证
                } else {
                    ts.connect();//匿名登录
                }
                try {
                    ts.sendMessage(message, message.getAllRecipients());
                } finally {
                    ts.close();
                }
            }
        } catch (Exception e) {
            logger.warn("发送邮件失败！", e);
            return new ReturnModel<Boolean>(false, ErrorCode.CODE_FAIL);
        }
        return new ReturnModel<Boolean>(true, ErrorCode.CODE_SUCCESS);
    }

    /**
     * 发送html内容和附件的邮件
     */
    @Override
    public ReturnModel<Boolean> sendMultipleEmail(EmailConfig config, RichTextEmailBO emailBo) {
        Session session = null;
        if (config.isAuth()) {//需要授权验证
            session = Session.getInstance(config.getProps(), new EmailAuthenticator(config.getEmail(), config.getPassword()));
        } else {
            session = Session.getInstance(config.getProps());
        }
        MimeMessage message = new MimeMessage(session);
        try {
            if (!StringUtils.isEmpty(config.getDisplayName())) {
                String nick = MimeUtility.encodeText(config.getDisplayName());
                message.setFrom(new InternetAddress(config.getEmail(), nick));//设置邮件中显示的发件人名称
            } else {
                message.setFrom(new InternetAddress(config.getEmail()));
            }
            message.setSubject(emailBo.getSubject());
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.join(emailBo.getEmails(), ",")));
            message.setSentDate(new Date());//发送时间
            // Structure built below: a mixed multipart with one part per attachment, then one body
            // part; the body is a related multipart that holds the inline images and then an
            // alternative multipart with the single HTML part.
            MimeMultipart mailContent = new MimeMultipart("mixed");
            message.setContent(mailContent);
            //附件
            if (emailBo.getAttachments() != null) {
                for (File file : emailBo.getAttachments()) {
                    MimeBodyPart attach = new MimeBodyPart();
                    // 添加附件
                    DataSource ds1 = new FileDataSource(file.getAbsoluteFile());
                    DataHandler dh1 = new DataHandler(ds1);
                    // The file name is encoded so a non-ASCII name survives in the part header.
                    attach.setFileName(MimeUtility.encodeText(file.getName()));//文件名编码
                    attach.setDataHandler(dh1);
                    mailContent.addBodyPart(attach);
                }
            }
            // 正文
            MimeBodyPart mailBody = new MimeBodyPart();
            // The related multipart groups the images with the HTML that cites them by Content-ID.
            MimeMultipart body = new MimeMultipart("related");
            mailBody.setContent(body);
            //添加图片
            if (emailBo.getImages() != null) {
                for (File imgFile : emailBo.getImages()) {
                    MimeBodyPart imgPart = new MimeBodyPart();
                    DataSource ds = new FileDataSource(imgFile.getAbsoluteFile());
                    DataHandler dh = new DataHandler(ds);
                    imgPart.setDataHandler(dh);
                    // The Content-ID is the file name in angle brackets, so the HTML refers to an
                    // image by its name, e.g. cid:logo.png for logo.png. Two images with the same
                    // name share one ID.
                    imgPart.setContentID("<" + imgFile.getName() + ">");
                    body.addBodyPart(imgPart);
                }
            }
            // 文本正文
            MimeBodyPart htmlPart = new MimeBodyPart();
            // The alternative multipart holds one HTML part only.
            MimeMultipart htmlMultipart = new MimeMultipart("alternative");
            htmlPart.setContent(htmlMultipart);
            MimeBodyPart htmlContent = new MimeBodyPart();
            htmlContent.setContent(emailBo.getContent(), "text/html;charset=UTF-8");
            htmlMultipart.addBodyPart(htmlContent);
            //添加到正文
            body.addBodyPart(htmlPart);
            // The body goes after all attachments in the mixed multipart.
            mailContent.addBodyPart(mailBody);
            message.saveChanges();
            // 发送
            if (config.isAuth()) {//需要授权
                Transport.send(message);
            } else {
                Transport ts = session.getTransport();
                if (!config.isAnonymous()) {
                    ts.connect(config.getEmail(), config.getPassword());//采用非授权验证
                } else {
                    ts.connect();//匿名登录
                }
                try {
                    ts.sendMessage(message, message.getAllRecipients());
                } finally {
                    ts.close();
                }
            }
        } catch (Exception e) {
            logger.warn("发送邮件失败！", e);
            return new ReturnModel<Boolean>(false, ErrorCode.CODE_FAIL);
        }
        return new ReturnModel<Boolean>(true, ErrorCode.CODE_SUCCESS);
    }

    /**
     * 发送邮件（线程池）
     *
     * @param emailType 0-纯文本邮件；1-纯html内容邮件；2-html内容和附件邮件
     */
    @Override
    public ReturnModel<Boolean> sendQueue(int emailType, EmailConfig config, EmailBO emailBo) {
        try {
            // Only enqueues: the result reports whether produce succeeded, not whether the mail
            // was sent, and later send failures show only in the worker's logs.
            EmailQueueItem item = new EmailQueueItem();
            item.setConfig(config);
            item.setEmailBo(emailBo);
            item.setEmailType(emailType);
            MailQueue.getMailQueue().produce(item);
        } catch (Exception e) {
            logger.info("发送邮件失败", e);
            return new ReturnModel<Boolean>(false, ErrorCode.CODE_FAIL);
        }
        return new ReturnModel<Boolean>(true, ErrorCode.CODE_SUCCESS);
    }

    /**
     * Worker loop: takes one item, sends it by its type, then sleeps 500 ms before the next take.
     */
    class PollMail implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    EmailQueueItem item = MailQueue.getMailQueue().consume();
                    // If consume returns null nothing is sent and the loop just sleeps.
                    if (item != null) {
                        logger.info("剩余邮件总数:{}", MailQueue.getMailQueue().size());
                        // The ReturnModel from each send is discarded; a failed send shows only as
                        // the send method's warn log.
                        if (item.getEmailType() == EmailQueueItem.EMAIL_TYPE_TEXT) {//纯文本邮件
                            sendTextEmail(item.getConfig(), item.getEmailBo());
                        } else if (item.getEmailType() == EmailQueueItem.EMAIL_TYPE_HTML) {//纯html邮件
                            sendHtmlEmail(item.getConfig(), item.getEmailBo());
                        } else if (item.getEmailType() == EmailQueueItem.EMAIL_TYPE_MULT) {//含有附件邮件
                            // Type 2 needs the queued EmailBO to be a RichTextEmailBO; otherwise
                            // the cast throws, the catch below logs it and the item is lost.
                            sendMultipleEmail(item.getConfig(), (RichTextEmailBO) item.getEmailBo());
                        }
                    }
                } catch (Exception e) {
                    // Catching here keeps one bad item from ending the worker.
                    logger.info("发送邮件失败", e);
                }
                try {
                    // An interrupt, sent by stopThread, ends the worker.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * 邮件验证类
     */
    static class EmailAuthenticator extends Authenticator {
        /**
         * JavaMail asks this authenticator for these credentials when an auth-enabled session
         * connects, as Transport.send does.
         */
        private String username = null;
        private String password = null;

        public EmailAuthenticator(String username, String password) {
            this.username = username;
            this.password = password;
        }

        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }


    /**
     * Manual check: sends one HTML message directly, outside Spring, so no workers start and the
     * queue is not used.
     */
    public static void main(String[] args) {
        EmailConfig.Builder builder = new EmailConfig.Builder("smtp.ym.163.com", 25, "xx@xx.com", "xxx").auth(true);
        builder.displayName("发件人测试");
        builder.ssl(false);
        builder.debug(true);
        EmailConfig emailConfig = builder.build();
        EmailServiceImpl service = new EmailServiceImpl();

        EmailBO emailBo = new EmailBO();
        emailBo.setSubject("asd1");
        emailBo.setEmails(new String[]{"recipient@mail.example"});
        emailBo.setContent("asd11f");

        service.sendHtmlEmail(emailConfig, emailBo);

    }

}
