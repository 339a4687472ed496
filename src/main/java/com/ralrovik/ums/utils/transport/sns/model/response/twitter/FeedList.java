/*
 * Serializable page of feed results: a result code, a Paging descriptor for fetching further
 * pages, and the Activity list for this page. Both paging and the list may be null, so readers
 * check the code first.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.Paging;

import java.io.Serializable;
import java.util.List;

public class FeedList implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Null when the response carries no paging information; callers asking for the next page must
     * check it.
     */
    private Paging paging;// 分页          可空          Paging  
    private long resultCode;// 结果代码          非空          int          0:正常        
    //1 获取数据错误         -2 未获取client_id          3 未获取client_name          4 网络链接错误        
    //5 失败          6 secret_key不存在          7 未获取access_token          8 refresh_token错误
    private List<Activity> activitys;
    public Paging getPaging() {
        return paging;
    }
    public void setPaging(Paging paging) {
        this.paging = paging;
    }
    public long getResultCode() {
        return resultCode;
    }
    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }
    public List<Activity> getActivitys() {
        return activitys;
    }
    public void setActivitys(List<Activity> activitys) {
        this.activitys = activitys;
    }


}
