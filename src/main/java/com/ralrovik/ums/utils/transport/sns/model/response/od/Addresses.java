/*
 * One address entry with country and city strings and a primary flag. OdPerson keeps a list of
 * these.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.od;

/**
 * One address of a profile.
 */
public class Addresses {

    private String country;
    private String city;
    /**
     * Reads false when never set. Nothing here stops several entries in one list from all being
     * primary.
     */
    private boolean primary;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
