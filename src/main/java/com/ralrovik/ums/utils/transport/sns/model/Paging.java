/*
 * Describes the paging of a list reply: addresses of the previous and next pages, a page type, and
 * two counters.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Paging block of a list reply.
 */
public class Paging {

    /**
     * Both page addresses are null until set, and nothing here checks them.
     */
    private String prePage;
    private String nextPage;
    private String pageType;
    /**
     * Both counters are primitive and read 0 when unset. The class does not check that count stays
     * within limit.
     */
    private int limit;
    private int count;

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
