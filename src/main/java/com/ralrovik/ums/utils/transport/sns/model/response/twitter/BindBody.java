/*
 * Holds a numeric result code and a URL string.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

/**
 * Result of a bind-URL request.
 */
public class BindBody {

    /**
     * A long that reads 0 until set, so an unset code cannot be told apart from a real code of 0.
     */
    private long resultCode;
    private String url;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
