/*
 * Sends the user's feedback text to a server on a new thread and reports success only when the
 * result code parsed from the XML reply is "0". getRequestXml builds the request from the text,
 * the user's account, the app version and the device model and OS. sendFeedBack posts it over HTTP
 * or HTTPS to an address taken from SettingManager and reads the reply with a SAX parser. One
 * shared instance is created lazily.
 */
package com.ralrovik.ums.more.setting.logic;

import android.os.Build;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FeedBackManager extends BaseAction {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FeedBackManager instance = null;

	public static FeedBackManager getInstance() {
		if (instance == null) {
			instance = new FeedBackManager();
		}
		return instance;
	}

	/**
	 * Returns at once. The listener is passed to each call and is not stored, so sends that
	 * overlap each report to their own listener.
	 */
	public void sendFeedBack(final String feedbackString, final ActionHandlerListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Built outside the try block, so an exception here ends the thread without a call
				// to the listener. Empty text gives a null request, which is passed on as it is.
				String request = getRequestXml(feedbackString);
				try {
					String xml = null;
					String loginAction = null;

					// isTLSNeed chooses plain HTTP to the OSE address or HTTPS to the Rif address;
					// the path is the same for both.
					if (!HttpUtil.isTLSNeed) {
						loginAction = "http://" + SettingManager.getInstance().getOSE_IP() + ":"
								+ SettingManager.getInstance().getOSE_Port() + "/richlifeApp/devapp/saes_MGFUser.IUser";
						xml = HttpUtil.sendFeedBackRequest(true, loginAction, request);
					} else {
						loginAction = "https://" + SettingManager.getInstance().getRifHttpsIP() + ":" + SettingManager.getInstance().getRifHttpsPORT()
								+ "/richlifeApp/devapp/saes_MGFUser.IUser";
						xml = HttpsUtil.sendFeedBackRequest(true, loginAction, request);
					}
					// 如果响应为空
					if (StringUtil.isNullOrEmpty(xml)) {
						handleActionFailure(ActionHandlerListener.ActionTypes.SEND_FEED_BACK, null, null, listener);
						return;
					}

					// 解析XML
					FeedBackXmlHandler handler = new FeedBackXmlHandler();

					// 生成SAXParser
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// 禁止解析外部实体（解析器不支持时忽略）
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					// 设置解析处理器
					reader.setContentHandler(handler);

					StringReader sr = new StringReader(xml);
					// 输入XML文件流
					InputSource is = new InputSource(sr);
					// 解析XML
					reader.parse(is);

					// If the handler leaves the code null, the equals call below throws, and the
					// catch block reports failure.
					String resultcode = handler.resultCode;
					LogUtil.i("feedback_notify", "resultcode: " + resultcode);

					if (resultcode.equals("0")) {// 成功
						handleActionSuccess(ActionHandlerListener.ActionTypes.SEND_FEED_BACK, null, listener);
					} else {// 失败
						handleActionFailure(ActionHandlerListener.ActionTypes.SEND_FEED_BACK, null, null, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handleActionFailure(ActionHandlerListener.ActionTypes.SEND_FEED_BACK, null, null, listener);
				}
			}
		}).start();
	}

	/**
	 * Returns null for null or empty text. The text is wrapped in CDATA, and each "]]>" in it is
	 * split across two sections, so "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
	 */
	public String getRequestXml(String feedbackString) {
		String requestXml = null;

		if (StringUtil.isNullOrEmpty(feedbackString)) {
			return requestXml;
		}

		// 将评论前后加上CDATA标签，并拆分评论中的CDATA结束符
		String commentCdata = "<![CDATA[" + feedbackString.replace("]]>", "]]]]><![CDATA[>") + "]]>";
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feedBack>");
		builder.append("<feedBackReq>");
		// Only the comment is wrapped in CDATA; the account, model and OS release go into the XML
		// as they are.
		builder.append("<account>").append(AASManager.getInstence().getUserInfo().getUserAccount()).append("</account>");
		builder.append("<comment>" + commentCdata + "</comment>");
		builder.append("<odpVersion>v" + RalroVikDroid.getVersionName() + "</odpVersion>");
		builder.append("<deviceType>" + Build.MODEL + "</deviceType>");
		builder.append("<osVersion>android " + Build.VERSION.RELEASE + "</osVersion>");
		builder.append("</feedBackReq>");
		builder.append("</feedBack>");
		requestXml = builder.toString();
		return requestXml;
	}
}
