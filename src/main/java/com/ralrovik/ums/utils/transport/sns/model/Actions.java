/*
 * Holds a pair of link strings, one for commenting and one for liking, stored and returned by
 * plain accessors with no checks.
 */
package com.ralrovik.ums.utils.transport.sns.model;

public class Actions {
    private String commnent;// 评论链接 非空 string(128)
    private String like;//点赞链接 非空 string(128)

    public String getCommnent() {
        return commnent;
    }

    public void setCommnent(String commnent) {
        this.commnent = commnent;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }
}
