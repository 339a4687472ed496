package com.ralrovik.ums.utils.transport.sns.model.response.vk;

import java.util.List;

/**
 * 获取好友列表响应实体类（Vk）
 */
public class VkFriendList {


    /**
     * Code 60 appears only in this list. persons is documented nullable, so check it before
     * iterating.
     */
    private long resultCode;//结果代码        非空        int        0:正常      
    //1:获取数据错误        -2:未获取client_id        3:未获取client_name        4:网络链接错误      
    //5:失败        6:secret_key不存在        7:未获取access_token        8:refresh_token错误      
    //27:清空权限反授权       60：第三方SNS网站岔出现其它错误状态码
    private List<VkPerson> persons;// 人      可空        Person  	
    public long getResultCode() {
        return resultCode;
    }
    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }
    public List<VkPerson> getPersons() {
        return persons;
    }
    public void setPersons(List<VkPerson> persons) {
        this.persons = persons;
    }
}
