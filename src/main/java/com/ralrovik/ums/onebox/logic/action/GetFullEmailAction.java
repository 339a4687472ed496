/*
 * Builds a getFullEmail request that names one message ID under the current account and posts it
 * as XML. getRequestXML makes the body, and sendRequest sends it over HTTP or HTTPS according to
 * HttpUtil.isTLSNeed. The target is the same getUniMsgByIDURL setting the send path uses, and the
 * method returns the reply, or null after a logged failure.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;

import java.net.SocketTimeoutException;

public class GetFullEmailAction extends OneboxBaseAction
{
    private static final String TAG = "GetFullEmailAction";
    
    /**
     * account and msgId are inserted as plain text with no CDATA or encoding. A null msgId becomes
     * the text "null".
     */
    public String getRequestXML(String msgId)
    {
        String account =
                AASManager.getInstence().getUserInfo().getUserAccount();
        StringBuffer sendStr = new StringBuffer();
        
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n");
        sendStr.append("<getFullEmail>").append("\r\n");
        sendStr.append("<account>").append(account).append("</account>");
        sendStr.append("<msgid>").append(msgId).append("</msgid>");
        sendStr.append("</getFullEmail>");
        
        return sendStr.toString();
    }
    
    /**
     * Returns null when the call throws, since both catch blocks only log. A null or empty reply
     * is returned as it is, without being logged.
     */
    public String sendRequest(String requestXML)
    {
        String resultXML = null;
        LogUtil.i(TAG, "getFullEmailRequest:" + requestXML);
        try
        {
            // The flag is checked per call, so each request follows the current value of
            // HttpUtil.isTLSNeed.
            if (HttpUtil.isTLSNeed == false)
            {
                String pullEmailUrl =
                        SettingManager.getInstance().getUniMsgByIDURL();
                resultXML =
                        HttpUtil.sendXMLRequest("POST", getAuthorization(),
                                pullEmailUrl, requestXML);
            }
            else
            {
                String pullEmailUrl =
                        SettingManager.getInstance().getHttpsUniMsgByIDURL();
                resultXML =
                        HttpsUtil.sendXMLRequest("POST", getAuthorization(),
                                pullEmailUrl, requestXML);
            }
            
            if (!StringUtil.isNullOrEmpty(resultXML))
            {
                LogUtil.i(TAG, "getFullEmailResult:" + resultXML);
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
        
        return resultXML;
    }
}
