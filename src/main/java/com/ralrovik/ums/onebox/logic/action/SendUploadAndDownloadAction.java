/*
 * Builds a pcUploadFileRequest XML that describes one text upload for the logged-in account and
 * posts XML to the upload/download endpoint. getSendUploadAndDownloadXML produces the body.
 * sendGetMsgContactsRequest sends it over HTTP or HTTPS, depending on HttpUtil.isTLSNeed, and
 * returns the response text, or null after any exception.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

import java.net.SocketTimeoutException;
import java.util.UUID;

public class SendUploadAndDownloadAction extends OneboxBaseAction{
	private static final String TAG = "SendUploadAndDownloadAction";
	
	/**
	 * Each transport uses its own URL from SettingManager. A timeout or any other exception is
	 * logged and returns null.
	 */
	protected String sendGetMsgContactsRequest(String usrId, String requestXML) {
		String resultXML = null;
		try {
			if(!HttpUtil.isTLSNeed){
				String url = SettingManager.getInstance().getIUploadAndDownloadURL();
				resultXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), url, requestXML);
			}else{
				String url = SettingManager.getInstance().getHttpsIUploadAndDownloadURL();
				resultXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(), url, requestXML);
			}
		} catch (SocketTimeoutException e) {
			LogUtil.e(TAG, e.toString(), e);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return resultXML;
	}
	
	protected String getSendUploadAndDownloadXML(String usrId, String content){
        StringBuffer sendBuffer = new StringBuffer();
        
        // The loop body runs exactly once, so content always grows by 19 digit characters before
        // its size is measured.
        for (int i = 0; i < 1; i++) {
            content += "1234567890123456789";
        }
        // The size is the byte count in the platform default charset, so multibyte characters
        // count more than once. For example, "abc" becomes "abc1234567890123456789", which is 22
        // bytes.
        int conlength = content.getBytes().length;
        
        sendBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sendBuffer.append("<pcUploadFileRequest>\r\n");
        sendBuffer.append("<ownerMSISDN>"+AASManager.getInstence().getUserInfo().getUserAccount()+"</ownerMSISDN>\r\n");
        sendBuffer.append("<fileCount>1</fileCount>\r\n");
        // Only one file is described, so totalSize and contentSize both carry the same conlength.
        sendBuffer.append("<totalSize>"+conlength+"</totalSize>\r\n");
        sendBuffer.append("<uploadContentList length=\"1\">\r\n");
        sendBuffer.append("<uploadContentInfo>\r\n");
        // A fresh random UUID names the file on every call, so two builds of the same content give
        // different names.
        sendBuffer.append("<contentName>"+UUID.randomUUID().toString()+".txt</contentName>\r\n");
        sendBuffer.append("<contentSize>"+conlength+"</contentSize>\r\n");
        sendBuffer.append("<contentDesc></contentDesc>\r\n");
        // The padded content is placed into contentTAGList without escaping or CDATA.
        sendBuffer.append("<contentTAGList>"+content+"</contentTAGList>\r\n");
        sendBuffer.append("<comlexFlag>0</comlexFlag>\r\n");
        sendBuffer.append("<comlexCID></comlexCID>\r\n");
        sendBuffer.append("<resCID length=\"0\"></resCID>\r\n");
        sendBuffer.append("</uploadContentInfo>\r\n");
        sendBuffer.append("</uploadContentList>\r\n");
        sendBuffer.append("<newCatalogName></newCatalogName>\r\n");
        sendBuffer.append("<parentCatalogID></parentCatalogID>\r\n");
        sendBuffer.append("</pcUploadFileRequest>\r\n");
        return sendBuffer.toString();
    }
}
