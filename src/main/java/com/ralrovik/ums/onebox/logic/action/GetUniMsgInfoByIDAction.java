/*
 * Builds an XML query that asks the server for unified message details by message ID, and posts
 * it. Call getRequestXML first, then pass its result to sendRequest. The user account goes into
 * the body and the Authorization value comes from the base class; both are read from AASManager's
 * current user on each call. HttpUtil.isTLSNeed chooses between the plain and HTTPS URL and
 * sender, and the response XML comes back as a string, or null on any failure.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.List;

public class GetUniMsgInfoByIDAction extends OneboxBaseAction {

    private static final String TAG = "GetUniMsgInfoByIDAction";

    /**
     * The length attribute is the list size and the IDs follow in list order, without escaping;
     * e.g. ["a","b"] gives length="2" then <ID>a</ID> and <ID>b</ID>. An empty list gives
     * length="0" and no ID elements, and a null list throws NullPointerException.
     */
    public String getRequestXML(List<String> msgIdList) {

        String userAccount = AASManager.getInstence().getUserInfo().getUserAccount();
        StringBuilder sendStr = new StringBuilder();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_END);
        sendStr.append("<getSpecUniMsgInfoByID>").append(LINE_END);
        sendStr.append("<getSpecUniMsgInfoByIdReq>").append(LINE_END);
        sendStr.append("<account>").append(userAccount).append("</account>").append(LINE_END);
        sendStr.append("<msgID length=\"").append(msgIdList.size()).append("\">").append(LINE_END);
        for (int i = 0; i < msgIdList.size(); i++) {
            sendStr.append("<ID>").append(msgIdList.get(i)).append("</ID>").append(LINE_END);
        }
        sendStr.append("</msgID>").append(LINE_END);

        sendStr.append("<msgIdType>0</msgIdType>").append(LINE_END);
        sendStr.append("<msgInfoType>0000000000000000000000010000000000000000</msgInfoType>").append(LINE_END);
        sendStr.append("</getSpecUniMsgInfoByIdReq>").append(LINE_END);
        sendStr.append("</getSpecUniMsgInfoByID>").append(LINE_END);

        return sendStr.toString();
    }


    /**
     * Every exception, a socket timeout included, is only logged here, so callers get null instead
     * of an exception and must check for it before parsing.
     */
    public String sendRequest(String requestXML) {
        LogUtil.e(TAG, "GetUniMsgInfoByIDAction:" + requestXML);
        String resultXML = null;
        try {
            String getUniMsgInfoByIDURL = null;
            if (!HttpUtil.isTLSNeed) {
                getUniMsgInfoByIDURL = SettingManager.getInstance().getUniMsgInfoByIDURL();
                resultXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), getUniMsgInfoByIDURL,
                        requestXML);
            } else {
                getUniMsgInfoByIDURL = SettingManager.getInstance().getHttpsUniMsgInfoByIDURL();
                resultXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(), getUniMsgInfoByIDURL,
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
