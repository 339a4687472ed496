/*
 * Holds one page of Comment objects along with a result code, the address of the following page
 * and a comment count.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * Result of a comment-list request.
 */
public class CommentList {

    private long resultCode;
    private List<Comment> comments;
    /**
     * Null until set, and nothing in this class checks it.
     */
    private String nextPageUrl;
    /**
     * Set independently of comments, so it is not kept in step with comments.size() by this class.
     */
    private int commentNum;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
