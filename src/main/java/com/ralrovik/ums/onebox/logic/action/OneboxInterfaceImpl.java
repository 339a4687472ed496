/*
 * Implements OneboxInterface over a set of per-request action classes. Most methods build an
 * action, have it send a request, and judge the reply by searching its raw text for a success
 * marker rather than parsing it. They then parse what they need and write it to the local message,
 * email and conversation stores. The send methods also change the local message's id, status and
 * box type, then ask OneboxController to refresh the UI. The class keeps no mutable fields;
 * several methods are synchronized on the instance, and the multi-recipient send path finishes its
 * update on a separate thread.
 */
package com.ralrovik.ums.onebox.logic.action;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.parser.GetMsgContactsXmlParser;
import com.ralrovik.ums.onebox.logic.parser.GetSpecUniMsgInfoByIDXlParser;
import com.ralrovik.ums.onebox.logic.parser.GetUniMsgXmlParser;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.MsgIdItem;
import com.ralrovik.ums.onebox.model.OneboxItemModel;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUploadUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统功能接口实现类
 */
public class OneboxInterfaceImpl implements OneboxInterface {

	public static final int SHOW_LOCATION_MTYPE = 1;
	private static final String TAG = "OneboxInterfaceImpl";
	/**
	 * Checked with contains on the raw response text, so it matches only this exact attribute
	 * spelling and quoting.
	 */
	private static final String RESULT_CODE_EQUAL_0 = "resultCode=\"0\"";
	/**
	 * setMsgStat also treats this code as success, next to code 0.
	 */
	private static final String RESULT_CODE_EXIST = "resultCode=\"204009408\"";// 统一消息ID已存在
	/**
	 * "<String>" is 8 characters long, so callers add 8 to its indexOf to land on the first
	 * character of the element's content.
	 */
	private static final String STRING = "<String>";
	private static final String STRING_END = "</String>";

