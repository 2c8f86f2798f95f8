/*
 * Holds one email's subject, recipient addresses and body. Each field starts as null and is filled
 * through setters before the object goes to the mail service.
 */
package com.weltevio.commons.email;

/***
 * 邮件内容
 */
public class EmailBO {

    private String subject = null;//主题
    /**
     * One address per element. The two-recipient test expects every element in each delivered
     * message's To header.
     */
    private String[] emails = null;//收件人
    private String content = null;//内容

    //get set--------------------------------------
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String[] getEmails() {
        return emails;
    }

    public void setEmails(String[] emails) {
        this.emails = emails;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    //get set--------------------------------------
}
