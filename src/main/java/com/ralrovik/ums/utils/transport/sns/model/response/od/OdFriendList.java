/*
 * Serializable result holding a result code and a list of OdPerson friends; the only codes listed
 * are 0 for normal and 1 for failure.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.od;

import java.io.Serializable;
import java.util.List;

public class OdFriendList implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * May be null, so callers guard before iterating.
     */
    private List<OdPerson> person;// 人        可空        Person  
    private long resultCode;// 结果代码        非空        int        0:正常      
    //1:失败
    public List<OdPerson> getPerson() {
        return person;
    }
    public void setPerson(List<OdPerson> person) {
        this.person = person;
    }
    public long getResultCode() {
        return resultCode;
    }
    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

}
