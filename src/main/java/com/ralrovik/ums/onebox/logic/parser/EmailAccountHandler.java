/*
 * Builds the account list in one pass. startElement opens an EmailAccount at each email tag.
 * endElement copies the trimmed text of the known child elements into it and appends the account
 * to the list when the email tag closes. The buffer is replaced at every start tag, so each field
 * gets only its own text.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.EmailAccount;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the user's e-mail accounts from the queryUserServiceInfo reply: one email element per
 * account, its fields in child elements named after the EmailAccount members.
 */
public class EmailAccountHandler extends DefaultHandler {

    private static final String EMAIL = "email";

    private List<EmailAccount> emailList;
    private EmailAccount email;
    private StringBuffer buf;

    @Override
    public void startDocument() throws SAXException {
        // A new list for each document, so a reused handler does not mix parses; the list is null
        // before any parse.
        emailList = new ArrayList<EmailAccount>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (EMAIL.equals(localName)) {
            // A second email tag before the first closes replaces the open account, which is then
            // never added.
            email = new EmailAccount();
        }
        buf = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        buf.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Elements outside an open email element are skipped, wrappers included.
        if (email == null) {
            return;
        }
        String data = buf.toString().trim();
        if (EMAIL.equals(localName)) {
            emailList.add(email);
            email = null;
        } else if ("emailAddressId".equals(localName)) {
            email.setEmailAddressId(data);
        } else if ("emailAddress".equals(localName)) {
            email.setEmailAddress(data);
        } else if ("emailDomain".equals(localName)) {
            email.setEmailDomain(data);
        } else if ("emailType".equals(localName)) {
            email.setEmailType(data);
        } else if ("username".equals(localName)) {
            email.setUsername(data);
        } else if ("accountname".equals(localName)) {
            email.setAccountname(data);
        } else if ("defaultEmail".equals(localName)) {
            // Only the exact text "1" marks the default account; "true" or "0" give false.
            email.setDefaultEmail("1".equals(data));
        }
    }

    public List<EmailAccount> getEmailList() {
        return emailList;
    }
}
