package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import java.io.Serializable;

/**
 * A name/value pair of a contact: a chat, social or other account (type name and account id).
 */
public class AccountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public AccountBean() {
    }

    public AccountBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
