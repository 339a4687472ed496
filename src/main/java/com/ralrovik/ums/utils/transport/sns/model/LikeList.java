package com.ralrovik.ums.utils.transport.sns.model;

import com.ralrovik.ums.utils.transport.sns.model.response.twitter.User;

import java.util.List;

/**
 * 获取动态的赞
 */

public class LikeList {
    /**
     * count is its own field and is not derived from likes.size(). The two can disagree, because
     * each is set independently through its setter.
     */
    private int count;//个数 可空 int
    private long resultCode;// 结果代码 非空 int 0 正常 1 获取数据错误 -2 未获取client_id 3
    // 未获取client_name 4 网络链接错误 5 失败 6 secret_key不存在 7
    // 未获取access_token 8 refresh_token错误 -1 timeout
    private List<User> likes;// 赞的人列表 可空 list<brief_profile>

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<User> getLikes() {
        return likes;
    }

    public void setLikes(List<User> likes) {
        this.likes = likes;
    }

}
