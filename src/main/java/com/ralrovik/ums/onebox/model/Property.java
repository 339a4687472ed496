/*
 * Carries a set of string fields plus an int receive policy, each with a declared default and a
 * plain getter and setter, with no logic of its own.
 */
package com.ralrovik.ums.onebox.model;

/**
 * 
 * Description: Property.
 * 
 */
public class Property {

    /**
     * name starts as "info"; every other string starts as "" except numbers.
     */
    private String name = "info";
    private String retcode = "";
    private String id = "";
    private String boxtype = "";
    private String saveblacklist = "";
    private String uicallparty = "";
    private String callparty = "";
    private String dcs = "";
    /**
     * Unlike the other strings, numbers starts null, so getNumbers returns null until setNumbers
     * is called.
     */
    private String numbers = null;
    private String content = "";
    private String pkgid = "";
    /**
     * Starts at 1, not 0, for an instance built with the no-argument constructor.
     */
    private int receivepolicy  = 1;
    /**
     * Leaves every field at its declared default.
     */
    public Property() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoxtype() {
        return boxtype;
    }

    public void setBoxtype(String boxtype) {
        this.boxtype = boxtype;
    }

    public String getSaveblacklist() {
        return saveblacklist;
    }

    public void setSaveblacklist(String saveblacklist) {
        this.saveblacklist = saveblacklist;
    }

    public String getUicallparty() {
        return uicallparty;
    }

    public void setUicallparty(String uicallparty) {
        this.uicallparty = uicallparty;
    }

    public String getCallparty() {
        return callparty;
    }

    public void setCallparty(String callparty) {
        this.callparty = callparty;
    }

    public String getDcs() {
        return dcs;
    }

    public void setDcs(String dcs) {
        this.dcs = dcs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public int getReceivepolicy() {
        return receivepolicy;
    }

    public void setReceivepolicy(int receivepolicy) {
        this.receivepolicy = receivepolicy;
    }

}
