/*
 * Mutable holder of a service package's descriptive fields, all kept as strings, together with a
 * list of PrmSrvInfo. No field is parsed or checked, so values stay exactly as set.
 */
package com.ralrovik.ums.onebox.model;

import java.util.List;

/**
 * A service package offered by the server.
 */
public class SrvPkgInfo {

    private String serviceID;
    private String serviceName;
    private String serviceDesc;
    private String serviceType;
    /**
     * The fee is a string, so any arithmetic on it needs parsing by the caller.
     */
    private String serviceFee;
    private String funcStr;
    /**
     * canMultiSub and status are strings, and this class gives their values no meaning.
     */
    private String canMultiSub;
    /**
     * The creation time is stored as given; nothing here parses or compares it.
     */
    private String createTime;
    private String status;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * list, so a change through either side is seen by both. The list is null until set.
     */
    private List<PrmSrvInfo> prmSrvInfos;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getFuncStr() {
        return funcStr;
    }

    public void setFuncStr(String funcStr) {
        this.funcStr = funcStr;
    }

    public String getCanMultiSub() {
        return canMultiSub;
    }

    public void setCanMultiSub(String canMultiSub) {
        this.canMultiSub = canMultiSub;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PrmSrvInfo> getPrmSrvInfos() {
        return prmSrvInfos;
    }

    public void setPrmSrvInfos(List<PrmSrvInfo> prmSrvInfos) {
        this.prmSrvInfos = prmSrvInfos;
    }
}
