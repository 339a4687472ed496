package com.ralrovik.ums.more.setting.model;

/**
 * E-mail service settings as stored and sent.
 */
public class SetEmailService {

    private EmailProperty property;

    public EmailProperty getProperty() {
        return property;
    }

    public void setProperty(EmailProperty property) {
        this.property = property;
    }
}
