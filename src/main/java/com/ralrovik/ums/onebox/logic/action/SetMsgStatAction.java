/*
 * Builds a setMsgStatus XML that applies a read flag to a list of message IDs for the logged-in
 * account, and posts it. getSetMsgStatXML produces the body that sendSetMsgStatRequest sends. The
 * request goes to the GetUniMsg URL, over HTTP or HTTPS according to HttpUtil.isTLSNeed, and the
 * method returns the response, or null after any exception.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class SetMsgStatAction extends OneboxBaseAction {
    
    private static final String TAG = "SetMsgStatAction";
    
    /**
     * Each list entry becomes one ID element, and the length attribute equals the list size.
     * readFlg is copied verbatim. logType and msgIdType are always 0.
     */
    protected String getSetMsgStatXML(List<String> msgIdList, String readFlg){
        StringBuffer sendStr = new StringBuffer();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sendStr.append("<setMsgStatus>\r\n");
        sendStr.append("<MSISDN>");
        sendStr.append(AASManager.getInstence().getUserInfo().getUserAccount());
        sendStr.append("</MSISDN>\r\n");
        sendStr.append("<msgID length=\""+msgIdList.size()+"\">\r\n");
        for (int i = 0; i < msgIdList.size(); i++) {
            sendStr.append("<ID>");
            sendStr.append(msgIdList.get(i));
            sendStr.append("</ID>\r\n");
        }
        sendStr.append("</msgID>\r\n");
        sendStr.append("<readFlg>");
        sendStr.append(readFlg);
        sendStr.append("</readFlg>\r\n");
        sendStr.append("<logType>0</logType>\r\n");
        sendStr.append("<msgIdType>0</msgIdType>\r\n");
        sendStr.append("</setMsgStatus>\r\n");
        return sendStr.toString();
    }
    
    /**
     * The request is posted to the same getGetUniMsgURL or getHttpsGetUniMsgURL address. The full
     * body is logged first. Any exception, timeout included, is logged and leaves the result null.
     */
    protected String sendSetMsgStatRequest(String sendXMLRequest){
        LogUtil.i("log", "SetMsgStatRequest:"+sendXMLRequest);
        String resultXml = null;
        try {
        	if(!HttpUtil.isTLSNeed){
        		String url = SettingManager.getInstance().getGetUniMsgURL();
        		resultXml = HttpUtil.sendXMLRequest("POST",getAuthorization(), url, sendXMLRequest);
        	}else{
        		String url = SettingManager.getInstance().getHttpsGetUniMsgURL();
        		resultXml = HttpsUtil.sendXMLRequest("POST",getAuthorization(), url, sendXMLRequest);
        	}
        } catch (SocketTimeoutException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return resultXml;
    }
    
}
