/*
 * Holds the parts of a location as strings (type, country, locality, region and postal code) plus
 * a separate formatted form; Person keeps one of these.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;

/**
 * Location of a profile.
 */
public class Location implements Serializable {

    /**
     * Kept at 1 so serialized Person data that includes a Location can still be read after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private String country;
    private String locality;
    /**
     * Stored apart from the parts, and no code here builds it from them, so it can disagree with
     * them.
     */
    private String formatted;
    private String region;
    private String postalCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getFormatted() {
        return formatted;
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