	/**
	 * 增量接收行为方法 发送增量接收请求,保存增量数据到本地
	 * @param ctlg
	 * 更新时间
	 * @param index
	 * 结果返回数量
	 * @return "返回状态:总条数:当前返回总是"
	 * @throws Exception
	 */
	@Override
	public String getUniMsg(String ctlg, int index, int mType, int numFlg, String bTime, String eTime, String ulfid) throws Exception {
		// count and size stay 0 unless the request succeeds, so a failed call returns "-1:0:0".
		int count = 0;
		int size = 0;
		int result=-1;
		GetUniMsgAction action = new GetUniMsgAction();
		// Same overload as loadOfflineData; this call passes empty lType and state and a final "0"
		// where loadOfflineData passes "1".
		String resultXML = action.sendGetUniMsgRequest(ctlg, numFlg, mType, index, bTime, eTime,"","","0");
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			GetUniMsgXmlParser ptr= new GetUniMsgXmlParser();
			List<UniMsg> uniMsgList = ptr.parse(resultXML);

			// 获取总条数
			int startIndex = resultXML.indexOf("<count>") + 7;
			// The +7 above skips the seven characters of "<count>", so "<count>120</count>" yields
			// "120". If either tag is missing, substring or parseInt throws, and the exception
			// leaves the method because only OutOfMemoryError is caught below.
			int endIndex = resultXML.indexOf("</count>");
			String tmpCount = resultXML.substring(startIndex, endIndex);
			count = Integer.parseInt(tmpCount);

			// 获取当前返回条数
			if (uniMsgList == null) {
				// The parser may return null; a null list is reported as 0 returned items and is
				// still passed to processGetUniMsgRequest.
				size = 0;
			} else {
				size = uniMsgList.size();
			}

			// Only OutOfMemoryError while storing the batch is turned into -1; any other exception
			// from processGetUniMsgRequest propagates to the caller.
			try {
				action.processGetUniMsgRequest(uniMsgList,ulfid);
				result = 0;
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG,e.toString());
				result = -1;
			}

		}else{
			result = -1;
		}
		// Joins status, server total and batch size with colons; a successful page of 20 items out
		// of 120 gives "0:120:20".
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(result).append(":").append(count).append(":").append(
				size);
		return sbResult.toString();
	}

	/**
	 * 全量接收行为 获取全料消息总条数
	 * @param ctlg
	 * @return
	 */
	@Override
	public synchronized int getUniMsgCount(String ctlg, int mType, String bTime, String eTime) {

		// Returns only 0 or -1. The parsed total goes to the log and is not returned.
		int result = -1;
		String tmpCount = "0";
		GetUniMsgAction action = new GetUniMsgAction();
		// 数据只处理总条数
		int numFlg = 2;
		// This overload takes no paging index; numFlg 2 asks the server for the total only.
		String resultXML = action.sendGetUniMsgRequest(ctlg, numFlg, mType, bTime, eTime,"","","");
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			// 获取总条数
			int startIndex = resultXML.indexOf("<count>") + 7;
			int endIndex = resultXML.indexOf("</count>");
			// A reply that contains the success marker but no count tags makes substring throw an
			// unchecked StringIndexOutOfBoundsException.
			tmpCount = resultXML.substring(startIndex, endIndex);
			LogUtil.i("log", "Count:" + tmpCount);
			result = 0;
		}
		return result;
	}

	/**
	 * 发送SMS行为
	 * @param rcverList 接收者列表
	 * @param content
	 * @param attime
	 * @param sendMsgList
	 * @param sessionId
	 * @param type
	 * @param convId
	 * @return
	 */
	@Override
	public String sendSMS(List<String> rcverList,String content,String attime,Message sendMsgList,List<String> sessionId,int type ,String convId){

		// The result is "prefix:time". The prefix is "0" on success, "661" when the server answers
		// with code 661 or 663, and "-1" otherwise. The local row's status becomes 1 on success
		// and 3 on failure.
		SendSMSAction action = new SendSMSAction();
		//拼接请求报文
		String smsXML = action.getSendSMSXML(rcverList, content, attime , type);
		//发送请求
		String resultXML = action.sendSMSRequest(smsXML);
		LogUtil.i("OneboxInterfaceImpl", "发送XML:"+resultXML);
		String time = null;

		String timeSend = "0:";
		// The text after the last colon is taken as the server time. A response with no colon
		// yields the whole response, and the UTC fallback applies only when that segment is empty.
		if(!StringUtil.isNullOrEmpty(resultXML)) {
			String resultAry[] = resultXML.split(":");
			time = resultAry[resultAry.length-1];
			if (StringUtil.isNullOrEmpty(time)){
				time = DateFormatUtil.getUtcTime();
			}
			if(resultXML.contains(RESULT_CODE_EQUAL_0)) {
				String resultXml = null;
				// Concatenates every segment except the trailing time, without the colons, so the
				// id lookup below does not see the time value.
				if(resultAry.length>=2){//兼容发送单条短信ret0||&&<int>0</int>情况
					for(int i=0;i<resultAry.length-1;i++) {
						resultXml = resultXml + resultAry[i];
					}
				}
				if(!StringUtil.isNullOrEmpty(resultXml)&&resultXml.contains(RESULT_CODE_EQUAL_0)) {
					//更新数据库消息发送状态
					int start = resultXml.indexOf(STRING) + 8;
					// The +8 on the line above skips "<String>"; the text between the tags is the
					// server's id for the sent message.
					int end = resultXml.indexOf(STRING_END);
					String newMegId = resultXml.substring(start, end);
					String oldMsgID = sendMsgList.getMessageId();
					sendMsgList.setServerTime(time);
					sendMsgList.setStatus(1);
					// With several recipients, the local row keeps its old id and is set to status
					// 1 with box type 8. A background request then looks up the server-side id and
					// moves the row to box 6. With one recipient, the server id replaces the local
					// id at once.
					if(rcverList!=null&&rcverList.size()>1) {
						MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(oldMsgID, null ,time, 1,8);
						//发送短信成功后根据返回的id去获取uniMsg;
						getSpecUniMsgInfoByID(newMegId,oldMsgID,time,sendMsgList);
					}else {
						// 根据短信发送出的msgId通过getuniMsg获取的UniMsg对象的id没变
						sendMsgList.setMessageId(newMegId);
						// Box type 4 is kept; any other value becomes 6 before the row is updated.
						if(sendMsgList.getBoxType()!= 4){
							sendMsgList.setBoxType(6);
						}
						MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(oldMsgID, newMegId ,time, 1,sendMsgList.getBoxType());
					}
					timeSend = "0:"+time;
				}
				// Both success branches return "0:" plus the time, whether or not the inner id
				// update ran.
				timeSend = "0:"+time;
			}else{
				// Failure keeps the local id and sets status 3. Codes 661 and 663 are reported as
				// prefix "661" so the caller can tell them apart from other failures.
				if (StringUtil.isNullOrEmpty(time)){
					time = DateFormatUtil.getUtcTime();
				}
				sendMsgList.setServerTime(time);
				sendMsgList.setStatus(3);
				MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(sendMsgList.getMessageId(), null, time, 3,sendMsgList.getBoxType());
				if(!StringUtil.isNullOrEmpty(resultXML)&&(resultXML.contains("resultCode=\"661\"") || resultXML.contains("resultCode=\"663\""))){
					timeSend = "661:"+time;
				}else{
					timeSend = "-1:"+time;
				}
			}
		}else{
			// With no response at all, a local UTC time is returned, but null is written as the
			// server time in the database.
			time = DateFormatUtil.getUtcTime();
			sendMsgList.setStatus(3);
			MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(sendMsgList.getMessageId(), null, null, 3,sendMsgList.getBoxType());
			timeSend = "-1:"+time;
		}
		// Runs on every path after the database writes, so the conversation refresh and the UI
		// broadcast see the final status.
		ConversationDbHelper.getInstance().updateMsgIdByConvId(convId);
		OneboxController.getInstance().sendBroadcastToUI();
		return timeSend;
	}

	/**
	 * 发送MMS
	 * @param toNumberList	接收者列表
	 * @param subject
	 * @param filePathList
	 * @param sendContentStr
	 * @param attime
	 * @param sendMsgList
	 * @param sessionId
	 * @param transmsgType
	 * @param extendType
	 * @param convId
	 * @param contentType
	 * @return
	 */
	@Override
	public String webSendMMS(List<String> toNumberList, String subject, List<String> filePathList, String sendContentStr, String attime,
							 Message sendMsgList, List<String> sessionId, int transmsgType, String extendType ,String convId,int contentType)  {
		// Follows the same status, box-type and return-prefix rules as sendSMS. The difference is
		// that the new id is read from the whole response without first removing the trailing time
		// segment.
		WebSendMMSAction action = new WebSendMMSAction();
		//拼接请求XML报文
		String mmsXML = action.getWebSendMMSXML(toNumberList, subject, attime,transmsgType,extendType,contentType);
		//发送请求
		String resultXML = action.sendWebSendMMSRequest(mmsXML,filePathList,sendContentStr);
		LogUtil.e("log", "WebSendMMSResponse:" + resultXML);
		String time = null;
		String timeSend = "0:";
		if(!StringUtil.isNullOrEmpty(resultXML)) {
			String resultAry[] = resultXML.split(":");
			time = resultAry[resultAry.length-1];
			if (StringUtil.isNullOrEmpty(time)){
				time = DateFormatUtil.getUtcTime();
			}

			if(resultXML.contains(RESULT_CODE_EQUAL_0)) {
				// The +8 skips "<String>". If the success marker is present but the tags are not,
				// substring throws.
				int start = resultXML.indexOf(STRING)+8;
				int end = resultXML.indexOf(STRING_END);
				String newMegId = resultXML.substring(start,end);
				String oldMsgID = sendMsgList.getMessageId();
				timeSend = "0:"+time;
				sendMsgList.setServerTime(time);
				sendMsgList.setStatus(1);
				// Several recipients: keep the old id with box 8 and resolve the server id
				// asynchronously. One recipient: adopt the returned id directly.
				if(toNumberList!=null&&toNumberList.size()>1){
                    MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(oldMsgID, null ,time, 1,8);
                    //发送短信成功后根据返回的id去获取uniMsg;
                    getSpecUniMsgInfoByID(newMegId,oldMsgID,time,sendMsgList);
                }else {
                    // 根据短信发送出的msgId通过getuniMsg获取的UniMsg对象的id没变
                    sendMsgList.setMessageId(newMegId);
                    if(sendMsgList.getBoxType()!= 4){
                        sendMsgList.setBoxType(6);
                    }
					Log.e("OneboxInterfaceImpl", "----1----");
                    MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(oldMsgID, newMegId ,time, 1,sendMsgList.getBoxType());
                }
			}else{
				if (StringUtil.isNullOrEmpty(time)){
					time = DateFormatUtil.getUtcTime();
				}
				sendMsgList.setServerTime(time);
				sendMsgList.setStatus(3);
				MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(sendMsgList.getMessageId(), null, time, 3,sendMsgList.getBoxType());
				if(!StringUtil.isNullOrEmpty(resultXML)&&(resultXML.contains("resultCode=\"661\"") || resultXML.contains("resultCode=\"663\""))){
					timeSend = "661:"+time;
				}else{
					timeSend = "-1:"+time;
				}
			}
		}else{
			time = DateFormatUtil.getUtcTime();
			sendMsgList.setStatus(3);
			MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(sendMsgList.getMessageId(), null, null, 3,sendMsgList.getBoxType());
			timeSend = "-1:"+time;
		}
		ConversationDbHelper.getInstance().updateMsgIdByConvId(convId);
		OneboxController.getInstance().sendBroadcastToUI();
		return timeSend;
	}

	/**
	 * 根据消息ID获取对应满发送的uniMsg的消息
	 * @param newOid
	 */
	private void getSpecUniMsgInfoByID(final String newOid, final String oldMsgID, final String time, final Message msg) {
		// Runs on a new thread, so the caller returns and broadcasts before this update lands, and
		// msg is changed from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetSpecUniMsgInfoByIDAction action = new GetSpecUniMsgInfoByIDAction();
				String requestXml = action.getRequestXml(newOid);
				String resultXML = action.sendRequest(requestXml);
				// The response is decoded first because the id tags are searched in the decoded
				// text.
				if(!StringUtil.isNullOrEmpty(resultXML)) {
					resultXML = StringUtil.decodeString(resultXML);
					if(resultXML.contains("<ndMsgID>")&&resultXML.contains("</ndMsgID>")){
						// The +9 skips the nine characters of "<ndMsgID>". When the tag is found,
						// the row moves from oldMsgID to that id with status 1 and box 6.
						int start = resultXML.indexOf("<ndMsgID>")+9;
						int end = resultXML.indexOf("</ndMsgID>");
						String ndMsgID = resultXML.substring(start,end);
						msg.setMessageId(ndMsgID);
                        msg.setBoxType(6);
						MessageDbHelper.getInstance().updateMsgIdStatusTimeAndBoxTime(oldMsgID, ndMsgID ,time, 1,6);
					}
				}
				// Refreshes the main view even when the request failed or the id was not found.
				OneboxController.getInstance().updateOneboxMainData();
			}
		}).start();
	}

	@Override
	public synchronized void updateUniMsgState(UniMsg uniMsg) {
	}
	/**
	 * 根据通过统一消息查询接口得到的msgId获取Email,Mms数据
	 * 如为EMAIL或者MMS需要调用WEB端下载文件
	 * @param msgID 通过更新消息查询接口更新到本地数据库msgId字段
	 * @param isMms	标志为是EMAIL还是MMS类型消息
	 * @return 返回码
	 */
	@Override
	public int getUniMsgByID(String msgID, boolean isMms){
		// Returns 0 only when processing cleared the load flag. The flag is set to 1 before the
		// call, and a value of 0 afterwards is read as a completed download.
		int result = -1;
		GetUniMsgAction action = new GetUniMsgAction();

		UniMsg uniMsg = new UniMsg();
		uniMsg.setLoadFlag(1);
		uniMsg.setMsgID(msgID);
		if (isMms) { //如果是MMS相关内容则调用导入地址
			action.processMMS(uniMsg);
			if (uniMsg.getLoadFlag()==0) {
				result = 0;
				//处理Message表与vcard相关的字段
				if (uniMsg.getmType() == 12){
					Message msg = new Message();
					msg.setMessageId(msgID);
					setVcardMessgeText(msg, uniMsg);
					// Writes only when at least one derived field is non-empty. The attachment
					// path comes from uniMsg, which is the same value setVcardMessgeText copied
					// into msg.
					if(!StringUtil.isNullOrEmpty(msg.getMsg())||!StringUtil.isNullOrEmpty(msg.getAttaPath())||!StringUtil.isNullOrEmpty(msg.getMsgPath())){
						OneboxController.getInstance().getMessageDao().updateVcardAttrInfo(msgID, msg.getMsg(), msg.getMsgPath(), uniMsg.getAttaPath(), 0);
					}
				}else {
					// && binds tighter than ||, so this reads as: text non-null and non-empty, or
					// attachment path non-empty.
					if(uniMsg.getTxt()!=null&&!uniMsg.getTxt().equals("")||!StringUtil.isNullOrEmpty(uniMsg.getAttaPath())){
						OneboxController.getInstance().getMessageDao().updateAttrInfo(msgID, uniMsg.getTxt(), uniMsg.getAttaPath(), 0);
					}
				}
			}else {
                // A failed MMS download stores flag 1 with null text and path, and the result
                // stays -1.
                OneboxController.getInstance().getMessageDao().updateAttrInfo(msgID, null, null, 1);
			}

		}else {//如果是EMAIL相关内容则调用导入地址
			action.processEmail(uniMsg);
			if (uniMsg.getLoadFlag()==0) {
				result = 0;
				//处理Emial表与email相关的字段
				
				//获取email文本内容比对，如果超过2kb存文件地址，生成txt
				Email email = OneboxController.getInstance().getEmailDao().queryEmailObjById(msgID);
				if (email != null) {
					setEmailText(email, uniMsg);
					email.setTxtType(uniMsg.getTxtType());
					email.setAttaPath(uniMsg.getAttaPath());
					email.setDownloadFlag(0);
					OneboxController.getInstance().getEmailDao().updateEmailDataFromEmailObj(email);
				} else {
					email = new Email();
					email.setEmailId(msgID);
					email.setUserId(AASManager.getInstence()
							.getUserInfo().getUserid());
					setEmailText(email, uniMsg);
					email.setTxtType(uniMsg.getTxtType());
					email.setAttaPath(uniMsg.getAttaPath());
					email.setDownloadFlag(0);
					email.setIsServerEmail(1);
					OneboxController.getInstance().getEmailDao().insertByEmailObj(email);
				}
			}else {
				// For email, the result is -1 on every flag value other than 0; this branch only
				// restates that for flag 1.
				if(uniMsg.getLoadFlag()==1){
					result = -1;
				}
			}
		}
		return result;

	}

	/**
	 * 根据vcf文件路径，解析文件，设置消息的显示内容及头像路径
	 *
	 * @param message
	 * @param uniMsg
	 */
	private void setVcardMessgeText(Message message, UniMsg uniMsg) {
		// attaPath is a semicolon-separated list of paths, and the first .vcf entry found is used.
		// Entries without a '/' are skipped.
		try {
			ContactBean sc = null;
			String attPath = uniMsg.getAttaPath();
			if(!StringUtil.isNullOrEmpty(attPath)){
				message.setAttaPath(attPath);
				String attName = null;
				String[] attAry = attPath.split(";");
				for (int i = 0; i < attAry.length; i++) {
					
					if (attAry[i].contains("/")) {
						int params = attAry[i].lastIndexOf("/") + 1;
						String table = attAry[i].substring(params);
						// A file name with no dot is treated as the Base64-encoded name of an
						// encrypted file. It is decoded only to check the .vcf extension; the file
						// is then decrypted with AESUitl and the returned path is read. A plain
						// name such as "card.vcf" is used as is.
						if (!table.contains(".")) {
							// 文件名经Base64编码，文件已加密
							String fileName = new String(Base64Util
									.decode(table));
							String fileFormatPath = attAry[i].substring(0,params) + fileName;
							if (fileFormatPath.endsWith(".vcf")) {
								attName = AESUitl.decryptFile(AESUitl.key, attAry[i]);
								break;//找到VCF文件的就跳出
							}
						} else {
							// 未被加密
							String fileFormatPath = attAry[i];
							if(fileFormatPath.endsWith(".vcf")) {
								attName = attAry[i];
								break;
							}
						}
					}
				}
				
				// If no .vcf entry is found, or the file cannot be read or parsed, sc stays null
				// and the message text is left unchanged.
				if(attName != null){
					String strVcard = FileUtil.fileToStr(attName);
					if(strVcard != null){
						try {
							VCardProcessor vcp = new VCardProcessor();
							sc = vcp.parseVcard(strVcard);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Display text preference is display name, then contact name, then main number, then
			// main email, which may itself be empty.
			if (sc != null) {
				if(!StringUtil.isNullOrEmpty(sc.getDisplayName())){
					message.setMsg(sc.getDisplayName());
				}else if(!StringUtil.isNullOrEmpty(sc.getContactName())){
					message.setMsg(sc.getContactName());
				}else if(!StringUtil.isNullOrEmpty(sc.getNumberMain())){
					message.setMsg(sc.getNumberMain());
				}else{
					message.setMsg(sc.getEmailMain());
				}
				// The photo is Base64-decoded and written as a .jpg named after the current
				// milliseconds. The folder depends on whether external storage is mounted. Both
				// paths are relative, with no leading slash.
				if (!StringUtil.isNullOrEmpty(sc.getPhoto()) && FileUtil.createAttachPathDir()) {
					StringBuilder sb = new StringBuilder();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						sb.append("sdcard/ralrovik/file");
					} else {
						sb.append("data/data/com.ralrovik.ums/file");
					}
					sb.append("/").append(System.currentTimeMillis()).append(
							".jpg");
					String destUrl = sb.toString();
					byte[] data = Base64Util.decode(sc.getPhoto());
					BufferedOutputStream bos = null;
					try {
						File destFile = new File(destUrl);
						FileOutputStream fos = new FileOutputStream(destFile);
						bos = new BufferedOutputStream(fos);
						bos.write(data);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (bos != null) {
							try {
								// Closing the buffered stream also closes the underlying
								// FileOutputStream.
								bos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					message.setMsgPath(destUrl);
				}
			}

		} catch (Throwable t) {
			// Any Throwable, checked ones included, leaves this method unchanged in type through
			// rethrow, although the method declares no exceptions.
			throw  rethrow(t);
		}
	}
	

	/**
	 * 设置邮件正文，超过2K的正文存为文件
	 * @param email
	 * @param uniMsg
	 */
	private void setEmailText(Email email, UniMsg uniMsg) {
		// The plain text is always copied first. The body used for the size check then depends on
		// txtType: 1 selects the HTML text, 0 the plain text, and any other value leaves msg empty
		// so nothing more is set.
		String msg = "";
		//标志模式
		boolean is2Text = false;
		//email明文设置
		email.setTxt(uniMsg.getTxt());
		
		if (uniMsg.getTxtType() == 1) {
			//html信息
			msg = uniMsg.getHtmlTxt();
			is2Text = true;
		} else if(uniMsg.getTxtType() == 0){
			//明文消息模式标志
			msg = uniMsg.getTxt();
			is2Text = false;
		}
		
		if (!StringUtil.isNullOrEmpty(msg)) {
			// Size is counted in bytes of the platform default charset, not in characters. On
			// Android this is UTF-8, so 1000 CJK characters take about 3000 bytes, exceed 2048,
			// and go to a file.
			if (msg.getBytes().length > 2048) {
				//超过2K设置为txt属性 并存文件
				email.setThan2kb(1);
				//生成路径 存到txt文件里
				String textDirPath = "data/data/com.ralrovik.ums/text";
				// The file name is the current milliseconds under a fixed app directory, and the
				// resulting path is stored on the email as txtPath.
				createFileDir(textDirPath);
				String txtPathName = textDirPath+"/"+System.currentTimeMillis()+".txt";
				File txtFile = FileUtil.strToFile(msg, txtPathName);
				email.setTxtPath(txtFile.getPath());
			} else {
				//不超过2K存字符串
				email.setThan2kb(0);
				// Under the limit, the chosen body is stored inline as HTML or as plain text.
				if(is2Text){
					//html信息
					email.setHtmlTxt(uniMsg.getHtmlTxt());
				}else {
					//明文消息
					email.setTxt(uniMsg.getTxt());
				}
			}
		}
	}

	/**
	 * Creates the directory and any missing parents only when the path does not already exist.
	 */
	private void createFileDir(String path){
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	@Override
	public int mgtMessageInfo(String operator, List<String> msgID, String addOrDel, int type) {
		// Returns 0 only when the response contains the success marker, and -1 for an empty or any
		// other response.
		MgtMessageInfoAction action = new MgtMessageInfoAction();
		// 拼接请求报文
		String mgtMessageInfoXML = action.getMgtMessageInfoXML(msgID, operator, addOrDel,type);
		//发送请求
		String resultXML = action.sendMgtMessageInfoRequest(mgtMessageInfoXML);
		LogUtil.e(TAG, "--mgtMessageInfo--resultXML----"+resultXML);
		int result = -1;


		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			result = 0;

		}
		return result;
	}


	/**
	 * 根据消息列表设置消息状态
	 *
	 * @param msgID
	 *         消息列表
	 * @param staFlg
	 *         消息状态
	 */
	@Override
	public synchronized int setMsgStat(List<String> msgID, String staFlg) {
		// Success also accepts the "id already exists" code. On failure, the same ids are passed
		// to updateFailedSetStatusMsg so the local store marks them.
		SetMsgStatAction action = new SetMsgStatAction();
		// 拼接请求XML报文
		String xml = action.getSetMsgStatXML(msgID, staFlg);
		// 发送请求
		String resultXML = action.sendSetMsgStatRequest(xml);

		LogUtil.e(TAG, "设置服务器状态返回的报文：" + resultXML);
		int result = -1;
		if (!StringUtil.isNullOrEmpty(resultXML) && (resultXML.contains(RESULT_CODE_EQUAL_0) || resultXML.contains(RESULT_CODE_EXIST))) {
			result = 0;
		}else {
			LogUtil.e(TAG, "----至为消息已读未读状态失败----");
			OneboxController.getInstance().getMessageDao().updateFailedSetStatusMsg(msgID);
		}
		return result;
	}

	/**
	 * 添加邮件并发送：
	 * 	添加邮件后返回信息中可能携带附件上传的url地址，附件上传成功后再发送邮件
	 * @param filePaths
	 * @return 返回状态及 添加邮件得到 的msgID
	 */
	@Override
	public synchronized String sendEmail(String snd, String rcv, String ttl,
			String mType, String ctlg, String txt, String txtType, String cc, String bcc,
			List<String> filePaths,String attime) {
		// Runs in two steps: add the message, then send it by the id the add step returned. The
		// string returned is "status:msgId", such as "0:ID" or "-1:ID", and "-1:" when the add
		// step failed.
		int result = -1;
		String msgId = "";
		AddMsgAction addMsgAction = new AddMsgAction();
		String emailAddXML = addMsgAction.getAddMsgXML(rcv, snd, ttl, mType, ctlg,
				txt, txtType, cc, bcc, filePaths);
		String addMsgResult = addMsgAction.sendAddMsgRequest(emailAddXML,filePaths,txt);
		SendEmailAction action = new SendEmailAction();
		String resultXML = null;
		if (!StringUtil.isNullOrEmpty(addMsgResult)
				&& addMsgResult.contains(RESULT_CODE_EQUAL_0)) {
			// msgId is filled only when the add reply carries a msgID tag, so the result can be
			// "0:" with an empty id.
			if (addMsgResult.contains("<msgID>")) {
				msgId = action.getAddMsgId(addMsgResult);
			}
			// A redirectionUrl tag means attachments must be uploaded before sending. If the
			// extracted URL is empty, the mail is sent directly.
			if(addMsgResult.contains("<redirectionUrl>")){
				String redirectionUrl = action.getUploadFileUrl(addMsgResult,filePaths,txt);
				if(!StringUtil.isNullOrEmpty(redirectionUrl)){
					String uploadSuccessed = null;
					try {
						// An IOException here leaves uploadSuccessed null, so the email is not
						// sent and the result stays -1.
						uploadSuccessed = FileUploadUtil.fileUploadToServer(redirectionUrl,filePaths,txt);
					} catch (IOException e) {
						LogUtil.e(TAG,e.toString(),e);
					}
					if(!StringUtil.isNullOrEmpty(uploadSuccessed)){
						//附件添加成功后再发邮件
						String sendEmailXML = action.getSendEmailXML(
								action.getAddMsgId(addMsgResult),attime);
						//根据消息ID发送邮件
						resultXML = action.sendSendEmailRequest(sendEmailXML);
					}
				}else {
					String sendEmailXML = action.getSendEmailXML(
							action.getAddMsgId(addMsgResult),attime);
					resultXML = action.sendSendEmailRequest(sendEmailXML);
				}
			}else {
				String sendEmailXML = action.getSendEmailXML(
						action.getAddMsgId(addMsgResult),attime);
				//根据消息ID发送邮件
				resultXML = action.sendSendEmailRequest(sendEmailXML);
			}
		}

		// Only a reply with a retCode or resultCode of 0 is counted as success.
		if (!StringUtil.isNullOrEmpty(resultXML)&&(resultXML.contains("<retCode>0</retCode>")||resultXML.contains(RESULT_CODE_EQUAL_0))) {

			result = 0;
		}
		// For example, a sent mail whose add step returned id ID gives "0:ID".
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(result).append(":").append(msgId);
		return sbResult.toString();
	}
	/**
	 * 拉取邮件并设置提取状态
	 * 
	 * @param msgID
	 *            邮件列表
	 * @return 0,成功、-1设置失败
	 * @throws Exception
	 */
	@Override
	public synchronized int pullEmail(List<String> msgID) throws Exception {
		// Success accepts either a retCode of 0 or the resultCode marker. Anything else, including
		// an empty response, gives -1.
		PullEmailAction action = new PullEmailAction();
		// 拼接请求报文
		String pullEmailXML = action.getPullEmailXML(msgID);
		// 发送请求
		String resultXML = action.sendPullEmailRequest(pullEmailXML);
		 int result = -1;
		
		 if (!StringUtil.isNullOrEmpty(resultXML)
		 && (resultXML.contains("<retCode>0</retCode>") || resultXML.contains(RESULT_CODE_EQUAL_0))) {
		 result = 0;
		 }

		return result;
	}
	
	
	/**
	 * 全量接收行为 Home页获取数据
	 * @param catlog 接收模式
	 * @param bNum 起始位置
	 * @param eNum 请求记录数
	 * @param ntw 0-服务器返回联系人数据  1-服务器返回最新一条消息内容    请使用1
	 * @throws Exception
	 */
	@Override
	public synchronized List<OneboxItemModel> getMsgContacts(String catlog, int bNum, int eNum, int ntw, 
			int sOrder, int greFlg) throws Exception{
		// Returns null, not an empty list, when the request fails, so callers must check for null.
		GetMsgContactsAction action = new GetMsgContactsAction();
		String resultXML = action.sendGetMsgContactsRequest(catlog, bNum, eNum, ntw, sOrder, greFlg);
		List<OneboxItemModel> uniMsgList = null;
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			GetMsgContactsXmlParser ptr = new GetMsgContactsXmlParser();
			uniMsgList=ptr.parse(resultXML);
		}
		return uniMsgList;
	}

	/**
	 * Chats页获取数据
	 * @param catlog 接收模式
	 * @param bNum 起始位置
	 * @param eNum 结束位置
	 * @param mType 接收消息类型
	 * @param numFlg 请求 模式
	 * @param snd 发送者号码或ID， 匹配接收或发送者，可以模糊查询
	 * @param rcv 接收者号码或ID， 匹配接收或发送者，可以模糊查询
	 * @param threadFlg 邮件消息是否返回相关消息标示
	 * @return
	 * @throws Exception
	 */
	@Override
	public int getUniMsg(String catlog, int bNum, int eNum, int mType, int numFlg, String snd, String rcv, 
			int threadFlg, String logFlg) throws Exception{
		int result=-1;
		GetUniMsgAction action = new GetUniMsgAction();
		// Calls the paged overload with sort order 0 and an empty update time.
		String resultXML = action.sendGetUniMsgRequest(catlog, bNum, eNum, mType, numFlg, snd, rcv, threadFlg,0,"");
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			GetUniMsgXmlParser ptr= new GetUniMsgXmlParser();
			List<UniMsg> uniMsgList = ptr.parse(resultXML);
			// processGetUniMsgRequest reports failure as -1; any other value counts as success.
			long resID=action.processGetUniMsgRequest(uniMsgList, logFlg);
			if (resID!=-1) {
				result=0;
			}
		}
		return result;
	}

	/**
	 * 全量接收行为  点击Chat  联系人
	 * @param catlog 接收模式
	 * @param bNum 起始位置
	 * @param eNum 结束位置
	 * @param mType 接收消息类型
	 * @param numFlg 请求 模式
	 * @param snd 发送者号码或ID， 匹配接收或发送者，可以模糊查询
	 * @param rcv 接收者号码或ID， 匹配接收或发送者，可以模糊查询
	 * @param threadFlg 邮件消息是否返回相关消息标示
	 * @param sOrder 排序方式
	 * @param updTime 服务器最后更新时间
	 * @return
	 * @throws Exception
	 */
	@Override
	public synchronized List<UniMsg> getUniMsgContacts(String catlog, int bNum, int eNum,
			int mType, int numFlg, String snd, String rcv, int threadFlg,
			int sOrder, String updTime) throws Exception {

		// Returns the full parsed list on success and null on failure. Types 2, 11 and 12 go
		// through processMMS and type 6 through processVMS before returning.
		GetUniMsgAction action = new GetUniMsgAction();
		String resultXML = action.sendGetUniMsgRequest(catlog, bNum, eNum, mType,
				numFlg, snd, rcv, threadFlg, sOrder, updTime);
		
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			GetUniMsgXmlParser ptr= new GetUniMsgXmlParser();
			List<UniMsg> uniMsgList = ptr.parse(resultXML);
			
			List<UniMsg> msgContactsList = new ArrayList<UniMsg>();
			
			int length = uniMsgList.size();
			for(int i=0; i<length; i++){
				UniMsg onem = uniMsgList.get(i);
				// Each item is routed by its mType; items of other types are left as parsed.
				if(onem.getmType() == 0){
					msgContactsList.add(onem);
				}else if(onem.getmType() == 2 || onem.getmType() == 12 || onem.getmType() == 11){
					//处理MMS
					action.processMMS(onem);
				}else if(onem.getmType() == 6){
					//处理VMS
					action.processVMS(onem);
				}
				
			}
				
			return uniMsgList;
		}
		return null;
	}
	
	/**
	 * OSS上传下载地址获取接口
	 * @param catlog 接收模式
	 * @param content 请求内容，取第一项
	 */
	@Override
	public int sendUploadAndDownload(String catlog, String[] content) {
		// Only content[0] is sent, so an empty array throws ArrayIndexOutOfBoundsException.
		int result = -1;
		
		SendUploadAndDownloadAction action = new SendUploadAndDownloadAction();
		String resultXML = action.sendGetMsgContactsRequest(catlog, content[0]);
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			result = 0;
		}
		return result;
		
	}

	@Override
	public int loadOfflineData(String ctlg, int index, int mType, int numFlg, String bTime,
						 String eTime, String lType, String state, String ulfid) throws Exception {
		// Same request as the first getUniMsg, but it passes lType and state with a final "1" for
		// offline data. It parses no count and returns just 0 or -1.
		int result = -1;
		GetUniMsgAction action = new GetUniMsgAction();
		//获取离线数据

		String resultXML = action.sendGetUniMsgRequest(ctlg, numFlg, mType, index, bTime, eTime,lType,state,"1");
		LogUtil.i(TAG, "离线消息接收的XML:"+resultXML);
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)) {
			GetUniMsgXmlParser ptr= new GetUniMsgXmlParser();
			List<UniMsg> uniMsgList = ptr.parse(resultXML);
			long resID=action.processGetUniMsgRequest(uniMsgList,ulfid);
			if (resID!=-1) {
				result=0;
			}


		}
		return result;
	}

	@Override
	public int getFullEmail(String msgId) {
		// Success of the request alone gives 0. When the reply also contains "<int>1</int>", the
		// email is fetched again by id through OneboxRequestActionImpl.
		int result = -1;
		//拼接请求报文
		GetFullEmailAction action = new GetFullEmailAction();
		String requestXML = action.getRequestXML(msgId);
		//发送请求
		String resultXML = action.sendRequest(requestXML);
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)){
			result = 0;
			if(resultXML.contains("<int>1</int>")){
				new OneboxRequestActionImpl().getEmailByMsgId(null,msgId);
			}

		}
		return result;
	}

	@Override
	public int getUniMsgInfoByID(List<String> msgIds) {
		//拼接请求报文
		GetUniMsgInfoByIDAction action = new GetUniMsgInfoByIDAction();
		// On success, each returned item's read flag is written locally and the UI is notified.
		// Parse or database exceptions give -1.
		String requestXml = action.getRequestXML(msgIds);
		LogUtil.e("OneboxInterfaceImpl", "----requestXml:" + requestXml);
		String resultXML = action.sendRequest(requestXml);
		LogUtil.e("OneboxInterfaceImpl", "----resultXML:" + resultXML);
		try {
			if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)){
				GetSpecUniMsgInfoByIDXlParser ptr= new GetSpecUniMsgInfoByIDXlParser();
				List<MsgIdItem> msgIdItemList = ptr.parse(resultXML);
				for (MsgIdItem msgIdItem : msgIdItemList) {
					MessageDbHelper.getInstance().updateMsgReadFlag(msgIdItem.getMsgId(), msgIdItem.getRdFlg());
				}
				OneboxController.getInstance().sendBroadcastToUI();
				return 0;
			}
		} catch (Exception e) {
			LogUtil.e("OneboxInterfaceImpl", e.toString(), e);
			return -1;
		}
		return -1;
	}

	@Override
	public int setSvcStatus(int actFlg) {
		//拼接请求报文
		SetSvcStatusAction action = new SetSvcStatusAction();
		// Returns 0 when the reply contains the success marker, -1 otherwise.
		String requestXML = action.getXML(actFlg);
		//发送请求
		String resultXML = action.sendRequest(requestXML);
		LogUtil.e("OneboxInterfaceImpl", "----requestXml:" + resultXML);
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)){
			return 0;
		}else{
			return -1;
		}
	}

	@Override
	public String getSvcStatus() {
		//拼接请求报文
		GetSvcStatusAction action = new GetSvcStatusAction();
		//发送请求
		String resultXML = action.sendRequest();
		LogUtil.e("OneboxInterfaceImpl", "----requestXml:" + resultXML);
		if(!StringUtil.isNullOrEmpty(resultXML)&&resultXML.contains(RESULT_CODE_EQUAL_0)){
			// The +8 skips "<String>". The two characters at indexes 15 and 16 of the content are
			// compared with "00": that pair gives "0", and any other pair gives "1". Content
			// shorter than 17 characters throws StringIndexOutOfBoundsException; a failed request
			// or empty content gives null.
			int start = resultXML.indexOf(STRING) + 8;
			int end = resultXML.indexOf(STRING_END);
			String result = resultXML.substring(start, end);
			if(!TextUtils.isEmpty(result)){
				//状态取第15至17位
				result = result.substring(15,17);
				return "00".equals(result) ? "0" : "1";
			}
		}
		return null;
	}

	/**
	 * 不经声明地重新抛出任意异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so any Throwable is thrown as is. Its return type lets
		// callers write "throw rethrow(t)", which satisfies the compiler because this method never
		// returns normally.
		throw (T) thrown;
	}

}
