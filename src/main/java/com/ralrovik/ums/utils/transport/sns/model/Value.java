/*
 * Holds the name and start date of one Organization entry as plain strings. The date is never
 * parsed here.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Name and start date of an organization.
 */
public class Value {

    private String name;
    private String startDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
