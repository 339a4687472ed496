/*
 * Builds a sendSMS XML request from the logged-in account, a recipient list, message content, a
 * send time and a type, then posts it to the SMS endpoint. getSendSMSXML produces the string that
 * sendSMSRequest sends. The static flag HttpUtil.isTLSNeed picks between HttpUtil and HttpsUtil,
 * and each has its own URL from SettingManager. Any failure is logged and turned into a null
 * result.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class SendSMSAction extends OneboxBaseAction {
    private static final String TAG = "SendSMSAction";
    
    /**
     * The recver length attribute always equals the list size, so an empty list gives length="0"
     * with no item elements. The sender goes through CountryCodeUtil.getCountryCodeNumber, while
     * each recipient goes through getReplaceAll. attime is concatenated as-is, so a null value is
     * written as the text "null".
     */
    protected String getSendSMSXML(List<String> rcverList, String content, String attime, int type){
        StringBuffer sendStr = new StringBuffer();
        String sender = AASManager.getInstence().getUserInfo().getUserAccount();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sendStr.append("<sendSMS>\r\n");
        sendStr.append("<sendSMSParam>\r\n");
        sendStr.append("<cpId></cpId>\r\n");
        sendStr.append("<sender>" + CountryCodeUtil.getCountryCodeNumber(sender) +"</sender>\r\n");
        sendStr.append("<recver length=\"" + rcverList.size() + "\">\r\n");
        
        for (int i = 0; i < rcverList.size(); i++) {
            sendStr.append("<item>");
            sendStr.append(CountryCodeUtil.getReplaceAll(rcverList.get(i)));
            sendStr.append("</item>\r\n");
        }
        sendStr.append("</recver>\r\n");

        // type 5 is a location share; other content has "]]>" broken up so the CDATA section stays closed
        sendStr.append(
                "<ctn><![CDATA[" +
                (type != 5 ? content.replaceAll("]]>", "]] >") : "<"+ content+ "/>")+
                "]]></ctn>\r\n");
        
        // The smstype element echoes the type. Only type 5 adds an im-locshare extendtype after
        // it.
        sendStr.append("<smstype>" +type + "</smstype>");
        
        if(type == 5) {
            sendStr.append("<extendtype>im-locshare</extendtype>");
        }
        sendStr.append("<dlvType>0</dlvType>\r\n");
        sendStr.append("<dispType>0</dispType>\r\n");
        sendStr.append("<sign><![CDATA[]]></sign>\r\n");
        sendStr.append("<type>0</type>\r\n");
        sendStr.append("<flashflag>0</flashflag>\r\n");
        sendStr.append("<serviceType></serviceType>\r\n");
        sendStr.append("<attime>"+attime+"</attime>\r\n");
        sendStr.append("</sendSMSParam>\r\n");
        sendStr.append("</sendSMS>\r\n");
        return sendStr.toString();
    }
    
    /**
     * The full request body is logged before sending. Both transports pass getAuthorization() as
     * the credential. Any exception, a socket timeout included, is logged and leaves the result
     * null, so callers must handle null.
     */
    protected String sendSMSRequest(String sendXMLRequest){
        LogUtil.i("log", "SendSMSRequest:"+sendXMLRequest);
        String result = null;
        try {
            if(!HttpUtil.isTLSNeed) {
                String url = SettingManager.getInstance().getSendSMSURL();
                result = HttpUtil.sendSMSRequest("POST",getAuthorization(), url, sendXMLRequest);
            } else {
                String url = SettingManager.getInstance().getHttpsSendSMSURL();
                result = HttpsUtil.sendSMSRequest("POST",getAuthorization(), url, sendXMLRequest);
            }
        } catch (SocketTimeoutException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return result;
    }
}
