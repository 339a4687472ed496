/*
 * Carries three plain values of one list entry, a network key string, an address string and an int
 * status, with no checks in the setters.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * One entry of the public bind-address list.
 */
public class BindAddrInfo {

    private String sns;
    private String url;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int status;

    public String getSns() {
        return sns;
    }

    public void setSns(String sns) {
        this.sns = sns;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
