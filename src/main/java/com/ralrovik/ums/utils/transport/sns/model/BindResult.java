/*
 * Pairs a long result code with a list of BindInfo entries. The list is kept by reference and is
 * null until set, and the code reads 0 until set.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * Result of the bound-networks request.
 */
public class BindResult {

    private long resultCode;
    private List<BindInfo> bindInfos;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<BindInfo> getBindInfos() {
        return bindInfos;
    }

    public void setBindInfos(List<BindInfo> bindInfos) {
        this.bindInfos = bindInfos;
    }
}
