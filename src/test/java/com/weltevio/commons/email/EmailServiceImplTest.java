/*
 * Drives the email service end to end against an in-memory GreenMail SMTP server. One Spring
 * context and one GreenMail instance are shared by all tests, and every mailbox is emptied before
 * each test, so received() can demand exactly one message. The cases are: plain text with login
 * and display name, html to two recipients, attachment plus inline image sent anonymously, the
 * queued path through the worker threads, and an unreachable server reported as CODE_FAIL with a
 * WARN log per attempt.
 */
package com.weltevio.commons.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weltevio.commons.email.service.EmailConfig;
import com.weltevio.commons.email.service.IEmailService;
import com.weltevio.commons.email.service.impl.EmailServiceImpl;
import com.weltevio.commons.exception.ErrorCode;
import com.weltevio.commons.model.ReturnModel;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The service comes from a context that scans the library, so startThread runs; GreenMail is the
 * SMTP server on 127.0.0.1.
 */
class EmailServiceImplTest {

    private static final String SENDER = "sender@weltevio.test";
    private static final String PASSWORD = "secret";

    private static GreenMail greenMail;
    private static AnnotationConfigApplicationContext context;
    private static IEmailService emailService;

    @TempDir
    File dir;

    @BeforeAll
    static void start() {
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // Registers the account that auth-enabled configs log in with. Address and login name are
        // both SENDER.
        greenMail.setUser(SENDER, SENDER, PASSWORD);
        context = new AnnotationConfigApplicationContext("com.weltevio.commons");
        // The bean is fetched by name and interface, so renaming the bean breaks every test here.
        emailService = context.getBean("emailService", IEmailService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
        greenMail.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        // Without this, messages delivered by an earlier test would make received() see more than
        // one.
        greenMail.purgeEmailFromAllMailboxes();
    }

    /**
     * Points at loopback with the SENDER account. Callers add flags and then call build.
     */
    private static EmailConfig.Builder config(int port) {
        return new EmailConfig.Builder("127.0.0.1", port, SENDER, PASSWORD);
    }

    /**
     * Fills any EmailBO subclass in place and returns the same object, so callers can cast back to
     * RichTextEmailBO. The subject is 主题, a space, then the content.
     */
    private static EmailBO email(EmailBO emailBo, String content, String... emails) {
        emailBo.setSubject("主题 " + content);
        emailBo.setEmails(emails);
        emailBo.setContent(content);
        return emailBo;
    }

    /**
     * Fails the test unless exactly one message arrived, then returns that message.
     */
    private static MimeMessage received() {
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        return messages[0];
    }

    @Test
    void sendsTextEmailWithAuthAndDisplayName() throws Exception {
        // auth(true) makes the service log in with SENDER and PASSWORD. The display name must come
        // back as the personal part of From.
        EmailConfig emailConfig = config(greenMail.getSmtp().getPort()).auth(true).displayName("发件人测试").build();
        ReturnModel<Boolean> ret = emailService.sendTextEmail(emailConfig, email(new EmailBO(), "hello text", "to@weltevio.test"));

        assertEquals(ErrorCode.CODE_SUCCESS, ret.getCode());
        assertTrue(ret.getData());
        MimeMessage message = received();
        assertEquals("主题 hello text", message.getSubject());
        assertEquals("发件人测试", ((InternetAddress) message.getFrom()[0]).getPersonal());
        // trim tolerates a trailing line break in the received text body.
        assertEquals("hello text", ((String) message.getContent()).trim());
    }

    @Test
    void sendsHtmlEmailToTwoRecipientsWithAccountLogin() throws Exception {
        // All flags left false, the case the test name calls account login.
        EmailConfig emailConfig = config(greenMail.getSmtp().getPort()).build();
        ReturnModel<Boolean> ret = emailService.sendHtmlEmail(emailConfig, email(new EmailBO(), "<b>html</b>", "a@weltevio.test", "b@weltevio.test"));

        assertEquals(ErrorCode.CODE_SUCCESS, ret.getCode());
        MimeMessage[] messages = greenMail.getReceivedMessages();
        // GreenMail stores one copy per recipient mailbox, so two recipients yield two messages.
        // Each copy must list both addresses in To, in the given order.
        assertEquals(2, messages.length);
        assertEquals(Arrays.asList("a@weltevio.test", "b@weltevio.test"), Arrays.asList(messages[0].getHeader("To", null).split(",\\s*")));
        assertTrue(messages[0].getContentType().startsWith("text/html"));
        assertEquals("<b>html</b>", messages[0].getContent());
    }

    @Test
    void sendsAttachmentAndInlineImageAnonymously() throws Exception {
        File attachment = new File(dir, "report.txt");
        Files.write(attachment.toPath(), "report body".getBytes(StandardCharsets.UTF_8));
        File image = new File(dir, "logo.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The html refers to the image as cid:logo.png, which must match the Content-ID built from
        // the file name.
        RichTextEmailBO emailBo = (RichTextEmailBO) email(new RichTextEmailBO(), "<img src=\"cid:logo.png\">", "to@weltevio.test");
        emailBo.setAttachments(Collections.singletonList(attachment));
        emailBo.setImages(Collections.singletonList(image));

        EmailConfig emailConfig = config(greenMail.getSmtp().getPort()).anonymous(true).build();
        assertEquals(ErrorCode.CODE_SUCCESS, emailService.sendMultipleEmail(emailConfig, emailBo).getCode());

        // Expected nesting: mixed holds the attachment first and a related part second. The
        // related part holds the inline image first and then an alternative part whose first body
        // is the html.
        MimeMultipart mixed = (MimeMultipart) received().getContent();
        assertEquals("report.txt", mixed.getBodyPart(0).getFileName());
        assertEquals("report body", mixed.getBodyPart(0).getContent());
        MimeMultipart related = (MimeMultipart) mixed.getBodyPart(1).getContent();
        assertEquals("<logo.png>", ((MimeBodyPart) related.getBodyPart(0)).getContentID());
        MimeMultipart alternative = (MimeMultipart) related.getBodyPart(1).getContent();
        assertEquals("<img src=\"cid:logo.png\">", alternative.getBodyPart(0).getContent());
    }

    @Test
    void queuedEmailIsSentByTheWorkers() throws Exception {
        EmailConfig emailConfig = config(greenMail.getSmtp().getPort()).auth(true).build();
        // The email is queued as HTML, and the call is expected to return success. Delivery
        // happens on a worker thread, so the next line waits up to 10 seconds for one incoming
        // message.
        ReturnModel<Boolean> ret = emailService.sendQueue(EmailQueueItem.EMAIL_TYPE_HTML, emailConfig, email(new EmailBO(), "queued", "to@weltevio.test"));

        assertEquals(ErrorCode.CODE_SUCCESS, ret.getCode());
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        assertEquals("主题 queued", received().getSubject());
    }

    @Test
    void unreachableServerGivesFailAndIsLogged() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port with no listener, so the SMTP
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Collects events from the service's logger so the failures can be checked as logged.
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        ((Logger) LoggerFactory.getLogger(EmailServiceImpl.class)).addAppender(log);
        ReturnModel<Boolean> ret = emailService.sendTextEmail(config(port).build(), email(new EmailBO(), "lost", "to@weltevio.test"));

        assertEquals(ErrorCode.CODE_FAIL, ret.getCode());
        assertEquals(false, ret.getData());
        // The multipart path is checked as well, with no attachments or images set.
        assertEquals(ErrorCode.CODE_FAIL, emailService.sendMultipleEmail(config(port).build(), (RichTextEmailBO) email(new RichTextEmailBO(), "lost", "to@weltevio.test")).getCode());
        ((Logger) LoggerFactory.getLogger(EmailServiceImpl.class)).detachAppender(log);
        // Exactly two WARN events, each with a throwable: one per failed send. Neither path may
        // log its failure twice or at another level.
        assertEquals(2, log.list.size());
        assertTrue(log.list.stream().allMatch(event -> event.getLevel() == Level.WARN && event.getThrowableProxy() != null));
    }
}
