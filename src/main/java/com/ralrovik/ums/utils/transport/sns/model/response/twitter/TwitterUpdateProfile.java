package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

/**
 * Profile change sent to the service (serialized with Gson, so the field names are the wire format).
 */
public class TwitterUpdateProfile {

    private String displayName;
    private String aboutMe;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }
}
