/*
 * Holds one media attachment as serializable plain fields and can turn itself into an Activity.
 * toActivity copies six fields into a new Activity and does not copy the rest, including name,
 * artist, duration and the comment count. Code that receives the Activity therefore sees only
 * those six values.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.io.Serializable;

/**
 * One attachment (photo, video or audio) of a feed item.
 */
public class MediaItem implements Serializable {

    /**
     * Keeps serialized forms compatible across compatible field changes. Changing this number
     * makes Java serialization reject streams that were written with the old value.
     */
    private static final long serialVersionUID = 1L;

    private String mediaType;
    private String mediaSource;
    private String mediaPictrue;
    /**
     * Kept apart from the id field further down. toActivity reads this one and never reads id.
     */
    private String mediaid;
    private String mediaDescription;
    private String name;
    private String artist;
    private String typeUseridFeedid;
    private String userId;
    private String snsType;
    private String id;
    /**
     * Both are primitive ints that read 0 when unset, and toActivity does not carry either of them
     * over.
     */
    private int duration;
    private int mediaCommentNum;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getMediaPictrue() {
        return mediaPictrue;
    }

    public void setMediaPictrue(String mediaPictrue) {
        this.mediaPictrue = mediaPictrue;
    }

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public String getMediaDescription() {
        return mediaDescription;
    }

    public void setMediaDescription(String mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTypeUseridFeedid() {
        return typeUseridFeedid;
    }

    public void setTypeUseridFeedid(String typeUseridFeedid) {
        this.typeUseridFeedid = typeUseridFeedid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMediaCommentNum() {
        return mediaCommentNum;
    }

    public void setMediaCommentNum(int mediaCommentNum) {
        this.mediaCommentNum = mediaCommentNum;
    }

    /**
     * A picture item for SnsZoomControl: the media id, owner, network and picture of this item.
     */
    public Activity toActivity() {
        // Builds a fresh Activity on each call, so edits to the returned object do not flow back
        // into this item. The strings themselves are shared, and they need no copy because Java
        // strings are immutable.
        Activity activity = new Activity();
        // mediaid, not id, becomes the Activity id. For example, an item with mediaid "m1" and id
        // "x" yields an Activity whose id is "m1".
        activity.setId(mediaid);
        activity.setUserid(userId);
        activity.setSnsType(snsType);
        // mediaType becomes the Activity type. The picture and source come from mediaPictrue and
        // mediaSource.
        activity.setType(mediaType);
        activity.setPicture(mediaPictrue);
        activity.setSource(mediaSource);
        return activity;
    }
}
