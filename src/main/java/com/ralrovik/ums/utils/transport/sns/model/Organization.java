/*
 * Ties a Value, which carries a name and start date, to a type string and a primay flag for one
 * entry of a Person's organization list.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * One organization of a profile.
 */
public class Organization {

    private Value value;
    private String type;
    /**
     * Reads false when never set.
     */
    private boolean primay;

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPrimay() {
        return primay;
    }

    public void setPrimay(boolean primay) {
        this.primay = primay;
    }
}
