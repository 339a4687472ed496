/*
 * Mutable key and value pair of strings; both are null until set, and nothing here checks or links
 * them.
 */
package com.ralrovik.ums.onebox.model;

/**
 * A key/value attribute of a service.
 */
public class SrvAttribute {

    private String attrKey;
    private String attrValue;

    public String getAttrKey() {
        return attrKey;
    }

    public void setAttrKey(String attrKey) {
        this.attrKey = attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }
}
