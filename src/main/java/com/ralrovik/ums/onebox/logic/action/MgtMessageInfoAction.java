/*
 * Builds a mgtMessageInfo XML request that applies an operation to a list of messages owned by the
 * current user, and posts it to the delete-message service URL. getMgtMessageInfoXML makes the
 * body and sendMgtMessageInfoRequest sends it. HttpUtil.isTLSNeed decides whether the plain or
 * HTTPS URL and sender are used. The reply comes back as a raw string, or null after any logged
 * failure.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class MgtMessageInfoAction extends OneboxBaseAction {
    private final static String TAG = "MgtMessageInfoAction";

    /**
     * A null msgIdList leaves out the whole messageID element, while an empty list writes
     * length="0" with no IDs. operate and type are written as given, without escaping. logType is
     * always 0, and the owner comes from the current user's account.
     */
    protected String getMgtMessageInfoXML(List<String> msgIdList, String operate, String contact, int type) {
        StringBuffer sendStr = new StringBuffer();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_END);
        sendStr.append("<mgtMessageInfo>").append(LINE_END);
        sendStr.append("<ownerMSISDN>");
        sendStr.append(AASManager.getInstence().getUserInfo().getUserAccount());
        sendStr.append("</ownerMSISDN>").append(LINE_END);
        if (msgIdList != null) {
            sendStr.append("<messageID length=\"");
            sendStr.append(msgIdList.size());
            sendStr.append("\">").append(LINE_END);

            for (int i = 0; i < msgIdList.size(); i++) {
                sendStr.append("<ID>");
                sendStr.append(msgIdList.get(i));
                sendStr.append("</ID>").append(LINE_END);
            }
            sendStr.append("</messageID>").append(LINE_END);
        }
        sendStr.append("<operate>" + operate + "</operate>").append(LINE_END);
        sendStr.append("<logType>0</logType>").append(LINE_END);

        sendStr.append("<msgIdType>" + type + "</msgIdType>").append(LINE_END);
        sendStr.append("</mgtMessageInfo>").append(LINE_END);
        return sendStr.toString();
    }

    /**
     * It uses the same transport choice as the other actions. All exceptions, a timeout included,
     * are logged and turned into a null return, so a null result means the request failed or
     * returned nothing.
     */
    protected String sendMgtMessageInfoRequest(String sendXMLRequest) {
        LogUtil.i("log", "MgtMessageInfoRequest:" + sendXMLRequest);
        String receiveXML = null;
        try {
            String url = null;
            if (!HttpUtil.isTLSNeed) {
                url = SettingManager.getInstance().getDeleteMsgFromService();
                receiveXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), url, sendXMLRequest);
            } else {
                url = SettingManager.getInstance().getHttpsDeleteMsgFromService();
                receiveXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(), url, sendXMLRequest);
            }
        } catch (SocketTimeoutException soxe) {
            LogUtil.e(TAG, soxe.toString(), soxe);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return receiveXML;
    }

}
