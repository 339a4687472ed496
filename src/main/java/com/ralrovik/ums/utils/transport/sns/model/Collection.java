/*
 * Groups one Data holder, whose list carries the Activity items, with the Paging block for the
 * same page. Both fields stay null until set.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * A page of activities.
 */
public class Collection {

    private Data data;
    private Paging paging;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
