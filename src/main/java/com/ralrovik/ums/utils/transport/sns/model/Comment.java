/*
 * Holds one comment as plain fields: identifiers and text as strings, the author as a nested From,
 * and a like count. The setters store values as given with no checks, so any object field may be
 * null.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * One comment of a feed.
 */
public class Comment {

    private String id;
    private String type;
    private String message;
    /**
     * Kept as a raw string, and nothing here parses it.
     */
    private String createdtime;
    private String titile;
    private From from;
    /**
     * Primitive, so it reads 0 when never set, which looks the same as a real count of zero.
     */
    private int numlikes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public int getNumlikes() {
        return numlikes;
    }

    public void setNumlikes(int numlikes) {
        this.numlikes = numlikes;
    }
}
