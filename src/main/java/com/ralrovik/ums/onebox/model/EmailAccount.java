/*
 * Mutable, Serializable holder of one account's identity and mail server settings. The
 * queryUserServiceInfo parse in EmailAccountHandler fills only the id, address, domain, type,
 * username, accountname and default flag. The server, port, SSL, password and count fields stay
 * null or zero from that parse and must be set by other code.
 */
package com.ralrovik.ums.onebox.model;

import java.io.Serializable;

/**
 * One e-mail account of the user (table email_config_info).
 */
public class EmailAccount implements Serializable {

    /**
     * Read from its own emailAddressId element during the parse; nothing here checks that it is
     * unique across accounts.
     */
    private String emailAddressId;
    private String username;
    private String accountname;
    /**
     * A plain string field, serialized with the rest of the object; no parse in this document sets
     * it.
     */
    private String password;
    private String emailDomain;
    private String emailAddress;
    private String emailType;
    private String pop3Address;
    /**
     * Ports are strings, so nothing here checks that they are numbers or in range.
     */
    private String pop3Port;
    private String smtpAddress;
    private String smtpPort;
    /**
     * Flag-like settings are also strings, and this class gives their values no meaning.
     */
    private String ifSmtpRequire;
    private String sendSsl;
    /**
     * The getter and setter keep the field's spelling as getRevieveSsl and setRevieveSsl, so
     * callers must use that form.
     */
    private String revieveSsl;
    private String reserveOrgEmail;
    /**
     * An int that reads 0 until set; the account parse never sets it.
     */
    private int receiveCount;
    /**
     * False until set; EmailAccountHandler sets it true only for the text "1".
     */
    private boolean defaultEmail;

    public String getEmailAddressId() {
        return emailAddressId;
    }

    public void setEmailAddressId(String emailAddressId) {
        this.emailAddressId = emailAddressId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailType() {
        return emailType;
    }

    public void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public String getPop3Address() {
        return pop3Address;
    }

    public void setPop3Address(String pop3Address) {
        this.pop3Address = pop3Address;
    }

    public String getPop3Port() {
        return pop3Port;
    }

    public void setPop3Port(String pop3Port) {
        this.pop3Port = pop3Port;
    }

    public String getSmtpAddress() {
        return smtpAddress;
    }

    public void setSmtpAddress(String smtpAddress) {
        this.smtpAddress = smtpAddress;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getIfSmtpRequire() {
        return ifSmtpRequire;
    }

    public void setIfSmtpRequire(String ifSmtpRequire) {
        this.ifSmtpRequire = ifSmtpRequire;
    }

    public String getSendSsl() {
        return sendSsl;
    }

    public void setSendSsl(String sendSsl) {
        this.sendSsl = sendSsl;
    }

    public String getRevieveSsl() {
        return revieveSsl;
    }

    public void setRevieveSsl(String revieveSsl) {
        this.revieveSsl = revieveSsl;
    }

    public String getReserveOrgEmail() {
        return reserveOrgEmail;
    }

    public void setReserveOrgEmail(String reserveOrgEmail) {
        this.reserveOrgEmail = reserveOrgEmail;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public boolean isDefaultEmail() {
        return defaultEmail;
    }

    public void setDefaultEmail(boolean defaultEmail) {
        this.defaultEmail = defaultEmail;
    }

    /**
     * Fixed at 1, so serialized accounts stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
}
