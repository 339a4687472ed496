/*
 * Holds one service's id, class id, name and description, together with its list of SrvAttribute
 * entries, through plain accessors.
 */
package com.ralrovik.ums.onebox.model;

import java.util.List;

/**      
 * Description: PrmSrvInfo.       
 *      
 */    
public class PrmSrvInfo {
     /**
      * The four strings start as "", but srvAttributes starts null, so readers of the list must
      * check for null.
      */
     private String prmSrvID = "";
     private String srvClassID = "";
     private String serviceName = "";
     private String serviceDesc = "";
     private List<SrvAttribute> srvAttributes;
     
     
     public String getPrmSrvID() {
        return prmSrvID;
    }
    public void setPrmSrvID(String prmSrvID) {
        this.prmSrvID = prmSrvID;
    }
    public String getSrvClassID() {
        return srvClassID;
    }
    public void setSrvClassID(String srvClassID) {
        this.srvClassID = srvClassID;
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
    public List<SrvAttribute> getSrvAttributes() {
        return srvAttributes;
    }
    public void setSrvAttributes(List<SrvAttribute> srvAttributes) {
        this.srvAttributes = srvAttributes;
    }
    
     

}
