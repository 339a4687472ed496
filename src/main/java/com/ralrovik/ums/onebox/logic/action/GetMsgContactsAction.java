/*
 * Builds and posts a getMsgContacts request for the current account. sendGetMsgContactsRequest
 * passes its arguments to getSendGetMsgContactsXML, logs the result, and posts it to the URL from
 * getGetUniMsgURL or getHttpsGetUniMsgURL according to HttpUtil.isTLSNeed. It returns the reply,
 * or null if the call throws. Negative numbers work as "not set", and the builder leaves out the
 * matching optional elements.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;

/**
 * <br/>Class: GetMsgContactsAction
 */
public class GetMsgContactsAction extends OneboxBaseAction
{
    private final static String TAG = GetMsgContactsAction.class.getSimpleName();
    
    /**
     * MSISDN, catalogID and logType are always written. operation and reFreshFlag are written only
     * when they are 0 or more.
     */
    protected String getSendGetMsgContactsXML(String catalogID,int logType,int operation,int startNum,int endNum,int reFreshFlag)
    {
        StringBuffer sendStr = new StringBuffer();
        String account = AASManager.getInstence().getUserInfo().getUserAccount();

        final String METHOD_NAME = "getMsgContacts";
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n");
        // start getMsgContacts
        sendStr.append("<").append(METHOD_NAME).append(">").append("\r\n");
        
        // MSISDN
        sendStr.append("<MSISDN>").append(account).append("</MSISDN>")
                .append("\r\n");
        
        // catalogId
        sendStr.append("<catalogID>").append(catalogID).append("</catalogID>")
                .append("\r\n");
        
        // setLogType
        sendStr.append("<logType>").append(logType).append("</logType>")
                .append("\r\n");
        
        if(-1 < operation) {
            sendStr.append("<operation>").append(operation).append("</operation>")
                    .append("\r\n");
        }
        
        // startNum and endNum are written together or not at all. For example, 0 and 20 writes
        // both, 5 and 5 writes neither, and -1 and 20 writes neither.
        if(-1 < startNum && endNum > startNum) {
            sendStr.append("<startNum>").append(startNum).append("</startNum>")
                    .append("\r\n");
            sendStr.append("<endNum>").append(endNum).append("</endNum>")
                    .append("\r\n");
        }
        
        if(-1 < reFreshFlag) {
            sendStr.append("<reFreshFlag>").append(reFreshFlag).append("</reFreshFlag>")
                    .append("\r\n");
        }

        // end getMsgContacts
        sendStr.append("</").append(METHOD_NAME).append(">").append("\r\n");
        
        return sendStr.toString();
    }
    
    protected String sendGetMsgContactsRequest(String ctlg, int mType, int operation, int startNum, int endNum, int reFreshFlag)
    {
        String result = null;
        
        // The argument named mType here is the value that fills the logType element.
        String sendRequestXML = getSendGetMsgContactsXML(ctlg,mType, operation, startNum, endNum, reFreshFlag);
        
            LogUtil.i(TAG, "GetMsgContactsRequest:"+sendRequestXML );
            
        try
        {
            if (HttpUtil.isTLSNeed == false)
            {
                String url = SettingManager.getInstance().getGetUniMsgURL();
                
                result = HttpUtil.sendRequest("POST",getAuthorization(), url,
                        sendRequestXML);
            }
            else
            {
                String url = SettingManager.getInstance().getHttpsGetUniMsgURL();
                
                result = HttpsUtil.sendRequest("POST",getAuthorization(), url, sendRequestXML);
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
        return result;
    }
}
