/*
 * Serializable result holding a result code and a list of Person entries from this package; the
 * list is kept by reference and may be null.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;
import java.util.List;

public class FriendList implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * Code 0 is the only success value listed; every other code reports a specific failure, such
     * as a timeout or revoked authorization.
     */
    private long resultCode;//结果代码        非空        int
    //0:正常    1:获取数据错误    -2:未获取client_id    3:未获取client_name    4:网络链接错误    5:失败        6:secret_key不存在    7:未获取access_token    8:refresh_token错误    -1:timeout    27:清空权限反授权
    private List<Person> friendlist;
    public long getResultCode() {
        return resultCode;
    }
    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }
    public List<Person> getFriendlist() {
        return friendlist;
    }
    public void setFriendlist(List<Person> friendlist) {
        this.friendlist = friendlist;
    }


}
