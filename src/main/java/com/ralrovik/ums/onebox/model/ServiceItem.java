/*
 * Holds a service ID and its status as strings, both starting as empty strings rather than null,
 * read and written through plain accessors.
 */
package com.ralrovik.ums.onebox.model;

public class ServiceItem {
    /**
     * 功能ID
     */
    private String svcId = "";
    /**
     * 功能状态
     */
    private String svcStatus = "";

    public String getSvcId() {
        return svcId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getSvcStatus() {
        return svcStatus;
    }

    public void setSvcStatus(String svcStatus) {
        this.svcStatus = svcStatus;
    }
}
