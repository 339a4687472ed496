/*
 * Carries a result code together with the width, height and source address of one picture. All are
 * plain fields with unchecked setters.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Size and address of a big Facebook picture.
 */
public class FacebookImgInfo {

    private long resultCode;
    /**
     * Width and height are primitive ints that read 0 when unset. Nothing here checks them against
     * the picture at source.
     */
    private int width;
    private int height;
    private String source;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
