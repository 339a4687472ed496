/*
 * One list item made of a primary flag, a type string and a value string. Person keeps lists of
 * these for several of its attributes.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * One typed value of a profile list (music, e-mails...).
 */
public class Entry {

    /**
     * Reads false when never set.
     */
    private boolean primary;
    private String type;
    private String value;

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
