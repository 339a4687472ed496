/*
 * Holds the result of a service package query: a list of package records and a return code, which
 * starts as an empty string rather than null.
 */
package com.ralrovik.ums.more.packageset.model;

import com.ralrovik.ums.onebox.model.SrvPkgInfo;

import java.util.List;

public class AllPackageServiceXML {
    private List<SrvPkgInfo> srvPkgInfos;

    private String retCode = "";

    public List<SrvPkgInfo> getSrvPkgInfos() {
        return srvPkgInfos;
    }

    public void setSrvPkgInfos(List<SrvPkgInfo> srvPkgInfos) {
        this.srvPkgInfos = srvPkgInfos;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

}
