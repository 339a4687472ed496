/*
 * Imports the items of a getUniMsg server response as local messages, emails and conversations,
 * and builds and posts the getUniMsg request XML. processGetUniMsgRequest walks the list from the
 * last item to the first and skips message IDs that are already stored. It lets
 * processUniMsgByMType enrich each new item, mostly by fetching it again by ID through
 * GetUniMsgByIDAction, then turns it into an Email or a Message and writes it through the
 * controller's DAOs. Before each write it checks again that the same user is still logged in, so a
 * logout or account switch during the walk stops the import. getMaxTime keeps the newest server
 * time seen per user and category in OneboxConfigXML, and the sendGetUniMsgRequest overloads post
 * their request over HTTP or HTTPS depending on HttpUtil.isTLSNeed.
 */
package com.ralrovik.ums.onebox.logic.action;

import android.os.Environment;
import android.os.Handler;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.MatchDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetUniMsgAction extends OneboxBaseAction {
    /**
     * On the receive side, setMessageStatus compares the item state with this value: a received
     * item in this state gets local status 6 and any other received item gets 4.
     */
    public static final int UNIMSG_STATUS_FAIL = 3;
        
    public static final int UNIMSG_STATUS_UNKNOWN = 0;
    /**
     * 信息发出去 服务器已接收成功
     */
    public static final int UNIMSG_STATUS_SUCCESS_RECEIVE = 1;
    /**
     * 已提交发送
     */
    public static final int UNIMSG_STATUS_SENDING = 2;   
    private static final String TAG = "GetUniMsgAction";
    
    public static final int UNIMSG_STATUS_TOBE_SEND = 4;  
	 /**
     * 短信
     */
    public static final int UNIMSG_TYPE_SMS = 0;
    /**
     * 彩信
     */
    public static final int UNIMSG_TYPE_MMS = 2;
    /**
     * email
     */
    public static final int UNIMSG_TYPE_EMAIL = 5;
    /**
     * 语音信箱
     */
    public static final int UNIMSG_TYPE_VOICEMAIL = 6;
    
    /**
     * 传真
     */
    public static final int UNIMSG_TYPE_FAX = 7;
    
    /**
     * setMessageType maps this type to local message type 12, getMaxTime files it under the
     * MMS/VMS key, and processUniMsgByMType fetches it like an MMS.
     */
    public static final int UNIMSG_TYPE_VCARD = 12;

        
    /**
     * 预发文请求中ctlg字段的固定值
     */
    public static final String UNIMSG_CTLG_TIMING = "00019700101000000031";
	
    /**
     * Shared singleton that supplies the message and email DAOs, the conversation bookkeeping, the
     * open chat and the handler map used for list refreshes.
     */
    private OneboxController controller = OneboxController.getInstance();
	
	/**
	 * Store for the per-user newest server times that getMaxTime reads and writes; keys take the
	 * form category, colon, user id.
	 */
	private OneboxConfigXML config = new OneboxConfigXML();
	
	/**
	 * True only when a user is logged in, has user info, and both that user's id and oldUserId are
	 * non-empty and equal; for example old "u1" with current "u1" gives true, while a logout,
	 * missing user info or an empty id on either side gives false.
	 */
	private boolean hasEqualId(String oldUserId){
		String newUserId = "";
		boolean flag = false;
		if(!LoginUtils.isLogOut() && AASManager.getInstence().getUserInfo() != null){
			newUserId = AASManager.getInstence().getUserInfo().getUserid();
		}else{
			return false;
		}
		if(!com.ralrovik.ums.utils.StringUtil.isNullOrEmpty(newUserId) && !StringUtil.isNullOrEmpty(oldUserId)){
			if(oldUserId.equals(newUserId)){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * MMS items whose lType is one of these two codes are stickers: processUniMsgByMType does not
	 * fetch them again, and getMessageObjByUniMsg turns them into type 13 messages through
	 * getStickerMsg.
	 */
	public static final int STICKER_CODE1 = 202;
	public static final int STICKER_CODE2 = 203;
	
	/**
	 * 处理getUniMsg接口返回数据
	 * @param uniMsgList
	 * @return
	 */
	protected long processGetUniMsgRequest(List<UniMsg> uniMsgList, String oldUserId) {
		// Stays -1 only when the walk stops early on logout or an account change; a null or empty
		// list also gets 0.
		long result = -1;
		if (uniMsgList != null && !uniMsgList.isEmpty()) {
			int size = uniMsgList.size();
			// Start of the 3.5 second window that limits how often the email list is told to
			// refresh.
			long initTime = System.currentTimeMillis();
			// Makes the sound or tip play at most once per call, on the first non-email message
			// that is actually inserted.
			boolean isFirstInsert = true;
			// Runs backwards, so the last item of the server list is handled and inserted first.
			for (int i = size - 1; i >= 0; i--) {
				UniMsg uniMsg = uniMsgList.get(i);
				if(LoginUtils.isLogOut()){
					return result;
				}
				if (!hasEqualId(oldUserId)){
					return result;
				}
				// An already stored ID is not fetched or inserted again; only its server time is
				// passed to getMaxTime, so the stored newest time can still move forward.
				if (MessageDbHelper.getInstance().queryWhetherHasThisMessage(
						uniMsg.getMsgID())) {
					// 时间取大值
					getMaxTime(uniMsg);
					continue;
				}
				// May call the server again and changes uniMsg in place (user, attachments, type,
				// load flag, text). SMS gives processSMS's result and every other type gives 0, so
				// with processSMS returning 0 every new item reaches the storing step.
				int resultCode = processUniMsgByMType(uniMsg.getmType(), uniMsg);


				try {
					// Pauses 500 ms after each new item, so ten new items take at least five
					// seconds.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LogUtil.e(TAG, e.toString(), e);
				}
				if (resultCode <= 0) {
					//历史消息统计处理，将最大的消息时间存储，供后续获取使用
					if(LoginUtils.isLogOut()){
						return result;
					}
					if (!hasEqualId(oldUserId)){
						return result;
					}
					getMaxTime(uniMsg);
					Message message = null;
					if(uniMsg.getmType() == GetUniMsgAction.UNIMSG_TYPE_EMAIL || uniMsg.getmType() == GetUniMsgAction.UNIMSG_TYPE_FAX ) {
						//email , fax处理
						if (uniMsg.getmType() == GetUniMsgAction.UNIMSG_TYPE_EMAIL
								|| uniMsg.getmType() == GetUniMsgAction.UNIMSG_TYPE_FAX) {
							// A mail from the configured welcome sender is stored as a type 2
							// entry in the message and conversation tables instead of the email
							// table, and then handling moves to the next item.
							if (uniMsg.getSnd().trim().equals(
									SettingManager.getInstance().getEMAIL4_WELCOME())) {
								message = getMessageObjByUniMsg(uniMsg);
								// The conversation is looked up or created first to get the
								// session id; after a successful insert it is set again so it
								// reflects the stored message.
								Conversation conv = controller.setConvDataByNumber(message);
								message.setSessionId(conv.getSessionId());
								message.setType(2);
								if(controller.getMessageDao().insertMessageData(message) > 0){
									controller.setConvDataByNumber(message);
									controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
								}
								continue;
							}
							// The owning mailbox address comes from processEmail or processFax;
							// with none set the item is skipped and nothing is stored for it.
							if (uniMsg.getUsr() == null) {
								continue;
							}
							Email email = getEmailObjByUniMsg(uniMsg);
							if(LoginUtils.isLogOut()){
								return result;
							}
							if (!hasEqualId(oldUserId)){
								return result;
							}
							// Setting the flag here overrides the value that getEmailObjByUniMsg
							// copied from isLoadContent.
							if(email.getLType() == 501 || uniMsg.getLoadFlag() == 1){
								LogUtil.i(TAG, "processGetUniMsgRequest:msgId:"+email.getEmailId()+":LoadFlag:"+uniMsg.getLoadFlag());
								//病毒邮件或服务器标记的邮件
								email.setDownloadFlag(1);
							}  
							// The email table is checked on its own, because the ID check at the
							// top of the loop only looks in the message table.
							if (!controller.getEmailDao().queryHasThisMsg(email.getEmailId())) {
							    controller.getEmailDao().insertByEmailObj(email);
							    long nowTime = System.currentTimeMillis();
			                	// Refreshes at most once per 3.5 s: with inserts at 1 s, 2 s and 4
			                	// s after the start, only the 4 s insert posts HANDLER_REFRESH,
			                	// and it resets the window to that moment.
			                	if(nowTime - initTime >= 3500){
			                		Handler reLoadHandler = OneboxController.getInstance().getHandlerMap().get(OneboxController.EMAIL_LIST_KEY);
			                		if(reLoadHandler != null){
			                			android.os.Message msg = new android.os.Message();
			                			msg.what = EmailListExpandActivity.HANDLER_REFRESH;
			                			reLoadHandler.sendMessage(msg);
			                		}
			                		initTime = nowTime;
			                	}
			                	// Splits the bcc, cc and from fields into name and address pairs
			                	// and stores them in one batch through MatchDbHelper.
			                	ArrayList<MatchBean>  list = new ArrayList<MatchBean>();
			                	forMatch(email.getBcc(), list);
			                	forMatch(email.getCc(), list);
			                	forMatch(email.getFrom(), list);
			                	MatchDbHelper.insert(list, 1);
			                	controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
							}
						}
					} else {
						// Every non-email, non-fax type (SMS, MMS, voicemail, vCard, location,
						// sticker) takes this branch.
						message = getMessageObjByUniMsg(uniMsg);
						
						// A sent item whose oID already has a stored row is skipped, so the same
						// outgoing message is not stored twice under a different message ID.
						if (message.getSendOrReceive() == 1) {
							boolean exist = MessageDbHelper.getInstance().queryOid(message.getOid());
							if(exist){
								continue;
							}
						}
						if(LoginUtils.isLogOut()){
							return result;
						}
						if (!hasEqualId(oldUserId)){
							return result;
						}
						// The conversation is found or created by the other party's number, and
						// its session id is attached before the insert.
						Conversation conv = controller.setConvDataByNumber(message);
						message.setSessionId(conv.getSessionId());
						if(controller.getMessageDao().insertMessageData(message) > 0){

							if (isFirstInsert) {
								OneboxController.getInstance().playSoundOrTip();
								isFirstInsert = false;
							}
							// When a chat screen is open on this item's session (chat types 2, 3
							// and 4), the new message is marked read at once, updated in the
							// database and passed to updateOffLineData.
							if (controller.isChat()
									&& controller.getConversation() != null) {
								int type = message.getType();
								Conversation chatconv = controller
										.getConversation();
								switch (chatconv.getChatType()) {
								case 2:
									if (conv.getSessionId()
											.equals(controller.getConversation()
													.getSessionId())) {
										message.setReadFlg(1);
										controller.getMessageDao().updateMessageData(
												message);
										controller.updateOffLineData(message);
									}
									break;
								case 3:
								case 4:
									if (conv.getSessionId()
											.equals(controller.getConversation()
													.getSessionId())) {
										message.setReadFlg(1);
										controller.getMessageDao().updateMessageData(
												message);
										controller.updateOffLineData(message);
									}
									break;

								default:
									break;
								}
								// Received items outside box type 8 have read status "1" reported
								// to the server for their message ID.
								if (message.getBoxType() != 8
										&& message.getSendOrReceive() != 1) {
									List<String> recMsgIdList = new ArrayList<String>();
									recMsgIdList.add(message.getMessageId());

									OneboxController
											.getInstance()
											.getOneboxRequestAction()
											.setMsgStat(null, recMsgIdList,
													"1");
								}
							}

							// Sets the conversation again after the insert and any read-flag
							// change, then tells the UI to reload.
							controller.setConvDataByNumber(message);
							controller.sendBroadcastToUI();
						}
					}

				}
			}
		}
		// A walk that was not stopped by logout or an account change counts as processed.
		result = 0;
		return result;
	}
	
	
	
	private void forMatch(String source, ArrayList<MatchBean> list){
		if(!StringUtil.isNullOrEmpty(source)){
			String[]  strs = source.split("><");
			if(strs != null){
				
				for(int i = 0 ; i< strs.length ;i++){
					String[] mails = strs[i].split("<>");
					MatchBean bean  = new MatchBean();
					bean.time = System.currentTimeMillis();
					if(mails.length > 1){
					    bean.name = mails[0];
					    bean.content = mails[1];
					}else{
					    bean.content = mails[0];
				    }
					list.add(bean);
				}
			}
		}
	}

	/**
	 * email根据信息对象缺省值转换(获取待显示的email对象给界面下载完整内容 直接存入数据库)
	 * @param uniMsg
	 * @return
	 */
	public static Email getEmailObjByUniMsg(UniMsg uniMsg){
		// Needs a logged-in user with user info, because the user id is read without a null check;
		// fax items get msgType 5 and every result is marked as a server email.
		Email email = new Email();
		if(uniMsg.getmType() == UNIMSG_TYPE_FAX){
			email.setMsgType(5);//fax 类型设置
		}
		email.setUserId(AASManager.getInstence().getUserInfo().getUserid());
		email.setEmailId(uniMsg.getMsgID());
		email.setEmailName(uniMsg.getUsr());
		// Sender, receiver and cc are stored in the "name<>address" form that forMatch and the
		// email screens split again.
		email.setFrom(shiftStrToEmailAndName(uniMsg.getSnd()));
		email.setTo(shiftStrToEmailAndName(uniMsg.getRcv()));
		email.setCc(shiftStrToEmailAndName(uniMsg.getCc()));
		
		email.setTheme(uniMsg.getTtl());
		
		//邮件内容
		setEmailText(email, uniMsg);
		
		email.setTxtType(uniMsg.getTxtType());
		
		email.setAttaPath(uniMsg.getAttaPath());
		
		email.setAttaCount(uniMsg.getcNum());
		
		email.setLocalTime(DateFormatUtil.getLocalDateTime());
		
		//服务器时间设置
		String serverTime = uniMsg.getT();
		email.setServerTime(serverTime);
		
		//状态
		email.setStatus(uniMsg.getState());
		
		//定时标志
		email.setTiming(uniMsg.getTiming());
		
		//信箱类型
		email.setBoxType(uniMsg.getBoxType());
		//是否是服务器邮件
		email.setIsServerEmail(1);
		
		//病毒邮件
		email.setLType(uniMsg.getlType());
		
		//已读标志
		email.setReadFlag(uniMsg.getRdFlg());
		// Only inbox items (box type 1) keep the server read flag; mail in any other box is stored
		// as read.
		if(email.getBoxType() == 1){
		    email.setReadFlag(uniMsg.getRdFlg());
		}else{
		    email.setReadFlag(1);
		}
		//内容是否下载的标记
		email.setDownloadFlag(uniMsg.isLoadContent());
		return email;
	}
	
	/**
	 * 邮件地址字符串处理 形成易于拆分组合personal name和email address的字符串
	 * @param emailStr
	 * @return
	 */
	private static String shiftStrToEmailAndName(String emailStr){
		if(!StringUtil.isNullOrEmpty(emailStr)){
			
			StringBuffer buf = new StringBuffer();
			LogUtil.i(TAG, "shiftStrToEmailAndName:emailStr:"+emailStr);
			// In replaceAll replacement strings "\\<" and "\\>" are escaped literals, so the
			// entities become plain angle brackets.
			emailStr = emailStr.replaceAll("&lt;", "\\<").replaceAll("&gt;", "\\>");
			String[] strAry = emailStr.split("\\>");
			for(int i=0; i<strAry.length; i++){
				String[] emailAndNameAry = strAry[i].split("\\<");
				if(emailAndNameAry.length == 2){//有名字+邮件地址
					String name = emailAndNameAry[0].replaceAll("\"", "").trim();
					if(!StringUtil.isNullOrEmpty(name)){//名字存在
						buf.append(name).append("<>");
					}else{//名字为空 显示邮件地址
						buf.append(emailAndNameAry[1].trim()).append("<>");
					}
					buf.append(emailAndNameAry[1].trim()).append("><");
				}else if(emailAndNameAry.length == 1){//只有邮件地址(无名字)
					buf.append("").append("<>");
					buf.append(emailAndNameAry[0].replaceAll("\"", "").trim()).append("><");
				}
				LogUtil.i(TAG, "shiftStrToEmailAndName:bufToString:"+buf.toString());
			}
			
			
			
			// Removes the "><" left after the last entry, so a single address ends with no
			// separator.
			if(!StringUtil.isNullOrEmpty(buf.toString()) && buf.length() >= "><".length()){
				buf.delete(buf.length()-"><".length(), buf.length());
				emailStr = buf.toString();
			}
	    
		}
		return emailStr;
	}
	
	
	
	
	/**
	 * 设置邮件内容氛围两种 同短信方法里差不多
	 * @param email
	 * @param uniMsg
	 */
	private static void setEmailText(Email email,
			UniMsg uniMsg) {
		// The plain text is always copied first. The body that counts is the HTML text for txtType
		// 1 and the plain text for txtType 0; any other txtType leaves it empty, so only the
		// copied plain text remains.
		String msg = "";
		
		boolean isHtmlTxt = false;
		
		email.setTxt(uniMsg.getTxt());
		
		if(uniMsg.getTxtType() == 1){//html类型
    		msg = uniMsg.getHtmlTxt();
    		isHtmlTxt = true;
    	}else if(uniMsg.getTxtType() == 0){//纯文本类型
    		msg = uniMsg.getTxt();
    		isHtmlTxt = false;
    	}
    	
    	if(!StringUtil.isNullOrEmpty(msg)){
    		// The size is measured in bytes of the default charset: a 3000-byte body is written to
    		// a file and only its path is kept with than2kb 1, while a 1500-byte body is kept
    		// inline with than2kb 0.
    		if(msg.getBytes().length > 2*1024){//大于2K 转存到文件
    			email.setThan2kb(1);//大于2k

    			// The text directory is created first so the file write has a parent; file names
    			// come from the current time in milliseconds.
    			createFileDir("data/data/com.ralrovik.ums/text");
	    		String fileName = "data/data/com.ralrovik.ums/text/"+System.currentTimeMillis()+".txt";
	    		File txtFile = FileUtil.strToFile(msg, fileName);
	    		email.setTxtPath(txtFile.getPath());
	    	}else{//小于2k
	    		email.setThan2kb(0);
	    		if(isHtmlTxt){
	    			email.setHtmlTxt(uniMsg.getHtmlTxt());
	    		}else {
					email.setTxt(uniMsg.getTxt());
				}
	    	}
    		
    	}
    	
	}


	
	/** 
     * 创建目录 
     * @param path  
     */  
    private static void createFileDir(String path){  
        // Creates every missing directory on the path and does nothing when the path already
        // exists.
        File file = new File(path);  
        if(!file.exists()){  
            file.mkdirs();  
        }  
    }  

	/**
	 * 处理离线数据
	 * @param uniMsgList
	 * @return
	 */
	protected long processGetOfflineDataRequest(List<UniMsg> uniMsgList) {
		// Runs the per-type enrichment on each item in list order without storing anything, and
		// returns -1 for every input.
		long result = -1;
		if(uniMsgList != null && !uniMsgList.isEmpty()){
			for(int i=0; i<uniMsgList.size(); i++){
				UniMsg uniMsg = uniMsgList.get(i);
				processUniMsgByMType(uniMsg.getmType(), uniMsg);
			}
		}
		return result;
	}

	/**
	 * 获取所属用户
	 * @param uniMsg
	 * @return
	 */
	private String getMsgUser(UniMsg uniMsg){
		
		// Picks the other party: the receiver for a sent item (drct 1), the sender for a received
		// one (drct 2), and an empty string for any other direction; the chosen field must be
		// non-null because it is trimmed.
		String phoneNumber = "";
		
		switch (uniMsg.getDrct()) {
		case 1://发件
			phoneNumber = uniMsg.getRcv().trim();
			break;
		case 2://收件
			phoneNumber = uniMsg.getSnd().trim();
			break;
		default:
			break;
		}
		return phoneNumber;
	}


	/**
	 * Needs a logged-in user with user info. The server time string is always kept, and it is also
	 * parsed as yyyyMMddHHmmss in GMT+0 into the service date; a parse failure leaves the service
	 * date unset.
	 */
	public Message getMessageObjByUniMsg(UniMsg uniMsg) {
		
		Message message = new Message();
		message.setUserId(AASManager.getInstence().getUserInfo().getUserid());
		message.setMessageId(uniMsg.getMsgID());
		message.setMsgUser(getMsgUser(uniMsg));
		
		//本地时间设置
		message.setLocalTime(DateFormatUtil.getLocalDateTime());
		
		//服务器时间设置
		String serverTime = uniMsg.getT();
		message.setServerTime(serverTime);
		
		if (!StringUtil.isNullOrEmpty(message.getServerTime())) {
			Date date;
			try {
				DateFormat dFormat = DateFormatUtil
						.getYyyyMMddHHmmssDateFormat();
				dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
				date = dFormat.parse(message.getServerTime());
				message.setServiceDate(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		//发/收类型
		message.setSendOrReceive(uniMsg.getDrct());
		
			// Location (type 11) and sticker items are fully built by their helpers and skip the
			// attachment, oID, read flag, box type and load flag fields set below; every path
			// still gets a status from setMessageStatus.
			if (uniMsg.getmType() == 11) {
				getShowLocationMsg(uniMsg, message);
			} else if (uniMsg.getmType() == UNIMSG_TYPE_MMS && (uniMsg.getlType() == STICKER_CODE1 || uniMsg.getlType() == STICKER_CODE2)) {
				getStickerMsg(uniMsg, message);
			} else {
				//消息类型
				setMessageType(message,uniMsg.getmType());
				
				// For vCards the trimmed txt goes into the duration field and the visible text
				// comes from the parsed contact.
				if (uniMsg.getmType() == UNIMSG_TYPE_VCARD) {
					message.setDuration(uniMsg.getTxt().trim());
					setVcardMessgeText(message, uniMsg);
				} else {
					setMessgeText(message, uniMsg);
					message.setDuration(uniMsg.getDuration());
				}
					
				
				// The attachment count is 1 whenever the path is non-empty, however many
				// ";"-separated entries it holds.
				if(!StringUtil.isNullOrEmpty(uniMsg.getAttaPath())){
					message.setAttaPath(uniMsg.getAttaPath());
					message.setAttaCount(1);
				}
				
				
				//OID
				message.setOid(uniMsg.getoID());
				
				//ReadFlg 已读标志
				message.setReadFlg(uniMsg.getRdFlg());
				
				//ctlg
				if(uniMsg.getCtlg() != null && uniMsg.getCtlg().trim().endsWith(GetUniMsgAction.UNIMSG_CTLG_TIMING)){
					uniMsg.setBoxType(4);
					
				}
				
				//箱类型
				message.setBoxType(uniMsg.getBoxType());
				
				// A scheduled item (box 4 with a non-empty timing value) takes its server time as
				// its timing.
				if(message.getBoxType() == 4 
						&& !StringUtil.isNullOrEmpty(uniMsg.getTiming())){//预发文
					message.setTiming(message.getServerTime());
				}
				
				//附件是否下载的标志
				message.setLoadAtraFlag(uniMsg.getLoadFlag());
			}
		
		//消息状态
		setMessageStatus(message,uniMsg);
		
		return message;
	}
	
	/**
	 * 贴图消息类型（包格式消息）
	 * @param uniMsg
	 * @param message
	 */
	public void getStickerMsg(UniMsg uniMsg, Message message) {
		//设置贴图消息类型
		message.setType(12+1);
		// Stickers become local type 13 with the title as their text; received items (drct 2)
		// start unread and all others start read.
		message.setMsg(uniMsg.getTtl());
		if (uniMsg.getDrct() == 2) {
			message.setReadFlg(0);
		} else {
			message.setReadFlg(1);
		}
	}
	
	/**
	 * 展示点分享消息类型
	 * @param uniMsg
	 * @param message
	 */
	public void getShowLocationMsg(UniMsg uniMsg, Message message) {
		// The txt form expected is location lo='..' la='..' desc='..': split on "=", pieces 1, 2
		// and 3 give lo, la and desc, each taken between its first and last single quote. For
		// example location lo='116.3' la='39.9' desc='Park' gives 116.3;39.9;Park. Otherwise a
		// title "lo,la" gives "lo;la;", and when both are empty the text is empty.
		String body = "";
		String[] bodyAry;
		String lo = null;
		String la = null;
		String desc = null;
		
		if (!StringUtil.isNullOrEmpty(uniMsg.getTxt()) && uniMsg.getTxt().contains("location") && uniMsg.getTxt().contains("lo") && uniMsg.getTxt().contains("la")) {
			bodyAry = uniMsg.getTxt().split("=");
			for (int i = 0; i < bodyAry.length; i++) {
				if (i == 1) {
					lo = bodyAry[i].substring(bodyAry[i].indexOf("'") + 1, bodyAry[i].lastIndexOf("'"));
				} else if (i == 2) {
					la = bodyAry[i].substring(bodyAry[i].indexOf("'") + 1, bodyAry[i].lastIndexOf("'"));
				} else if (i == 3) {
					desc = bodyAry[i].substring(bodyAry[i].indexOf("'") + 1, bodyAry[i].lastIndexOf("'"));
					break;
				}
			}
			body = lo + ";" + la + ";" + desc;
		} else if (!StringUtil.isNullOrEmpty(uniMsg.getTtl())) {
			desc = "";
			bodyAry = uniMsg.getTtl().split(",");
			if (bodyAry.length >= 2) {
				lo = bodyAry[0];
				la = bodyAry[1];
			}
			body = lo + ";" + la + ";" + desc;
		}
		String sBodyS = body;
		
		//分享点大图
		String filePath = ImageUtil.getFileNameByType("ums",
				System.currentTimeMillis() + ".jpg");
		// Each location message gets a new timestamped jpg path for its map picture and local type
		// 6; received items start unread.
		message.setAttaPath(filePath);
		message.setType(6);
		message.setMsg(sBodyS);
		if (uniMsg.getDrct() == 2) {
			message.setReadFlg(0);
		} else {
			message.setReadFlg(1);
		}
	}


	/**
	 * 根据收发类型设置消息状态
	 * @param message
	 * @param uniMsg
	 */
	private void setMessageStatus(Message message, UniMsg uniMsg) {
		//根据收发类型设置消息状态
		switch (uniMsg.getDrct()) {
		// Sent items map state 6 to status 11, state 4 to 12 and anything else to 8; received
		// items map state 3 to 6 and anything else to 4; any other direction leaves the status
		// unset.
		case 1://发件
			String state = String.valueOf(uniMsg.getState());
			//发送给服务端成功后由服务端在同步时返回状态
			if(state.equals("6")){
			    message.setStatus(11);
			}else if(state.equals("4")){
			    message.setStatus(12);
			}else{
			    message.setStatus(8);
			}
			break;
		case 2://收件
			if(uniMsg.getState() == GetUniMsgAction.UNIMSG_STATUS_FAIL){//失败
				message.setStatus(6);
			}else{
				message.setStatus(4);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 设置内容
	 * @param message
	 * @param uniMsg
	 */
	private void setMessgeText(Message message, UniMsg uniMsg) {
		// SMS text comes from the title, MMS and email text from txt; other types, and an empty
		// source, leave the message text unset. A non-empty text is passed through
		// StringUtil.decodeString and marked as under 2 KB.
		String msg = "";
		if(uniMsg.getmType() == UNIMSG_TYPE_SMS){
			msg = uniMsg.getTtl();
		}else if(uniMsg.getmType() == UNIMSG_TYPE_MMS
				|| uniMsg.getmType() == UNIMSG_TYPE_EMAIL){
			msg = uniMsg.getTxt();
		}
		
		if(!StringUtil.isNullOrEmpty(msg)){
			//解码
			msg = StringUtil.decodeString(msg);
			message.setThan2kb(0);
			message.setMsg(msg);
			
		}
	}
	
	 /**
     * 收发vcard消息
     * @param message
     * @param uniMsg
     */
    private void setVcardMessgeText(Message message, UniMsg uniMsg){
    	// Splits the ";"-separated attachment list and uses the first vCard file it finds; entries
    	// without "/" are ignored. The contact's display name, contact name, main number and main
    	// email are tried in that order for the text. When no contact is parsed it falls back to
    	// setMessgeText, which sets no text for type 12.
    	try {
    	
    	ContactBean contact = null;
    	
    	String fileList = uniMsg.getAttaPath();
    	
    	if(!StringUtil.isNullOrEmpty(fileList)){
			String vcfFileName = null;
    		
			String[] fileArray = fileList.split(";");
			
			for(int i = 0 ; i < fileArray.length ; i++){
				if(fileArray[i].contains("/")){
		            int endIndex = fileArray[i].lastIndexOf("/") + 1;
		            final String destStr = fileArray[i].substring(endIndex);
		                
		            if(!destStr.contains(".")){
		                // A last path segment with no "." is taken as a Base64-encoded name; if
		                // the decoded name ends in .vcf, the stored file is decrypted with AESUitl
		                // and the path it returns is read.
		                final String destStr1 = new String(Base64Util.decode(destStr));
		                    final String destStr2 = fileArray[i].substring(0, endIndex) + destStr1;
		                    if(destStr2.endsWith(".vcf")){
		                        vcfFileName = AESUitl.decryptFile(AESUitl.key, fileArray[i]);
		                        break;
		                    }
		            }else{
		                if(fileArray[i].endsWith(".vcf")){
		                    vcfFileName = fileArray[i];
		                    break;
		                }
		            }
				}
			}
			
			if(vcfFileName != null){
				final String vcard = FileUtil.fileToStr(vcfFileName);
    			if(vcard != null) {
            		try {
            			VCardProcessor vcp = new VCardProcessor();
            			contact =  vcp.parseVcard(vcard);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            	}
			}
			
		}
    	if(contact != null){
    		if(!StringUtil.isNullOrEmpty(contact.getDisplayName())){
	    		message.setMsg(contact.getDisplayName());
	    	}else if(!StringUtil.isNullOrEmpty(contact.getContactName())){
	    		message.setMsg(contact.getContactName());
	    	}else if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
	    		message.setMsg(contact.getNumberMain());
	    	}else{
	    		message.setMsg(contact.getEmailMain());
	    	}
	    	
	    	//设置path
	    	if(!StringUtil.isNullOrEmpty(contact.getPhoto()) && FileUtil.createAttachPathDir()){
        		String dirPath;
        		// The photo goes to the external storage folder when external storage is mounted
        		// and to the app's data folder otherwise; the file is named after the current time
        		// in milliseconds.
        		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        			dirPath = "sdcard/ralrovik/file";
        		} else {
        			dirPath = "data/data/com.ralrovik.ums/file";
        		}
        		String vhFile = dirPath+"/"+System.currentTimeMillis()+".jpg";
        		byte[] base64ByteAry = Base64Util.decode(contact.getPhoto());
        		BufferedOutputStream bos = null;
        		try {		
        			File file = new File(vhFile);
        			// Closing the buffered stream in the finally block also closes this file
        			// stream.
        			FileOutputStream fos = new FileOutputStream(file);
        			bos = new BufferedOutputStream(fos);
        			bos.write(base64ByteAry);
        		} catch (Exception e) {
        			e.printStackTrace();
        		} finally  {
        			if(bos != null) {
        				try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
        			}
        		}
        		message.setMsgPath(vhFile);
	    	}
			
    	}else{
    		setMessgeText(message,uniMsg);
    	}
    	} catch (Throwable t) {
    		// Rethrows any Throwable unchanged, checked ones included, without wrapping it or
    		// declaring it.
    		throw sneakyThrow(t);
    	}
    }

	/**
	 * 设置消息类型
	 * @param message
	 * @param mType
	 */
	private void setMessageType(Message message, int mType) {
		// Email and any other unlisted type leave the message type unset; stickers (13) and
		// locations (6) are typed by their own helpers.
		switch (mType) {
		case UNIMSG_TYPE_SMS:
			message.setType(2);
			break;
		case UNIMSG_TYPE_MMS:
			message.setType(3);
			break;
		case UNIMSG_TYPE_VOICEMAIL:
			message.setType(4);
			break;            
		case UNIMSG_TYPE_FAX:
            message.setType(5);
            break;
        case UNIMSG_TYPE_VCARD:
            message.setType(12);
            break;
		default:
			break;
		}
		
	}

	/**
	 * 记录已接收消息的最大服务器时间
	 * @param uniMsg
	 */
	private  void getMaxTime(UniMsg uniMsg) {
		// Keeps the largest server time per user and key. Received SMS uses "SMS:", received MMS,
		// voicemail and vCard share "MMS/VMS:", received email uses "E_MAIL:", and other received
		// types are not recorded. Every other direction shares "SMS_MMS:" and is recorded only
		// when the time is non-empty. With no stored value the new time is saved directly;
		// otherwise it replaces the stored one only when strictly later. A parse error is logged
		// and nothing is saved.
		if (uniMsg != null) {
			DateFormat dateFormat = DateFormatUtil
					.getyyyyMMddHHmmssDateFormat();
			dateFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);

			Date oldDate, newDate;
			if (uniMsg.getDrct() == 2) {
				switch (uniMsg.getmType()) {
				case UNIMSG_TYPE_SMS:
					String oleSmsTime = config.read("SMS:"
							+ AASManager.getInstence().getUserInfo().getUserid(), "");
					if (!StringUtil.isNullOrEmpty(oleSmsTime))
						try {

							oldDate = dateFormat.parse(oleSmsTime);
							newDate = dateFormat.parse(uniMsg.getT());
							if (newDate.getTime() > oldDate.getTime()) {
								config.save("SMS:"
										+ AASManager.getInstence().getUserInfo()
												.getUserid(), uniMsg.getT());
							}
						} catch (ParseException e) {
							LogUtil.e(TAG, e.toString(), e);
						}
					else {
						config.save("SMS:"
								+ AASManager.getInstence().getUserInfo()
										.getUserid(), uniMsg.getT());
					}
					break;
				case UNIMSG_TYPE_MMS:
				case UNIMSG_TYPE_VOICEMAIL:
				case UNIMSG_TYPE_VCARD:
					String oleMmsTime = config.read("MMS/VMS:"
							+ AASManager.getInstence().getUserInfo().getUserid(), "");
					if (!StringUtil.isNullOrEmpty(oleMmsTime))
						try {
							oldDate = dateFormat.parse(oleMmsTime);
							newDate = dateFormat.parse(uniMsg.getT());
							if (newDate.getTime() > oldDate.getTime()) {
								config.save("MMS/VMS:"
										+ AASManager.getInstence().getUserInfo()
												.getUserid(), uniMsg.getT());
							}
						} catch (ParseException e) {
							LogUtil.e(TAG, e.toString(), e);
						}
					else {
						config.save("MMS/VMS:"
								+ AASManager.getInstence().getUserInfo()
										.getUserid(), uniMsg.getT());
					}
					break;

				case UNIMSG_TYPE_EMAIL:
					String oleEmailTime = config.read("E_MAIL:"
							+ AASManager.getInstence().getUserInfo().getUserid(), "");
					if (!StringUtil.isNullOrEmpty(oleEmailTime))
						try {
							oldDate = dateFormat.parse(oleEmailTime);
							newDate = dateFormat.parse(uniMsg.getT());
							if (newDate.getTime() > oldDate.getTime()) {
								config.save("E_MAIL:"
										+ AASManager.getInstence().getUserInfo()
												.getUserid(), uniMsg.getT());
							}
						} catch (ParseException e) {
							LogUtil.e(TAG, e.toString(), e);
						}
					else {
						config.save("E_MAIL:"
								+ AASManager.getInstence().getUserInfo()
										.getUserid(), uniMsg.getT());
					}
					break;

				default:
					break;
				}
				
			} else if (!StringUtil.isNullOrEmpty(uniMsg.getT())) {
				String oleSmsTime = config.read("SMS_MMS:"
						+ AASManager.getInstence().getUserInfo().getUserid(), "");
				if (!StringUtil.isNullOrEmpty(oleSmsTime))
					try {


						oldDate = dateFormat.parse(oleSmsTime);
						newDate = dateFormat.parse(uniMsg.getT());
						if (newDate.getTime() > oldDate.getTime()) {
							config.save("SMS_MMS:"
									+ AASManager.getInstence().getUserInfo()
											.getUserid(), uniMsg.getT());
						}

					} catch (ParseException e) {
						LogUtil.e(TAG, e.toString(), e);
					}
				else {
					config.save("SMS_MMS:"
							+ AASManager.getInstence().getUserInfo().getUserid(),
							uniMsg.getT());
				}
			}
		}
	}

	/**
	 * 根据消息类型分别处理各种类型消息
	 * @param uniMsg
	 * @return
	 */
	private int processUniMsgByMType(int mType, UniMsg uniMsg) {
		// MMS, location (11) and vCard items go through processMMS unless their lType marks them
		// as a sticker. The result is 0 for every type except SMS, which returns processSMS's
		// value.
		int resultCode = 0;
		switch (mType) {
		case UNIMSG_TYPE_SMS:
			resultCode = processSMS(uniMsg);
			break;
		case UNIMSG_TYPE_MMS:
		case 11://展示位置消息
		case UNIMSG_TYPE_VCARD:
            if (uniMsg.getlType() == STICKER_CODE1 || uniMsg.getlType() == STICKER_CODE2) {
                break;
            }
			processMMS(uniMsg);
			break;
		case UNIMSG_TYPE_EMAIL:
			processEmail(uniMsg);
			break;
		case UNIMSG_TYPE_VOICEMAIL:
			processVMS(uniMsg);
			break;
		case UNIMSG_TYPE_FAX:
			LogUtil.i(TAG, "----传真----");
			processFax(uniMsg);
			break;
			
		default:
			break;
		}
		return resultCode;
	}
	/**
	 * Sets the owner to the other party's number, then fetches the full item by ID to copy its
	 * load flag and attachment path; the fetched item is used without a null check.
	 */
	private void processFax(UniMsg uniMsg) {
		uniMsg.setUsr(getMsgUser(uniMsg));
		GetUniMsgByIDAction service = new GetUniMsgByIDAction();
		UniMsg msg = service.getUniMsgByIDHandle(uniMsg.getMsgID(), true);
		uniMsg.setLoadFlag(msg.getLoadFlag());
    	uniMsg.setAttaPath(msg.getAttaPath());
	}
	
	/**
	 * 处理短信
	 * @param uniMsg
	 * @return
	 */
	protected int processSMS(UniMsg uniMsg) {
		// Returns 0, so SMS items are stored straight from the list data without a second fetch.
		return 0;
	}

	/**
	 * 处理彩信
	 * @param uniMsg
	 */
	public void processMMS(UniMsg uniMsg) {
		// Fetches the full item and copies its attachments, read flag and state. The type becomes
		// vCard, location (11) or MMS, and sender, receiver, title and time are overwritten only
		// when the fetched value is non-empty.
		GetUniMsgByIDAction service = new GetUniMsgByIDAction();
		UniMsg receiveUniMsg = service.getUniMsgByIDHandle(uniMsg.getMsgID(), true);
		setMmsAttaPath(receiveUniMsg,uniMsg);
		uniMsg.setRdFlg(receiveUniMsg.getRdFlg());
		uniMsg.setState(receiveUniMsg.getState());
		if(receiveUniMsg.getmType() == GetUniMsgAction.UNIMSG_TYPE_VCARD) {
            uniMsg.setmType(GetUniMsgAction.UNIMSG_TYPE_VCARD);
		} else if (receiveUniMsg.getmType() == 11) {
			uniMsg.setmType(11);
		} else {
            uniMsg.setmType(GetUniMsgAction.UNIMSG_TYPE_MMS);
        }
        if(!StringUtil.isNullOrEmpty(receiveUniMsg.getSnd())){
            uniMsg.setSnd(receiveUniMsg.getSnd());
        }
        if(!StringUtil.isNullOrEmpty(receiveUniMsg.getRcv())){
            uniMsg.setRcv(receiveUniMsg.getRcv());
        }
        if(!StringUtil.isNullOrEmpty(receiveUniMsg.getTtl())){
            uniMsg.setTtl(receiveUniMsg.getTtl());
        }
        if(!StringUtil.isNullOrEmpty(receiveUniMsg.getT())){
            uniMsg.setT(receiveUniMsg.getT());
        }
	}

	/**
	 * Works on the fetched item's ";"-separated attachment list. Non-text items that are
	 * application (SMIL) have their .smil entries removed. Text/plain items have .smil and .xml
	 * entries removed, and the first .txt entry is read as UTF-8 into txt and removed too. For
	 * example "a.jpg;b.smil;c.txt" leaves "a.jpg" with c.txt's contents as the text.
	 */
	public void setMmsAttaPath(UniMsg receiveUniMsg,UniMsg uniMsg) {
		String path = receiveUniMsg.getAttaPath();
		String content = null;
    	if(!StringUtil.isNullOrEmpty(path)){
	    	if(!receiveUniMsg.isTextPain()){
	    		boolean isSmil = receiveUniMsg.isApplication();
	    		if(isSmil) {//application
	    			String[] pathAry = path.split(";");
	    			BufferedReader br = null;
	    			boolean flag = false;
	    			try {
	    				for(int j=0;j<pathAry.length;j++){
	    					String eachPath = pathAry[j];
	    					LogUtil.i(TAG, "pathAry:"+eachPath);
	    					if(eachPath.trim().toLowerCase().endsWith(".smil")){
	    						StringBuffer startBuf = new StringBuffer();
	    						StringBuffer endBuf = new StringBuffer();
	    						startBuf.append(eachPath);
	    						if(path.contains(";")){
	    							startBuf.append(";");
	    							endBuf.append(";").append(eachPath);
	    						}
	    						if(path.contains(startBuf.toString())){
	    							path = path.replaceAll(startBuf.toString(), "");
	    						}
	    						if(path.contains(endBuf.toString())){
	    							path = path.replaceAll(endBuf.toString(), "");
	    						}
	    					}
	    				}
	    			}catch(Exception e) {
	                	LogUtil.e(TAG, e.toString(), e);
	                } finally {
	                	if(flag){
		                	try {
		                		br.close();
		        			} catch (IOException e) {
		        				LogUtil.e(TAG, e.toString(), e);
		        			}
	                	}
	                }
	    		}
	    		
	    		// An empty remainder leaves uniMsg's existing path in place on this branch, while
	    		// the text/plain branch below sets it to an empty string.
	    		if(!StringUtil.isNullOrEmpty(path)){
	    			uniMsg.setAttaPath(path);
	    			LogUtil.d(TAG, "setMmsAttaPath = " + path);
	    		}
	    		
	    	} else {//text/plain
	    		String[] pathAry = path.split(";");
	    		BufferedReader br = null;
    			boolean flag = false;
    			InputStream is;
	    		try {
	    			for(int j=0;j<pathAry.length;j++){
	    				String eachPath = pathAry[j];
	    				LogUtil.i(TAG, "pathAry:"+eachPath);
	    				if(eachPath.trim().toLowerCase().endsWith(".txt")){
	    					if(null == content){
	    						File file = new File(eachPath);
	    						StringBuffer endBuf = new StringBuffer();
	    						endBuf.append(eachPath);
	    						if(path.contains(";")){
	    							path = path.replaceAll(endBuf.toString()+";", "");
	    							path = path.replaceAll(";"+endBuf.toString(), "");
	    						}
	    						path= path.replaceAll(endBuf.toString(), "");
	    						is = new BufferedInputStream(new FileInputStream(file));
	    						
	    						try {
	    							content = StringUtil.convertStreamToString(is, "UTF-8");
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    							LogUtil.e(TAG, e.toString());
	    							content = "";
	    						}
	    					}
	    				}else if(eachPath.trim().toLowerCase().endsWith(".smil") || eachPath.trim().toLowerCase().endsWith(".xml")){
	    					StringBuffer startBuf = new StringBuffer();
    						StringBuffer endBuf = new StringBuffer();
    						startBuf.append(eachPath);
    						if(path.contains(";")){
    							startBuf.append(";");
    							endBuf.append(";").append(eachPath);
    						}
    						if(path.contains(startBuf.toString())){
    							path = path.replaceAll(startBuf.toString(), "");
    						}
    						if(path.contains(endBuf.toString())){
    							path = path.replaceAll(endBuf.toString(), "");
    						}
	    				}
	    			}
	    		}catch (IOException e) {
	    			LogUtil.e(TAG, e.toString(), e);
				} finally {
                	if(flag){
	                	try {
	                		br.close();
	        			} catch (IOException e) {
	        				LogUtil.e(TAG, e.toString(), e);
	        			}
                	}
                }
				if (!StringUtil.isNullOrEmpty(path)) {
					uniMsg.setAttaPath(path);
				} else {
					uniMsg.setAttaPath("");
				}
				if (content != null) {
					uniMsg.setTxt(content);
				}
	    	}
	    	
			// The load flag is 0 when the fetched item had any attachment path and 1 when it had
			// none.
			uniMsg.setLoadFlag(0);
    	}else{
    		uniMsg.setLoadFlag(1);
    	}
    	
	}

	/**
	 * 获取邮件拥有者
	 * @param emailStr 
	 * @return
	 */
	private String getEmailUser(String emailStr){
		if(!StringUtil.isNullOrEmpty(emailStr)){
			List<String> emailNameList = new ArrayList<String>();
			emailStr = emailStr.replaceAll("&lt;", "\\<").replaceAll("&gt;", "\\>");
			String[] strAry = emailStr.split("\\>");
			for(int i=0; i<strAry.length; i++){//获取邮件地址集合
				String[] emailAndNameAry = strAry[i].split("\\<");
				if(emailAndNameAry.length == 2){//有名字+邮件地址
					emailNameList.add(emailAndNameAry[1].trim());
				}else if(emailAndNameAry.length == 1){//只有邮件地址(无名字)
					emailNameList.add(emailAndNameAry[0].replaceAll("\"", "").trim());
				}
			}
			
			//匹配拥有者身份
			int size = emailNameList.size();
			for(int i=0; i<size; i++){
				String email = emailNameList.get(i);
				LogUtil.i(TAG, "getEmailUser:"+email);
				EmailAccount emailAccount = EmailConfigDbHelper.getInstance().queryEmailAccountByEmailAddr(email);
				if(emailAccount != null){
					return emailNameList.get(i);
				}
			}
			LogUtil.w(TAG, "getEmailUser:rcv:"+emailStr);
		}
		return "";
	}

	/**
	 * 处理邮件
	 * @param uniMsg
	 */
	protected void processEmail(UniMsg uniMsg) {
		// For received mail the first "|"-separated segment of oID is looked up as an account ID;
		// without a match the owner is found from the receiver list. Received mail with an empty
		// oID keeps its existing owner.
		if(uniMsg.getDrct() == 2){//收件
			if(!StringUtil.isNullOrEmpty(uniMsg.getoID())){
				//oID 第一段为邮箱账号ID
				String emailAddressID = uniMsg.getoID().split("\\|")[0];
				EmailAccount emailAccount = EmailConfigDbHelper.getInstance().queryEmailAccountById(emailAddressID);
				if(emailAccount != null){
					uniMsg.setUsr(emailAccount.getEmailAddress());
				}else{
					//邮件信息的邮箱地址替换处理
					try{
						// This branch sits under drct 2, so the receiver list is the one searched
						// here.
						if(uniMsg.getDrct() == 1){//发件
							uniMsg.setUsr(getEmailUser(uniMsg.getSnd()));
						}else{//收件
							uniMsg.setUsr(getEmailUser(uniMsg.getRcv()));
						}
					}catch(Exception e){
						 LogUtil.e(TAG, e.toString(), e);
						 uniMsg.setUsr(null);
					}
				}
			}
		}else if(uniMsg.getDrct() == 1){//发件
			//按发件人地址关联本地邮箱账号
			if(!StringUtil.isNullOrEmpty(uniMsg.getSnd())){
			    // Sent mail is matched by sender address; on a match both sender and owner are set
			    // to the account's stored address.
			    EmailAccount emailAccount = EmailConfigDbHelper.getInstance().queryEmailAccountByEmailAddr(uniMsg.getSnd());
			    if(emailAccount != null){
			        uniMsg.setSnd(emailAccount.getEmailAddress());
			        uniMsg.setUsr(emailAccount.getEmailAddress());
			    }else{
			    	try{
						if(uniMsg.getDrct() == 1){//发件
							uniMsg.setUsr(getEmailUser(uniMsg.getSnd()));
						}else{//收件
							uniMsg.setUsr(getEmailUser(uniMsg.getRcv()));
						}
					}catch(Exception e){
						 LogUtil.e(TAG, e.toString(), e);
						 uniMsg.setUsr(null);
					}
			    }
			}
		}
		
		GetUniMsgByIDAction service = new GetUniMsgByIDAction();
		// The mail fetch supplies attachments and an HTML body (which sets txtType 1); a null
		// fetch result, or one with load flag 1, sets the load flag to 1.
		UniMsg receiveUniMsg = service.getUniMsgByIDHandleForMail(uniMsg, true);
		if(receiveUniMsg != null){
			String path = receiveUniMsg.getAttaPath();
			String content = receiveUniMsg.getHtmlTxt();
			LogUtil.i(TAG, "processEmail:Path:"+path+":Content:"+content);
	    	if(!StringUtil.isNullOrEmpty(path)){
	    		uniMsg.setAttaPath(path);
	    	}
	    	if(!StringUtil.isNullOrEmpty(content)){
	    		uniMsg.setTxtType(1);
	    		uniMsg.setHtmlTxt(content);
	    	}
	    	if(receiveUniMsg.getLoadFlag() == 1){
	    		uniMsg.setLoadFlag(1);
	    	}
		}else{
			uniMsg.setLoadFlag(1);
		}	
	}

	/**
	 * 处理VMS
	 * @param uniMsg
	 */
	protected void processVMS(UniMsg uniMsg) {
		// Copies the fetched duration, or "0" when it is empty. A non-null attachment path also
		// sets the direction to received (2), which changes how getMsgUser and setMessageStatus
		// treat the item later; a null fetch result changes nothing.
		LogUtil.i("log", "VMS事件...");
		GetUniMsgByIDAction service = new GetUniMsgByIDAction();
		UniMsg receiveUniMsg = service.getUniMsgByIDHandle(uniMsg.getMsgID(), true);
		if(receiveUniMsg != null){
			String path = receiveUniMsg.getAttaPath();
			LogUtil.i(TAG, "Path:"+path);
			LogUtil.i(TAG, "ReceiveUniMsg.getDuration():"+receiveUniMsg.getDuration());
			if(!StringUtil.isNullOrEmpty(receiveUniMsg.getDuration())){
				uniMsg.setDuration(receiveUniMsg.getDuration());
			}else{
				uniMsg.setDuration("0");
			}
			if(path != null){
				uniMsg.setDrct(2);//收方语音信息
				uniMsg.setAttaPath(path);
			}
			
		}
	}
	
	/**
	 * 拼接发送getUniMsg接口中的请求报文(对于需要配置时间参数的情形)
	 * @param ctlg
	 * @param numFlg
	 * @param mType
	 * @return
	 */
	protected String getSendGetUniMsgXML(String ctlg, int numFlg, int mType, int bNum, int eNum, String bTime, String eTime, String lType, String state, String rdFlg){
		// Builds the request with a fixed sort order, read flag and urgency filter. lType falls
		// back to 0 when empty, and the state element is added only when state is non-empty.
		StringBuffer sendStr = new StringBuffer();
		String userAccount = AASManager.getInstence().getUserInfo().getUserAccount();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		sendStr.append("<getUniMsg>\r\n");
		sendStr.append("<account>"+userAccount+"</account>\r\n");
		sendStr.append("<ctlg>"+ctlg+"</ctlg>\r\n");
		sendStr.append("<numFlg>"+numFlg+"</numFlg>\r\n");
		sendStr.append("<mType>"+mType+"</mType>\r\n");
		sendStr.append("<srt>0</srt>\r\n");
		if(!StringUtil.isNullOrEmpty(lType)){
			sendStr.append(String.format("<lType>%s</lType>", lType)+"\r\n");
		}else{
			sendStr.append("<lType>0</lType>\r\n");
		}
		sendStr.append("<dFlg>0</dFlg>\r\n");
		//srtDr排序方向
		sendStr.append("<srtDr>0</srtDr>\r\n");
		sendStr.append("<rdFlg>0</rdFlg>\r\n");
		sendStr.append("<bNum>"+bNum+"</bNum>\r\n");
		sendStr.append("<eNum>"+eNum+"</eNum>\r\n");
		sendStr.append("<snd></snd>\r\n");//发件人信息 可以为空
		sendStr.append("<rcv></rcv>\r\n");//收件人信息 可以为空
		sendStr.append("<bTime>"+bTime+"</bTime>\r\n");
		sendStr.append("<eTime>"+eTime+"</eTime>\r\n");
		sendStr.append("<impt>-1</impt>\r\n");//所有加急非加急信
		sendStr.append("<t></t>\r\n");//增量查询信息
		sendStr.append("<threadFlag>0</threadFlag>");
		if(!StringUtil.isNullOrEmpty(state)){
			sendStr.append(String.format("<state>%s</state>", state)+"\r\n");
		}
		sendStr.append("</getUniMsg>\r\n");
		return sendStr.toString();
	}
	
	/**
	 * 获取请求响应数据串
	 * @param ctlg
	 * @param numFlg
	 * @param mType
	 * @return
	 */
	protected String sendGetUniMsgRequest(String ctlg, int numFlg, int mType, int bNum,String bTime,String eTime,String lType,String state,String rdFlg) {
		String url = null;
		String result = null;
		int eNum;
		// The request asks for 21 entries from bNum for mType 160 and 201 entries for any other
		// type; for example bNum 1 gives eNum 201.
		if(mType==160){
			eNum = bNum+20;
		}else{
			eNum = bNum+200;
		}
		String sendRequestXML = getSendGetUniMsgXML(ctlg,numFlg,mType,bNum,eNum,bTime,eTime,lType,state,rdFlg);
		LogUtil.i(TAG, "sendGetUniMsgRequest:send:"+sendRequestXML);
		// Network errors and an OutOfMemoryError are only logged, so a failed request returns null
		// and callers must handle that.
		try {
			if (!HttpUtil.isTLSNeed) {

				url = SettingManager.getInstance()
						.getGetUniMsgURL();
				result = HttpUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			} else {// tls接口
				url = SettingManager.getInstance()
						.getHttpsGetUniMsgURL();
				result = HttpsUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} catch(OutOfMemoryError e){
			LogUtil.e(TAG, e.toString());

		}
		try {
			// Waits 500 ms after every request, even a failed one, before returning.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return result;
	}

	/**
	 * 获取返回新数据
	 * @param ctlg
	 * @param numFlg
	 * @param mType
	 * @return
	 */
	protected String sendGetUniMsgRequest(String ctlg, int numFlg, int mType,String bTime,String eTime,String lType,String state,String rdFlg) {
		String url = null;
		String result = null;
		// Always asks for entries 1 to 21, and any error leaves the result null.
		int eNum = 21;
		String sendRequestXML = getSendGetUniMsgXML(ctlg,numFlg,mType,1,eNum,bTime,eTime,lType,state,rdFlg);
		LogUtil.i(TAG, "sendGetUniMsgRequest：request:"+sendRequestXML);
		try {
			if (!HttpUtil.isTLSNeed) {

				url = SettingManager.getInstance()
						.getGetUniMsgURL();
				result = HttpUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			} else {// tls接口
				url = SettingManager.getInstance()
						.getHttpsGetUniMsgURL();
				result = HttpsUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return result;
	}

	/**
	 * Unlike the other builder, this one takes sender, receiver, thread flag and sort direction as
	 * parameters, passes the receiver through CountryCodeUtil.getReplaceAll, sends an empty bTime
	 * and turns a null eTime into an empty element.
	 */
	protected String getSendGetUniMsgXML(String ctlg, int bNum, int eNum,
			int mType, int numFlg, String snd, String rcv, int threadFlag,
			int srtDr, String eTime) {
		StringBuffer sendStr = new StringBuffer();
		String userAccount = AASManager.getInstence().getUserInfo().getUserAccount();
		
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		sendStr.append("<getUniMsg>\r\n");
		sendStr.append("<account>" + userAccount + "</account>\r\n");
		sendStr.append("<ctlg>" + ctlg + "</ctlg>\r\n");
		sendStr.append("<numFlg>" + numFlg + "</numFlg>\r\n");
		sendStr.append("<mType>" + mType + "</mType>\r\n");
		sendStr.append("<srt>0</srt>\r\n");
		sendStr.append("<lType>0</lType>\r\n");
		sendStr.append("<dFlg>0</dFlg>\r\n");
		sendStr.append("<srtDr>" + srtDr + "</srtDr>\r\n");
		// 已读未读信息标志 传0 默认查询已读未读
		sendStr.append("<rdFlg>0</rdFlg>\r\n");

		sendStr.append("<bNum>" + bNum + "</bNum>\r\n");
		sendStr.append("<eNum>" + eNum + "</eNum>\r\n");
		sendStr.append("<snd>" + snd + "</snd>\r\n");// 发件人信息 可以
															// 为空
		sendStr.append("<rcv>" + CountryCodeUtil.getReplaceAll(rcv) + "</rcv>\r\n"); // 收件人信息
																// 可以为空
		sendStr.append("<bTime></bTime>\r\n");
		sendStr.append("<eTime>" + (eTime == null ? "" : eTime) + "</eTime>\r\n");
		// 加急信标志参数
		sendStr.append("<impt>-1</impt>\r\n");
		sendStr.append("<t></t>\r\n");
		sendStr.append("<threadFlag>" + threadFlag + "</threadFlag>\r\n");
		sendStr.append("</getUniMsg>\r\n");
		return sendStr.toString();
	}

	/**
	 * Posts the request built by the parameterized builder over HTTP or HTTPS; a timeout or any
	 * other exception is logged and the result is null.
	 */
	protected String sendGetUniMsgRequest(String ctlg, int bNum, int eNum,
			int mType, int numFlag, String snd, String rcv, int threadFlag,
			int srtDr, String bTime) {
		String url = null;
		String result = null;

		String sendRequestXML = getSendGetUniMsgXML(ctlg, bNum, eNum, mType, numFlag, snd, rcv, threadFlag, srtDr, bTime);
		LogUtil.i(TAG, "GetUniMsgRequest:" + sendRequestXML);
		try {
			if (!HttpUtil.isTLSNeed) {
				url = SettingManager.getInstance().getGetUniMsgURL();
				result = HttpUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			} else {// tls接口
				url = SettingManager.getInstance().getHttpsGetUniMsgURL();
				result = HttpsUtil.sendRequest("POST", getAuthorization(),
						url, sendRequestXML);
			}
		} catch (SocketTimeoutException e) {
			LogUtil.e(TAG, e.toString(), e);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return result;
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at run time, so the original throwable
		// propagates as it is; the method never returns, and its return type only lets callers
		// write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
