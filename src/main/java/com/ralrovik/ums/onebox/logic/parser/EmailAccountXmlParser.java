package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.EmailAccount;

import java.util.List;

public class EmailAccountXmlParser extends BaseParser {

    /**
     * The accounts of a queryUserServiceInfo reply, in document order.
     */
    public List<EmailAccount> parse(String result) throws Exception {
        EmailAccountHandler handler = (EmailAccountHandler) readerXml(new EmailAccountHandler(), result);
        return handler.getEmailList();
    }
}
