/*
 * Builds a setSvcStatus XML for the logged-in account that carries a single value under
 * svcParam/rdRpt, and posts it to the charge-info URL. getXML produces the body and sendRequest
 * sends it. HttpUtil.isTLSNeed chooses HttpUtil or HttpsUtil and the matching URL. Exceptions are
 * logged and yield null.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;

public class SetSvcStatusAction extends OneboxBaseAction {

    private static final String TAG = "SetSvcStatusAction";
    
    /**
     * The actFlag argument goes into rdRpt, while the svcFlag and actFlag elements are always sent
     * empty. For example, actFlag 1 gives <rdRpt>1</rdRpt>.
     */
    protected String getXML(int actFlag) {
    	String userAccount = AASManager.getInstence().getUserInfo().getUserAccount();
    	StringBuilder sendStr = new StringBuilder();
    	sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
    	sendStr.append("<setSvcStatus>\r\n");
    	sendStr.append("<account>").append(userAccount).append("</account>\r\n");
    	sendStr.append("<svcFlag>").append("</svcFlag>\r\n");
    	sendStr.append("<actFlag>").append("</actFlag>\r\n");
    	sendStr.append("<svcParam>").append("\r\n");
    	sendStr.append("<rdRpt>").append(actFlag).append("</rdRpt>\r\n");
    	sendStr.append("</svcParam>").append("\r\n");
    	sendStr.append("</setSvcStatus>\r\n");
    	return sendStr.toString();
    }
    
    /**
     * This path uses sendRequest rather than the sendXMLRequest that the other actions use. The
     * URL comes from getCHARGEINFO_URL, or from its HTTPS variant. Any exception is logged and
     * returns null.
     */
    protected String sendRequest(String sendXMLRequest) {
    	LogUtil.e(TAG, "SetSvcStatusAction:" + sendXMLRequest);
    	String resultXML = null;
    	String url = null;
    	try {
    		if (!HttpUtil.isTLSNeed) {
    			url = SettingManager.getInstance().getCHARGEINFO_URL();
    			resultXML = HttpUtil.sendRequest("POST", getAuthorization(), url, sendXMLRequest);
    		}else {
    			url = SettingManager.getInstance().getCHARGEINFO_URL_HTTPS();
    			resultXML = HttpsUtil.sendRequest("POST", getAuthorization(), url, sendXMLRequest);
    		}			
    	} catch (SocketTimeoutException e) {
    		LogUtil.e(TAG, e.toString(), e);
    	} catch (Exception e) {
    		LogUtil.e(TAG, e.toString(), e);
    	}
    	return resultXML;
    }

}
