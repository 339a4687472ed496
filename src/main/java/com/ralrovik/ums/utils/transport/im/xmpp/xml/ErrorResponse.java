/*
 * Holds an IQ error as three strings with getters and setters and no logic.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * The error child of an IQ: type, text and code.
 */
public class ErrorResponse {

    private String type;
    private String text;
    /**
     * The code is a string, so it compares with equals and not as a number.
     */
    private String code;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
