/*
 * Holds the attributes of one photo album as plain mutable fields. Each getter and setter stores
 * and returns its value unchanged with no validation. The author is a nested From object and the
 * comments are a list of Comment objects, and AlbumsList carries a list of these albums.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * One photo album.
 */
public class Album {

    private String name;
    private String id;
    private String type;
    private From from;
    private String description;
    /**
     * Primitive, so it reads 0 until set, and a missing value cannot be told apart from a real
     * zero.
     */
    private int count;
    private String link;
    private String privacy;
    /**
     * Both timestamps are kept as raw strings, and nothing here parses or orders them.
     */
    private String createdTime;
    private String updatedTime;
    /**
     * Stored by reference as passed in, with no copy, so later changes the caller makes to that
     * list show through getComments. It may be null.
     */
    private List<Comment> comments;
    private String coverPhoto;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
