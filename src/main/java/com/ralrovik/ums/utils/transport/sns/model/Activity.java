/*
 * Holds one feed item from any network as a serializable set of strings, ints, a Date and a list
 * of media items, with a getter and setter for each. Beyond storage, it keeps a selection mark and
 * builds two image descriptions. toHeadImageInfo uses userid, snsType and thumbnailurl, and
 * toSnsImageInfo uses id, userid, snsType and picture.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.SnsImageInfo;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One feed item of any network, as parsed from the SNS service and stored in the feed cache.
 */
public class Activity implements Serializable {

    /**
     * The UID is fixed at 1, so older serialized items still read after a field is added, with
     * that field at its default. Changing a field's type makes old data unreadable. Every
     * MediaItem in mediaItems must itself be serializable, or writing fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The item id, which is also passed as the first argument of SnsImageInfo.
     */
    private String id;
    /**
     * The network type, passed to both image descriptions.
     */
    private String snsType;
    private String type;
    private String message;
    private String name;
    private String link;
    private String picture;
    private String source;
    private String caption;
    private String description;
    private String story;
    /**
     * displayname and screenName are separate author-name fields, each set on its own.
     */
    private String displayname;
    private String userid;
    private String screenName;
    /**
     * This is the author picture url used by toHeadImageInfo, while picture is the item's own
     * image used by toSnsImageInfo.
     */
    private String thumbnailurl;
    private String aboutMe;
    /**
     * replyId, toUserid and toDisplayname are set independently of the author fields above.
     */
    private String replyId;
    private String toUserid;
    private String toDisplayname;
    /**
     * createTime and createDate are kept side by side, and setting one does not update the other.
     */
    private String createTime;
    private String title;
    private String artist;
    private String placeId;
    private String placeName;
    private String placeCountry;
    private String placeCity;
    /**
     * The coordinates stay strings, so no parsing or rounding happens until a caller needs
     * numbers.
     */
    private String placeLatitude;
    private String placeLongitude;
    /**
     * The counters and marks are ints that start at 0 on a new instance, and none is
     * range-checked.
     */
    private int commentNum;
    private int likesNum;
    /**
     * islike, islikeable and retweetedOrCommentable are ints, not booleans, and this class does
     * not define which values mean yes.
     */
    private int islike;
    private int islikeable;
    private int retweetedOrCommentable;
    /**
     * duration, audioState and audioPlayPercent are plain ints, with no unit or range enforced
     * here.
     */
    private int duration;
    private int audioState;
    private int audioPlayPercent;
    /**
     * Date is mutable and is kept by reference: the setter stores the caller's object and the
     * getter hands it back, so a change made outside changes this item.
     */
    private Date createDate;
    private List<MediaItem> mediaItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getThumbnailurl() {
        return thumbnailurl;
    }

    public void setThumbnailurl(String thumbnailurl) {
        this.thumbnailurl = thumbnailurl;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getToUserid() {
        return toUserid;
    }

    public void setToUserid(String toUserid) {
        this.toUserid = toUserid;
    }

    public String getToDisplayname() {
        return toDisplayname;
    }

    public void setToDisplayname(String toDisplayname) {
        this.toDisplayname = toDisplayname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceCountry() {
        return placeCountry;
    }

    public void setPlaceCountry(String placeCountry) {
        this.placeCountry = placeCountry;
    }

    public String getPlaceCity() {
        return placeCity;
    }

    public void setPlaceCity(String placeCity) {
        this.placeCity = placeCity;
    }

    public String getPlaceLatitude() {
        return placeLatitude;
    }

    public void setPlaceLatitude(String placeLatitude) {
        this.placeLatitude = placeLatitude;
    }

    public String getPlaceLongitude() {
        return placeLongitude;
    }

    public void setPlaceLongitude(String placeLongitude) {
        this.placeLongitude = placeLongitude;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikesNum() {
        return likesNum;
    }

    public void setLikesNum(int likesNum) {
        this.likesNum = likesNum;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public int getIslikeable() {
        return islikeable;
    }

    public void setIslikeable(int islikeable) {
        this.islikeable = islikeable;
    }

    public int getRetweetedOrCommentable() {
        return retweetedOrCommentable;
    }

    public void setRetweetedOrCommentable(int retweetedOrCommentable) {
        this.retweetedOrCommentable = retweetedOrCommentable;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAudioState() {
        return audioState;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getAudioPlayPercent() {
        return audioPlayPercent;
    }

    public void setAudioPlayPercent(int audioPlayPercent) {
        this.audioPlayPercent = audioPlayPercent;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the stored list itself, not a copy. A caller that adds or removes elements changes
     * this Activity, and the list may be null until it is set.
     */
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Selection mark kept by the feed cache; -1 when the row has none.
     */
    private int selected;

    /**
     * Any int is accepted, and the mark is not tied to any other field.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Returns the stored int mark as it is; a fresh instance gives 0 because setSelected has not
     * run.
     */
    public int isSelectedMethod() {
        return selected;
    }

    /**
     * Builds a new HeadImageInfo on every call from userid, snsType and thumbnailurl in that
     * order, passing any null field on as null.
     */
    public HeadImageInfo toHeadImageInfo() {
        return new HeadImageInfo(userid, snsType, thumbnailurl);
    }

    /**
     * Builds a new SnsImageInfo on every call from id, userid, snsType and picture, with the
     * item's id first.
     */
    public SnsImageInfo toSnsImageInfo() {
        return new SnsImageInfo(id, userid, snsType, picture);
    }
}
