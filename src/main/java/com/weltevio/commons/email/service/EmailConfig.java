/*
 * Builder collects the SMTP host, port, account and flags. build turns the connection settings
 * into JavaMail session Properties and copies the account settings onto a new EmailConfig. Host,
 * port, SSL and debug survive only inside props. auth is kept both as a field and as
 * mail.smtp.auth. EmailConfig itself exposes only getters, so its values come from build.
 */
package com.weltevio.commons.email.service;

import java.util.Properties;

/***
 * 发送邮件的配置，由Builder构造
 */
public class EmailConfig {

    private String email = null;//发件账号
    private String password = null;//密码
    private String displayName = null;//显示的发件人名称
    private boolean auth = false;//是否需要授权验证
    private boolean anonymous = false;//不授权时是否匿名登录
    private Properties props = null;//JavaMail会话参数

    //get set--------------------------------------
    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Properties getProps() {
        return props;
    }
    //get set--------------------------------------

    public static class Builder {
        private String host = null;
        private int port = 25;
        private String email = null;
        private String password = null;
        private String displayName = null;
        private boolean auth = false;
        private boolean anonymous = false;
        private boolean ssl = false;
        private boolean debug = false;

        /**
         * Host, port, account and password are passed by position. The flags stay false and
         * displayName stays null until their chained setters are called.
         */
        public Builder(String host, int port, String email, String password) {
            this.host = host;
            this.port = port;
            this.email = email;
            this.password = password;
        }

        public Builder auth(boolean auth) {
            this.auth = auth;
            return this;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder ssl(boolean ssl) {
            this.ssl = ssl;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public EmailConfig build() {
            Properties props = new Properties();
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.smtp.host", host);
            props.setProperty("mail.smtp.port", String.valueOf(port));
            // Booleans are stored as the strings "true" or "false", the form JavaMail reads for
            // these keys.
            props.setProperty("mail.smtp.auth", String.valueOf(auth));
            props.setProperty("mail.smtp.ssl.enable", String.valueOf(ssl));
            props.setProperty("mail.debug", String.valueOf(debug));

            EmailConfig config = new EmailConfig();
            config.email = email;
            config.password = password;
            config.displayName = displayName;
            config.auth = auth;
            config.anonymous = anonymous;
            config.props = props;
            return config;
        }
    }
}
