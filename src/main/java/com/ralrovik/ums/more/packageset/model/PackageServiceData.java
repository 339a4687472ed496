/*
 * Groups package records with ServOrderation entries in one object. Both lists start empty rather
 * than null, so the getters return a usable list until a setter replaces it, possibly with null.
 */
package com.ralrovik.ums.more.packageset.model;

import com.ralrovik.ums.onebox.model.SrvPkgInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageServiceData {
    private List<SrvPkgInfo> srvPkgInfos = new ArrayList<SrvPkgInfo>();
    private List<ServOrderation> servOrderations = new ArrayList<ServOrderation>();

    public List<SrvPkgInfo> getSrvPkgInfos() {
        return srvPkgInfos;
    }

    public void setSrvPkgInfos(List<SrvPkgInfo> srvPkgInfos) {
        this.srvPkgInfos = srvPkgInfos;
    }

    public List<ServOrderation> getServOrderations() {
        return servOrderations;
    }

    public void setServOrderations(List<ServOrderation> servOrderations) {
        this.servOrderations = servOrderations;
    }
}
