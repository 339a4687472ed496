/*
 * Sends a getSvcStatus request that carries only the current account. sendRequest builds the body
 * with getXML, logs it, and posts it to the URL from getCHARGEINFO_URL or getCHARGEINFO_URL_HTTPS
 * according to HttpUtil.isTLSNeed. It returns the reply, or null if the call throws.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;

/**
 * <br/>Class:GetSvcStatusAction
 * <br/>Description:发送getSvcStatus请求
 */
public class GetSvcStatusAction extends OneboxBaseAction
{
    
    private static final String TAG = "GetSvcStatusAction";
    
    /**
     * getXML
     * @return String
     */
    private String getXML()
    {
        // The account is read fresh on each call, so the request names whichever account
        // AASManager reports at build time.
        String account = AASManager.getInstence().getUserInfo().getUserAccount();
                
        StringBuilder sendStr = new StringBuilder();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\r\n");
        sendStr.append("<getSvcStatus>").append("\r\n");
        sendStr.append("<account>").append(account).append("</account>").append("\r\n");
        sendStr.append("</getSvcStatus>").append("\r\n");
        return sendStr.toString();
    }

    /**
     * sendRequest
     * @return String
     */
    protected String sendRequest()
    {
        String sendXMLRequest = getXML();
        LogUtil.e(TAG, "GetSvcStatusAction:"+sendXMLRequest);
        String resultXML = null;
        try
        {
            // url is assigned in exactly one of the two branches before it is used.
            String url = null;
            if (HttpUtil.isTLSNeed == false)
            {
                url = SettingManager.getInstance().getCHARGEINFO_URL();
                resultXML = HttpUtil.sendRequest("POST",getAuthorization(),url,sendXMLRequest);
            }
            else
            {
                url = SettingManager.getInstance().getCHARGEINFO_URL_HTTPS();
                resultXML = HttpsUtil.sendRequest("POST", getAuthorization(), url, sendXMLRequest);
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
