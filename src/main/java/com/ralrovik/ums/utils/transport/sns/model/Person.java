/*
 * Holds one profile as plain fields. These are several lists of Entry values, a list of
 * Organization entries, a Location from the twitter response package, and string, boolean and int
 * attributes. Every setter stores its argument unchanged, with no checks or copies, so list fields
 * share the caller's list and any object field may be null.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Location;
import java.util.List;

/**
 * Facebook profile.
 */
public class Person {

    /**
     * The five Entry lists are each null until their setter runs. An Entry can be marked primary,
     * and nothing here limits a list to one primary entry.
     */
    private List<Entry> music;
    private List<Entry> interests;
    private List<Entry> movies;
    private List<Entry> sprots;
    private List<Entry> emails;
    /**
     * Kept as a raw string and never parsed here.
     */
    private String birthday;
    /**
     * Typed by the Location class of the twitter response package, so changes to that class also
     * change this profile's shape.
     */
    private Location location;
    /**
     * Each Organization wraps a Value that holds a name and a start date.
     */
    private List<Organization> organizations;
    private String aboutMe;
    /**
     * A single string rather than a list.
     */
    private String photos;
    private String profileUrl;
    private String sexualOrientation;
    /**
     * Reads false when never set, so an unset flag looks the same as a real false.
     */
    private boolean verified;
    private String userId;
    private String thumbnailUrl;
    private String gender;
    private String displayName;
    /**
     * Raw string, not parsed here.
     */
    private String updated;
    /**
     * Primitive int that reads 0 when unset, so it cannot be told apart from a real zero.
     */
    private int timezones;

    public List<Entry> getMusic() {
        return music;
    }

    public void setMusic(List<Entry> music) {
        this.music = music;
    }

    public List<Entry> getInterests() {
        return interests;
    }

    public void setInterests(List<Entry> interests) {
        this.interests = interests;
    }

    public List<Entry> getMovies() {
        return movies;
    }

    public void setMovies(List<Entry> movies) {
        this.movies = movies;
    }

    public List<Entry> getSprots() {
        return sprots;
    }

    public void setSprots(List<Entry> sprots) {
        this.sprots = sprots;
    }

    public List<Entry> getEmails() {
        return emails;
    }

    public void setEmails(List<Entry> emails) {
        this.emails = emails;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(String sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getTimezones() {
        return timezones;
    }

    public void setTimezones(int timezones) {
        this.timezones = timezones;
    }
}
