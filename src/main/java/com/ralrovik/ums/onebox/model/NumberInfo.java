package com.ralrovik.ums.onebox.model;

import java.io.Serializable;

/**
 * One phone number of a contact with its label. Sorted by type, so the mobile number (type 0)
 * comes first.
 */
public class NumberInfo implements Comparable<NumberInfo>, Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String number;
    private int type;

    public NumberInfo(String label, String number, int type) {
        this.label = label;
        this.number = number;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(NumberInfo another) {
        return type < another.type ? -1 : (type == another.type ? 0 : 1);
    }
}
