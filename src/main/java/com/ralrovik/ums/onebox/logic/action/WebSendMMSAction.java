/*
 * Builds a root XML that describes an MMS and posts it, together with attachment files and text
 * content, to the web MMS endpoint. The XML covers recipients, report flags, an optional subject,
 * an extension type, a content type and a scheduled time. getWebSendMMSXML produces the XML.
 * sendWebSendMMSRequest passes that XML, the file path list and the content string in one call to
 * HttpUtil or HttpsUtil.sendMMsRequest, chosen by HttpUtil.isTLSNeed. Failures are logged and
 * yield null.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utf8;

import java.net.SocketTimeoutException;
import java.util.List;

public class WebSendMMSAction extends OneboxBaseAction{
	public static final String MMS_TITLE_STR = "No Subject";
    private static final String TAG = "WebSendMMSAction";
	
	/**
	 * The XML, the attachment paths and the text are sent together in one request. Any exception,
	 * timeout included, is logged and leaves the result null.
	 */
	protected String sendWebSendMMSRequest(String sendRequestXml, List<String> filePathList, String sendContentStr){
		LogUtil.i("log", "WebSendMMSRequest:" + sendRequestXml);
		String result = null;
		try {
			if (!HttpUtil.isTLSNeed) {
				String url = SettingManager.getInstance().getWebSendMMSURL();
				result = HttpUtil.sendMMsRequest("POST",getAuthorization(), url, sendRequestXml, filePathList, sendContentStr);
			}else {
				String url = SettingManager.getInstance().getHttpsWebSendMMSURL();
				result = HttpsUtil.sendMMsRequest("POST",getAuthorization(), url, sendRequestXml, filePathList, sendContentStr);
			}
			
		} catch (SocketTimeoutException e) {
			LogUtil.e(TAG, e.toString(), e);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return result;
	}
	
	 /**
     * WebSendMMS XMLs请求串
     * @param toNumberList 接收者
     */
	protected String getWebSendMMSXML(List<String> toNumberList, String subject, String attime, int transmsgType, String extendType, int contentType){
        StringBuffer sendStr = new StringBuffer();
        String userAccount = AASManager.getInstence().getUserInfo().getUserAccount();
        
        sendStr.append("<root>\r\n");
        sendStr.append("<spid>666</spid>\r\n");
        sendStr.append("<user>" + userAccount + "</user>\r\n");
	        sendStr.append("<recipients>\r\n");
	        sendStr.append("<to>\r\n");
	        StringBuffer buf = new StringBuffer();
	        // Recipients are normalized with getReplaceAll and joined into one comma-separated
	        // number element. For example, ["a","b"] builds "a,b,", and the trailing comma is then
	        // removed to give "a,b".
	        for (int i = 0; i < toNumberList.size(); i++) {
				buf.append(CountryCodeUtil.getReplaceAll(toNumberList.get(i))).append(",");
			}
	        // The last character is deleted only when the buffer is non-empty, so an empty list
	        // yields <number></number> without an index error.
	        if (!StringUtil.isNullOrEmpty(buf.toString())) {
	        	buf.deleteCharAt(buf.length()-1);
			}
	        sendStr.append("<number>");
	        sendStr.append(buf.toString());
	        sendStr.append("</number>\r\n");
	        sendStr.append("</to>\r\n");
	        sendStr.append("<cc></cc>\r\n");
	        sendStr.append("<bcc></bcc>\r\n");
	        sendStr.append("</recipients>\r\n");
	        sendStr.append("<deliveryreport>false</deliveryreport>\r\n");
	        sendStr.append("<readreport>false</readreport>\r\n");
	        sendStr.append("<priority>Normal</priority>\r\n");
		        
        // The subject form depends on the inputs. A non-empty extendType puts the raw subject
        // inside CDATA. Otherwise, contentType 12 sends it through StringUtil.encodeString and
        // then Utf8.encode, without CDATA. Any other case emits no subject element.
        if(!StringUtil.isNullOrEmpty(extendType)) {
            String title = (subject);
            sendStr.append("<subject><![CDATA[" + title + "]]></subject>\r\n");
        } else if(contentType == 12) {//vcard
            String title = StringUtil.encodeString(subject);
            LogUtil.i(TAG, " vcard subject is: " +  title);
            title = Utf8.encode(title);
            sendStr.append("<subject>" + title + "</subject>\r\n");
        }
        
        if(!StringUtil.isNullOrEmpty(extendType)){
            sendStr.append("<extendtype>"+extendType+"</extendtype>\r\n");
            // transmsgtype is written only for the im-locshare extension. Other extension types
            // carry just extendtype.
            if ("im-locshare".equals(extendType)) {
                sendStr.append("<transmsgtype>").append(transmsgType).append("</transmsgtype>\r\n");
            }
        }
         // contentType 12 is sent as contenttype 3. Any other contentType adds no contenttype
         // element.
         if(contentType == 12){//vcard
             sendStr.append("<contenttype>3</contenttype>\r\n");
         }
        // attime is left out when it is null or empty. The SMS builder, by contrast, always writes
        // attime.
        if(!StringUtil.isNullOrEmpty(attime)){
            sendStr.append("<attime>"+attime+"</attime>\r\n");
        }
        sendStr.append("</root>");
        return sendStr.toString();
    }
}
