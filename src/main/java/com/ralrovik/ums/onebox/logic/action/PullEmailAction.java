/*
 * Builds an XML request that pulls email for the given email address IDs under the current user's
 * ID, and posts it. Call getPullEmailXML first, then pass its result to sendPullEmailRequest.
 * HttpUtil.isTLSNeed chooses between the plain and HTTPS pull-email URL and sender. The reply is
 * returned as a raw string, or null after a failure that is only logged.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class PullEmailAction extends OneboxBaseAction {
    private static final String TAG = "PullEmailAction";

    /**
     * This request identifies the user by user ID, not by account as the message actions do. The
     * length attribute is the list size; e.g. two IDs give length="2" and two EMailAddrID elements
     * in list order. A null list throws, and IDs are not escaped.
     */
    public String getPullEmailXML(List<String> emailAddIdList) {
        String uuid = AASManager.getInstence().getUserInfo().getUserid();
        StringBuffer sendStr = new StringBuffer();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_END);
        sendStr.append("<root>").append(LINE_END);
        sendStr.append("<UserID>");
        sendStr.append(uuid);
        sendStr.append("</UserID>").append(LINE_END);
        sendStr.append("<mailInfo length=\"" + emailAddIdList.size() + "\">").append(LINE_END);
        for (int i = 0; i < emailAddIdList.size(); i++) {
            sendStr.append("<EMailAddrID>");
            sendStr.append(emailAddIdList.get(i));
            sendStr.append("</EMailAddrID>").append(LINE_END);
        }
        sendStr.append("</mailInfo>").append(LINE_END);
        sendStr.append("</root>").append(LINE_END);
        return sendStr.toString();
    }

    /**
     * Any exception, a timeout included, is logged and gives a null return, so a null result is
     * the only sign of failure.
     */
    public String sendPullEmailRequest(String requestXML) {
        LogUtil.i(TAG, "PullEmailRequest:" + requestXML);
        String resultXML = null;
        try {
          String pullEmailUrl = null;
          if (!HttpUtil.isTLSNeed) {
          pullEmailUrl = SettingManager.getInstance().getPullEmailURL();
          resultXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), pullEmailUrl,
                  requestXML);
          } else {
            pullEmailUrl = SettingManager.getInstance().getHttpsPullEmailURL();
            resultXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(), pullEmailUrl,
                    requestXML);
          }
        } catch (SocketTimeoutException soxe) {
            LogUtil.e(TAG, soxe.toString(), soxe);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return resultXML;
    }
}
