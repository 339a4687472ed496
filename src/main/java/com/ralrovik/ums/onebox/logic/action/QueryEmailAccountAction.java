/*
 * Builds a small XML request that carries the signed-in user's id and posts it over HTTP or HTTPS,
 * as HttpUtil.isTLSNeed selects. A successful reply is parsed into EmailAccount objects through
 * EmailAccountXmlParser. Any failure reaches the caller only as null.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.parser.EmailAccountXmlParser;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.util.List;

/**
 * Asks the user's e-mail service (IEmailMgt/queryUserServiceInfo) for the user's e-mail accounts.
 */
public class QueryEmailAccountAction extends OneboxBaseAction {
    private static final String TAG = "QueryEmailAccountAction";

    public String getQueryEmailAccountXML() {
        // The user id is written into UserID exactly as it is returned.
        String uuid = AASManager.getInstence().getUserInfo().getUserid();
        StringBuffer sendStr = new StringBuffer();
        sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_END);
        sendStr.append("<root>").append(LINE_END);
        sendStr.append("<UserID>").append(uuid).append("</UserID>").append(LINE_END);
        sendStr.append("</root>").append(LINE_END);
        return sendStr.toString();
    }

    /**
     * The accounts, or null when the request did not complete or the server refused it. Errors
     * are logged and not rethrown.
     */
    public List<EmailAccount> queryEmailAccount() {
        // Built before the try, so an exception while building the request reaches the caller
        // instead of being logged.
        String requestXML = getQueryEmailAccountXML();
        LogUtil.i(TAG, "QueryEmailAccountRequest:" + requestXML);
        try {
            String resultXML;
            // Each transport has its own URL from SettingManager, so both settings must point at
            // the same service.
            if (!HttpUtil.isTLSNeed) {
                resultXML = HttpUtil.sendXMLRequest("POST", getAuthorization(),
                        SettingManager.getInstance().getQueryEmailServerInfo_URL(), requestXML);
            } else {
                resultXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(),
                        SettingManager.getInstance().getQueryEmailServerInfo_Https_URL(), requestXML);
            }
            LogUtil.i(TAG, "QueryEmailAccountResult:" + resultXML);
            // Success is a literal match on resultCode="0" anywhere in the text. A reply without
            // that exact form returns null. A successful reply with no email elements returns an
            // empty list.
            if (resultXML != null && resultXML.contains("resultCode=\"0\"")) {
                return new EmailAccountXmlParser().parse(resultXML);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return null;
    }
}
