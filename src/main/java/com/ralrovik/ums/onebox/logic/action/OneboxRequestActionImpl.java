/*
 * Runs Onebox message and email requests and reports each outcome to the caller. Most public entry
 * points start a worker thread that calls the shared OneboxInterface, turns its reply into a
 * numeric code and passes that code to callBack, which picks the listener's success or failure
 * handler. Several flows also change local data through OneboxController's DAOs, post messages to
 * screen Handlers taken from the controller's handler map, or send broadcasts. For incoming MMS,
 * processUniMsgById turns a fetched UniMsg into a local Message, stores it in its conversation and
 * notifies the user. Deletes remove local records before server copies, and lists of 100 or more
 * ids go to the server in chunks of 100.
 */
package com.ralrovik.ums.onebox.logic.action;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.OneboxItemModel;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.onebox.ui.EmailDetailActivity;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.onebox.utils.NotificationUtil;
import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.MatchDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The only instance field is the OneboxInterface below. Every worker thread started by this object
 * shares it, so concurrent requests depend on that implementation and on the OneboxController
 * singleton.
 */
public class OneboxRequestActionImpl extends BaseAction implements
		OneboxRequestAction {
    private static final String TAG = "OneboxRequestActionImpl";
    
	/**
	 * Every server round trip in this class goes through this one interface instance.
	 */
	private OneboxInterface oneboxInterface = new OneboxInterfaceImpl();
	
	/**
	 * Passed as numFlg by refreshOneboxMainData when it reloads the main Onebox data.
	 */
	public static final int ARGLOAD = 1;
	
	/**
	 * mgtMessageInfoUI compares these values with its operate argument, and FLAG_EMAIL with its
	 * contact argument, to choose the email-specific cleanup after a delete.
	 */
	public static final String FLAG_DEL = "1";   //删除标志
    public static final String FLAG_DEL_COMPLETE = "2";   //彻底删除标志
    public static final String FLAG_EMAIL = "eml";   //取邮件内容标识
	
	/**
	 * Passed as the type argument of mgtMessageInfo in the delete paths, to say whether the id
	 * list holds msgIds or OIds.
	 */
	public static final int MSG_ID_TYPE = 0;   //msgId 类型
	public static final int MSG_OID_TYPE = 1;   //gmailOId 类型
	
	/**
	 * Markers that getSpecUniMsgInfoByID uses to cut the status reply into items and pull out each
	 * id and state by plain string search, without an XML parser.
	 */
	private static final String ITEM = "</item>";
	private static final String MSGID = "<msgId>";
	private static final String MSGID_END = "</msgId>";
	private static final String STATE = "<state>";
	private static final String STATE_END = "</state>";
	
	/**定时刷新*/
	@Override
	public void getUniMsgByTimer(final ActionHandlerListener listener,
			final String ctlg, final int index, final int mType,
			final int numFlg, final String bTime, final String eTime, final String userId) {
		// Each call starts a new unpooled thread, so timer calls that arrive close together can
		// run the server request at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getUniMsgByTimerUI(listener, ctlg, index, mType, numFlg, bTime, eTime, userId);
			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread. A callback happens only when mType is 64, 4165, 32 or 160; any
	 * other mType is only logged. Example: reply "0:15:3" with mType 64 gives requestCode 0,
	 * noReadMmsCount 3 and callback content "3:0". With mType 32 it gives newEmailCount 3 and
	 * content "0:3:" or "0:3:more".
	 */
	public void getUniMsgByTimerUI(final ActionHandlerListener listener, final String ctlg, final int index, 
	        final int mType, final int numFlg, final String bTime, final String eTime, final String userId ) {
		int requestCode = -1;
		int noReadMmsCount = 0;
		int newEmailCount = 0;
		Intent mainFrameIntent;
        try {
            String request = oneboxInterface.getUniMsg(ctlg, index, mType, numFlg, bTime, eTime, userId);
            LogUtil.d(TAG, "----request:" + request);
            if (!StringUtil.isNullOrEmpty(request)) {
                // The response is colon-separated as "status:total:returned". The returned
                // messages are the new MMS (mType 64) or the new email (32/160). Missing or empty
                // fields keep their defaults of -1, 0 and 0. A non-numeric field throws, which
                // leaves that field and all later ones at their defaults. The finally block still
                // reports.
                String[] strAry = request.split(":");
                // Index 1 (the total) is skipped. Fields past index 2 are ignored.
                for (int i = 0; i < strAry.length; i++) {
                    if (!StringUtil.isNullOrEmpty(strAry[i])) {
                        if (i == 0) {
                            requestCode = Integer.parseInt(strAry[i]);
                        } else if (i == 2 && (mType == 32 || mType == 160)) {
                            newEmailCount = Integer.parseInt(strAry[i]);
                        } else if (i == 2) {
                            noReadMmsCount = Integer.parseInt(strAry[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        } finally {
            // newEmailCount can only be above zero for mType 32 or 160, so this broadcast fires
            // only for email refreshes.
            if (newEmailCount > 0) {
                mainFrameIntent = new Intent();
                mainFrameIntent.setAction("com.ralrovik.MainFrameReceiver");
                RalroVikDroid.getContext().sendBroadcast(mainFrameIntent);
            }
            
            // mType 4165 shares the MMS branch. Its index-2 count goes into noReadMmsCount because
            // only 32 and 160 count as email above.
            switch (mType) {
            case 64:
            case 4165:
                // Content is "unreadMms:newEmail". Here the email part is always 0, because the
                // email branch of the parse never runs for these types.
                callBack(requestCode,
                        ActionHandlerListener.ActionTypes.GET_UNI_MSG_MMS_BY_TIMER, listener, noReadMmsCount + ":" + newEmailCount);
                break;
            case 32:
            case 160:
                if (newEmailCount > 0) {
                    // Either screen may have no Handler registered, so each lookup is null-checked
                    // and that screen is simply not told.
                    Handler handler = OneboxController.getInstance().getHandlerMap().get(OneboxController.MAIL_BOX_PAGE_HANDLER_KEY);
                    if (handler != null) {
                        // The mailbox page Handler gets a bare what=1 message. The expanded email
                        // list instead gets its own HANDLER_REFRESH constant.
                        handler.sendEmptyMessage(1);
                    }
                    
                    Handler expandHandler = OneboxController.getInstance().getHandlerMap().get(OneboxController.EMAIL_LIST_KEY);
                    if (expandHandler != null) {
                        Message pullMsg = new Message();
                        pullMsg.what = EmailListExpandActivity.HANDLER_REFRESH;
                        expandHandler.sendMessage(pullMsg);
                    }
                }
                // "more" is set only when no begin time is given but an end time is. The listener
                // then gets a third field telling the two request kinds apart, e.g. "0:2:more"
                // versus "0:2:".
                String flag = "";
                if (StringUtil.isNullOrEmpty(bTime) && !StringUtil.isNullOrEmpty(eTime)) {
                    flag = "more";
                }
                
                callBack(requestCode, ActionHandlerListener.ActionTypes.GET_UNI_MSG_EMAIL_BY_TIMER, listener, noReadMmsCount
                            + ":" + newEmailCount + ":" + flag);
                break;
            default:
                // The listener gets no callback for this type, not even a failure.
                LogUtil.e(TAG, "getUniMsgByTimer:no callback type:" + mType);
                break;
            }
        }
	}
	
	/**Onebox 主界面重新加载数据*/
    @Override
    public void refreshOneboxMainData(final ActionHandlerListener listener) {
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			int requestCode = -1;
    	        try {
    	            // Reads the last stored MMS/VMS time for this user and uses "20000101000000"
    	            // when none exists. With no logged-in user the key becomes "MMS/VMS:null"
    	            // through string concatenation.
    	            OneboxConfigXML xml = new OneboxConfigXML();
    	            String userId = null;
                    UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                    if (userInfo != null) {
                        userId = userInfo.getUserid();
                    }
    	            String time = xml.read("MMS/VMS:" 
    	                    + userId, "20000101000000");
    	            // Fixed query: catalog "2", index 1, mType 64 and ARGLOAD, from the stored
    	            // time with an empty end time.
    	            String request = oneboxInterface.getUniMsg("2", 1, 64, OneboxRequestActionImpl.ARGLOAD, time, "", userId);
    	            if (!StringUtil.isNullOrEmpty(request)) {
    	                String[] strAry = request.split(":");
    	                // Only the leading status field is used. Any parse failure is caught below
    	                // and leaves requestCode at -1, which reports failure.
    	                if (!StringUtil.isNullOrEmpty(strAry[0])) {
    	                    requestCode = Integer.parseInt(strAry[0]);
    	                }
    	            }
    	        } catch (Exception e) {
    	            LogUtil.e(TAG, e.toString(), e);
    	        } finally {
    	            // The callback always runs, with null content, whatever the outcome.
    	            callBack(requestCode, ActionHandlerListener.ActionTypes.REFRESH_ONEBOX_MAIN_DATA, listener, null);
    	        }
    		}
    	}).start();
    }

    /**发送sms*/
	@Override
	public void sendSMS(final ActionHandlerListener listener, 
			final List<String> rcverList, final String content, final String attime,
			final com.ralrovik.ums.onebox.model.Message sendMsgList, final List<String> sessionID, final int type, final String convId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String time = null;
				int responseCode = -1;
				// A good reply has exactly two colon-separated fields, "code:time". Any other
				// shape keeps responseCode -1 and time null, so the listener gets a failure.
				String responseStr = 
				    oneboxInterface.sendSMS(rcverList, content, attime, sendMsgList,sessionID, type, convId);
				if (!StringUtil.isNullOrEmpty(responseStr)) {
				    String[] responseAry = responseStr.split(":");
				    if (responseAry != null && responseAry.length == 2) {
				        try {
				            responseCode = Integer.parseInt(responseAry[0]);
				            time = responseAry[1];
				        } catch (NumberFormatException e) {
				            LogUtil.e(TAG, e.toString(), e);
				        }
				    }
				}
				// Logged under its own tag rather than TAG.
				LogUtil.d("SendTest", "send message finished");
				callBack(responseCode, ActionHandlerListener.ActionTypes.SEND_SMS, listener, time);
			}
		}).start();
	}

    @Override
    public void webSendMMS(final ActionHandlerListener listener,
            final List<String> toNumberList, final String subject,
            final List<String> filePathList, final String sendContentStr, final String attime,
            final com.ralrovik.ums.onebox.model.Message sendMsgList, final List<String> sessionID,
            final int transmsgType, final String extendType, final String convId, final int contentType) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String time = null;
                int responseCode = -1;
                
                // Uses the same "code:time" reply format as sendSMS. The time part is passed as
                // the callback content.
                String responseStr = oneboxInterface.webSendMMS(toNumberList, subject, filePathList,
                        sendContentStr, attime, sendMsgList, sessionID,
                        transmsgType, extendType, convId, contentType);
                if (!StringUtil.isNullOrEmpty(responseStr)) {
                    String[] responseAry = responseStr.split(":");
                    if (responseAry != null && responseAry.length == 2) {
                        responseCode = Integer.parseInt(responseAry[0]);
                        time = responseAry[1];
                    }
                }
                callBack(responseCode, ActionHandlerListener.ActionTypes.WEB_SEND_MMS, listener, time);
            }
        }).start();
    }
	
	/**
	 * Runs on the caller's thread and makes no callback.
	 */
	@Override
    public void updateUniMsgState(UniMsg updateUniMsg) {
		oneboxInterface.updateUniMsgState(updateUniMsg);
	}

    /**删除/阅读标识*/
    @Override
    public synchronized void mgtMessageInfo(final ActionHandlerListener listener,
        final String operate, final List<String> msgIdList, final String contact,
        final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mgtMessageInfoUI(listener, operate, msgIdList, contact, type, null);
            }
        }).start();
    }
	
	/**
	 * Runs on the calling thread while holding the instance lock, which it shares with callBack
	 * and mgtMessageInfo. A null or empty id list skips the server and counts as success (code 0).
	 * The email cleanup in finally runs only when contact equals FLAG_EMAIL, the code is 0 and the
	 * list is non-null.
	 */
	public synchronized void mgtMessageInfoUI(ActionHandlerListener listener,
	        String operate, List<String> msgIdList, String contact,
	        int type, ArrayList<String> attList) {
		int requestCode = -1;
		try {
			// 先删除本地记录
			OneboxController.getInstance().deleteMessageList(
					OneboxController.getInstance().deleteLocalMessage(msgIdList));
			// Local removal has already happened at this point, so a failed server call does not
			// bring those local records back.
			if (msgIdList != null && msgIdList.size() > 0) {
			    requestCode = oneboxInterface.mgtMessageInfo(operate, msgIdList, contact, type);
			} else {
				// An empty or null list is reported as success, so the listener still gets a
				// success callback.
				requestCode = 0;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			// Calling equals on the constant means a null contact just skips the email cleanup.
			if (FLAG_EMAIL.equals(contact) && requestCode == 0 && msgIdList != null) {
				int len = msgIdList.size();
				if (FLAG_DEL_COMPLETE.equals(operate)) {
					//彻底删除时同时删除所有附件和邮件数据库记录
					List<String> gmailOIdList = new ArrayList<String>();
					// Attachment paths pair with msgIds by index, so files are removed only when
					// both lists have the same length. Otherwise only the database rows are
					// deleted.
					if (attList != null && attList.size() == len) {
						for (int i = 0; i < len; i ++) {
							EmailListExpandActivity.deleteAttachs(attList.get(i));
							gmailOIdList.add(msgIdList.get(i));
						}
					} else {
						for (int i = 0; i < len; i ++) {
							gmailOIdList.add(msgIdList.get(i));
						}
					}
					// The list is empty only when msgIdList was empty. Then no batch delete is
					// issued.
					if (!gmailOIdList.isEmpty()) {
						OneboxController.getInstance().getEmailDao().deleteEmailByIdBatch(gmailOIdList);
					}
				} else if (FLAG_DEL.equals(operate)) {
					//删除邮件时清除请求状态
					for (int i = 0; i < len; i ++) {
						String msgId = msgIdList.get(i);
					    ContentValues cv = new ContentValues();
	                    cv.putNull("request_state");
	                    // One update per id, each clearing that email's request_state column.
	                    OneboxController.getInstance().getEmailDao().updateEmailByMsgId(msgId, cv);
					}
				}
			}
			// Called in finally, so the listener hears back even after an exception, with code -1
			// in that case.
			callBack(requestCode, ActionHandlerListener.ActionTypes.MGT_MESSAGE_INFO, listener, null);
		}
		return;
	}

	/**设置已读*/
	@Override
	public void setMsgStat(final ActionHandlerListener listener,
			final List<String> msgIdList, final String readFlg) {
		// The read-flag update runs on a worker thread through setMsgState.
		new Thread(new Runnable() {
			@Override
			public void run() {
				setMsgState(listener, msgIdList, readFlg);
			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread. readFlg is sent as given; processUniMsgById, for example, passes
	 * "1" when it marks a received message read.
	 */
	public void setMsgState(ActionHandlerListener listener,
	        List<String> msgIdList, String readFlg) {
		int requestCode = -1;
		try {
			requestCode = oneboxInterface.setMsgStat(msgIdList, readFlg);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			callBack(requestCode, ActionHandlerListener.ActionTypes.SET_MSG_STAT,
			    listener,null);
		}
		return;
	}
	
	/**发送email*/
	@Override
	public void sendEmail(final ActionHandlerListener listener,
			final String snd, final String rcv, final String ttl, final String mType,
			final String ctlg, final String txt, final String txtType, final String cc,
			final String bcc, final List<String> filePaths, final String attime, final ArrayList<MatchBean> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Match records are stored with argument 1 before the send starts, so they stay
				// stored even when the send fails.
				if (list != null && !list.isEmpty()) {
				    MatchDbHelper.insert(list, 1);
				}
				int requestCode = -1;
				String msgId = "";
				try {
					String request = oneboxInterface.sendEmail(snd, rcv, ttl, mType, ctlg,
							txt, txtType, cc, bcc, filePaths, attime);
					// The reply is "code:msgId". For "0:abc" the code is 0 and msgId is "abc". A
					// reply of just "0" sets the code, then fails on index 1, and reports success
					// with an empty msgId. A null reply reports -1.
					requestCode = Integer.parseInt(request.split(":")[0]);
					msgId = request.split(":")[1];
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
				} finally {
					callBack(requestCode, ActionHandlerListener.ActionTypes.SEND_EMAIL, listener, msgId);
				}
			}
		}).start();
	}
	
	/**onebox传入msgId获取对应邮件内容*/
	@Override
    public void getEmailByMsgId(final ActionHandlerListener listener,
            final String msgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	int requestCode;
            	// Fetches on this worker thread. isLoadContent() equal to 0 is what marks a full
            	// load here.
            	GetUniMsgByIDAction getUniMsgService = new GetUniMsgByIDAction();
            	UniMsg receiveUniMsg = getUniMsgService
            			.getUniMsgByIDHandle(msgId, false);
            	if (receiveUniMsg != null && receiveUniMsg.isLoadContent() == 0) {
            		requestCode = 0;
            		Email email = GetUniMsgAction.getEmailObjByUniMsg(receiveUniMsg);
            		email.setMsgId(msgId);
            		String path= email.getAttaPath();
            		
            		ContentValues cv = new ContentValues();
            		// Path, txt_path and html_txt are written only when non-empty, so earlier
            		// stored values are not overwritten with blanks. The counts, type, size flag
            		// and download_flag are always written.
            		if (!StringUtil.isNullOrEmpty(path)) {
                		cv.put("attachment_path", path);
                	}
            		cv.put("attachment_count", email.getAttaCount());
                    cv.put("txt_type", email.getTxtType());
                    cv.put("than_2kb", email.getThan2kb());
            		if (!StringUtil.isNullOrEmpty(email.getTxtPath())) {
                		cv.put("txt_path", email.getTxtPath());
                	}
            		if (!StringUtil.isNullOrEmpty(email.getHtmlTxt())) {
                		cv.put("html_txt", email.getHtmlTxt());
                	}
            		cv.put("download_flag", 0);
            		OneboxController.getInstance().getEmailDao().updateEmailByMsgId(msgId, cv);
            		Handler emailDetailHandler = OneboxController.getInstance().getHandlerMap()
                            .get(OneboxController.EMAIL_DETAIL_KEY);
                    if (emailDetailHandler != null) {
                        // The pending timeout is removed before the refresh is posted, so a
                        // scheduled timeout cannot fire after the content has arrived.
                        emailDetailHandler.removeMessages(EmailDetailActivity.HANDLER_TIME_OUT);
                        Message msg = new Message();
                        msg.what = EmailDetailActivity.HANDLER_REFRESH;
                        msg.obj = msgId;
                        emailDetailHandler.sendMessage(msg);
                    }
            	} else {
            		requestCode = -1;
            		Handler emailDetailHandler = OneboxController.getInstance().getHandlerMap()
                            .get(OneboxController.EMAIL_DETAIL_KEY);
                    if (emailDetailHandler != null) {
                        // On failure the scheduled timeout is cancelled and a timeout message is
                        // posted at once, so the detail screen reacts now instead of waiting.
                        emailDetailHandler.removeMessages(EmailDetailActivity.HANDLER_TIME_OUT);
                        Message msg = new Message();
                        msg.what = EmailDetailActivity.HANDLER_TIME_OUT;
                        msg.obj = msgId;
                        emailDetailHandler.sendMessage(msg);
                    }
            	}
            	// Both outcomes report the msgId as content, so the listener can match the reply
            	// to its request.
            	callBack(requestCode, ActionHandlerListener.ActionTypes.GET_ONE_EMAIL, listener, msgId);
            }
        }).start();
    }

	
	/**邮件刷新*/
	@Override
	public void pullEmail(final ActionHandlerListener listener, 
			final List<String> emailAddIdList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int requestCode = -1;
				try {
					// The code from the interface goes straight to callBack. Only -1, 0 and 661
					// produce a listener call.
					requestCode = oneboxInterface.pullEmail(emailAddIdList);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
				} finally {
					callBack(requestCode, ActionHandlerListener.ActionTypes.PULL_EMAIL, listener, null);
				}
			}
		}).start();
	}
	
	/**邮件加载更多*/
	@Override
	public void loadMoreEmail(final ActionHandlerListener listener, final String ctlg,
			final int index, final int mType, final int numFlg,
			final String bTime, final String eTime, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int requestCode = -1;
				try {
		            // Same request shape as the timer refresh, but only the leading status field
		            // is used and the content is always null.
		            String request = oneboxInterface.getUniMsg(ctlg, index, mType,
		            		numFlg, bTime, eTime, userId);
		            if (!StringUtil.isNullOrEmpty(request)) {
						String[] strAry = request.split(":");
		            	if (!StringUtil.isNullOrEmpty(strAry[0])) {
		            		requestCode = Integer.parseInt(strAry[0]);
		            	}
		            }
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				} finally {
					callBack(requestCode, ActionHandlerListener.ActionTypes.MORE_EMAIL, listener, null);
				}
			}
		}).start();
	}

	/**
	 * Turns a code into a listener call: -1 is failure, 0 is success, and 661 shows the no-funds
	 * toast and then reports failure. Any other code calls nothing at all. The method is
	 * synchronized on this instance, so callbacks from parallel worker threads are delivered one
	 * at a time.
	 */
	private synchronized void callBack(int requestCode, ActionHandlerListener.ActionTypes actoinType,
			ActionHandlerListener listener, String content) {
		switch (requestCode) {
		case -1:
			handleActionFailure(actoinType, null, content, listener);
		    break;
		case 0:
			handleActionSuccess(actoinType, content, listener);
			break;
		case 661:
			showToast(R.string.nofund_send_msg);
			handleActionFailure(actoinType, null, content, listener);
			break;
		default:
			break;
		}
	}

	/** 根据Id获取彩信内容 */
	@Override
	public void downLoadMMSByID(final ActionHandlerListener listener,
			final String msgId, final boolean isPicOnlyWifi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int requestCode = -1;
				try {
					// Same server call as getUniMsgById, but reported as GET_MMS_BY_ID with null
					// content instead of the msgId.
					requestCode = oneboxInterface.getUniMsgByID(msgId, isPicOnlyWifi);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
				} finally {
					callBack(requestCode, ActionHandlerListener.ActionTypes.GET_MMS_BY_ID,
							listener, null);
				}
			}
		}).start();
	}
	
	/**获取联系人列表*/
	@Override
	public void getMsgContacts(final ActionHandlerListener listener,
	        final String catalogID, final int logType, final int operation,
	        final int startNum, final int endNum, final int reFreshFlag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<OneboxItemModel> oneboxItemList = oneboxInterface.getMsgContacts(
							catalogID, logType, operation, startNum, endNum, reFreshFlag);
					if (oneboxItemList != null) {
						// A null result leaves the controller's current list as it is.
						OneboxController.getInstance().setMsgList(oneboxItemList);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
				} finally {
					// The code passed is always 0, so the listener gets success even when the
					// request threw.
					callBack(0, ActionHandlerListener.ActionTypes.GET_MSG_CONTACTS, listener, "");
				}
			}
		}).start();
	}

    @Override
    public void getUniMsgContacts(final ActionHandlerListener listener, final Handler handler,
            final String ctlg, final int bNum, final int eNum,
            final int mType, final int numFlg, final String snd, final String rcv, final int threadFlag, final String bTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result goes to the given Handler, not through callBack: what=1, arg1 0 with
                // the UniMsg list in obj on success, or arg1 -1 on a null result or an exception.
                // The Handler must be non-null because the send runs in finally.
                Message msg = new Message();
                msg.what = 1;
                try {
                    List<UniMsg> uniMsgList = 
                        oneboxInterface.getUniMsgContacts(ctlg, bNum, eNum, mType, numFlg, snd, rcv, threadFlag, 0, bTime);
                    if (uniMsgList != null) {
                        msg.arg1 = 0;
                        msg.obj = uniMsgList;
                    } else {
                        msg.arg1 = -1;
                    }
                } catch (Exception ex) {
                    LogUtil.e(TAG, ex.toString(), ex);
                    msg.arg1 = -1;
                }  finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
	
	/**取UniMsg详细信息*/
	@Override
    public void getUniMsgById(final ActionHandlerListener listener, final String msgId, final boolean isPicOnlyWifi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int requestCode = -1;
				try {
					// The msgId is the callback content, so the listener can tell which message
					// finished.
					requestCode = oneboxInterface.getUniMsgByID(msgId, isPicOnlyWifi);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
				} finally {
					callBack(requestCode, ActionHandlerListener.ActionTypes.GET_UNI_MSG_BY_ID,
							listener, msgId);
				}
			}
		}).start();
	}
	
	/**
	 * Same as getUniMsgById but runs on the calling thread. It returns the raw code as well as
	 * making the callback.
	 */
	public int getUniMsgByIdSyn(final ActionHandlerListener listener, final String msgId, final boolean isPicOnlyWifi) {
		int requestCode = -1;
		try {
			requestCode = oneboxInterface.getUniMsgByID(msgId, isPicOnlyWifi);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			callBack(requestCode, ActionHandlerListener.ActionTypes.GET_UNI_MSG_BY_ID,
					listener, msgId);
		}
		return requestCode;
	}

	@Override
	public void getMmsMsgByUrl(final String mmsId, final String msgUrl,
			final String from, final String to, final String userId, final String serverTime) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The status code returned by getMmsMsgByUrlSyn is dropped on this thread.
				getMmsMsgByUrlSyn(mmsId, msgUrl, from, to, userId,
						serverTime);
			}
		}).start();
	}

	@Override
	public void getMmsMsgById(final String mmsId, final String from,
			final String to, final String userId, final String serverTime, final boolean isReceiver) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetUniMsgAction action = new GetUniMsgAction();
				UniMsg uniMsg = new UniMsg();
				// Direction 2 marks a received message and 1 a sent one. It is set before
				// processMMS fills in the rest of the UniMsg.
				if (isReceiver) {
					uniMsg.setDrct(2);
				} else {
					uniMsg.setDrct(1);
				}
				uniMsg.setMsgID(mmsId);
				action.processMMS(uniMsg);
				processUniMsgById(uniMsg, mmsId, from, serverTime);
			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread and always goes on to processUniMsgById, whether or not the
	 * content loaded. Returns 0 when text or an attachment path came back and -1 otherwise. The
	 * direction is forced to 2 (received).
	 */
	public int getMmsMsgByUrlSyn(final String mmsId, final String msgUrl,
			final String from, final String to, final String userId, final String serverTime) {
		GetUniMsgByIDAction action = new GetUniMsgByIDAction();
		GetUniMsgAction getUniMsgAction = new GetUniMsgAction();
		UniMsg uniMsg = new UniMsg();
		try {
			action.processMMSByMsgUrl(msgUrl, uniMsg);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
			// This flag is overwritten just below, because only the presence of text or an
			// attachment path decides the final load flag.
			uniMsg.setLoadFlag(1);
		}
		uniMsg.setDrct(2);
		if (!StringUtil.isNullOrEmpty(uniMsg.getTxt()) || !StringUtil.isNullOrEmpty(uniMsg.getAttaPath())) {
			uniMsg.setLoadFlag(0);
		} else {
			uniMsg.setLoadFlag(1);
		}
		// The HTML text replaces txt only after the load check, so that check used the plain text.
		uniMsg.setTxt(uniMsg.getHtmlTxt());
    	getUniMsgAction.setMmsAttaPath(uniMsg, uniMsg);
        processUniMsgById(uniMsg, mmsId, from, serverTime);
		int requestCode = -1;
		if (uniMsg.getLoadFlag() == 0) {
			requestCode = 0;
		}
		return requestCode;
	}
	
	/**
	 * Reloads an MMS into an existing database row instead of inserting a new message. Any mType
	 * other than 12 becomes 2. A failed load writes null text and attachment with flag 1 on the
	 * row.
	 */
	public int getReMmsMsgByUrl (final String mmsId, final String msgUrl) {
		GetUniMsgByIDAction action = new GetUniMsgByIDAction();
		GetUniMsgAction getUniMsgAction = new GetUniMsgAction();
		UniMsg uniMsg = new UniMsg();
		try {
			action.processMMSByMsgUrl(msgUrl, uniMsg);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
			uniMsg.setLoadFlag(1);
		}
		uniMsg.setDrct(2);
		if (!StringUtil.isNullOrEmpty(uniMsg.getTxt()) || !StringUtil.isNullOrEmpty(uniMsg.getAttaPath())) {
			uniMsg.setLoadFlag(0);
		} else {
			uniMsg.setLoadFlag(1);
		}
		if (uniMsg.getmType() != 12) {
			uniMsg.setmType(2);
		}
		uniMsg.setTxt(uniMsg.getHtmlTxt());
    	getUniMsgAction.setMmsAttaPath(uniMsg, uniMsg);
    	int requestCode = -1;
    	if (uniMsg.getLoadFlag() == 0) {   //加载成功
    		requestCode = 0;
    		// For mType 12 a temporary Message is built only to get the vCard's display text and
    		// saved photo path. These are written with the UniMsg's attachment path, and only when
    		// at least one of the three values is non-empty.
    		if (uniMsg.getmType() == 12) {   //名片
    			com.ralrovik.ums.onebox.model.Message msg = new com.ralrovik.ums.onebox.model.Message();
    			msg.setMessageId(mmsId);
	            setVcardMessgeText(msg, uniMsg);
    			if(!StringUtil.isNullOrEmpty(msg.getMsg()) || !StringUtil.isNullOrEmpty(msg.getAttaPath()) 
    					|| !StringUtil.isNullOrEmpty(msg.getMsgPath())) {	
    				OneboxController.getInstance().getMessageDao().updateVcardAttrInfo(mmsId, msg.getMsg(), msg.getMsgPath(), uniMsg.getAttaPath(), 0);
    			}
    		} else if ((uniMsg.getTxt() != null && !uniMsg.getTxt().equals("")) || (!StringUtil.isNullOrEmpty(uniMsg.getAttaPath()))) {
    			OneboxController.getInstance().getMessageDao().updateAttrInfo(mmsId, uniMsg.getTxt(), uniMsg.getAttaPath(), 0);
			}
    	} else {   //加载失败
    		OneboxController.getInstance().getMessageDao().updateAttrInfo(mmsId, null, null, 1);
    	}
    	return requestCode;
	}
	
	/**
	 * Maps direction and state to a Message status code. For sent messages (direction 1), state 1
	 * becomes 8, 2 becomes 1, 3 becomes 9 and 5 becomes 10, and any other state leaves the status
	 * unchanged. For received messages (direction 2), state 3 becomes 6 and anything else becomes
	 * 4. Other directions are left alone.
	 */
	private void setMsgStatus (UniMsg uniMsg, com.ralrovik.ums.onebox.model.Message message) {
        switch (uniMsg.getDrct()) {
		case 1:   //send
			String state = String.valueOf(uniMsg.getState());
			if (state.equals("1")) {
				message.setStatus(8);
			} else if (state.equals("2")) {
				message.setStatus(1);
			} else if (state.equals("3")) {
				message.setStatus(9);
			} else if (state.equals("5")) {
				message.setStatus(10);
			}
			break;
		case 2:   //receive
			if (uniMsg.getState() == 3) {
				message.setStatus(6);
			} else {
				message.setStatus(4);
			}
			break;
		default:
			break;
		}
    }

    /**根据msgId取彩信内容*/
	@Override
	public void getMmsMsgById(final String mmsId) {
		// An empty or null id starts no thread and reports nothing.
		if (!StringUtil.isNullOrEmpty(mmsId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetUniMsgAction action = new GetUniMsgAction();
					UniMsg uniMsg = new UniMsg();
					uniMsg.setMsgID(mmsId);
					action.processMMS(uniMsg);
					String from;
					// The other party is the receiver for a sent message and the sender otherwise.
					// The server time passed on is the one processMMS put on the UniMsg.
					if (uniMsg.getDrct() == 1) {
						from = uniMsg.getRcv();
					} else {
						from = uniMsg.getSnd();
					}
					processUniMsgById(uniMsg, mmsId, from, uniMsg.getT());
				}
			}).start();
		}
	}
	
	/**
	 * Builds and stores a local Message from a loaded UniMsg. Type, status, text, attachment and
	 * read flag come from the UniMsg. The message is inserted and the user notified only when its
	 * id is not yet in the message table and the other party's number is non-empty.
	 */
	private void processUniMsgById(UniMsg uniMsg, String mmsId, String from, String serverTime) {
		if (uniMsg != null) {
			com.ralrovik.ums.onebox.model.Message message = new com.ralrovik.ums.onebox.model.Message();
			message.setMessageId(mmsId);
			message.setUserId(AASManager.getInstence().getUserInfo().getUserid());
			message.setMsgUser(from);   //设置其他方的号码
			// mType 0 maps to type 2, mType 12 to type 12, and every other mType to 3. Type 13 is
			// never set on this path.
			if (uniMsg.getmType() == 0) {
				message.setType(2);   //音视频
			} else if (uniMsg.getmType() == 12) {
				message.setType(12);   //名片
			} else {
				message.setType(3);  //彩信
			}
			setMsgStatus(uniMsg, message);
			if (uniMsg.getmType() == 12) {   //名片
	            setVcardMessgeText(message, uniMsg);
	        } else {
	        	setMessgeText(message, uniMsg);
	        }
			// The emoji span is built from whatever text the two text setters left, which can be
			// null.
			SpannableStringBuilder builder = EmojiUtil.convertEmojiToSpan(message.getMsg(), RalroVikDroid.getContext());
			message.setFaceBuilder(builder);
			//判断附件路径是否存在
            if (!StringUtil.isNullOrEmpty(uniMsg.getAttaPath())) {
            	message.setAttaPath(uniMsg.getAttaPath());
            	// The count is set to 1 whatever the number of entries in the attachment path.
            	// With no attachment, the load flag is set to 1 only when there is no text either.
            	message.setAttaCount(1);
            	message.setLoadAtraFlag(0);
            } else {
                 if (message.getMsg() == null) {
                    message.setLoadAtraFlag(1);
                 }
            }
			//本地接收时间
			message.setLocalTime(DateFormatUtil.getLocalDateTime());
			// The UniMsg's own time wins. The serverTime argument is used only when that time is
			// empty.
			if (!StringUtil.isNullOrEmpty(uniMsg.getT())) {
				message.setServerTime(uniMsg.getT());
			} else {
				message.setServerTime(serverTime);
			}
			message.setSendOrReceive(uniMsg.getDrct());
			message.setDuration(uniMsg.getDuration());   //彩流播放时长
			if (message.getSendOrReceive() == 2){
				// A received message starts unread unless its id is in the controller's pending
				// read list. In that case it is marked read and the id is taken out of the list,
				// so each entry applies only once.
				List<String> msgIdList = OneboxController.getInstance().getUpdateMsgRdFlag();
				if (!msgIdList.contains(mmsId)) {
					message.setReadFlg(0);   //未读标识
				} else {
					msgIdList.remove(mmsId);
					message.setReadFlg(1);   //已读标识
				}
			} else {
				message.setReadFlg(1);   //已读标识
			}
			message.setBoxType(1);
			OneboxController controller = OneboxController.getInstance();
			// The conversation is found or created from the message's number, and the message
			// takes that conversation's session id.
			Conversation conv = controller.setConvDataByNumber(message);
			message.setSessionId(conv.getSessionId());
			// Already-stored ids are skipped, which stops a repeated fetch from adding a duplicate
			// row or a second notification.
			if (!controller.getMessageDao().queryWhetherHasThisMessage(message.getMessageId())) {
			    boolean isChat = false;
	            // When the chat screen is showing this same conversation, the message is marked
	            // read and added to it directly. For a received message the read state is also
	            // sent to the server with no listener.
	            if (controller.isChat() && controller.getConversation() != null) {   //当前为聊天界面
	                Conversation chatConv = controller.getConversation();
	                if (conv.getSessionId().equals(chatConv.getSessionId())) {
	                    message.setReadFlg(1);   //当前聊天界面进行接收
	                    controller.updateConversationData(message);
	                    isChat = true;
	                    if (message.getBoxType() != 8 && message.getSendOrReceive() != 1) {   //接收提交read标识
	                        List<String> recMsgIdList = new ArrayList<String>();
	                        recMsgIdList.add(message.getMessageId());
	                        controller.getOneboxRequestAction().setMsgStat(null, recMsgIdList, "1");
	                    }
	                }
	            }
	            //添加消息记录至数据库
	            if (!StringUtil.isNullOrEmpty(message.getMsgUser())) {
	            	controller.getMessageDao().insertMessageData(message);
	            	controller.getConversationDao().updateMsgIdByConvId(conv.getSessionId());
	            	// The sound plays only for an unread received message that is not already
	            	// shown on the open chat screen.
	            	if (!isChat && message.getSendOrReceive() == 2) {
						if (message.getReadFlg() == 0) {
							//播放提示音
							controller.playSoundOrTip();
						}
					}
	            	sendBroadcastToUI();   //发送广播更新UI
	            	// Shown only when the top task belongs to another app and the message was
	            	// received. Types 12 and 3 show no text in the notification. Any other type
	            	// shows the message text under code 2.
	            	if (!isTopActivity() && message.getSendOrReceive() == 2) {   //程序不在前台时通知接收的消息
	    		    	if (12 == message.getType()) {
	    		    		NotificationUtil.showNotification(conv, "", 12);
	    		    	} else if (3 == message.getType()) {
	    		    		NotificationUtil.showNotification(conv, "", 3);
	    		    	} else if (13 == message.getType()) {
	    		    		NotificationUtil.showNotification(conv, "", 13);
	    		    	} else {
	    		    		NotificationUtil.showNotification(conv, message.getMsg(), 2);
	    		    	}
	            	}
	            }
			}
		}
	}
	
	private void sendBroadcastToUI() {
		// One Intent is reused: it goes out with the Onebox action, is switched to the main-frame
		// action, and goes out again.
		Intent intent = new Intent();
    	intent.setAction("com.ralrovik.onebox.ui.OneBoxReceiver");
    	RalroVikDroid.getContext().sendBroadcast(intent);
    	intent.setAction("com.ralrovik.MainFrameReceiver");
        RalroVikDroid.getContext().sendBroadcast(intent);
	}
	
	 /**
     * 判断当前Activity是否属于本应用程序
     * @return 属于本应用程序就返回true, 否则返回false
     */
    private boolean isTopActivity() {
        // Compares the package of the top activity in the most recent running task with this app's
        // package name. It returns false when the task list is empty.
        ActivityManager activityManager = (ActivityManager) RalroVikDroid
            .getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String mainPackageName = RalroVikDroid.getContext().getApplicationInfo().packageName;
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
            .getRunningTasks(1);
        return (tasksInfo.size() > 0 && mainPackageName.equals(tasksInfo.get(0).topActivity.getPackageName()));
    }
	
	/**
	 * For mType 0 the title is used as the text, otherwise txt. A null value leaves the message's
	 * text and size flag unchanged.
	 */
	private void setMessgeText(com.ralrovik.ums.onebox.model.Message message, UniMsg uniMsg) {
		String msg;
		if (uniMsg.getmType() == 0) {
			msg = uniMsg.getTtl();
		} else {
			msg = uniMsg.getTxt();
		}
	    if (msg != null) {
	    	message.setThan2kb(0);
			message.setMsg(msg);
	    }
	}
	
	/**
	 * Looks for a vCard in the semicolon-separated attachment paths and uses the first match.
	 * Entries with no "/" are skipped. A last segment with no "." is taken as an encoded name and
	 * decoded to check its extension. A plain name ending in ".vcf", as in "/a/b/card.vcf", is
	 * used directly. If no vCard is found or parsing fails, the plain text rules of setMessgeText
	 * apply.
	 */
	private void setVcardMessgeText(com.ralrovik.ums.onebox.model.Message message, UniMsg uniMsg) {
		ContactBean contact = null;
		String fileList = uniMsg.getAttaPath();
		if (!StringUtil.isNullOrEmpty(fileList)) {
    		String vcfFileName = null;
    		String[] fileArray = fileList.split(";");
    		for (int i = 0; i < fileArray.length; i++) {
    			if (fileArray[i].contains("/")) {
    				int index = fileArray[i].lastIndexOf("/") + 1;
        			String destStr = fileArray[i].substring(index);
        			if (!destStr.contains(".")) {
        				// 文件名经过Base64编码，解码后判断是否为vcf文件
        				String decodedName = new String(Base64Util.decode(destStr));
        				String decodedPath = fileArray[i].substring(0, index) + decodedName;
        				if (decodedPath.endsWith(".vcf")) {
        					// The matched entry is decrypted, and the path that decryptFile
        					// returns is the file read below.
        					vcfFileName = AESUitl.decryptFile(AESUitl.key, fileArray[i]);
        					break;
        				}
        			} else {
        				if (fileArray[i].endsWith(".vcf")) {
        					vcfFileName = fileArray[i];
        					break;
        				}
        			}
    			}
    		}
    		//解析
    		if (vcfFileName != null) {
    			String destData = FileUtil.fileToStr(vcfFileName);
            	if (destData != null) {
            		try {
            			VCardProcessor vcp = new VCardProcessor();
            			// A parse exception is only printed, which leaves contact null and sends
            			// the method to the plain-text branch.
            			contact = vcp.parseVcard(destData);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
    		}
    	}
        if (contact != null) {
        	// The message text falls back from display name to contact name to main number, then
        	// to the main email even if that is empty.
        	if (!StringUtil.isNullOrEmpty(contact.getDisplayName())) {
                message.setMsg(contact.getDisplayName());
            } else {
                if (!StringUtil.isNullOrEmpty(contact.getContactName())) {
                    message.setMsg(contact.getContactName());
                } else {
                    if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                        message.setMsg(contact.getNumberMain());
                    } else {
                        message.setMsg(contact.getEmailMain());
                    }
                }
            }
        	
        	//保存图片并记录路径
        	if (!StringUtil.isNullOrEmpty(contact.getPhoto())) {
        		if (FileUtil.createAttachPathDir()) {
        			String dirPath;
        			if (Environment.getExternalStorageState().equals(
    				        android.os.Environment.MEDIA_MOUNTED)) {
    				    dirPath = "sdcard/ralrovik/file";
    				} else {
    				    dirPath = "data/data/com.ralrovik.ums/file";
    				}
        			String vhCardFile = dirPath + "/" + System.currentTimeMillis() + ".jpg";
        			byte[] base64ByteAry = Base64Util.decode(contact.getPhoto());
        			BufferedOutputStream bos = null;
        			try {
                        File photoDir = new File(vhCardFile);
                        bos = new BufferedOutputStream(new FileOutputStream(photoDir));
                        bos.write(base64ByteAry);   
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
        			message.setMsgPath(vhCardFile);
        		}
        	}
        } else {
        	setMessgeText(message, uniMsg);
        }
	}
	
	/**onebox请求全部邮件内容*/
    @Override
    public void getFullEmail(final ActionHandlerListener listener,
            final String msgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int requestCode = -1;
                try {
                    // The msgId is the callback content whatever the outcome.
                    requestCode = oneboxInterface.getFullEmail(msgId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString(), e);
                } finally {
                    callBack(requestCode, ActionHandlerListener.ActionTypes.GET_FULL_EMAIL, listener, msgId);
                }
            }
        }).start();
    }

    @Override
    public void getUniMsgInfoByID(final List<String> msgId) {
        // Runs on the calling thread. Failures are only logged, with no callback.
        try {
            oneboxInterface.getUniMsgInfoByID(msgId);
            
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
    }
    
    @Override
    public void deleteMsgByMsgIdOrOid(final ActionHandlerListener listener,
            final List<String> msgIdList, final List<String> oidList,
            final List<String> convIdList, final boolean isChatPage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success is assumed until some server call returns -1. The msgId list and the OId
                // list are handled one after the other in a single pass.
                boolean isSuccess = true;
                try {
                    //先删除本地记录
                    if (msgIdList != null && !msgIdList.isEmpty()) {
                        // Local controller records are removed before the server delete. The OId
                        // list below gets no such step.
                        OneboxController.getInstance().deleteMessageList(
                            OneboxController.getInstance().deleteLocalMessage(msgIdList));
                        int len = msgIdList.size();
                        // Lists of 100 or more go out in chunks. Shorter lists go in one request,
                        // and their rows are deleted from the message table only when the code is
                        // not -1.
                        if (len >= 100) {
                            int code = sendMstMessageInfoRequest(msgIdList, true);
                            if (code == -1) {
                                isSuccess = false;
                            }
                        } else if (len > 0) {
                            int code = oneboxInterface.mgtMessageInfo(OneboxRequestActionImpl.FLAG_DEL_COMPLETE, 
                                    msgIdList, null, OneboxRequestActionImpl.MSG_ID_TYPE);
                            if (code == -1) {
                                isSuccess = false;
                            } else {
                                OneboxController.getInstance().getMessageDao().deleteMsgListByIds(msgIdList, true);
                            }
                        }
                    }
                    if (oidList != null && !oidList.isEmpty()) {
                        int len = oidList.size();
                        if (len >= 100) {
                            int code = sendMstMessageInfoRequest(oidList, false);
                            if (code == -1) {
                                isSuccess = false;
                            }
                        } else {
                            int code = oneboxInterface.mgtMessageInfo(OneboxRequestActionImpl.FLAG_DEL_COMPLETE, 
                                    oidList, null, OneboxRequestActionImpl.MSG_OID_TYPE);
                            if (code == -1) {
                                isSuccess = false;
                            } else {
                                OneboxController.getInstance().getMessageDao().deleteMsgListByIds(oidList, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString(), e);
                } finally {
                    // For each affected conversation, the last remaining message is looked up.
                    // Outside the chat page the conversation then points at that message, or is
                    // deleted when none remains. On the chat page the lookup runs but no
                    // conversation is changed.
                    if (convIdList != null && !convIdList.isEmpty()) {
                        //删除后更新会话列表
                        for (int i = 0; i < convIdList.size(); i++) {
                            com.ralrovik.ums.onebox.model.Message message =
                                OneboxController.getInstance()
                                .getMessageDao().queryLastMessageBySessionId(convIdList.get(i));
                            if (!isChatPage) {
                                if (message != null) {
                                    OneboxController.getInstance().getConversationDao().updateConvMsgId(convIdList.get(i), 
                                        message.getMessageId(), null);
                                } else {
                                    OneboxController.getInstance().getConversationDao().
                                        deleteConversationBySessionId(convIdList.get(i));
                                }
                            }
                        }
                    }
                    int requestCode;
                    if (isSuccess) {
                        requestCode = 0;
                    } else {
                        requestCode = -1;
                    }
                    // Reported under the same action type as mgtMessageInfo, so listeners handle
                    // both kinds of delete the same way.
                    callBack(requestCode, ActionHandlerListener.ActionTypes.MGT_MESSAGE_INFO, listener, null);
                }
            }
        }).start();
    }
    
    private int sendMstMessageInfoRequest(List<String> idList, boolean isMsgId) throws Exception {
        // Ceiling division: 250 ids give 3 chunks covering [0,100), [100,200) and [200,250). 200
        // ids give exactly 2, the last being [100,200).
        int len = idList.size() / 100;
        if (idList.size() % 100 != 0) {
            len += 1;
        }
        int requeryCode = 0;
        // Every chunk is sent even after an earlier one fails. Chunks that succeed have their rows
        // deleted, so the result is -1 if any chunk returned -1 and 0 otherwise. An exception
        // stops the remaining chunks and goes up to the caller.
        for (int i = 0; i < len; i++) {
            List<String> list;
            int code;
            if (i != len - 1) {
                list = idList.subList(i * 100, (i + 1) * 100);
            } else {
                list = idList.subList(i * 100, idList.size());
            }
            if (isMsgId) {
                code = oneboxInterface.mgtMessageInfo(OneboxRequestActionImpl.FLAG_DEL_COMPLETE, 
                        list, null, OneboxRequestActionImpl.MSG_ID_TYPE);
            } else {
                code = oneboxInterface.mgtMessageInfo(OneboxRequestActionImpl.FLAG_DEL_COMPLETE, 
                        list, null, OneboxRequestActionImpl.MSG_OID_TYPE);
            }
            if (code == -1) {
                requeryCode = code;
            } else {
                if (isMsgId) {
                    OneboxController.getInstance().getMessageDao().deleteMsgListByIds(list, true);
                } else {
                    OneboxController.getInstance().getMessageDao().deleteMsgListByIds(list, false);
                }
            }
        }
        return requeryCode;
    }
    
    /**获取短信发送状态*/
	@Override
	public void getSpecUniMsgInfoByID(List<String> msgIdList) {
		// Runs on the calling thread with no callback. Results are written straight into the
		// message table.
		GetSpecUniMsgInfoByIDAction action = new GetSpecUniMsgInfoByIDAction();
		String xml = action.getRequestXml(msgIdList);
		LogUtil.d(TAG, "----request----" + xml);
		String response = action.sendRequest(xml);
        LogUtil.i(TAG, "----response----" + response);
        if (!StringUtil.isNullOrEmpty(response)) {
        	response = StringUtil.decodeString(response);
        	if (!StringUtil.isNullOrEmpty(response) && response.contains(ITEM)) {
        		// Each piece before an "</item>" is checked for both tag pairs, and pieces missing
        		// any tag are skipped. Only the first msgId and state in a piece are read.
        		String[] itemAry = response.split(ITEM);
        		for (int i = 0; i < itemAry.length; i++) {
        			String temp = itemAry[i];
        			if (temp.contains(MSGID) && temp.contains(MSGID_END) && temp.contains(STATE) && temp.contains(STATE_END)) {
        				int istart = temp.indexOf(MSGID) + MSGID.length();
        				int iend = temp.indexOf(MSGID_END); 
        				String msgId = temp.substring(istart, iend);
        				int tstart = temp.indexOf(STATE) + STATE.length();
        				int tend = temp.indexOf(STATE_END);
        				String stat = temp.substring(tstart, tend);
        				if (!StringUtil.isNullOrEmpty(msgId) && !StringUtil.isNullOrEmpty(stat)) {
        					// State 6 becomes 11, 4 becomes 12, 7 becomes 13 and any other value
        					// 8. For example "<item><msgId>m1</msgId><state>4</state></item>"
        					// stores status "12" for m1.
        					if (stat.equals("6")) {
        						stat = Integer.toString(11);
        					} else if (stat.equals("4")) {
        						stat = Integer.toString(12);
        					} else if (stat.equals("7")) {
        						stat = Integer.toString(13);
        					} else {
        						stat = Integer.toString(8);
        					}
        					MessageDbHelper.getInstance().updateMsgSendStatusByMsgId(msgId, stat);
        				}
        			}
        		}
        	}
        }
	}
	/** 发送业务的开通和停用 */
	public void setSvcStatus(final ActionHandlerListener ls, final int actFlag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The code from the interface goes straight to callBack, with the requested flag
				// as text for the content.
				int rescode = oneboxInterface.setSvcStatus(actFlag);
				callBack(rescode, ActionHandlerListener.ActionTypes.SET_MSG_STATUS, ls,
						actFlag + "");
			}
		}).start();
	}

	/** 查询业务开通状态 */
	public void getSvcStatus(final ActionHandlerListener ls) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = oneboxInterface.getSvcStatus();
				int rescode = 0;
				// Any non-empty result counts as success and is passed as the content. A null or
				// empty result reports failure.
				if(!TextUtils.isEmpty(result)){
					rescode = 0;
				}else{
					rescode = -1;
				}
				callBack(rescode, ActionHandlerListener.ActionTypes.GET_MSG_STATUS, ls,
						result);
			}
		}).start();
	}
	

}
