/*
 * Reads fields out of an add-message result string and builds and posts the send-email request.
 * getAddMsgId and getUploadFileUrl pull the message ID and upload URL out of the result text by
 * plain tag search, without an XML parser. getSendEmailXML builds the send body for a message ID
 * and delivery time, and sendSendEmailRequest posts it over plain HTTP or HTTPS depending on
 * HttpUtil.isTLSNeed.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class SendEmailAction extends OneboxBaseAction {
    
    private static final String TAG = "SendEmailAction";
    /**
     * Returns null when filePaths is empty or the result has no redirectionUrl element. Otherwise
     * the text between the tags is returned with &amp; turned back into &, e.g. "a?x=1&amp;y=2"
     * becomes "a?x=1&y=2". A null filePaths or addMsgResult throws.
     */
    public String getUploadFileUrl(String addMsgResult, List<String> filePaths, String context) {
        String url = null;
        if (!filePaths.isEmpty()) {
            if (addMsgResult.contains("<redirectionUrl>")) {
                // Both indexes come from the first matching tags, so only the first redirectionUrl
                // is read. A missing closing tag makes substring throw.
                int startUrl = addMsgResult.indexOf("<redirectionUrl>") + "<redirectionUrl>".length();
                int endUrl = addMsgResult.indexOf("</redirectionUrl>");
                url = addMsgResult.substring(startUrl, endUrl);
                if (url.contains("&amp;")) {
                    url = url.replace("&amp;", "&");
                }
            }
        }
        return url;
    }

    /**
     * return addMsgId
     */
    public String getAddMsgId(String addMsgResult) {
        // Takes the text between the first <msgID> and the first </msgID>. For example
        // "<r><msgID>42</msgID></r>" gives start 3+7=10 and end 12, so the result is "42". If the
        // closing tag is missing, end is -1 and substring throws. A null input throws
        // NullPointerException.
        String msgID;
        int start = addMsgResult.indexOf("<msgID>") + "<msgID>".length();
        int end = addMsgResult.indexOf("</msgID>");
        msgID = addMsgResult.substring(start, end);
        return msgID;
    }

    /**
     * sendEmail
     */
    public String sendSendEmailRequest(String requestXml) {
        // Failures, a timeout included, are logged and return null instead of throwing.
        String result = null;
        try {
            LogUtil.i("log", "SendEmailRequest:" + requestXml);
            String url = null;
            if (!HttpUtil.isTLSNeed) {
                url = SettingManager.getInstance().getSendEmailURL();
                result = HttpUtil.sendXMLRequest("POST", getAuthorization(), url, requestXml);
            } else {
                url = SettingManager.getInstance().getHttpsSendEmailURL();
                result = HttpsUtil.sendXMLRequest("POST", getAuthorization(), url, requestXml);
            }
        } catch (SocketTimeoutException soxe) {
            LogUtil.e(TAG, soxe.toString(), soxe);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * fetch sendEmail xml data
     */
    public String getSendEmailXML(String msgId, String attime) {
        // operation is always 1, and dlvtime is nested inside email with no line break after the
        // opening email tag. msgId and attime are written without escaping.
        StringBuffer sendStr = new StringBuffer();
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_END);
        sendStr.append("<root>").append(LINE_END);
        sendStr.append("<userID>");
        sendStr.append(userId);
        sendStr.append("</userID>").append(LINE_END);
        sendStr.append("<msgid>");
        sendStr.append(msgId);
        sendStr.append("</msgid>").append(LINE_END);
        sendStr.append("<operation>1</operation>").append(LINE_END);

        sendStr.append("<email>");
        sendStr.append("<dlvtime>");
        sendStr.append(attime);
        sendStr.append("</dlvtime>").append(LINE_END);

        sendStr.append("</email>").append(LINE_END);
        sendStr.append("</root>").append(LINE_END);

        return sendStr.toString();
    }

}
