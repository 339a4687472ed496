package com.ralrovik.ums.contact.model;

/**
 * The Result object of a CAB reply.
 */
public class Result {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
