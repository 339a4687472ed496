package com.ralrovik.ums.onebox.model;

/**
 * A contact id with its name and the number it was found by.
 */
public class ContactIdAndNameInfoBean {

    private long contactId;
    private String name;
    private String number;

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
