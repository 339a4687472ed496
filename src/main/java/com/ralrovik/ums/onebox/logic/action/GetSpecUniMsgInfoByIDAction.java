/*
 * Builds getSpecUniMsgInfoByID requests for the current account and posts them to the URL from
 * getGetUniMsgURL or its HTTPS form. One getRequestXml overload wraps a single oid with msgIdType
 * 1, and the other lists any number of IDs with msgIdType 0. Each overload sends its own fixed
 * msgInfoType string. Neither builder writes an XML declaration line, and sendRequest posts
 * whatever XML it is given, returning the reply or null after a logged exception.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * <br/>Class:GetSpecUniMsgInfoByIDAction
 * <br/>Description:根据ID获取指定uniMsg
 */
public class GetSpecUniMsgInfoByIDAction extends OneboxBaseAction
{
    private static final String TAG = "GetSpecUniMsgInfoByIDAction";
    
    /**
     * The length attribute is fixed at 1 because exactly one ID element follows it. A null oid is
     * written as the text "null".
     */
    protected String getRequestXml(String oid)
    {
        StringBuffer sendStr = new StringBuffer();
        String account = AASManager.getInstence().getUserInfo().getUserAccount();

        final int ID_TYPE = 1;
        final String INFO_TYPE = "1000000000000000000000000000000000000000";
                
        sendStr.append("<getSpecUniMsgInfoByID>").append("\r\n");
        sendStr.append("<getSpecUniMsgInfoByIdReq>").append("\r\n");
        sendStr.append("<account>").append(account).append("</account>").append("\r\n");
        sendStr.append("<msgID length=\"1\">").append("\r\n");
        sendStr.append("<ID>").append(oid).append("</ID>").append("\r\n");
        sendStr.append("</msgID>").append("\r\n");
        sendStr.append("<msgIdType>").append(ID_TYPE).append("</msgIdType>").append("\r\n");
        sendStr.append("<msgInfoType>").append(INFO_TYPE).append("</msgInfoType>").append("\r\n");
        sendStr.append("</getSpecUniMsgInfoByIdReq>").append("\r\n");
        sendStr.append("</getSpecUniMsgInfoByID>");
        return sendStr.toString();
    }
    
    /**
     * The length attribute is msgId.size(), and one ID element is written per entry in list order.
     * An empty list gives length 0 and no ID elements, and a null list throws
     * NullPointerException.
     */
    protected String getRequestXml(List<String> msgId)
    {
        StringBuffer sendStr = new StringBuffer();
        String account = AASManager.getInstence().getUserInfo().getUserAccount();
        
        final int ID_TYPE = 0;
        final String INFO_TYPE = "0000000000000000000000000100000000000000";
        
        sendStr.append("<getSpecUniMsgInfoByID>").append("\r\n");
        sendStr.append("<getSpecUniMsgInfoByIdReq>").append("\r\n");
        sendStr.append("<account>").append(account).append("</account>").append("\r\n");
        sendStr.append("<msgID length=\"" + msgId.size() + "\">").append("\r\n");
        for(int i = 0; i < msgId.size(); i++){
            sendStr.append("<ID>").append(msgId.get(i)).append("</ID>").append("\r\n");
        }
        sendStr.append("</msgID>").append("\r\n");
        sendStr.append("<msgIdType>").append(ID_TYPE).append("</msgIdType>").append("\r\n");
        sendStr.append("<msgInfoType>").append(INFO_TYPE).append("</msgInfoType>").append("\r\n");
        sendStr.append("</getSpecUniMsgInfoByIdReq>").append("\r\n");
        sendStr.append("</getSpecUniMsgInfoByID>");
        return sendStr.toString();
    }
    
    /**
     * Unlike the other send methods, this one logs neither the request nor the reply. Only
     * exceptions are logged, and they produce a null return.
     */
    protected String sendRequest(String xml)
    {
        String receiveXML = null;
        try
        {
            if (HttpUtil.isTLSNeed == false)
            {
                String url = SettingManager.getInstance().getGetUniMsgURL();
                receiveXML = HttpUtil.sendXMLRequest("POST",getAuthorization(), url, xml);
            }
            else
            {
                String url = SettingManager.getInstance().getHttpsGetUniMsgURL();
                receiveXML = HttpsUtil.sendXMLRequest("POST",getAuthorization(), url, xml);
            }
        }
        catch (SocketTimeoutException tex)
        {
            LogUtil.e(TAG, tex.toString(), tex);
        }
        catch (Exception ex)
        {
            LogUtil.e(TAG, ex.toString(), ex);
        }
        return receiveXML;
    }
}
