/*
 * Mutable holder of one content part's name, size, type, url and content text, all kept as
 * strings.
 */
package com.ralrovik.ums.onebox.model;

/**
 * One content part (msgCtn) of a uniMsg.
 */
public class MsgCtn {

    private String name;
    /**
     * The size stays a string; nothing here parses it, so a non-numeric value is kept as given.
     */
    private String size;
    private String type;
    private String url;
    private String ctn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCtn() {
        return ctn;
    }

    public void setCtn(String ctn) {
        this.ctn = ctn;
    }
}
