/*
 * Central singleton for the inbox. It turns incoming XMPP packets, pushed server events and
 * contact or account changes into rows of the conversation and message tables, then tells the
 * screens to refresh. Incoming items flow through processMessage into getMessageObj and
 * insertDataToDb, which picks or creates a conversation, stores the message, recomputes the
 * conversation's latest message id, broadcasts a refresh and may notify or play a sound. Pages
 * register Handlers in handlerMap under the *_KEY constants, and the controller posts what-codes
 * to whichever pages are present. The open chat is kept in conversationValue, and the contact and
 * third-party hooks patch it while they regroup messages between conversations by rewriting
 * session ids.
 */
package com.ralrovik.ums.onebox.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.logic.action.OneboxRequestActionImpl;
import com.ralrovik.ums.onebox.logic.dao.ConversationDao;
import com.ralrovik.ums.onebox.logic.dao.MessageDao;
import com.ralrovik.ums.onebox.logic.dao.UmsEventDao;
import com.ralrovik.ums.onebox.logic.dao.impl.ConversationDaoImpl;
import com.ralrovik.ums.onebox.logic.dao.impl.EmailDaoImpl;
import com.ralrovik.ums.onebox.logic.dao.impl.MessageDaoImpl;
import com.ralrovik.ums.onebox.logic.dao.impl.UmsEventDaoImpl;
import com.ralrovik.ums.onebox.logic.parser.GetUniMsgContentHandler;
import com.ralrovik.ums.onebox.model.ContactIdAndNameInfoBean;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.JidAndSessionId;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.MixContact;
import com.ralrovik.ums.onebox.model.NumberInfo;
import com.ralrovik.ums.onebox.model.OneboxItemModel;
import com.ralrovik.ums.onebox.model.SMSContactGroup;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.onebox.ui.UmsEventActivity;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.onebox.utils.NotificationUtil;
import com.ralrovik.ums.onebox.utils.SoundManagerUtil;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.TipHelper;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.UuidUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.ChatUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppPacketListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 收件箱模块的入口类，目前的收件箱首页、会话页、邮箱列表、邮箱详么的数据操作都是从此控制器出入。
 */
public class OneboxController implements ActionHandlerListener{
	private static final String TAG = "OneboxController";
	public static final String SYNCHRONIZED_STR = "";
	/**
	 * Jid suffixes for the connector gateways. getImServiceTypeByJid tests a bare jid against each
	 * one with endsWith and returns the matching service-type key; processMessage then uses that
	 * key to look up the user's account for the service.
	 */
	public static final String ODNOKLASSNIKI_IM = "odnoklassniki.im-connector.com";
	public static final String GOOGLE_TALK_IM = "google.im-connector.com";
	public static final String VKONTAKTE_IM = "vkontakte.im-connector.com";
	public static final String ICQ_IM = "icq.im-connector.com";
	public static final String MAIL_RU_IM = "mrim.im-connector.com";
	public static final String FACEBOOK_IM = "facebook.im-connector.com";
	public static final String MULTIFON_IM = "multifon.im-connector.com";
	public static final String FULL_RECV = "full-recv";
	public static final String MANUAL_RECV = "manual-recv";
	public static final String TIMED_RECV = "timed-recv";
	public static final String NOTIC_MSG_NO_PHOTO = "no_photo";
	/**
	 * A single backslash once Java escaping is applied. Jids can contain it, so the text before
	 * its last occurrence serves as a fallback display name. With "40" appended, it finds the
	 * escaped form of "@" in createNewConversation.
	 */
	public static final String SPLIT_SYMBOL_DOUBLE_SLASH = "\\";
	/**
	 * The pipe is escaped for regex use, because String.split treats a bare | as alternation.
	 */
	public static final String SPLIT_VERTICAL = "\\|";
	public static final String EMAIL_NOTIFY_UNREAD_COUNT = "-EmailNotify:";
	public static final String EMAIL_NOTIFY_ALL_UNREAD_COUNT = "-AllEmailNotify:";
	
	/**
	 * Keys into handlerMap. Each page stores its Handler under one of these keys, and the
	 * controller posts only to entries that exist, so a post to an unregistered page does nothing.
	 */
	public static final int ONEBOX_GROUP_PAGE_HANDLER_KEY = 1;
	public static final int ONEBOX_PAGE_HANDLER_KEY = 2;
	public static final int MAIL_BOX_PAGE_HANDLER_KEY = 3;
	public static final int MESSAGES_PAGE_HANDLER_KEY = 4;
	public static final int YUN_MESSAGE_PAGE_HANDLER_KEY = 5;
	public static final int YUN_MESSAGE_DETAIL_PAGE_HANDLER_KEY = 6;
	public static final int EMAIL_DETAIL_KEY = 7;
	public static final int EMAIL_LIST_KEY = 8;
	public static final int MAIN_FRAME_KEY = 9;
	public static final int OFFlINE_MESSAGES_PAGE_HANDLER_KEY = 10;
	/**
	 * Shares the value 10 with the offline messages page, so both pages use one handlerMap slot,
	 * and whichever registered last receives the posts sent under either name.
	 */
	public static final int UMS_EVENT_PAGE_HANDLER_KEY = OFFlINE_MESSAGES_PAGE_HANDLER_KEY;
	public static final int UMS_HANDLER_KEY = 11;
	/**
	 * The only what-code the LooperThread handler acts on. The message must carry a Conversation
	 * in obj and an "isExist" boolean in its Bundle.
	 */
	public static final int LOOPER_THREAD_REFRESH_CONV = 1001;
	
	// 全量收件箱刷新显示界面的状态
	public static final int OPEN = 0;
	/**
	 * CLOSE is also used as a sound id. The constructor registers the new-message sound under
	 * CLOSE and playSoundOrTip plays the same key, so the two must stay equal.
	 */
	public static final int CLOSE = 1;
	/**
	 * Cap on how many phone numbers getContectNumber reads for one contact.
	 */
	public static final int FIVE = 5;
	public static final int NINE = 9;
	/**
	 * The pending reminder countdown. delayNotcieMsg stops the previous task before starting a new
	 * one, so a burst of presence events restarts the countdown instead of stacking reminders.
	 */
	private TimeTask myTask = null;

	private boolean isFromChat;
	/**
	 * Assigned in the constructor. The constructor runs only from getInstance, so the sound is
	 * loaded once per process and playSoundOrTip can reach it statically.
	 */
	public static SoundManagerUtil soundManager;

	private List<MixContact> contacts;
	private Context context;
	private List<OneboxItemModel> msgList;
	private static OneboxController instance;
	private LooperThread looperThread;
	private Conversation conversationValue;
	private List<ConversationActivity> conversationActivities;
	private Map<Integer, Handler> handlerMap; // 保存收件箱主页，会话详情页，全景视，邮箱列表，邮箱详么页，异地设置
	/**
	 * Ids land here when a read-state event found no stored row for them. insertDataToDb removes
	 * an id and stores that message as read when it arrives later; exitUI clears the list.
	 */
	private List<String> updateMsgRdFlag = Collections.synchronizedList(new ArrayList<String>());// 保存需要更新消息表已读标记的id
	/**
	 * Created lazily in the send-status event handler and locked on itself there. It maps the id
	 * text of a report whose update matched no stored row to the mapped status value.
	 */
	public HashMap<String, String> messageReadStateMap;
	private OneboxRequestActionImpl oneboxRequestAction;
	private ConversationDaoImpl conversationDao;
	private MessageDaoImpl messageDao;
	private EmailDaoImpl emailDao;
	private UmsEventDaoImpl umsEventDao;
	private List<MixContact> chooseSMSContacts;
	private List<UmsEventActivity> umsEventActivities = new ArrayList<UmsEventActivity>();
	private static final int LIMIT_TIME = 20; // 定时器的时间
	//一次加载离线消息的条数
    private static final int LIMIT_SIZE = 80;

	/**
	 * Builds the DAOs, the empty handler map and the list of open conversation screens. It also
	 * makes sure the message text folder exists and loads the new-message sound. It is only
	 * reachable through getInstance.
	 */
	private OneboxController() {
		super();
		oneboxRequestAction = new OneboxRequestActionImpl();
		conversationDao = new ConversationDaoImpl();
		messageDao = new MessageDaoImpl();
		emailDao = new EmailDaoImpl();
        umsEventDao = new UmsEventDaoImpl();
		conversationActivities = new ArrayList<ConversationActivity>();
		handlerMap = new HashMap<Integer, Handler>();
		createFolder();
		soundManager = new SoundManagerUtil(RalroVikDroid.getContext());
		soundManager.addSound(OneboxController.CLOSE, R.raw.new_msg);
	}

	public List<ConversationActivity> getConversationActivities() {
		return conversationActivities;
	}

	public void setActivityList(
			List<ConversationActivity> activityList) {
		this.conversationActivities = activityList;
	}

    public List<UmsEventActivity> getUmsEventActivities() {
        return umsEventActivities;
    }


	/**
	 * 获得列表
	 */
	public List<OneboxItemModel> getMsgList() {
		return msgList;
	}

	/**
	 * 设置列表
	 * 
	 * @param msgList
	 */
	public void setMsgList(List<OneboxItemModel> msgList) {
		this.msgList = msgList;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 设置context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 创建文件夹
	 */
	private void createFolder() {
		createMessageTextFolder();
	}

	/**
	 * Lazy creation is guarded by the class lock, so two threads calling at once still get one
	 * instance.
	 */
	public static OneboxController getInstance() {
		synchronized (OneboxController.class) {
			if (instance == null)
				instance = new OneboxController();
		}
		return instance;
	}

	/**
	 * Starts the worker thread on first use. Its looper and handler fields are assigned inside run
	 * on the new thread, so they can still be null right after this returns.
	 */
	public LooperThread getLooperThread() {
		if (looperThread == null) {
			looperThread = new LooperThread();
			looperThread.setName(TAG);
			looperThread.start();
		}
		return looperThread;
	}

	/**
	 * 设置Thread
	 * 
	 * @param looperThread
	 */
	public void setLooperThread(LooperThread looperThread) {
		// Replaces the stored reference without stopping the previous thread; exitUI quits only
		// the looper of whatever thread is stored here.
		this.looperThread = looperThread;
	}

	@Override
	public void actionSuccess(ActionTypes actionType, String result) {

	}

	@Override
	public void actionFailure(ActionTypes actionType,
			ErrorTypes errorType, String msg) {

	}

	/**
	 * 更新列表
	 */
	public void updateAllServiceData() {
		MixHelper.refreshMenu();
	}

    /**
     * 更新会话信息 (更新收件箱数据)
     * @param msg
     */
    public synchronized void updateConversationData(Message msg) {
        // Posts what-code 2 with the message to the conversation page so the page can append it.
        Handler handler = handlerMap.get(MESSAGES_PAGE_HANDLER_KEY);
        if (handler != null) {
            android.os.Message ms = new android.os.Message();
            ms.what = 2; // 增量
            ms.obj = msg;
            handler.sendMessage(ms);
        }
    }

    /**
     * 更新会话信息 (更新收件箱数据)，全量刷新界面
     */
    public synchronized void updateMixConversationData() {
        // What-code 4 asks the conversation page to reload everything instead of appending one
        // message. It is used after the open conversation's contact data or friend map changed.
        Handler handler = handlerMap.get(MESSAGES_PAGE_HANDLER_KEY);
        if (handler != null) {
            android.os.Message ms = new android.os.Message();
            ms.what = 4; // 全量
            handler.sendMessage(ms);
        }
    }

    /**
     * 更新会话信息 (更新离线消息数据)
     * @param msg
     */
    public synchronized void updateOffLineData(Message msg) {
        // Same incremental post as updateConversationData, but to the offline/event page slot, and
        // the display span is prepared here first.
        Handler offLineHandler = handlerMap.get(OFFlINE_MESSAGES_PAGE_HANDLER_KEY);
        if(offLineHandler!=null){
            android.os.Message ms = new android.os.Message();
            ms.what = 2; // 增量
            // Types 2, 3, 4 and 12 get their emoji converted into spans, and type 13 goes through
            // the sticker converter. Other types and empty bodies get no span. getMessageObj
            // applies the same rule.
            if(!StringUtil.isNullOrEmpty(msg.getMsg())){
                int type = msg.getType();
                if(type == 2 || type == 3 || type == 4 ||type == 12){
                    SpannableStringBuilder builder = EmojiUtil.convertEmojiToSpan(msg.getMsg(), RalroVikDroid.getContext());
                    msg.setFaceBuilder(builder);
                }else if(type == 13){
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    EmojiUtil.convertFistFreamToSpan(msg.getMsg(), stringBuilder, RalroVikDroid.getContext());
                    msg.setFaceBuilder(stringBuilder);
                }
            }
            ms.obj = msg;
            offLineHandler.sendMessage(ms);
        }
    }

	/**
	 * Returns the service-type key for a bare jid by its suffix, or null for a null jid or an
	 * unknown suffix. endsWith is used, so any "/resource" part must be removed first, as
	 * processMessage does before calling this.
	 */
	public synchronized String getImServiceTypeByJid(String jid) {
		if (jid != null) {
			if (jid.endsWith(GOOGLE_TALK_IM)) {
				return "googletalk";
			} else if (jid.endsWith(VKONTAKTE_IM)) {
				return "vkontakte.im";
			} else if (jid
					.endsWith(ODNOKLASSNIKI_IM)) {
				return "odnoklassniki.im";
			} else if (jid
					.endsWith(MAIL_RU_IM)) {
				return "mail.ru.im";
			} else if (jid
					.endsWith(FACEBOOK_IM)) {
				return "facebook.im";
			} else if (jid
					.endsWith(MULTIFON_IM)) {
				return "multifon.im";
			}else if (jid.endsWith(ICQ_IM)) {
				return "icq.im";
			}
		}
		return null;
	}

	/**
	 * 查询所有短信联系人分组，并为每个分组填充联系人号码
	 * 
	 * @return 返回SMSContactGroup对象的List
	 */
	public List<SMSContactGroup> queryAllSmsContactGroup() {
		// Loads every group and fills it with the phone entries of its member contacts. Member ids
		// are joined into one comma list for a single IN query; for example, ids 3 and 7 give
		// "3,7" once the trailing comma is dropped. A group whose query finds nothing keeps its
		// previous list.
		List<SMSContactGroup> smsContactGroupList = ContactGroupDbHelper
				.getInstance(RalroVikDroid.getContext()).queryAllGroup();
		if (smsContactGroupList != null) {
			for (int i = 0; i < smsContactGroupList.size(); i++) {
				StringBuffer buf = new StringBuffer();
				SMSContactGroup smsContactGroup = smsContactGroupList.get(i);
				if (smsContactGroup != null
						&& smsContactGroup.getContactIdList() != null) {
					for (int j = 0; j < smsContactGroup.getContactIdList()
							.size(); j++) {
						buf.append(smsContactGroup.getContactIdList().get(j))
								.append(",");
					}
					buf.deleteCharAt(buf.length() - 1);
					String ids = buf.toString();
					ArrayList<MixContact> smsContactList = getPhoneNumber(ids);
					if (smsContactList != null) {
						smsContactGroup.setSmsContactList(smsContactList);
					}
					smsContactGroup = null;
				}
			}
			return smsContactGroupList;
		}

		return smsContactGroupList;
	}

	/**
	 * Queries phone rows whose raw contact id is in the comma list and whose number is non-empty,
	 * giving one MixContact per row. A contact with two numbers yields two entries. The result is
	 * null when nothing matched or the query threw.
	 */
	private ArrayList<MixContact> getPhoneNumber(String inIdsStr) {
		ArrayList<MixContact> list = null;
		Cursor c = null;

		try {
			LogUtil.i(TAG, "Ids:" + inIdsStr);
			// The id list is concatenated into the selection text unchanged, so it must contain
			// only numeric ids joined by commas.
			c = RalroVikDroid
			.getContext()
			.getContentResolver()
			.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
					+ " in ("+inIdsStr +") AND "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ " IS NOT NULL  AND "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ "!=''", null, null);
			if (c.moveToFirst()) {
				list = new ArrayList<MixContact>();
				while (!c.isAfterLast()) {
					MixContact bean = new MixContact();
					bean.setContactId(c.getLong(0));
					bean.setDispalyName(c.getString(1));
					// Separators are stripped, so "12-34 5" becomes "12345" and numbers compare
					// the same way whatever formatting the phone book used.
					bean.setNumber(PhoneNumberUtils.stripSeparators(c.getString(2)));
					LogUtil.i(TAG, "SmsContact:" + bean);
					list.add(bean);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Counts the non-empty phone numbers of one raw contact. The result is 0 when there are none
	 * or the query throws. The loop body runs once and only reads the cursor count.
	 */
	public int getContectNumberCount(String contactId) {
		int result = 0;
		Cursor c = null;
		try {
			c = RalroVikDroid
					.getContext()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									ContactsContract.CommonDataKinds.Phone.TYPE },
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
									+ " = "
									+ contactId
									+ " AND "
									+ ContactsContract.CommonDataKinds.Phone.NUMBER
									+ " IS NOT NULL  AND "
									+ ContactsContract.CommonDataKinds.Phone.NUMBER
									+ "!=''", null, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					result = c.getCount();
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns up to FIVE numbers of one raw contact, each with the platform's localized type
	 * label. The result is null when the contact has no numbers or the query fails.
	 */
	public ArrayList<NumberInfo> getContectNumber(String contactId) {
		ArrayList<NumberInfo> list = null;
		Cursor c = null;

		try {
			c = RalroVikDroid
					.getContext()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									ContactsContract.CommonDataKinds.Phone.TYPE },
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
									+ " = "
									+ contactId
									+ " AND "
									+ ContactsContract.CommonDataKinds.Phone.NUMBER
									+ " IS NOT NULL  AND "
									+ ContactsContract.CommonDataKinds.Phone.NUMBER
									+ "!=''", null, null);
			if (c.moveToFirst()) {
				list = new ArrayList<NumberInfo>();
				while (!c.isAfterLast() && list.size() < FIVE) {
					int type = c
							.getInt(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String number = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					LogUtil.i(TAG, "Number:" + number);
					int resId = ContactsContract.CommonDataKinds.Phone
							.getTypeLabelResource(type);
					String numberType = RalroVikDroid.getContext().getString(
							resId);
					// Mobile entries are given type 0 instead of the platform's mobile constant
					// before the NumberInfo is built.
					if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						type = 0;
					}
					NumberInfo info = new NumberInfo(numberType,
							number.trim(), type);
					list.add(info);
					c.moveToNext();
				}
				// Order follows NumberInfo's own comparison. insertDataToDb takes the first entry
				// as the conversation's chat number, so this order decides which number is used.
				Collections.sort(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (list != null && list.isEmpty() == false) {
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * Collects the email rows of every contact id known to the local contact table. The result is
	 * null when the table returns no id list.
	 */
	public List<MixContact> queryAllEmailContact() {
		List<MixContact> smsContactList = null;
		List<Long> contactIdList = ContactDbHelper.getInstance(
				RalroVikDroid.getContext()).getAllContactIds();
		if (contactIdList != null) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < contactIdList.size(); i++) {
				buf.append(contactIdList.get(i)).append(",");
			}
			buf.deleteCharAt(buf.length() - 1);

			String ids = buf.toString();
			smsContactList = getEmail(ids);

		}
		return smsContactList;
	}

	/**
	 * Returns the raw contact ids of starred contacts, or null when none are starred or the query
	 * fails.
	 */
	public long[] getFaverateContacts() {
		long[] ids = (long[]) null;
		Cursor cursor = null;
		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		try {
			cursor = RalroVikDroid
					.getContext()
					.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,
							projection,
							ContactsContract.RawContacts.STARRED + "=?",
							new String[] { "1" }, null);
			// A do-while fits here because moveToFirst already confirmed one row exists, and the
			// array is sized from the cursor count.
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				ids = new long[count];
				int i = 0;
				do {
					ids[i] = cursor.getLong(0);
					i++;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;

	}

	/**
	 * Reads email rows for a comma list of raw contact ids, skipping empty addresses. Rows are
	 * ordered ascending by the provider's sort_key column, which also fills each bean's name head
	 * letter.
	 */
	private ArrayList<MixContact> getEmail(String inIdsStr) {
		ArrayList<MixContact> list = null;
		Cursor c = null;
		try {
			LogUtil.i(TAG, "Ids:" + inIdsStr);
			c = RalroVikDroid
					.getContext()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Email.
					        CONTENT_URI,
							new String[] {ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
						     ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
						     ContactsContract.CommonDataKinds.Email.DATA,
						     "sort_key" },
							  ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID
									+ " in (" +inIdsStr+") AND "
									+ ContactsContract.CommonDataKinds.Email.DATA
									+ " IS NOT NULL  AND "
									+ ContactsContract.CommonDataKinds.Email.DATA
									+ "!=''", null, " sort_key ASC");
			if (c.moveToFirst()) {
				list = new ArrayList<MixContact>();

				do {
					MixContact bean = new MixContact();
					bean.setContactId(c.getLong(0));
					bean.setDispalyName(c.getString(1));
					bean.setEmail(c.getString(2));
					bean.setNameHeadLetter(c.getString(3));
					LogUtil.i(TAG, "EmailContact:" + bean);
					list.add(bean);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * 更新汇总界面数据源
	 */
	public synchronized void updateOneboxMainData() {
		// Sends the same refresh broadcast as sendBroadcastToUI, but while holding the controller
		// lock.
		Intent intent = new Intent();
		intent.setAction("com.ralrovik.onebox.ui.OneBoxReceiver");
		RalroVikDroid.getContext().sendBroadcast(intent);
		LogUtil.i(TAG, "updateOneboxMainData over!!");
	}

    /**
     * Builds an unsaved conversation with a fresh UUID session id; callers insert it. The display
     * name depends on the chat type: IM uses the third-party friend's name; contact types use the
     * contact's name and standardized main number and load the friend map; not-contact and group
     * types show the number. Any other type leaves the name unset.
     */
    public synchronized Conversation createConversation(int chatType,
                                                        String number, String jid, String serviceType, long contactId) {
        Conversation conversation = new Conversation();
        // The user info is dereferenced without a check, so a user must be logged in.
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        conversation.setUserId(userId);
        String sessionId = UuidUtil.getUuidStr();
        conversation.setSessionId(sessionId);
        conversation.setChatType(chatType);
        conversation.setNumber(number);
        conversation.setChatNumber(number);
        conversation.setJid(jid);
        conversation.setServiceType(serviceType);
        conversation.setContactId(contactId);
        switch (chatType) {
            case ConversationDbHelper.CHAT_TYPE_IM:
                String displayName = getThirdFriendDisplayName(jid, serviceType);
                conversation.setDisplayName(displayName);
                LogUtil.i(TAG, "DisplayName:" + conversation.getDisplayName());
                break;
            case ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT:
                conversation.setDisplayName(number);
                break;
            case ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT:
            case ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM:
                ContactBean contact = ContactDbHelper.getInstance(
                        RalroVikDroid.getContext()).getContactById(contactId);
                // If the contact row is missing, the caller's number is shown as the name.
                if (contact != null) {
                    conversation.setDisplayName(contact.getDisplayName());
                    String strFormatNum = CountryCodeUtil.getStrandNumber(contact.getNumberMain());
                    conversation.setNumber(strFormatNum);
                } else {
                    conversation.setDisplayName(number);
                }
                Map<String, String> imServiceMap = ThirdServiceFriendDbHelper
                        .getInstance(RalroVikDroid.getContext())
                        .queryThirdFriendMapByContactId(contactId + "");
                conversation.setImServiceMap(imServiceMap);
                break;
            case ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP:
                conversation.setDisplayName(number);
                break;
        }
        return conversation;
    }

	/**
	 * For two service keys, the friend's data1 field wins over its display name; for all others,
	 * the display name is used. When neither is available, the jid text before its last backslash
	 * is used, so name\host gives name. A jid without a backslash yields null.
	 */
	private synchronized String getThirdFriendDisplayName(String jid,
			String serviceType) {
		String displayName = null;
		ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(
				RalroVikDroid.getContext()).queryThirdFriendByFriendId(jid, serviceType);
		if (thirdFriend != null) {
			if (thirdFriend.getServiceType().equals("googletalk")
					|| thirdFriend.getServiceType().equals("mail.ru.im")) {
				if (thirdFriend.getData1() != null) {
					displayName = thirdFriend.getData1();
				} else if (!StringUtil
						.isNullOrEmpty(thirdFriend.getDisplayName())) {
					displayName = thirdFriend.getDisplayName();
				} else if (jid.contains(SPLIT_SYMBOL_DOUBLE_SLASH)) {
					displayName = jid.substring(0, jid
							.lastIndexOf(SPLIT_SYMBOL_DOUBLE_SLASH));
				}
			} else if (!StringUtil.isNullOrEmpty(thirdFriend.getDisplayName())) {
				displayName = thirdFriend.getDisplayName();
			} else if (jid.contains(SPLIT_SYMBOL_DOUBLE_SLASH)) {
				displayName = jid.substring(0, jid
						.lastIndexOf(SPLIT_SYMBOL_DOUBLE_SLASH));
			}
		} else {
			if (jid.contains(SPLIT_SYMBOL_DOUBLE_SLASH)) {
				displayName = jid.substring(0, jid
						.lastIndexOf(SPLIT_SYMBOL_DOUBLE_SLASH));
			}
		}
		return displayName;
	}

	/**
	 * 收件箱主界面的数据来源
	 * 
	 * @param message
	 * @param chatType
	 * @param number
	 * @param contactId
	 * @return
	 */
	public synchronized Conversation updateConversationTableData(Message message,
			int chatType, String number, long contactId) {
		Conversation conv = null;
		LogUtil.i(TAG, "ContactId1:" + contactId);
		// Lookup order: with a known contact id, the DAO and then the helper table are searched by
		// contact id. Otherwise, a comma in the sender marks a group, which is matched by its
		// number set and forced to the group chat type; a single sender is matched by number.
		if (contactId != -1) {
		    conv = getConversationDao().queryConversationByContactId(contactId);
		    if (conv == null) {
		        conv = ConversationDbHelper.getInstance().queryConvByContactId(contactId);
		    }
		} else {
		    if (!StringUtil.isNullOrEmpty(message.getMsgUser())) {
		            if (message.getMsgUser().contains(",")) {
		                conv = getExistConversation(message.getMsgUser());
		                chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP;
		            } else {
		                conv = getConversationDao().queryConversationByNumber(
		                        message.getMsgUser());
		            }
		    }
		}
        // Last fallback matches the standardized sender number, which catches rows stored under a
        // differently formatted number.
        if (conv == null) {
            conv = ConversationDbHelper.getInstance().queryConversationByContactNumber(
                    CountryCodeUtil.getStrandNumber(message.getMsgUser()),false);
        }
		// Nothing matched, so a new conversation is inserted with this message's id as its latest
		// message.
		if (conv == null) {
			conv = createConversation(chatType, number, null, null,
					contactId);
			LogUtil.i(TAG, "ContactId2:" + conv.getContactId());
			conv.setMsgId(message.getMessageId());
			conv.setChatNumber(number);
			getConversationDao().insertConversation(conv);
		} else {
            // For an existing conversation, the latest-message id is recomputed from stored
            // messages. insertDataToDb saves the message afterwards and recomputes the id again,
            // so the new message is then included.
            conversationDao.updateMsgIdByConvId(conv.getSessionId());
		}
		return conv;
	}
	
	   /**
	    * Finds a group conversation whose comma-separated numbers equal the given ones in any
	    * order, comparing standardized numbers. For example, "1,2" matches a stored "2,1" because
	    * both lists have size 2 and sameCount reaches 2. Returns null when nothing matches.
	    */
	   public Conversation getExistConversation(String number) {
	        ArrayList<Conversation> conversations = getConversationDao()
	                .getGroupConversationsByNumber();
	        String[] numbers = getSplitString(number);
	        int sizeOfNumbers = numbers.length;
	        Conversation conver = null;
	        for (Conversation conv : conversations) {
	            int sameCount = 0;
	            String numberOfDBConv = conv.getNumber();
	            String[] numbersBySpilt = getSplitString(numberOfDBConv);
	            int sizeOfnumberOfDBConv = numbersBySpilt.length;
	            // Only lists of equal length are compared, so "1,2" never matches "1,2,3".
	            if (sizeOfNumbers == sizeOfnumberOfDBConv) {
	                for (String numberPick : numbers) {
	                    numberPick = CountryCodeUtil.getStrandNumber(numberPick);
	                    for (String numberOfDb : numbersBySpilt) {
	                        numberOfDb = CountryCodeUtil.getStrandNumber(numberOfDb);
	                        if (numberPick.equals(numberOfDb)) {
	                            sameCount++;
	                        }
	                    }
	                }
	                if (sameCount == sizeOfNumbers) {
	                    conver = conv;
	                    return conver;
	                }
	            }
	        }
	        return conver;
	    }

	    /**
	     * Splits on commas. Null or empty input returns null, not an empty array.
	     */
	    private String[] getSplitString(String number) {
	        String[] numbers = (String[]) null;
	        if (!TextUtils.isEmpty(number)) {
	            numbers = number.split(",");
	        }
	        return numbers;
	    }

	/**
	 * Resolves the contact id for the sender and routes the message into the matching
	 * conversation. A comma in the sender marks a group, which skips the phone-book lookup.
	 */
	public synchronized Conversation setConvDataByNumber(Message msg) {
		long contactId = -1;
		Conversation conversation = null;
		if (msg.getMsgUser() != null && msg.getMsgUser().contains(",")) {
            contactId=-1;
        }else{
            contactId = ContactUtil.getInstance()
                .getContactIdByPhoneNumber(msg.getMsgUser());
        LogUtil.v("jdoe", "可能出现的问题 contactId==="+contactId );
        }
		// A contact id already stored on a conversation for this phone overrides the phone-book
		// result. For example, phone book 5 and conversation 9 give 9; phone book 5 and
		// conversation -1 keep 5; both -1 stay -1.
		long conversationCID = getConversationDao().queryContactIdByPhone(
				msg.getMsgUser());
		LogUtil.v("jdoe", "可能出现的问题 conversationCID==="+conversationCID );
		if (contactId == -1) {
			contactId = conversationCID;
		} else {
			if (conversationCID != -1) {
				contactId = conversationCID;
			}
		}
		// No contact is known, so the not-contact path is taken with chat type 2 and contact id
		// -1.
		if (contactId == -1) {
			conversation = updateConversationTableData(msg,
					2, msg.getMsgUser(),
					-1);

		} else {
			// A contact with any linked third-party friend gets the combined message-and-IM type;
			// otherwise it gets the plain contact type.
			boolean isBind = ThirdFriendLinkDbHelper.getInstance(
					RalroVikDroid.getContext()).hasBindThirdServiceByContactId(
					contactId);
			int chatType;
			if (isBind) {
				chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM;
			} else {
				chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT;
			}
			conversation = updateConversationTableData(msg,
					chatType, msg.getMsgUser(), contactId);
		}
		return conversation;
	}

	/**
	 * Builds an unsaved Message for the logged-in user. The display span is prepared by type, the
	 * attachment count is 1 when a path is given, the local time is now, and the server time
	 * defaults to the current UTC time when none is given.
	 */
	public Message getMessageObj(String msgId, int type, String msg,
			String msgUser, String attaPath, String serverTime,
			int sendOrReceive, int status, int boxType, String timing,
			int readFlg, String imServiceType) {
		Message message = new Message();
		message.setMessageId(msgId);
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		message.setUserId(userId);
		message.setType(type);
		message.setThan2kb(0);
		if (!StringUtil.isNullOrEmpty(msg)) {
			if (type == 2 || type == 3
					|| type == 4 || type == 12) {
				SpannableStringBuilder builder = EmojiUtil
						.convertEmojiToSpan(msg, RalroVikDroid.getContext());
				message.setFaceBuilder(builder);

			} else if (type == 13){
			    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			    EmojiUtil.convertFistFreamToSpan(msg,stringBuilder,RalroVikDroid.getContext());
			    message.setFaceBuilder(stringBuilder);
			}
		}
		message.setMsg(msg);
		message.setMsgUser(msgUser);
		if (!StringUtil.isNullOrEmpty(attaPath)) {
			message.setAttaPath(attaPath);
			message.setAttaCount(1);
		}

		String dateTime = DateFormatUtil.getLocalDateTime();
		message.setLocalTime(dateTime);
		if (!StringUtil.isNullOrEmpty(serverTime)) {
			message.setServerTime(serverTime);
		} else {
			message.setServerTime(DateFormatUtil.getUtcTime());
		}
		// The server time is parsed with DateFormatUtil's format in the GMT zone. A ParseException
		// is only printed and leaves the service date unset.
		if (!StringUtil.isNullOrEmpty(message.getServerTime())) {
			try {
				DateFormat dFormat = DateFormatUtil
						.getYyyyMMddHHmmssDateFormat();
				dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
				Date date = dFormat.parse(message.getServerTime());
				message.setServiceDate(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		message.setSendOrReceive(sendOrReceive);
		message.setStatus(status);
		message.setBoxType(boxType);
		message.setReadFlg(readFlg);
		message.setTiming(timing);
		message.setServiceType(imServiceType);
		message.setLocalTimeMillis(System.currentTimeMillis());
		return message;
	}
	


	/**
	 * 编辑联系人时处理的数据
	 * 
	 * @param contactId
	 */
	public synchronized void modifyContactUpdateTableData(String contactId) {
		// Regroups conversations after a contact was edited. Messages that no longer belong are
		// split off, numbers that now belong to the contact are gathered into one conversation,
		// and the stored number and the open chat's session are brought in line. contactId must
		// parse as a long, and nothing happens when the contact cannot be loaded.
		List<ContactBean> contactAllData = PimInfo.getRawContactsById(null, Long.parseLong(contactId));
		ContactBean beanAllData = null;
		if(contactAllData!=null && contactAllData.size()>0){
			beanAllData = contactAllData.get(0);
		}
		if (beanAllData != null) {
			boolean isBindImServie = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.hasBindThirdServiceByContactId(
							Long.parseLong(contactId));
			// The contact's current conversation, if any. Its session id is the anchor for
			// deciding which messages already belong to the contact.
			Conversation conCurr = conversationDao.queryConversationByContactId(
							Long.parseLong(contactId));
			String oldSession = null;
			if(conCurr !=null){
				oldSession = conCurr.getSessionId();
			}
			// Numbers are standardized so the comparisons below ignore formatting differences.
			List<String> allPhoneNum = new ArrayList<String>();
			if (beanAllData.getmPhoneList() != null
					&& beanAllData.getmPhoneList().size() > 0) {
				for (ContactBean.ContactMethod dataPhone : beanAllData.getmPhoneList()) {
					allPhoneNum.add(CountryCodeUtil.getStrandNumber(dataPhone.data));
				}
			}
			// For each message the helper returns for the numbers and the old session, a
			// not-contact conversation for its sender is inserted, pointing at that sender's
			// latest message, and all of that sender's messages are moved into it.
			if(!StringUtil.isNullOrEmpty(oldSession)){
				List<Message> newMsgList = MessageDbHelper.getInstance().queryMsgByUserSID(allPhoneNum, oldSession);
				for (Message msg : newMsgList) {
					Conversation conv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT,
							msg.getMsgUser(), null,
							null, -1);
					Message lastMsg = MessageDbHelper.getInstance()
							.queryLastMessageByMsgUser(msg.getMsgUser());
					
					if (lastMsg != null) {
						conv.setMsgId(lastMsg.getMessageId());
						conversationDao.insertConversation(conv);
						// When a chat screen is in front, the new conversation becomes the open
						// one with its number list filled.
						if (isChat() && getConversation() != null && conv != null) {
							updateConversation(conv);
						}
						messageDao.updateMessageSessionIdByMsgUser(msg.getMsgUser(),
								conv.getSessionId());
					}
				}
			}

			// phoneList gathers numbers for the contact's single conversation: numbers whose
			// messages already sit in the old session, and numbers whose conversation has no
			// contact or already this contact. Conversations of the latter kind are relabelled
			// with this contact id.
			List<String> phoneList = new ArrayList<String>();
			if (beanAllData.getmPhoneList() != null
					&& beanAllData.getmPhoneList().size() > 0) {  
				for (ContactBean.ContactMethod dataPhone : beanAllData.getmPhoneList()) {
					String strFormattedPho = CountryCodeUtil
							.getStrandNumber(dataPhone.data);
					Conversation conversation = null;
					Message userMsg = MessageDbHelper.getInstance()
							.queryMsgByUser(strFormattedPho);
					
					if (!StringUtil.isNullOrEmpty(oldSession)
							&& userMsg != null && oldSession.equals(userMsg.getSessionId())) {
						phoneList.add(strFormattedPho);
						continue;
					}
					
					if(userMsg!=null){
						conversation = ConversationDbHelper.getInstance().
								queryConversationBySid(userMsg.getSessionId());
					}
					/*
					 * 如果电话号码对应的会话联系人不存在，或者存在但是联系人id相同
					 * 则更新为新的联系人id
					 */
					if (conversation != null && (conversation.getContactId() == -1 ||
							conversation.getContactId() == Long.parseLong(contactId))) {
						phoneList.add(strFormattedPho);
						conversation.setContactId(Long.parseLong(contactId));
						conversationDao.updateConversation(conversation);
					}
				}
			}
			// When numbers were gathered, every conversation of this contact is deleted and one
			// new conversation is created from the first gathered number.
			if (phoneList.size() > 0) {
				List<Message> msgListValue = MessageDbHelper.getInstance().queryMsgByUser(phoneList);
				ConversationDbHelper.getInstance().deleteConvByCID(
						contactId, AASManager.getInstence().getUserInfo()
								.getUserid());
				
				if (msgListValue.size() > 0) {
					Conversation conv = createConversation(
							ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM, phoneList.get(0), null,
							null, Long.parseLong(contactId));
					int chatType = 0;
					if (isBindImServie) {
						Map<String, String> imServiceMap =  ThirdServiceFriendDbHelper
								.getInstance(RalroVikDroid.getContext())
								.queryThirdFriendMapByContactId(contactId);
						chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM;
						conv.setImServiceMap(imServiceMap);
					} else {
						chatType = ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT;
					}
					// The type and name chosen by createConversation are overwritten with the
					// edited contact's name and people id, and with a chat type based on whether
					// friends are linked.
					conv.setDisplayName(beanAllData.getDisplayName());
					conv.setContactId(beanAllData.getPeopleId());
					conv.setChatType(chatType);
					conv.setMsgId(msgListValue.get(0).getMessageId());
					conversationDao.insertConversation(conv);
					if (isChat() && getConversation() != null) {
						updateConversation(conv);
					}
					// Each linked friend is bound again so its IM messages join the new
					// conversation. The map value is passed as the friend id and the key as the
					// service type.
					Map<String, String> mapLink = ThirdFriendLinkDbHelper
					.getInstance(null).queryLinkInfoByContactId(Long.toString(beanAllData.getPeopleId()));
					if (mapLink.size() > 0) {
						Set<Map.Entry<String, String>> set = mapLink.entrySet();
						for (Iterator<Map.Entry<String, String>> it = set.iterator();it.hasNext();) {
							Map.Entry<String, String> entry = it.next();
							
							getInstance().bindThirdFriendUpdateConTableData(
									entry.getValue(),
									entry.getKey(), Long.toString(beanAllData.getPeopleId()));
						}
					}
					// Messages are moved by their old session ids, so every session the gathered
					// messages came from is merged into the new conversation.
					for (Message msg : msgListValue) {
						MessageDbHelper.getInstance()
								.updateMessageSessionIdBySessionId(msg.getSessionId(),
										conv.getSessionId());
					}
				}
			}

			// A contact left with no numbers loses its conversation only when the old session
			// holds no messages. Otherwise, if no number was gathered, the existing conversation's
			// latest-message id is refreshed and saved.
			if (allPhoneNum.size() <= 0) {
				if(!StringUtil.isNullOrEmpty(oldSession) && MessageDbHelper.getInstance().
						queryMsgCountBySessionId(oldSession) <= 0){
					ConversationDbHelper.getInstance().deleteConvByCID(
							contactId, AASManager.getInstence().getUserInfo()
									.getUserid());
				}
			} else {
				if(phoneList.size() <= 0 && conCurr !=null){
					String msgId = MessageDbHelper.getInstance()
						.queryMaxTimeMessageBySessionId(conCurr.getSessionId());
					if (!StringUtil.isNullOrEmpty(msgId)) {
						conCurr.setMsgId(msgId);
					}
					conversationDao.updateConversation(conCurr);
				}
			}
			// If the conversation's number is no longer among the contact's numbers, the helper
			// updates the stored number for that session.
			if(conCurr !=null){
				boolean flag = false;
				for(String phoneTmp : allPhoneNum){
					if(conCurr.getNumber().equals(phoneTmp)){
						flag = true;
						break;
					}
				}
				if(!flag){
					ConversationDbHelper.getInstance().updateConNumber(conCurr.getSessionId());
				}
			}
			// Keeps the open conversation, when it belongs to this contact, pointing at the
			// contact's current session after the regrouping.
			if(conversationValue!=null && conversationValue.getContactId() ==Long.parseLong(contactId)){
				Conversation convByCid = conversationDao.queryConversationByContactId(Long.parseLong(contactId));
				if(convByCid!=null){
					conversationValue.setSessionId(convByCid.getSessionId());
				}
			}
		}
	}

	/**
	 * 后台线程拉取离线消息
	 */
	public void loadOffLineDataAsyn() {
		// Runs loadOfflineData on a new plain thread so the caller does not wait for the requests.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadOfflineData();
			}
		}).start();
	}

	/**
	 * Fetches messages missed while offline in three steps. First, ids stored with a pending
	 * status are requested in pages of LIMIT_SIZE. Then unread ids are requested. Finally, a timed
	 * request asks for newer messages from the saved outbox time, or from an earlier start time
	 * when none was saved.
	 */
	public void loadOfflineData() {
		List<String> msgIdList = MessageDbHelper.getInstance()
				.queryMsgIdByStatus();
        if (msgIdList != null && msgIdList.isEmpty() == false) {
            synchronized (msgIdList) {
                int size = msgIdList.size();
                // Paging example: 170 ids give last = 10 and pageCount = 3, so the slices are
                // [0,80), [80,160) and [160,170). 160 ids give last = 0 and two full pages.
                int last = size % LIMIT_SIZE;
                int pageCount = size / LIMIT_SIZE + (last > 0 ? 1 : 0);
                for (int i = 0; i < pageCount; i++) {
                    try {
                        if (i == pageCount - 1 && last > 0) {
                            List<String> temp = msgIdList.subList(i * LIMIT_SIZE,
                                    (i * LIMIT_SIZE) + last);
                            oneboxRequestAction.getSpecUniMsgInfoByID(temp);
                        } else {
                            List<String> temp = msgIdList.subList(i * LIMIT_SIZE,
                                    (i * LIMIT_SIZE) + LIMIT_SIZE);
                            oneboxRequestAction.getSpecUniMsgInfoByID(temp);
                        }
                    } catch (Exception e) {
                        // A failing page stops the remaining pages; ids already requested stay
                        // requested.
                        LogUtil.d(TAG, "----getSpecUniMsgInfoByID = out of index!-----");
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
		// A null session id is passed to the unread-id query, and whatever ids it returns are
		// fetched in one request.
		List<String> unreadMsgIdList = OneboxController.getInstance().getMessageDao()
				.queryUnreadMsgIdBySessionId(null);
			LogUtil.d(TAG, "----UnreadMsgIdList:"
					+ unreadMsgIdList);
			if (unreadMsgIdList != null && unreadMsgIdList.isEmpty() == false) {
				OneboxController.getInstance().getOneboxRequestAction()
						.getUniMsgInfoByID(unreadMsgIdList);
			}

		LogUtil.i(TAG, "加载离线消息");
		String userId = null;
		if (AASManager.getInstence().getUserInfo() != null) {
			userId = AASManager.getInstence().getUserInfo().getUserid();
		}
		// Keys end with the user id, so saved times are kept per account. The default value comes
		// back when saveMaxTime never wrote the key.
		OneboxConfigXML config = new OneboxConfigXML();
		String smsTime = config.read(
				"SMS:" + userId,
				"20000101000000");
		String mmsTime = config.read(
				"MMS/VMS:" + userId,
				"20000101000000");
		String firstTime = DateFormatUtil.getNextDateTime(
				TimeZoneUtil.gmt0TimeZone, -14);
		if (!StringUtil.isNullOrEmpty(smsTime)
				&& smsTime.equals("20000101000000")) {
			
		}
		if (!StringUtil.isNullOrEmpty(mmsTime)
				&& mmsTime.equals("20000101000000")) {
			
		}
		String outboxTime = config.read(
				"SMS_MMS:" + userId,
				"20000101000000");
		// Only the outbox time's default is replaced by the start time computed from
		// getNextDateTime with offset -14.
		if (!StringUtil.isNullOrEmpty(outboxTime)
				&& outboxTime.equals("20000101000000")) {
			outboxTime = firstTime;
		}
		oneboxRequestAction.getUniMsgByTimerUI(null,
				"1,2,4", 1,
				6213,
				1, outboxTime, "", userId);
	}

	/**
	 * Moves a conversation's messages into the conversation for number. When none exists, a
	 * not-contact conversation is first created from the newest message in the source session that
	 * is not type 1. When there is no such message, nothing is created or moved.
	 */
	private void updateConversationByNumber(Conversation conversation,
			String number) {
		Conversation conv = conversationDao.queryConversationByNumber(number);

		if (conv != null) {
			messageDao.updateConversationSessionByNewSessionIdAndMsgType(
					conversation.getSessionId(), conv.getSessionId());
		} else {
			conv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT,
					number, null, null, -1);
			Message msg = messageDao
					.queryMaxTimeMsgByNotType(1, conversation.getSessionId());
			if (msg != null) {
				conv.setMsgId(msg.getMessageId());
				conversationDao.insertConversation(conv);
				messageDao.updateConversationSessionByNewSessionIdAndMsgType(
						conversation.getSessionId(), conv.getSessionId());
			} else {
				LogUtil.e(TAG, "无最新消息");
			}
		}
	}

	/**
	 * Moves a conversation's messages into the contact's conversation. An existing contact
	 * conversation is inserted again under a fresh UUID session, pointing at the newest message
	 * that is not type 1. Otherwise a new conversation, typed by whether friends are linked, is
	 * created. Nothing moves when the source session has no such message.
	 */
	private void updateConversationByContact(Conversation conversation,
			ContactIdAndNameInfoBean convContact) {
		Conversation conv = conversationDao
				.queryConversationByContactId(convContact.getContactId());
		if (conv != null) {
			Message msg = messageDao
					.queryMaxTimeMsgByNotType(1, conversation.getSessionId());
			if (msg != null) {
				conv.setMsgId(msg.getMessageId());
				conv.setUserId(AASManager.getInstence().getUserInfo()
						.getUserid());
				conv.setSessionId(UuidUtil.getUuidStr());
				conversationDao.insertConversation(conv);
				messageDao.updateConversationSessionByNewSessionIdAndMsgType(
						conversation.getSessionId(), conv.getSessionId());
			}
		} else {
			boolean isbind = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.hasBindThirdServiceByContactId(convContact.getContactId());
			Conversation cv = null;
			if (isbind) {
				cv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM,
						convContact.getNumber(), null, null,
						convContact.getContactId());
			} else {
				cv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT,
						convContact.getNumber(), null, null,
						convContact.getContactId());
			}
			
			Message msg = messageDao
			.queryMaxTimeMsgByNotType(1, conversation.getSessionId());
			if (msg != null) {
				cv.setMsgId(msg.getMessageId());
				conversationDao.insertConversation(cv);
				messageDao.updateConversationSessionByNewSessionIdAndMsgType(
						conversation.getSessionId(), cv.getSessionId());
			}
		}
	}

	/**
	 * 联系人被删除后处理的收件箱相关的数据
	 * 
	 * @param contactId
	 */
	public synchronized void deleteContactUpdateConTableData(String contactId) {
		// Splits a deleted contact's conversation apart. Each linked IM friend with messages gets
		// its own IM conversation, each sender in the session moves to another live contact's
		// conversation or to a new not-contact one, and the original row is deleted last.
		// contactId must parse as a long.
		LogUtil.i(TAG, "ContactId:" + contactId);
		Conversation conversation = conversationDao
				.queryConversationByContactId(Long.parseLong(contactId));
		if (conversation != null) {
		    LogUtil.i("jsmith delete", "ContactId:" + contactId);
			boolean isBindThird = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.hasBindThirdServiceByContactId(Long.parseLong(contactId));
			if(isBindThird){
				Map<String,String> imServiceMap = ThirdServiceFriendDbHelper.getInstance(
						RalroVikDroid.getContext()).queryThirdFriendMapByContactId(contactId);
				Set<Map.Entry<String, String>> set = imServiceMap.entrySet();
				for(Iterator<Map.Entry<String, String>> it = set.iterator();it.hasNext();){
					Map.Entry<String, String> entry = it.next();
					String msgUser = entry.getValue();
					// For this one service key the stored friend value differs from the message
					// sender, so it is converted to the user-id form before the lookup.
					if("facebook.im".equals(entry.getKey())){
						msgUser = SnsStatusUtils.convertFBJidToUserId(entry.getValue());
					}
					LogUtil.i(TAG, "MsgUser:"+msgUser);
					Message imMaxTimeMsg = messageDao.queryLastMessageByMsgUser(msgUser);
					if(imMaxTimeMsg!=null){
						Conversation cv = createConversation(ConversationDbHelper.CHAT_TYPE_IM,
								null, entry.getValue(), entry.getKey(),-1);
						cv.setMsgId(imMaxTimeMsg.getMessageId());
						conversationDao.insertConversation(cv);
						messageDao.updateMessageSessionIdByMsgUser(msgUser, cv.getSessionId());
					}
				}
			}

			// For each message returned for the old session, that message's sender is rehomed
			// separately.
			List<Message> msgUserList = MessageDbHelper.getInstance().queryMsgUserBySession(
					conversation.getSessionId());
			ContactIdAndNameInfoBean contactBean = null;
			if (msgUserList.size() > 0) {
				for (Message messageTmp : msgUserList) {
					boolean dbFound = false;
					String msgUser = messageTmp.getMsgUser();
					contactBean = ContactUtil.getInstance()
					.getContactIdAndNameInfoBeanByPhoneNumber(msgUser);
					// A phone-book match counts only when the local contact table also has that
					// contact.
					if(contactBean !=null){
						dbFound = ContactDbHelper.getInstance(null)
						.isExistContactByFlag(contactBean.getContactId());
					}
					if (contactBean != null && dbFound) {
						Conversation cv = conversationDao
						.queryConversationByContactId(contactBean.getContactId());
						// Another contact already has a conversation, so the whole old session is
						// moved into it and its latest-message id is recomputed.
						if (cv != null) {
							messageDao
							.updateMessageSessionIdBySessionId(conversation
									.getSessionId(), cv.getSessionId());
							conversationDao.updateMsgIdByConvId(cv.getSessionId());
							cv = null;
						} else {
							String number = null;
							if(!StringUtil.isNullOrEmpty(msgUser)){
								number = msgUser;
							}else{
								LogUtil.e(TAG, "----会话号码为空----");
							}
							// The new conversation's type follows the deleted contact's binding
							// flag, which was computed before the loop, not the matched contact's
							// own links.
							if(isBindThird){
								Conversation conv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM,
										number, null, null, 
										contactBean.getContactId());
								conv.setMsgId(messageTmp.getMessageId());
								conversationDao.insertConversation(conv);
								if (isChat() && getConversation() != null) {
									updateConversation(conv);
								}
								messageDao
								.updateMessageSessionIdByMsgUser(number, conv.getSessionId());
							}else{
								Conversation conv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT,
										number, null, null, 
										contactBean.getContactId());
								conv.setMsgId(messageTmp.getMessageId());
								conversationDao.insertConversation(conv);
								if (isChat() && getConversation() != null && conv != null) {
									updateConversation(conv);
								}
								messageDao
								.updateMessageSessionIdByMsgUser(number, conv.getSessionId());
							}
						}
					} else {
						// No live contact matches, so a not-contact conversation takes this
						// sender's messages.
						String number = null;
						if(!StringUtil.isNullOrEmpty(msgUser)){
							number = msgUser;
						}else{
							LogUtil.e(TAG, "----会话号码为空----");
						}
						Conversation conv = createConversation(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT,
								number, null, null, -1);
						conv.setMsgId(messageTmp.getMessageId());
						conversationDao.insertConversation(conv);
						if (isChat() && getConversation() != null && conv != null) {
							updateConversation(conv);
						}
						messageDao.updateMessageSessionIdByMsgUser(number, conv.getSessionId());
					}
				}
			}
			// The original conversation row is removed after its messages were redirected.
			conversationDao.deleteConversationBySessionId(conversation
					.getSessionId());
		}
	}
	
	/**
	 * Fills the number list for the chat screen and makes conv the open conversation. Contact
	 * types use up to FIVE phone-book numbers. A not-contact conversation gets its own number,
	 * labelled with the mobile text and type 1. Other types are set without a list.
	 */
	private void updateConversation(Conversation conv){
		if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM
				|| conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT) {
			ArrayList<NumberInfo> numberList = getInstance()
					.getContectNumber(conv.getContactId() + "");
			if (numberList != null) {
				conv.setNumberList(numberList);
			}
		} else if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT) {
			ArrayList<NumberInfo> numberList = new ArrayList<NumberInfo>();
			NumberInfo info = new NumberInfo(RalroVikDroid
					.getContext().getString(
							R.string.mobile_txt), conv
					.getNumber(), 1);
			numberList.add(info);
			conv.setNumberList(numberList);
		}
		setConversation(conv);
	}

	/**
	 * 处理通讯录组件传出的数据
	 * 
	 * @param contactId
	 */
	public synchronized void addContactUpdateConTableData(String contactId) {
		LogUtil.i(TAG, "addContactUpdateConTableData:ContactId:" + contactId);
		updataConversationByContact(contactId);
	}

	/**
	 * Attaches a newly added phone-book contact to conversations started from its numbers. Each
	 * such conversation without a contact gets the contact id, the contact's name and a chat type
	 * based on linked friends. When several conversations matched, they are merged into one.
	 */
	public void updataConversationByContact(String contactId) {
		ContactBean beanFound = null;
		List<ContactBean> beanList = PimInfo.getRawContactsById(
				null,Long.parseLong(contactId));
		if(beanList!=null && beanList.size()>0){
			beanFound = beanList.get(0);
		}
		if (beanFound != null
				&& (beanFound == null || beanFound.getmPhoneList() != null)) {
			String phoneNum = null;
			boolean hasBindSNS = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
					.hasBindThirdServiceByContactId(Long.parseLong(contactId));
			List<Conversation> conTotal = new ArrayList<Conversation>();
			for (ContactBean.ContactMethod method : beanFound.getmPhoneList()) {
				Conversation conversation = null;
				phoneNum = CountryCodeUtil.getStrandNumber(method.data);
				if (!StringUtil.isNullOrEmpty(phoneNum)) {
					Message userMsg = MessageDbHelper.getInstance()
					.queryMsgByUser(phoneNum);
					if(userMsg!=null){
						conversation = ConversationDbHelper.getInstance().
								queryConversationBySid(userMsg.getSessionId());						
					}					
					if(conversation!=null){
						conTotal.add(conversation);
						if (conversation.getContactId() == -1) {
							if(hasBindSNS){
								conversation
								.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
								
							}else{
								conversation
								.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
								
							}
							conversation.setContactId(beanFound.getPeopleId());
							conversation.setDisplayName(beanFound.getDisplayName());
							conversationDao.updateConversation(conversation);
							// The open chat is refreshed only when it shows this very session.
							Conversation chatConv = getConversation();
							if(chatConv!=null && chatConv.getSessionId().equals(conversation.getSessionId())){
								updateConversation(conversation);
							}
						}
					}			
				}
			}
			if(conTotal.size()>1){
				List<String> sidList = new ArrayList<String>();
				for(Conversation conTmp : conTotal){
					sidList.add(conTmp.getSessionId());
				}
				// The helper picks the session holding the newest message among the matches. The
				// others move their messages into it and are deleted; for example, sessions A, B
				// and C with the newest message in B leave only B.
				String lastSid = MessageDbHelper.getInstance().queryMaxMsgBySession(sidList);
				if(!StringUtil.isNullOrEmpty(lastSid)){
					String userID = AASManager.getInstence().getUserInfo().getUserid();
					for(int i= conTotal.size()-1;i>=0;i--){
						Conversation conTemp = conTotal.get(i);
						if(!conTemp.getSessionId().equals(lastSid)){
							MessageDbHelper.getInstance().updateMessageSessionIdBySessionId(
							conTemp.getSessionId(), lastSid);
							ConversationDbHelper.getInstance().deleteConversation(
							conTemp.getSessionId(),userID);
						}
					}
				}
			}
		}else{
			LogUtil.i(TAG, "不存在此联系人");
		}
	}

	/**
	 * 解绑第三方帐号后，处理收件箱相关的数据
	 * 
	 * @param thirdAccount
	 * @param thirdType
	 */
	public void unbindThirdAccountUpdateConTableData(String thirdAccount,
			String thirdType) {
		// Runs after a third-party account was removed. For each friend of that service, the
		// combined conversation is updated: IM messages of that service move to their own IM
		// conversations, and the conversation's type, latest message id and chat number are
		// refreshed.
		LogUtil.e(TAG, "--unbindThirdAccountUpdateConTableData--thirdAccount:"
				+ thirdAccount);
		LogUtil.e(TAG, "--unbindThirdAccountUpdateConTableData--thirdType:"
				+ thirdType);
		// The bare account type name is mapped to its stored key, which has the ".im" suffix.
		if (!StringUtil.isNullOrEmpty(thirdType)
				&& thirdType.equals("facebook")) {
			thirdType = "facebook.im";
		}
		List<ThirdServiceFriend> thirdFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext())
				.queryFriendByServiceType(thirdType);
		for (ThirdServiceFriend thirdFriend : thirdFriendList) {
			Conversation conv = null;
			long contactId = ThirdFriendLinkDbHelper.getInstance(
					RalroVikDroid.getContext()).hasBindContactByJid(
					thirdFriend.getThirdFriendId());
			// A friend bound to a contact is found through that contact's conversation; an unbound
			// friend is found by its jid.
			if (contactId != -1) {
				conv = conversationDao.queryConversationByContactId(contactId);
			} else {
				conv = conversationDao.queryConversationByJid(thirdFriend
						.getThirdFriendId());
			}
			if (conv != null
					&& conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM) {
				Message message = messageDao
						.queryLastMessageBySessionId(conv.getSessionId());
				if (message != null) {
					Message notImMsg = messageDao
					.queryMaxTimeMsgByNotType(1, conv.getSessionId());
					Map<String, String> imServiceMap = ThirdServiceFriendDbHelper
							.getInstance(RalroVikDroid.getContext())
							.queryThirdFriendMapByContactId(
									conv.getContactId() + "");
					// With no friends left, the conversation becomes a plain contact conversation.
					if (imServiceMap == null || imServiceMap.isEmpty()) {
						conversationDao.updateConvChatType(conv.getSessionId(),
								ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
					} else {
						Set<Map.Entry<String, String>> set = imServiceMap
								.entrySet();
						for (Iterator<Map.Entry<String, String>> it = set
								.iterator(); it.hasNext();) {
							Map.Entry<String, String> entry = it
									.next();
							if (entry.getKey().equals(thirdType)) {
								Message imMsg = messageDao
										.queryLastMessageByMsgUser(entry
												.getValue());
								if (imMsg != null) {
									Conversation cv = createConversation(
											ConversationDbHelper.CHAT_TYPE_IM,
											null, entry.getValue(), entry
													.getKey(), -1);
									cv.setMsgId(imMsg.getMessageId());
									conversationDao.insertConversation(cv);
									messageDao.updateMessageSessionIdByMsgUser(
											entry.getValue(), cv.getSessionId());
								}
							}
						}
						// With one friend entry left, the conversation keeps contact type if it
						// still has a message that is not type 1; otherwise it is deleted.
						if (set.size() == 1) {
							if (notImMsg != null) {
								conversationDao
										.updateConvChatType(
												conv.getSessionId(),
												ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
							} else {
								conversationDao.deleteConversationBySessionId(conv.getSessionId());
							}
						}
					}
					// Only message types 2 and 3 give a chat number; other types pass null.
					String chatNumber = null;
					if (message.getType() == 2
							|| message.getType() == 3) {
						chatNumber = message.getMsgUser();
					}
					conversationDao.updateConvMsgId(conv.getSessionId(),
							message.getMessageId(), chatNumber);
					ConversationDbHelper.getInstance().updateMsgIdByConvId(conv.getSessionId());
				}
			}
		}
	}

	public void deleteThirdFriendUpdateConTableData(String friendId) {
	}

	/**
	 * 删除第三方联系人绑定后，处理收件箱相关的数据
	 * 
	 * @param friendId
	 */
	public void unbindThirdFriendUpdateConTableData(final String friendId,
			String serviceType, String contactId) {
        
		// Runs after one friend was unlinked from a contact. When the contact conversation has
		// another message, the friend's IM messages move to a new IM conversation. When it has
		// none, the contact conversation itself becomes an IM conversation for the friend. The
		// open chat is refreshed when it shows this conversation.
		LogUtil.i(TAG, "ServiceType:" + serviceType);
		if (!StringUtil.isNullOrEmpty(serviceType)) {
			// Account type names are mapped to the stored service keys, which end in ".im" for
			// these three services.
			if (serviceType.equals("facebook")) {
				serviceType = "facebook.im";
			} else if (serviceType.equals("odnoklassniki")) {
				serviceType = "odnoklassniki.im";
			} else if (serviceType.equals("vkontakte")) {
				serviceType = "vkontakte.im";
			}
		}
		Message imMsg = messageDao.queryLastMessageByMsgUser(friendId);
		Conversation conversation = conversationDao
				.queryConversationByContactId(Long.parseLong(contactId));
		Map<String,String> imServiceMap = ThirdServiceFriendDbHelper.getInstance(
				RalroVikDroid.getContext()).queryThirdFriendMapByContactId(contactId); 
		Message sessionMsg = null;
		if (conversation != null) {
			sessionMsg = messageDao.queryMaxTimeMessageBySessionId(conversation.getSessionId(),
					friendId);

			if (getConversation() != null
					&& conversation.getSessionId().equals(
							getConversation().getSessionId())) {
				conversation.setImServiceMap(imServiceMap);
				updateConversation(conversation);
				updateMixConversationData();
			}
		}
		
		// Four cases, named by the log lines, depending on whether the friend has an IM message
		// (imMsg) and whether the session has another message (sessionMsg).
		if (imMsg != null) {
			if (sessionMsg == null) {
				if (conversation != null) {
					LogUtil.i(TAG, "无其它会话信息\u3000有此绑定的IM消息");
					conversation.setContactId(-1);
					conversation.setJid(friendId);
					conversation.setServiceType(serviceType);
					conversation.setNumber("");
					conversation.setChatType(ConversationDbHelper.CHAT_TYPE_IM);
					conversationDao.updateConversation(conversation);
				}
			} else {
				LogUtil.i(TAG, "有其它会话信息\t有此绑定的IM消息");
				// With at most one friend left in the map, the conversation drops back to the
				// plain contact type.
				if(imServiceMap ==null || imServiceMap.size() <=1){
					conversation
							.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
				}
				conversation.setMsgId(sessionMsg.getMessageId());
				conversationDao.updateConversation(conversation);
				Conversation conv = createConversation(
						ConversationDbHelper.CHAT_TYPE_IM, null, friendId,
						serviceType, -1);
				conv.setMsgId(imMsg.getMessageId());
				conversationDao.insertConversation(conv);
				messageDao.updateMessageSessionIdByMsgUser(friendId, conv
						.getSessionId());
				if (getConversation() != null
						&& conversation.getSessionId().equals(
								getConversation().getSessionId())) {
					conversation.setImServiceMap(imServiceMap);
					updateConversation(conversation);
					updateMixConversationData();
				}
			}
		} else {
			if (sessionMsg == null) {
				LogUtil.i(TAG, "无其它会话信息\u3000无此绑定的IM消息");
			} else {
				LogUtil.i(TAG, "有其它会话信息\u3000无此绑定的IM消息");
				if(imServiceMap!=null){
					if(imServiceMap.size()<=0){
						conversation
							.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
						conversationDao
						.updateConvChatType(conversation.getSessionId(),
								ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
					}
				}else{
					conversation.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
					conversationDao
					.updateConvChatType(conversation.getSessionId(),
							ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
					if(getConversation()!=null && 
							conversation.getSessionId().equals(getConversation().getSessionId())){
						getConversation().setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT);
					}
				}
			}
		}

	}

	/**
	 * 绑定第三方联系人后，处理收件箱相关的数据
	 * 
	 * @param friendId
	 * @param serviceType
	 * @param contactId
	 */
	public void bindThirdFriendUpdateConTableData(final String friendId,
			String serviceType, final String contactId) {
		// Runs after a friend was linked to a contact. The friend's IM messages move into the
		// contact's conversation, the IM conversation for the jid is merged or deleted, and the
		// contact conversation becomes the combined type. Without a contact conversation, an
		// existing IM conversation for the jid becomes the contact's conversation instead.
		if (!StringUtil.isNullOrEmpty(serviceType)) {
			if (serviceType.equals("facebook")) {
				serviceType = "facebook.im";
			} else if (serviceType.equals("odnoklassniki")) {
				serviceType = "odnoklassniki.im";
			} else if (serviceType.equals("vkontakte")) {
				serviceType = "vkontakte.im";
			}
		}
		LogUtil.i(TAG, "serviceType:" + serviceType);
		LogUtil.i(TAG, "friendId:" + friendId);
		Message imMsg = messageDao.queryLastMessageByMsgUser(friendId);
		ContactBean contactBean = ContactDbHelper.getInstance(
				RalroVikDroid.getContext())
				.getContactById(Long.parseLong(contactId));
		Conversation conversation = conversationDao
				.queryConversationByContactId(Long.parseLong(contactId));
		Conversation imConv = conversationDao.queryConversationByJid(friendId);
		
		// 如果存在通讯录会话,则进行相应的处理
		if (conversation != null) {
			if (getConversation() != null) {
				
				Map<String, String> thirdImMap = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext())
				.queryThirdFriendMapByContactId(contactId);
				// The open chat gets the new friend map only when the IM conversation's jid is
				// among the contact's friends. For one service, each stored value is converted
				// before the comparison.
				if (thirdImMap!=null && imConv!=null && imConv.getJid() !=null) {
					boolean isContainJid =false;
					if("facebook.im".equals(serviceType)){
						Collection<String> c= thirdImMap.values();
						for(Iterator<String> it=c.iterator();it.hasNext();){
							String jidString = null;
							jidString = it.next();
							jidString = SnsStatusUtils.convertFBJidToUserId(jidString);
							if(jidString.equals(imConv.getJid())){
								isContainJid = true;
							}
						}
					}else{
						isContainJid = thirdImMap.containsValue(imConv.getJid());
					}
					if (isContainJid) {
						conversation.setImServiceMap(thirdImMap);
						updateConversation(conversation);
					}
				}
			}
			// The friend's messages are moved into the contact session first, so the
			// newest-message lookup below runs on the merged session.
			messageDao.updateMessageSessionIdByMsgUser(friendId,
					conversation.getSessionId());
			Message maxTimeMsg = messageDao
					.queryLastMessageBySessionId(conversation.getSessionId());
			if (imMsg != null) {
				if (maxTimeMsg == null) {
					LogUtil.i(TAG, "无其它会话消息有此IM消息");
					// With no message in the contact session, the IM conversation for the jid is
					// converted into the contact conversation. Its jid and service are cleared and
					// its number list is filled from the phone book.
					conversation = conversationDao
							.queryConversationByJid(friendId);
					if (conversation != null) {
						conversation.setContactId(Long.parseLong(contactId));
						conversation.setNumber(contactBean.getNumberMain());
						conversation
								.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
						conversation.setJid("");
						conversation.setServiceType("");
						if (conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM
								|| conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT) {
							ArrayList<NumberInfo> numberList = getInstance()
									.getContectNumber(
											conversation.getContactId() + "");
							if (numberList != null) {
								conversation.setNumberList(numberList);
							}
						} else if (conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT) {
							ArrayList<NumberInfo> numberList = new ArrayList<NumberInfo>();
							NumberInfo info = new NumberInfo(RalroVikDroid
									.getContext().getString(
											R.string.mobile_txt), conversation
									.getNumber(), 1);
							numberList.add(info);
							conversation.setNumberList(numberList);
						}

						conversationDao.updateConversation(conversation);
					}
				} else {
					LogUtil.i(TAG, "MaxTimeId:" + maxTimeMsg.getMessageId());
					LogUtil.i(TAG, "有其它会话消息有此IM消息");
					conversation.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
					conversation.setMsgId(maxTimeMsg.getMessageId());
					conversationDao.updateConversation(conversation);
					// The IM-only conversation is deleted now that its messages live in the
					// contact conversation.
					conversationDao.deleteConversationByJidAndServiceType(
							friendId, serviceType);
				}
			} else {
				// With no IM message and no other message, there is nothing to update, and
				// returning also skips the page refresh.
				if (maxTimeMsg == null) {
					LogUtil.i(TAG, "无其它会话消息无此IM消息");
					return;
				} else {
					LogUtil.i(TAG, "有其它会话消息无此IM消息");
					conversation.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
					conversation.setMsgId(maxTimeMsg.getMessageId());
					conversationDao.updateConversation(conversation);
				}
			}
			if (getConversation() != null
					&& conversation.getSessionId().equals(
							getConversation().getSessionId())) {
				getConversation().setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
			}
			updateMixConversationData();
		// 如果不存在通讯录会话则进行该处理
		} else {
			// Without a contact conversation, the IM conversation itself becomes the contact's
			// conversation, but only if the friend has an IM message.
			if (imConv != null) {
				if (imMsg != null) {
					imConv.setMsgId(imMsg.getMessageId());
					imConv.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
					imConv.setJid("");
					imConv.setServiceType("");
					imConv.setNumber(contactBean.getNumberMain());
					imConv.setContactId(contactBean.getPeopleId());
					conversationDao.updateConversation(imConv);
					if (getConversation() != null
							&& imConv.getSessionId().equals(
									getConversation().getSessionId())) {
						// Sets chat type 4 on the open conversation. For type 4,
						// updateConversationDataByMsg matches incoming IM senders against the
						// friend map.
						getConversation().setChatType(
								4);
					}
				}
			}
		}
	}
	
	public String queryDisplayByNumber(String phoneNumber) {
		String name = ContactUtil.getInstance().getContactNameByPhoneNumber(
				phoneNumber);
		return name;
	}
	
	/**
	 * 创建文件路径
	 */
	public void createMessageTextFolder() {
		// A relative path, created with any missing parents only when it does not exist yet.
		File file = new File("data/data/com.ralrovik.ums/text");
		if(!file.exists()){
			file.mkdirs();
		}
	}

	/**
	 * Maps a service-type key to its localized display name. Empty or unknown keys give an empty
	 * string.
	 */
	public String getIMTypeStrByType(String imType) {
		if (!StringUtil.isNullOrEmpty(imType)) {
			if (imType.equals("googletalk")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.google_talk);
			} else if (imType
					.equals("vkontakte.im")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.vkon);
			} else if (imType
					.equals("odnoklassniki.im")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.odnoklass_sns);
			} else if (imType
					.equals("mail.ru.im")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.mail_agent);
			} else if (imType
					.equals("facebook.im")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.face_book);
			} else if (imType.equals("multifon.im")) {
				return RalroVikDroid.getContext().getResources()
						.getString(R.string.chat_multifon);
			}else if (imType.equals("icq.im")){
				return RalroVikDroid.getContext().getResources()
				.getString(R.string.icq_chat);
			}
		}
		return "";
	}

	/**
	 * 处理传进来的XMPP消息
	 * 
	 * @param type
	 * @param message
	 */
	public void processMessage(int type, Packet message) {
		// Entry point for incoming packets. Friend-request IQs become one event message per
		// sender. Chat messages are split by smack type into typing notices, SMS, MMS, location,
		// sticker and server events. The final block stores packets from a service with a
		// configured account as IM messages, unless an earlier branch returned.
		if (message != null) {
			String fromIm = message.getFrom();
			// The resource after the last "/" is removed so the bare jid can be matched against
			// the connector suffixes.
			if (!StringUtil.isNullOrEmpty(fromIm) && fromIm.contains("/")) {
				fromIm = fromIm.substring(0, fromIm.lastIndexOf("/"));
			}
			String serviceType = OneboxController.getInstance()
					.getImServiceTypeByJid(fromIm);
			String from = "";
			String body = "";
			String id = "";
			if (type == ConstValue.ADDFRIEND_ACTION) {
				if (message != null && message instanceof IQ) {
					IQ iq = (IQ) message;
					ThirdAddFriend thirdAddFriend = XmppPacketListener
							.getInstance().parserThirdAddFriend(iq);
					from = iq.getFrom();
					if (thirdAddFriend != null
							&& !StringUtil.isNullOrEmpty(from)) {
						// Only a "subscribe" operation, compared after trimming and lower-casing,
						// becomes an event message.
						if (thirdAddFriend.getOperation_kind() != null
								&& thirdAddFriend.getOperation_kind()
										.toLowerCase().trim().equals("subscribe")) {
							String serviceTypeStr = serviceType;
							if (!StringUtil.isNullOrEmpty(serviceTypeStr)) {
								// The request text names the sender by the part before its last
								// backslash, else before its last "@", else the whole jid,
								// filtered for XML.
								if (from.contains(SPLIT_SYMBOL_DOUBLE_SLASH)) {
									serviceTypeStr = RalroVikDroid.getContext()
											.getString(R.string.want_to_be_your)
											+ " "
											+ getIMTypeStrByType(serviceType)
											+ " "
											+ RalroVikDroid.getContext()
													.getString(R.string.friend)
											+ " "
											+ StringUtil.filterXmlString(from.substring(0,
														from.lastIndexOf(SPLIT_SYMBOL_DOUBLE_SLASH)));
								} else if (from.contains("@")) {
									serviceTypeStr = RalroVikDroid.getContext()
											.getString(R.string.want_to_be_your)
											+ " "
											+ getIMTypeStrByType(serviceType)
											+ " "
											+ RalroVikDroid.getContext()
													.getString(R.string.friend)
											+ " "
											+ StringUtil.filterXmlString(from.substring(0,
														from.lastIndexOf("@")));
								} else {
									serviceTypeStr = RalroVikDroid.getContext()
											.getString(R.string.want_to_be_your)
											+ " "
											+ getIMTypeStrByType(serviceType)
											+ " "
											+ RalroVikDroid.getContext()
													.getString(R.string.friend)
											+ " "
											+ StringUtil.filterXmlString(from);
								}

							} else {
								serviceTypeStr = RalroVikDroid.getContext()
										.getString(R.string.want_to_be_your)
										+ " "
										+ RalroVikDroid.getContext().getString(
												R.string.friend)
										+ " "
										+ StringUtil
												.filterXmlString(from);
							}
							// Stored with the service key as body, message type -2, box type 8,
							// status 4, and the sender jid as msgUser.
							body = serviceType;
							String idCallback = iq.getPacketID();
							int sendOrReceive = 2; // 接收消息
							int status = 4;
							int boxType = 8;
							Message umsEventMsg = getMessageObj(
									idCallback,
									-2,
									body,
									from,
									"", DateFormatUtil.getUtcTime(),
									sendOrReceive,
									status,
									boxType,
									"",
									0,
									"");
							// One event per sender: a second subscribe from the same jid is not
							// stored.
							boolean isExist  = OneboxController.getInstance()
									.getMessageDao()
									.queryHasThisMsgByMsgUser(umsEventMsg.getMsgUser());
							if (!isExist) {
							    // All event messages share one conversation of the event chat
							    // type, which is created on first use with this message as its
							    // latest.
							    String convId = ConversationDbHelper.getInstance().queryHasConvByTypeReturnConvId(-2);
							    if (StringUtil.isNullOrEmpty(convId)) {
	                                Conversation conv = new Conversation();
                                    String userId = AASManager.getInstence().getUserInfo()
                                            .getUserid();
                                    conv.setUserId(userId);
                                    String sessionId = UuidUtil.getUuidStr();
                                    conv.setSessionId(sessionId);
                                    conv.setMsgId(umsEventMsg.getMessageId());
                                    conv.setChatType(ConversationDbHelper.CHAT_TYPE_UMS_EVENT);
                                    conversationDao.insertConversation(conv);
                                    convId = conv.getSessionId();
							    }
                                // When the event page is registered, the message is stored as read
                                // and the page reloads on what-code 1000. Otherwise a sound or
                                // vibration is played.
                                Handler umsHandler = handlerMap.get(OFFlINE_MESSAGES_PAGE_HANDLER_KEY);
                                if (umsHandler != null) {
                                    umsEventMsg.setReadFlg(1);
                                }
                                umsEventMsg.setSessionId(convId);
                                if (messageDao.insertMessageData(umsEventMsg) > 0) {
                                    conversationDao.updateConvMsgId(convId, umsEventMsg.getMessageId(), "");
                                    // A system notification is shown only when the app is not the
                                    // front task.
                                    if (!isTopActivity()) {
                                        NotificationUtil.showUmsEventNotification(umsEventMsg);
                                    }
                                    if (umsHandler != null) {
                                        umsHandler.sendEmptyMessage(1000);
                                    } else {
                                        playSoundOrTip();
                                    }
                                    sendBroadcastToUI();
								}
							}
						}

					}
				}
			}
			if (message != null
					&& message instanceof org.jivesoftware.smack.packet.Message) {
				org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) message;
				from = msg.getFrom();
				AASManager aasManager = AASManager.getInstence();
				UserInfoModel userInfoModel = aasManager.getUserInfo();
				final String to = ChatUtil.myStandardAccount(userInfoModel
						.getUserAccount());
				body = msg.getBody();
				org.jivesoftware.smack.packet.Message.Type messageType = msg
						.getType();
				id = msg.getPacketID();
				// Typing notices are never stored. The sender, stripped of its domain and country
				// prefix, is compared with the open chat's number, and the page gets what-code
				// 6004 with true for a composing extension or false for a paused one.
				if (org.jivesoftware.smack.packet.Message.Type.imstate
						.equals(messageType)) {
					LogUtil.d(TAG, "processMessage");
					from = from.split("@")[0];
					Conversation c = OneboxController.getInstance()
							.getConversation();
					if (c != null) {
						if (c.getChatNumber() != null) {
							from = getNoCodeNumber(from);
							String chatNum = getNoCodeNumber(c.getChatNumber());
							if (from.equals(chatNum)) {
								Handler handler = OneboxController
										.getInstance().getHandlerMap()
										.get(MESSAGES_PAGE_HANDLER_KEY);
								if (handler != null) {
									PacketExtension pe = message.getExtension(
											"composing",
											"http://jabber.org/protocol/chatstates");
									android.os.Message mes = new android.os.Message();
									mes.what = 6004;
									if (pe != null) {
										mes.obj = true;
										handler.sendMessage(mes);
									} else {
										PacketExtension pe1 = message
												.getExtension("paused",
														"http://jabber.org/protocol/chatstates");
										if (pe1 != null) {
											mes.obj = false;
											handler.sendMessage(mes);
										}
									}
								}
							}
						}
					}
					return;
				} else {
					// An already stored packet id ends processing here, which also skips the IM
					// block below.
					if (messageDao.queryWhetherHasThisMessage(id)) {
						return;
					}
					// SMS pushes get a fresh UUID id and box type 8, unless the mime element
					// carries a source id, which then becomes the message id and switches the box
					// type to 1.
					if (org.jivesoftware.smack.packet.Message.Type.imsm
							.equals(messageType)
							|| org.jivesoftware.smack.packet.Message.Type.smmcn
							.equals(messageType)) {
					    LogUtil.i(TAG, "Push下发的消息--->" + message.toXML());
						String msgId = UuidUtil.getUuidStr();
						
						// The push time is saved as the SMS watermark through saveMaxTime, then
						// normalized to standard UTC for the message.
						String utcStr =	msg.getUtc();
						if(!StringUtil.isNullOrEmpty(utcStr)){
							saveMaxTime(utcStr, 2);
							utcStr = DateFormatUtil.getStandardUTC(utcStr);
						}
						
						from = from.split("@")[0];
						LogUtil.i(TAG, "msm from ==" + from);
						String bodyStr = body;
						int sendOrReceive = 2; // 接收消息
						int status = 4;
						Message imMessage = null;
						if (msg.getMime() == null
								|| StringUtil.isNullOrEmpty(msg.getMime().getSrc())
								) {
							imMessage = getMessageObj(
									msgId,
									2,
									bodyStr,
									from,
									null, utcStr, sendOrReceive, status,
									8, null, 0, null);
						}else{
							// 有服务器消息ID时用其作为消息ID
							msgId = msg.getMime().getSrc();
							imMessage = getMessageObj(
									msgId,
									2,
									bodyStr,
									from,
									null, utcStr, sendOrReceive, status,
									1, null, 0, null);
						}
						insertDataToDb(imMessage);
					} else if (org.jivesoftware.smack.packet.Message.Type.immms
							.equals(messageType)) {
						// MMS pushes are not stored here. The content is requested from the server
						// by URL when the source starts with "http" (with "&type=2" appended), or
						// by id otherwise, and the method returns.
						org.jivesoftware.smack.packet.Message.Mime mime = msg.getMime();
						if (mime != null) {
						    String mmsSrc = mime.getSrc();
							final String msgId = mime.getSrc();
							String utcStr =	msg.getUtc();
							if(!StringUtil.isNullOrEmpty(utcStr)){
								saveMaxTime(utcStr, 3);
								utcStr = DateFormatUtil.getStandardUTC(utcStr);
							}
							if (!StringUtil.isNullOrEmpty(mmsSrc)) {
								from = from.split("@")[0];
								LogUtil.i(TAG, "From:" + from);
								UserInfoModel userInfoModel2 = AASManager
										.getInstence().getUserInfo();
								if (userInfoModel2 != null) {
									String userId = userInfoModel2.getUserid();
										if(mmsSrc.startsWith("http")){
										    LogUtil.i(TAG, "彩信为URL形式" + mmsSrc);
										    mmsSrc += "&type=2"; //彩信
							                getOneboxRequestAction()
							                .getMmsMsgByUrl(msgId, mmsSrc, from, to, userId, utcStr);
										}else{
	                                        LogUtil.i(TAG, "彩信为MsgId形式" + mmsSrc);

	                                        getOneboxRequestAction()
	                                                .getMmsMsgById(mmsSrc, from, to, userId, utcStr, true);
										}
								}
								return;
							}
						}
					} else if (org.jivesoftware.smack.packet.Message.Type.imlocshare
							.equals(messageType)) {
						// Location shares are stored as type 6 with the body
						// "longitude;latitude;description", the description decoded, plus an image
						// path named after the current time.
						LogUtil.i(TAG,
								"--------显示地理位置!!!!!!!!!!---------");
						from = from.split("@")[0];
						String la = msg.getLocshare().getLa();
						String lo = msg.getLocshare().getLo();
						String desc = msg.getLocshare().getDesc();
						desc = StringUtil.decodeString(desc);
						// Example: lo 30.1, la 59.9 and description "x" give the body
						// "30.1;59.9;x".
						body = lo + ";" + la + ";" + desc;
						String msgId = id;
						String filePath = ImageUtil.getFileNameByType(
								"ums", System.currentTimeMillis()
								+ ".jpg");
						int sendOrReceive = 2; // 接收消息
						int status = 4;
                        String utcStr =	msg.getUtc();
						if(!StringUtil.isNullOrEmpty(utcStr)){
							utcStr = DateFormatUtil.getStandardUTC(utcStr);
						}
						org.jivesoftware.smack.packet.Message.Mime mime = msg.getMime();
						String url = null;
						if(mime != null){
						    url = mime.getSrc();
						}
						Message imMessage = null;
						// Without a mime URL, the packet id is the message id and the box type is
						// 8. With a URL, the URL becomes the id and the box type is 1, the same
						// rule as for SMS pushes.
						if (StringUtil.isNullOrEmpty(url)) {
							imMessage = getMessageObj(msgId,
									6, body, from,
									filePath,
									utcStr, sendOrReceive, status,
									8, null, 0, null);
						}else{
							msgId = url;
							imMessage = getMessageObj(msgId,
									6, body, from,
									filePath,
									utcStr, sendOrReceive, status,
									1, null, 0, null);
						}
						insertDataToDb(imMessage);
					}else if(org.jivesoftware.smack.packet.Message.Type.im_sticker.equals(messageType)){
                        // Stickers are stored as type 13 with the sticker id as body, using the
                        // same id and box-type rule. Packets without a sticker id are ignored.
                        if (!StringUtil.isNullOrEmpty(msg.getStickerid())) {
                            from = from.split("@")[0];
                            String stickerId = msg.getStickerid();
                            String msgId = id;
                            int sendOrReceive = 2; // 接收消息
                            int status = 4;
                            String utcStr = msg.getUtc();
                            if (!StringUtil.isNullOrEmpty(utcStr)) {
                                utcStr = DateFormatUtil.getStandardUTC(utcStr);
                            }
                            org.jivesoftware.smack.packet.Message.Mime mime = msg.getMime();
                            String url = null;
                            if (mime != null) {
                                url = mime.getSrc();
                            }
                            Message imMessage = null;
                            if (StringUtil.isNullOrEmpty(url)) {
                                imMessage = getMessageObj(msgId, 13, stickerId, from,
                                        null, utcStr, sendOrReceive, status,
                                        8, null, 0, null);
                            } else {
                                msgId = url;
                                imMessage = getMessageObj(msgId, 13, stickerId,
                                        from,
                                        null, utcStr, sendOrReceive, status, 1, null,
                                        0, null);
                            }
                            insertDataToDb(imMessage);
                        }
                    }else if (org.jivesoftware.smack.packet.Message.Type.imeventnotify.equals(messageType)) {
						// Server events run on a new thread, so the sleeps and requests below stay
						// off the caller's thread. eventId 3 or 4 changes read state or deletes, 2
						// stores an archived outgoing item, 9 fetches MMS by id, and 10 applies
						// send-status reports.
						new Thread(new Runnable() {
							@Override
							public void run() {
								EventBean bean;
								if (msg.getEvent() != null) {
									String eventId = msg.getEvent()
											.getEventId();
									org.jivesoftware.smack.packet.Message.EventData eventData = msg
											.getEvent().getEventdata();
									if (!StringUtil.isNullOrEmpty(eventId)
											&& eventData != null) {
										if (eventId.equals("3")
												|| eventId.equals("4")) {
											String status = eventData
													.getStatus();
											String itemIdList = eventData
													.getItemIDList();
											// Item type "1": itemIdList holds message ids
											// separated by commas.
											if ("1".equals(eventData
													.getItemType())) {
												if (!StringUtil
														.isNullOrEmpty(itemIdList)) {
													// Status "1" marks each id read. Ids whose update
													// touched no row go to updateMsgRdFlag, so the
													// message is stored as read when it arrives later.
													if ("1".equals(status)) {
														LogUtil.e(TAG,
																"----消息ID类型----类型的将消息至为已读");
														List<String> idList = getItemIdList(itemIdList);
														int size = idList
																.size();
														for (int i = 0; i < size; i++) {
															int result = MessageDbHelper.getInstance()
																	.updateMsgReadFlag(
																			idList.get(i),
																			1);
															if (result <= 0) {
																	updateMsgRdFlag
																			.add(idList
																					.get(i));
															}
														}
													} else if ("3"
															.equals(status)) {
														// Status "3" deletes the listed messages, passing
														// both the quoted SQL list and the raw ids, then
														// asks the conversation page to reload with
														// what-code 6003.
														String bufStr = getItemIdStr(itemIdList);
														String[] itemIdAry = itemIdList
																.split(",");
														List<String> idList = new ArrayList<String>();
														for (int i = 0; i < itemIdAry.length; i++) {
															idList.add(itemIdAry[i]);
														}
														MessageDbHelper.getInstance().deleteMsgByMsgIdList(bufStr,idList);
														Handler handler = handlerMap.get(MESSAGES_PAGE_HANDLER_KEY);
						                                if(handler!=null){
						                                    handler.sendEmptyMessage(6003);
						                                }
													}
													// 更新列表UI
													sendBroadcastToUI();
												}

											} else if ("3"
													.equals(eventData
															.getItemType())) {
												if (!StringUtil
														.isNullOrEmpty(itemIdList)) {
													if ("1".equals(status)) {
														LogUtil.e(TAG,
																"----ContactId----类型的将消息至为已读");
													} else if ("3"
															.equals(status)
															&& !StringUtil
																	.isNullOrEmpty(itemIdList)) {
														// For item type "3", the list holds numbers
														// separated by the parser's line separator. One
														// number deletes that number's messages; several are
														// joined with commas and deleted as one group's
														// messages.
														String[] contactIdAry = itemIdList
																.split(GetUniMsgContentHandler.LINE_SEPARATOR);
														StringBuffer buf = new StringBuffer();
														for (int i = 0; i < contactIdAry.length; i++) {
															buf.append(contactIdAry[i]);
															if (i != contactIdAry.length - 1) {
																buf.append(",");
															}
														}
														if (contactIdAry.length == 1) {
															MessageDbHelper.getInstance()
																	.deleteMsgByContactNumber(itemIdList);
														} else {
															MessageDbHelper.getInstance()
																	.deleteGroupMsgByContactNumber(buf
																			.toString());
														}
														Handler updateListHandler = handlerMap
																.get(MESSAGES_PAGE_HANDLER_KEY);
														if (updateListHandler != null) {
															updateListHandler
																	.sendEmptyMessage(6003);
														}
													}
													sendBroadcastToUI();
												}

											}
										} else if (eventId.equals("2")) {
											// 同步归档
											String time = msg.getUtc();
											// Archived item: its time is saved as the SMS
											// watermark. sendType "1" is stored as an SMS with
											// sendOrReceive 1, status 1, box type 6 and read flag
											// 1. sendType "2" is stored as a sticker when a
											// sticker id is given, and is otherwise fetched as MMS
											// by id.
											if(!StringUtil.isNullOrEmpty(time)){
												saveMaxTime(time,2);
												time = DateFormatUtil.getStandardUTC(time);
											}
											String mType = eventData
													.getSendType();
											if ("1".equals(mType)) {
												Message m = getMessageObj(
														eventData.getMsgId(),
														2,
														eventData.getContent(),
														eventData.getRcv(),
														null,
														time,
														1,
														1,
														6,
														null,
														1,
														null);
												insertDataToDb(m);
												LogUtil.i("ZZ",
														"get sms msgId : "
																+ eventData
																		.getMsgId());
											} else if ("2".equals(mType)) {
												String stickerID = eventData.getStickerID();
												if(StringUtil.isNullOrEmpty(stickerID)){
                                                    String msgId = eventData.getMsgId();
                                                    getOneboxRequestAction().getMmsMsgById(msgId);
                                                    LogUtil.i("ZZ", "get mms msgId : " + msgId);
												}else{
												    Message message = getMessageObj(eventData.getMsgId(), 13, stickerID, eventData.getRcv(), 
												            null, time, 1, 1, 
												            6, null, 1, null);
												    insertDataToDb(message);
												}
											}
										} else if (eventId.equals("9")) {
											// Event 9 fetches each comma-separated MMS id on
											// another thread, one request per id.
											final String msgIdContent = eventData
													.getItemIDList();
											if (!StringUtil
													.isNullOrEmpty(msgIdContent)) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														String[] msgIdAry = msgIdContent.split(",");
														for (int i = 0; i < msgIdAry.length; i++) {
															OneboxController.getInstance().getOneboxRequestAction()
																.getMmsMsgById(msgIdAry[i]);
														}
													}
												}).start();
											}
										} else if (eventId.equals("10")) {
											LogUtil.e(TAG, "----同步消息发送状态报告----");
											String msgIdList = eventData.getItemIDList();
											String status = eventData.getStatus();
											LogUtil.e(TAG, "----msgIdList----"
													+ msgIdList);
											LogUtil.e(TAG, "----status----"
													+ status);
											if (!StringUtil
													.isNullOrEmpty(msgIdList)
													&& !StringUtil
															.isNullOrEmpty(status)) {
												// Only statuses 5 to 9 are applied. Each id is
												// quoted with sqlEscapeString for the IN list, and
												// the status is mapped before saving: "8" to 11, "9"
												// to 13, and 5, 6 or 7 to 8.
												if (status.equals("5")
														|| status.equals("6")
														|| status.equals("7")
														|| status.equals("8")
														|| status.equals("9")) {
													String[] itemIdAry = msgIdList
															.split(",");
													StringBuffer buf = new StringBuffer();
													List<EventBean> eventList = new ArrayList<EventBean>();
													int i;
													for (i = 0; i < itemIdAry.length; i++) {
														buf.append(DatabaseUtils
																.sqlEscapeString(itemIdAry[i]));
														if (i != itemIdAry.length - 1) {
															buf.append(",");
														}
														bean = new EventBean();
														bean.msgId = itemIdAry[i];
														bean.status = status;
														eventList.add(bean);
														bean = null;
													}
													String bufStr = buf
															.toString();
													if (status.equals("8")) {
														status = Integer.toString(11);
													} else if (status
															.equals("9")) {
														status = Integer.toString(13);
													} else {
														status = Integer.toString(8);
													}
													int result = MessageDbHelper
															.getInstance()
															.updateMsgSendStatusByMsgIdList(
																	bufStr, status);
													LogUtil.i("ZZ", " msgId : "
															+ bufStr + " status : "
															+ status
															+ " result : "
															+ result);
													// When no row matched, the mapped status is kept in
													// messageReadStateMap under the quoted list with its
													// outer quotes removed, and no report is posted. For
													// example, id x quotes to 'x' and is stored under x;
													// ids x and y give the key x','y.
													if (result <= 0) {
														if (messageReadStateMap == null) {
															messageReadStateMap = new HashMap<String, String>();
														}
														synchronized (messageReadStateMap) {
															messageReadStateMap.put(
																	bufStr.substring(1,bufStr.length()-1),
																	status);

														}
														return;
													}
													for (i = 0; i < eventList
															.size(); i++) {
														// Each id is reported to the conversation page as
														// what-code 6002, with a 100 ms pause between
														// reports.
														Utils.sleep(100);
														bean = eventList
																.get(i);
														OneboxController.getInstance().sendUpdateStatusReport(
																	bean.msgId,
																	Integer.parseInt(status));
														bean = null;
													}
													eventList = null;
												}
											}
										}
									}

								}
							}
						}).start();
					}
				}
			}
			// IM block: it runs for any packet whose bare jid maps to a service for which the user
			// has a stored account name.
			UserImAccountInfo imAccount = null;
			if (serviceType != null) {
				imAccount = ThirdServiceUserAccountDbHelper
						.getInstance(RalroVikDroid.getContext())
						.getThirdAccountInfoByType(serviceType);
			}
			LogUtil.i(TAG, "imAccount:" + imAccount);
			if (imAccount != null
					&& !StringUtil.isNullOrEmpty(imAccount.getImAccount())) {
				String utcStr = null;
				if (message != null
						&& message instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) message;
					utcStr =	msg.getUtc();
					if(!StringUtil.isNullOrEmpty(utcStr)){
						utcStr =  DateFormatUtil.getStandardUTC(utcStr);
					}
					from = msg.getFrom();
					AASManager aasManager = AASManager.getInstence();
					UserInfoModel userInfoModel = aasManager.getUserInfo();
					ChatUtil.myStandardAccount(userInfoModel.getUserAccount());
					body = msg.getBody();
				}
				// Nothing is stored when the sender is exactly the bare gateway host, when the
				// body is null, or when the body contains the refusal text.
				if (!StringUtil.isNullOrEmpty(from)
						&& !from.equals(GOOGLE_TALK_IM)
						&& body != null
						&& body.trim().contains(
								"User does not accept offline messages") == false) {
					String msgUser = from;
					String serviceTyp = getImServiceTypeByJid(fromIm);
					if (!StringUtil.isNullOrEmpty(serviceType)
							&& serviceType
									.equals("facebook.im")) {
						// For this one service, nothing is stored while its account is not
						// connected, and the sender is converted to the user-id form.
						if (!imAccount.isConnectService()) {
							return;
						} else {
							msgUser = SnsStatusUtils.convertFBJidToUserId(from);
						}
					}
					if (!StringUtil.isNullOrEmpty(serviceType)
							&& serviceType
									.equals("googletalk")) {
						// Senders of this service are lower-cased, so one friend maps to one
						// conversation whatever case arrives.
						msgUser = msgUser.toLowerCase();
					}
					// A known refusal reply from one service is replaced by a localized text
					// before storing.
					if (!StringUtil.isNullOrEmpty(serviceType)
							&& serviceTyp
									.equals("vkontakte.im")
							&& body != null
							&& body.trim().toLowerCase()
									.equals("you can send messages only to friends")) {
						body = RalroVikDroid.getContext().getString(R.string.can_send_msg_only_to_friends);
					}
					int sendOrReceive = 2; // 接收消息
					int status = 4;
					int boxType = 8;
					Message imMessage = null;
					// Online and offline deliveries are stored the same way: type 1, box type 8,
					// status 4 and the service key. Other packet types and null bodies are
					// dropped.
					if (type == ConstValue.MESSAGE_ACTION
							&& !StringUtil.isNull(body)) { 
						imMessage = getMessageObj(
								id,
								1,
								body, msgUser, null, utcStr,
								sendOrReceive, status, boxType, null,
								0, serviceTyp);
						insertDataToDb(imMessage);
					}else {
						if (type == ConstValue.OFFLINEMESSAGE_ACTION
								&& !StringUtil.isNull(body)) {
							imMessage = getMessageObj(
									id,
									1, body, msgUser, null,
									utcStr, sendOrReceive, status,
									boxType, null, 0,
									serviceTyp);
							insertDataToDb(imMessage);
						}
					}
				}
			}
		}
	}

	/**
	 * Fixed-size list view over the split ids, so adding or removing throws.
	 */
	private List<String> getItemIdList(String itemIdList) {
		String[] itemIdAry = itemIdList.split(",");
		return Arrays.asList(itemIdAry);
	}

	/**
	 * Quotes each comma-separated id with sqlEscapeString and joins them again, so a,b becomes
	 * 'a','b' for an SQL IN list.
	 */
	private String getItemIdStr(String itemIdList) {
		String[] itemIdAry = itemIdList.split(",");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < itemIdAry.length; i++) {
			buf.append(DatabaseUtils.sqlEscapeString(itemIdAry[i]));
			if (i != itemIdAry.length - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * 按铃声模式在主线程播放提示音或振动
	 */
	public void playSoundOrTip(){
        // Posted to BaseAction's handler. Vibrate mode vibrates for 300 ms, normal mode plays the
        // sound registered under CLOSE, and silent mode does nothing.
        BaseAction.mHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioManager mAudioManager = (AudioManager) RalroVikDroid.getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                switch (mAudioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_VIBRATE:
                        TipHelper.Vibrate(RalroVikDroid.getContext(), 300);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        soundManager.playSound(OneboxController.CLOSE);
                        break;
                    default:
                        break;
                }
            }
        });
	}

	/**
	 * Message id and raw status collected for each id while a send-status event is parsed.
	 */
	class EventBean {
		String msgId;
		String status;
	}

	/**
	 * Stores one incoming message and returns the insert's row id, or -1 when the id is already
	 * stored. It chooses the conversation (IM messages by sender jid, others through
	 * setConvDataByNumber), decides whether the open chat shows it, stores it, refreshes the UI,
	 * and notifies when the app is in the background.
	 */
	private long insertDataToDb(final Message imMessage) {
	    boolean hasMessage = messageDao.queryWhetherHasThisMessage(imMessage
                .getMessageId());
	    if (hasMessage) {
	        return -1;
	    }else{
    		boolean isChatFlag = false;
    		Conversation conversation;
    		
    		if (imMessage.getType() == 1) {
    			isChatFlag = updateConversationDataByMsg(imMessage);
    			// IM messages for the open chat are stored as read; others trigger a sound or
    			// vibration.
    			if(isChatFlag){
    				imMessage.setReadFlg(1);
    			}else{
    			    playSoundOrTip();
    			}
    			Conversation conv = null;
    			// A jid bound to a contact that no longer exists has its link removed, and the
    			// deleted contact's conversation is split, before the lookup falls back to the jid
    			// conversation.
    			long contactId = ThirdFriendLinkDbHelper.getInstance(
						RalroVikDroid.getContext()).hasBindContactByJid(
						imMessage.getMsgUser());
    			if(contactId != -1){
    				if (ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.isExistContactById(contactId)) {
						conv = conversationDao
								.queryConversationByContactId(contactId);
					} else {
						deleteContactUpdateConTableData(contactId+ "");
						ThirdFriendLinkDbHelper.getInstance(
								RalroVikDroid.getContext())
								.unLinkThirdFriendByContactId(
										contactId + "");
						conv = conversationDao.queryConversationByJid(imMessage
								.getMsgUser());
					}
    			}else{
    				conv = conversationDao.queryConversationByJid(imMessage
							.getMsgUser());
    			}
    			// When the message belongs to the open chat, a newly created IM conversation also
    			// becomes the chat's session.
    			if(conv == null){
					conv = createNewConversation(imMessage);
						if (isChatFlag) {
							getConversation().setSessionId(conv.getSessionId());
						}
				}
    			conversation = conv;
    		} else {
    			// setConvDataByNumber may insert a conversation, so the session exists before the
    			// message is stored.
    			conversation = setConvDataByNumber(imMessage);
    			Conversation chatConv = OneboxController.getInstance().getConversation();
    			// A read event that arrived before this message is applied now, and the id leaves
    			// the pending list.
    			if(updateMsgRdFlag.contains(imMessage.getMessageId())){
                    updateMsgRdFlag.remove(imMessage.getMessageId());
                    imMessage.setReadFlg(1);
                }
    			if(isChat() && chatConv!=null){
    				if(conversation.getSessionId().equals(chatConv.getSessionId())){
    				    imMessage.setReadFlg(1);
    					isChatFlag = true;
    					getConversation().setSessionId(conversation.getSessionId());
    					
    					// When shown in the open chat, a message whose box type is not 8 and whose
    					// sendOrReceive is not 1 is reported to the server with state "1".
    					if((imMessage.getBoxType()!= 8) 
    							&& (imMessage.getSendOrReceive() != 1)){
                            List<String> recMsgIdList = new ArrayList<String>();
                            recMsgIdList.add(imMessage.getMessageId());
                            oneboxRequestAction.setMsgStat(null, recMsgIdList, "1");
    					}
    				}
    			}
    			// The sound plays only for an unread message with sendOrReceive 2 that the open
    			// chat does not show.
    			if(!isChatFlag 
    					&& imMessage.getSendOrReceive() == 2
    					&& imMessage.getReadFlg() == 0){
    			    playSoundOrTip();
    			}
    			
    		}
    		// The session id is set just before the insert, and the conversation's latest-message
    		// id is recomputed afterwards so it can point at this message.
    		imMessage.setSessionId(conversation.getSessionId());
    		long mid = messageDao.insertMessageData(imMessage);
    		if(isChatFlag){
    			updateConversationData(imMessage);
    		}
    		conversationDao.updateMsgIdByConvId(conversation.getSessionId());
    		sendBroadcastToUI();
    		// Notifications appear only when the app is not the front task. Contact conversations
    		// get their friend map and number list first, and the first number becomes the chat
    		// number. Types 12, 3, 6 and 13 pass empty text with their type; all other types pass
    		// the body with type 1.
    		if (!isTopActivity()) {
    			if (conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM) {
    				conversation.setImServiceMap(ThirdServiceFriendDbHelper
    						.getInstance(RalroVikDroid.getContext())
    						.queryThirdFriendMapByContactId(conversation.getContactId()+""));
    			
    				List<NumberInfo> numberList = OneboxController
    						.getInstance()
    						.getContectNumber(conversation.getContactId() + "");
    				if (numberList != null && !numberList.isEmpty()) { 
    						conversation.setNumberList((ArrayList<NumberInfo>)numberList);
    						conversation.setChatNumber(numberList.get(0)
    								.getNumber());
    				}
    			} else if (conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT) {
    				List<NumberInfo> numberList = OneboxController.getInstance()
    						.getContectNumber(conversation.getContactId() + "");
    				if (numberList != null && !numberList.isEmpty()) {
    						conversation.setNumberList((ArrayList<NumberInfo>)numberList);
    						conversation.setChatNumber(numberList.get(0)
    								.getNumber());
    				}
    			}
                if (imMessage.getSendOrReceive() == 2) {
                    if (12 == imMessage.getType()) {
                        NotificationUtil.showNotification(conversation, "", 12);
                    } else if (3 == imMessage
                            .getType()) {
                        NotificationUtil.showNotification(conversation, "",
                                3);
                    } else if (6 == imMessage.getType()) {
                        NotificationUtil.showNotification(conversation, "",
                                6);
                    } else if (13 == imMessage.getType()) {
                        NotificationUtil.showNotification(conversation, "",
                                13);
                    } else {
                        NotificationUtil.showNotification(conversation,
                                imMessage.getMsg(),
                                1);
                    }
                }
            }
            return mid;
        }
    }

	/**
	 * 此方法只判断是否在智能同步界面，不需判断是哪个会话界面
	 * 
	 * @return
	 */
	public boolean isTopActivity() {
		// True when the top activity of the front task belongs to this package, whichever screen
		// that is; only getRunningTasks(1) is consulted.
		ActivityManager activityManager = (ActivityManager) RalroVikDroid
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = RalroVikDroid.getContext().getApplicationInfo().packageName;
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like isTopActivity, but true only when the top activity's class name contains
	 * "ConversationActivity". isChat delegates here, so chat state is read live instead of from a
	 * flag.
	 */
	public boolean isChatActivity(){
	    ActivityManager activityManager = (ActivityManager) RalroVikDroid
                .getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = RalroVikDroid.getContext().getApplicationInfo().packageName;
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
                .getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                String className = tasksInfo.get(0).topActivity.getClassName();
                LogUtil.i(TAG,"[className] : " + className);  
                if(className.contains("ConversationActivity")){
                    return true;
                }
            }
        }
        return false;
	}
	
	/**
	 * Turns a push time into the compact watermark saved per user. 'T' and 'Z' are removed, the
	 * rest is parsed as yyyy-MM-ddHH:mm:ss, reformatted as yyyyMMddHHmmss and moved one second
	 * later. Type 2 or 6 writes the SMS key and type 3 the MMS key; other types save nothing, and
	 * a parse failure is only printed.
	 */
	private void saveMaxTime(String serviceTime,int type) {
        try {

            serviceTime = serviceTime.replace("T", "");
			serviceTime = serviceTime.replace("Z", "");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
			Date date = format.parse(serviceTime);
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
			String s = format1.format(date);
			OneboxConfigXML config = new OneboxConfigXML();
			String maxTime = getNewDate(s, 1000);
			if (type == 2
					|| type == 6) {
			    config.save("SMS:" + AASManager
						.getInstence().getUserInfo().getUserid(), maxTime);
			} else if (type == 3) {
			    config.save("MMS/VMS:" + AASManager
						.getInstence().getUserInfo().getUserid(), maxTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Adds beginTime milliseconds to a time string, so seconds 59 plus 1000 ms roll over to the
	 * next minute. Returns an empty string when parsing fails.
	 */
	private String getNewDate(String time, long beginTime) {
		String timeStr = "";
		try {
			DateFormat dateFormat = DateFormatUtil.getyyyyMMddHHmmssDateFormat();
			Date date = dateFormat.parse(time);
			long dateTime = date.getTime();
			dateTime = dateTime + beginTime;
			Date date1 = new Date(dateTime);
			timeStr = dateFormat.format(date1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStr;
	}
	/**
	 * Refresh broadcast for the inbox receiver, sent after stored changes so the list screens
	 * reload.
	 */
	public void sendBroadcastToUI() {
		Intent intent = new Intent();
		intent.setAction("com.ralrovik.onebox.ui.OneBoxReceiver");
		RalroVikDroid.getContext().sendBroadcast(intent);
	}

	/**
	 * True only when a chat screen is in front and the open conversation matches the sender. Chat
	 * type 1 compares the sender with the conversation's jid; chat type 4 compares it with each
	 * value of the friend map. Any other type gives false.
	 */
	private boolean updateConversationDataByMsg(Message mesage) {
		boolean isflag = false;
		if (isChat()) {
			if (getConversation() != null) {
				switch (getConversation().getChatType()) {
				case 1:
					if (mesage.getMsgUser().equals(
							getConversation().getJid())) {
						isflag = true;
					}
					break;
				case 4:
					Map<String, String> map = getConversation()
							.getImServiceMap();
					Set<Map.Entry<String, String>> set = map.entrySet();
					String msgUser;
					for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
							.hasNext();) {
						Map.Entry<String, String> entry = it
								.next();
						msgUser = mesage.getMsgUser();
						// For this one service key, the sender is converted to the stored jid form
						// before the comparison.
						if(entry.getKey().equals("facebook.im")){
							msgUser = SnsStatusUtils.convertFBuserIdToStandJid(msgUser);
						}
						if (msgUser.equals(entry.getValue())) {
							isflag = true;
							break;
						}
					}
					break;
				}
			}
		}
		return isflag;
	}

	public List<String> getUpdateMsgRdFlag() {
		return updateMsgRdFlag;
	}

	public void setUpdateMsgRdFlag(List<String> updateMsgRdFlag) {
		this.updateMsgRdFlag = updateMsgRdFlag;
	}

	/**
	 * Creates and inserts the conversation for an IM message that has none. A sender linked to a
	 * contact gets a combined conversation with the contact's number and name. Otherwise it gets
	 * an IM conversation named after the friend, or after the sender with \40 replaced by @, so
	 * a\40b becomes a@b.
	 */
	private Conversation createNewConversation(Message message) {
		ContactBean contactInfo = ThirdFriendLinkDbHelper.getInstance(
				RalroVikDroid.getContext()).queryContactByThirdFriendId(
				message.getMsgUser());
		Conversation conversation = getConversationObjByMsg(message);
		if(contactInfo!=null){
			LogUtil.i(TAG, "ContactNumber:"+contactInfo.getNumberMain());
			conversation.setNumber(contactInfo.getNumberMain());
			conversation.setDisplayName(contactInfo
					.getDisplayName());
			conversation.setContactId(contactInfo.getPeopleId());
			conversation.setChatType(ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
		}else{
			ThirdServiceFriend thirdServiceFriend = ThirdServiceFriendDbHelper
					.getInstance(
							RalroVikDroid.getContext())
					.queryThirdFriendByFriendId(
							message.getMsgUser(),
							message.getServiceType());
			String serviceType = message.getServiceType();
			LogUtil.i(TAG, "ServiceType:"+serviceType);
			conversation.setJid(message.getMsgUser());
			conversation.setServiceType(serviceType);
			String displayName;
			if (thirdServiceFriend != null) {
				if (!StringUtil
						.isNullOrEmpty(thirdServiceFriend
								.getDisplayName())) {
					conversation
							.setDisplayName(thirdServiceFriend
									.getDisplayName());
				} else {
					displayName = message.getMsgUser();
					if (displayName.contains(SPLIT_SYMBOL_DOUBLE_SLASH + "40")) {
						displayName = displayName.replace(
								SPLIT_SYMBOL_DOUBLE_SLASH + "40", "@");
					}
					conversation.setDisplayName(displayName);
				}
			} else {
				displayName = message.getMsgUser();
				if (displayName.contains(SPLIT_SYMBOL_DOUBLE_SLASH + "40")) {
					displayName = displayName.replace(
							SPLIT_SYMBOL_DOUBLE_SLASH + "40", "@");
				}
				conversation.setDisplayName(displayName);
			}
			conversation.setChatType(ConversationDbHelper.CHAT_TYPE_IM);
		}
		
		conversationDao.insertConversation(conversation);
		return conversation;
	}

	/**
	 * 删除收件箱本地联系人的会话
	 */
	public void deleteAllLocalContactsUpdateConvDb() {
		// Calls deleteContactUpdateConTableData for each id the helper returns, so every id must
		// parse as a long.
		String contactId = null;
		List<String> convIdList = ConversationDbHelper.getInstance()
				.queryAllMsgAndImConv();
		if (convIdList != null && !convIdList.isEmpty()) {
			for (int i = 0; i < convIdList.size(); i++) {
				contactId = convIdList.get(i);
				deleteContactUpdateConTableData(contactId);
			}
		}
	}

	/**
	 * Base conversation for an incoming message: the current user, a fresh UUID session id, and
	 * the message as its latest.
	 */
	private Conversation getConversationObjByMsg(Message message) {
		Conversation conversation = new Conversation();
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		conversation.setUserId(userId);
		String sessionId = UuidUtil.getUuidStr();
		conversation.setSessionId(sessionId);
		conversation.setMessage(message);
		conversation.setMsgId(message
				.getMessageId());
		return conversation;
	}

	public OneboxRequestActionImpl getOneboxRequestAction() {
		return oneboxRequestAction;
	}

	public synchronized Map<Integer, Handler> getHandlerMap() {
		return handlerMap;
	}

	public synchronized void setHandlerMap(Map<Integer, Handler> handlerMap) {
		this.handlerMap = handlerMap;
	}

	public MessageDaoImpl getMessageDao() {
		return messageDao;
	}

	/**
	 * These setters cast to the implementation classes, so passing another DAO implementation
	 * throws ClassCastException.
	 */
	public void setMessageDao(MessageDao messageDao) {
		this.messageDao = (MessageDaoImpl) messageDao;
	}

	public EmailDaoImpl getEmailDao() {
		return emailDao;
	}

	public ConversationDaoImpl getConversationDao() {
		return conversationDao;
	}

	public void setConversationDao(ConversationDao conversationDao) {
		this.conversationDao = (ConversationDaoImpl) conversationDao;
	}

    public UmsEventDaoImpl getUmsEventDao() {
        return umsEventDao;
    }

    public void setUmsEventDao(UmsEventDao umsEventDao) {
        this.umsEventDao = (UmsEventDaoImpl) umsEventDao;
    }

	/**
	 * Locked accessors for the open conversation, which worker threads and the UI both read and
	 * replace.
	 */
	public synchronized Conversation getConversation() {
		return conversationValue;
	}

	public synchronized void setConversation(Conversation conversation) {
		this.conversationValue = conversation;
	}

	public List<MixContact> getContacts() {
		return contacts;
	}

	public void setContacts(List<MixContact> contacts) {
		this.contacts = contacts;
	}

	public boolean isChat() {
		return isChatActivity();
	}

	public void setChat(boolean isChat) {
	}

	public List<MixContact> getChooseSMSContacts() {
		return chooseSMSContacts;
	}

	public void setChooseSMSContacts(List<MixContact> chooseSMSContacts) {
		this.chooseSMSContacts = chooseSMSContacts;
	}
	
	public void updateMainFrameUnreadCount(){
		updateMainFrameUnreadCount(null);
	}
	
	/**
	 * Posts what-code 1000 with the unread type (null means all) to the main frame's handler, if
	 * one is registered.
	 */
	public void updateMainFrameUnreadCount(MainFrameActivity.UnreadType type){
		Handler handler = handlerMap.get(MAIN_FRAME_KEY);
		if(handler!=null){
			android.os.Message ms = new android.os.Message();
			ms.what = 1000;
			ms.obj = type;
			handler.sendMessage(ms);
		}
	}
	
	public void imInfoSuccessUpdateMainDate(){
		Handler handler = handlerMap.get(ONEBOX_PAGE_HANDLER_KEY);
		if(handler!=null){
			handler.sendEmptyMessage(OneboxActivity.HANDLER_IM_INFO_UPDATE_KEY);
		}
	}
	
	/**
	 * Runs after a bulk phone-book import. Each number conversation goes through
	 * addContactUpdateConTableData with its looked-up contact id. Each jid conversation whose jid
	 * is bound to a contact that has a conversation is merged into it and deleted, leaving that
	 * conversation with the combined type.
	 */
	public void pimInsertContactUpdateConv(){
	    List<String> numberList = ConversationDbHelper.getInstance().queryNumberConv();
	    if (numberList != null && numberList.isEmpty() == false) {
    	    for (int i = 0; i < numberList.size(); i++) {
    	        long contactId = ContactUtil.getInstance()
                        .getContactIdByPhoneNumber(numberList.get(i));
                getInstance().addContactUpdateConTableData(contactId+"");
    	    }
	    }
	    
	    List<JidAndSessionId> jidList = ConversationDbHelper.getInstance().queryJidConv();
	    if (jidList != null && jidList.isEmpty() == false) {
	        for (int i = 0; i < jidList.size(); i++) {
                JidAndSessionId jidAndSessionId = jidList.get(i);  
                long contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).
                        hasBindContactByJid(jidAndSessionId.getJid());
                if (contactId != -1) {
                    String sessionId = ConversationDbHelper.getInstance().querySessionIdByContactId(contactId);
                    if (!StringUtil.isNullOrEmpty(sessionId)) {
                        MessageDbHelper.getInstance().updateMessageSessionIdBySessionId(jidAndSessionId.getSessionId(), sessionId);
                        ConversationDbHelper.getInstance().deleteConversationBySessionId(jidAndSessionId.getSessionId());
                        ConversationDbHelper.getInstance().updateConvChatType(sessionId,
                                ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM);
                    }
                }
                
            }
	    }
	}
	
	/**
	 * Posts what-code 6002 to the conversation page, with the message id and status in a Bundle.
	 */
	public void sendUpdateStatusReport(String msgId,int status){
	    Handler handler = handlerMap.get(MESSAGES_PAGE_HANDLER_KEY);
	    if(handler!=null){
	        android.os.Message msg = new android.os.Message();
	        msg.what = 6002;
	        Bundle bundle = new Bundle();
	        bundle.putString("msgId", msgId);
	        bundle.putInt("status", status);
	        msg.setData(bundle);
	        handler.sendMessage(msg);
	        bundle = null;
	    }
	}
	
	/**
	 * Quits the worker looper and forgets pending read flags.
	 */
	public void exitUI() {
		if (looperThread != null) {
			looperThread.looper.quit();
		}
		updateMsgRdFlag.clear();
	}
	
	/**
	 * Worker thread with its own Looper. Its handler processes LOOPER_THREAD_REFRESH_CONV messages
	 * in order, off the UI thread.
	 */
	public class LooperThread extends Thread {
		public Looper looper;
		public Handler handler;

		@Override
		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					Bundle bundle = msg.getData();
					switch (msg.what) {
					case LOOPER_THREAD_REFRESH_CONV:
						boolean isExist = bundle.getBoolean("isExist");
						Conversation conv = (Conversation) msg.obj;
						if (conv != null) {
					        conversationDao.updateMsgIdByConvId(conv.getSessionId());
						    // A not-contact conversation whose number now belongs to a phone-book
						    // contact is attached to that contact. A contact conversation whose
						    // contact has vanished is split back apart.
						    if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_NOT_CONTACT) {
                                long contactId = ContactUtil.getInstance()
                                        .getContactIdByPhoneNumber(conv.getNumber());
								if(contactId!=-1){
								    OneboxController.getInstance().addContactUpdateConTableData(contactId+"");
								}
							} else if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_IS_CONTACT 
							        || conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM) {
								long contactId = conv.getContactId();
								if(contactId!=-1){
								    boolean flag = ContactDbHelper
								    .getInstance(RalroVikDroid.getContext())
								    .isExistContactById(conv.getContactId());
								    if(!flag){
								        deleteContactUpdateConTableData(conv.getContactId()+"");
								    }
								}
							}
						    // When isExist is set and no chat screen is in front, the open
						    // conversation is cleared.
						    if (isExist) {
						        if (!isChat()) {
						            setConversation(null);
						        }
						    }
						}
						break;
					}
				}
			};
			Looper.loop();
		}
	}
	
	private static final String TAG_ONE = "Timer";
	
	/**
	 * Countdown thread that ticks once a second until the count reaches limitTime, then calls the
	 * listener once. With limitTime 20, the listener fires on the pass after the twentieth
	 * one-second sleep, and one more sleep follows before the thread ends. Logging out calls the
	 * listener at once; stopTask ends the loop without a call.
	 */
	class TimeTask extends Thread{
		
		private TimeTaskListener doListener;
		private int limitTime = -1;
		public boolean isStop = false;
		private int time = 0;
		
		public TimeTask(TimeTaskListener doListener,int limitTime){
			this.doListener = doListener;
			this.limitTime = limitTime;
		}
		
		@Override
		public void run() {
			while(!isStop){
				if(LoginUtils.isLogOut()){
					isStop = true;
					if(doListener!=null){
						doListener.doSometing();
					}
					break;
				}
				if(time == limitTime){
					isStop = true;
					if(doListener!=null){
						doListener.doSometing();
					}
				}
				Utils.sleep(1000);
				// With a negative limit, the first pass stops the loop without calling the
				// listener, because time starts at 0.
				if(time>=0 && time<limitTime){
					time++;
					LogUtil.i(TAG_ONE, "TimeTask : "+time);
				}else{
					isStop  = true;
				}
			}
		}
		
		public void stopTask(){
			this.isStop = true;
		}
	}
	
	private interface TimeTaskListener {
		void doSometing();
	}

	/**
	 * 延迟20秒后提醒未读的事件通知消息
	 */
	private void delayNotcieMsg() {
		// Restarts the twenty-second countdown. The previous task is stopped before it fires, so
		// repeated presence events give one reminder.
		if(myTask!=null){
			myTask.stopTask();
		}
		myTask = new TimeTask(new TimeTaskListener() {
			@Override
			public void doSometing() {
				LogUtil.i(TAG_ONE, "TimeTask doSometing.");
				SettingSharedPrefrences prefrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
				// The notification setting is checked again when the timer fires, so turning it
				// off during the countdown suppresses the reminder.
				if (prefrences.isNotification()) {
				    showNoticeMsg();
				}
			}
		}, LIMIT_TIME);
		myTask.start();
	}
	
    /**
     * Opens pending notice messages. When any changed, it makes sure the reminder conversation
     * exists and points at the latest notice, then refreshes the list and posts what-code 1000 to
     * the UMS page.
     */
    public void showNoticeMsg() {
        int result = MessageDbHelper.getInstance().updateNoticeOpenState();
        if (result >0) {
            String sessionId = ConversationDbHelper.getInstance().queryUmsPresenceSessionId();
            Message lastMsg = MessageDbHelper.getInstance().queryLastNoticeMsg();
            if (lastMsg == null || lastMsg.getSessionId() == null) {
                return;
            }
            LogUtil.i(TAG_ONE, "notice message : " + lastMsg.getMsg() + " update count : " + result);
            // The first reminder conversation reuses the session id already stored on the notice
            // messages, so those messages belong to it.
            if (StringUtil.isNullOrEmpty(sessionId)) {
                Conversation conv = createConversation(ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER, null, null, null, -1);
                conv.setSessionId(lastMsg.getSessionId());
                conv.setMsgId(lastMsg.getMessageId());
                ConversationDbHelper.getInstance().insertConversationData(conv);
            } else {
                ConversationDbHelper.getInstance().updateConvMsgId(sessionId, lastMsg.getMessageId(), null);
            }
            sendBroadcastToUI();
            Handler handler = handlerMap.get(UMS_HANDLER_KEY);
            if (handler != null) {
                handler.sendEmptyMessage(1000);
            }
        }
    }
	
	/**
	 * Flag 0 creates the reminder conversation from the newest type-7 message and moves every
	 * type-7 message into it. Any other flag deletes reminder conversations.
	 */
	public void setUmsPresence(int flag) {
		if (flag == 0) {
			Message msg = MessageDbHelper.getInstance().queryMaxTimeMsgByType(7);
			if (msg != null) {
				Conversation umsConv = createConversation(ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER, null, null, null, -1);
				umsConv.setMsgId(msg.getMessageId());
				ConversationDbHelper.getInstance().insertConversationData(umsConv);
				MessageDbHelper.getInstance().updateSessionIdByType(7, umsConv.getSessionId());
				sendBroadcastToUI();
			}
		} else {
		    ConversationDbHelper.getInstance().deleteConversationChatType(ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER);
		    sendBroadcastToUI();
		}
	}
	
	/**
	 * Handles a presence event for a phone number. For each matching contact without a notice yet,
	 * a type-7 notice naming the contact is stored in the reminder session, and a delayed reminder
	 * starts if notifications are on. Lookup falls back from the phone-book helper to the contact
	 * table, then to the number without a leading "+7".
	 */
	public synchronized void processUmsPresence(String from) {
		if (!StringUtil.isNullOrEmpty(from)) {
            List<ContactIdAndNameInfoBean> convContactList = ContactUtil
                    .getInstance().getContactInfoListByPhone(from);
            if(convContactList==null) {
                convContactList = ContactDbHelper.getInstance(null).getContactInfoByPhone(
                        from);
			    // Example: "+7123" is retried as "123".
			    if(convContactList==null && from.startsWith("+7")){
				    convContactList = ContactDbHelper.getInstance(null).getContactInfoByPhone(
						from.substring(2));
			    }
			    if(convContactList==null){
				    return;
			    }
            }

	            ContactIdAndNameInfoBean bean;
				for(int i=0,size = convContactList.size();i<size;i++){
					bean = convContactList.get(i);
					boolean isExist = MessageDbHelper.getInstance()
							.hasExistUmsPresenceByNumber(from,
									Long.toString(bean.getContactId()));
					if (!isExist) {
						String sessionId;
						// All notices share one session: an existing notice's session is reused,
						// or the fresh UUID of an unsaved conversation is used. showNoticeMsg
						// inserts the conversation row later.
						Message lastMsg = MessageDbHelper.getInstance().hasNoticeMsg();
						if (lastMsg != null && lastMsg.getSessionId() != null) {
						    sessionId = lastMsg.getSessionId();
						} else {
                            Conversation umsConv = createConversation(ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER, null, null, null, -1);
                            sessionId = umsConv.getSessionId();
						}
						Message umsMsg = createNoticeMsg(bean, from);
						umsMsg.setSessionId(sessionId);
						MessageDbHelper.getInstance().insertMessageData(umsMsg);
						SettingSharedPrefrences prefrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
						if (prefrences.isNotification()) {
							delayNotcieMsg();
						}
					}
				}
			}
	}

	/**
	 * Type-7 notice: the contact's name as body, the phone as sender, unread, and the contact id
	 * in the service-type field.
	 */
	private Message createNoticeMsg(ContactIdAndNameInfoBean bean, String from) {
		Message umsMsg;
		int msgType = 7;
		String msgId = UuidUtil.getUuidStr();
		String msg = bean.getName();
		String msgUser = from;
		int sendOrReceive = 2;
		int status = 4;
		int boxType = 0;
		int readFlg = 0;
		umsMsg = getMessageObj(msgId,
				msgType, msg, msgUser, "",
				null, sendOrReceive, status,
				boxType, "", readFlg, Long.toString(bean.getContactId()));
		return umsMsg;
	}
	
    /**
     * Removes one leading prefix, then applies CountryCodeUtil.getReplaceAll; null gives an empty
     * string. Checks run in the order "+7", "8107", "8", "7". For example, "+7123", "8107123",
     * "8123" and "7123" all give "123", while "810123" loses only its first digit.
     */
    public String getNoCodeNumber(String value) {
        String number = "";
        if (value == null) {
            number = "";
        } else {
            if (value.startsWith("+7")) {
                number = value.substring(value.indexOf("+7") + 2);
            } else if (value.startsWith("8107")) {
                number = value.substring(value.indexOf("8107") + 4);
            } else if (value.startsWith("8")) {
                number = value.substring(value.indexOf("8") + 1);
            } else if (value.startsWith("7")) {
                number = value.substring(value.indexOf("7") + 1);
            } else {
                number = value;
            }
            number = CountryCodeUtil.getReplaceAll(number);
        }
        return number;
    }
	
    /**
     * Moves ids that are all digits, start with "http" or contain "-" from the given list into the
     * returned one; null input returns null. For example, [abc, 123, x-y] returns [x-y, 123] and
     * leaves [abc]. Walking from the end keeps later indexes valid while items are removed.
     */
    public List<String> deleteLocalMessage(List<String> localMessageList) {
        if (localMessageList == null) {
            return null;
        }
        List<String> deleteList = new ArrayList<String>();
        String msgId;
        String conditionNum;
        // 边遍历边删除，需从列表末尾开始
        for(int i=localMessageList.size()-1;i>=0;i--){
            msgId = localMessageList.get(i);
            conditionNum = "\\d+";
            if (msgId.matches(conditionNum) || msgId.startsWith("http") || msgId.contains("-")) {
                deleteList.add(msgId);
                localMessageList.remove(msgId);
            }
        }
        return deleteList;
    }
    
    /**
     * Deletes the listed ids in one call, passing both the quoted comma list and the raw list;
     * null does nothing.
     */
    public void deleteMessageList (List<String> list) {
        if (list != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb.append(DatabaseUtils.sqlEscapeString(list.get(i)));
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
            MessageDbHelper.getInstance().deleteMsgByMsgIdList(sb.toString(), list);
        }
    }

	public boolean isFromChat() {
		return isFromChat;
	}

	public void setFromChat(boolean isFromChat) {
		this.isFromChat = isFromChat;
	}
	
	/**
	 * Refreshes the open conversation's friend map and number list when it belongs to contactId.
	 * An empty id or a different contact changes nothing.
	 */
	public void updateConversationImFriendMap(final String contactId) {
	    final Conversation conv = getInstance().getConversation();
	    if (TextUtils.isEmpty(contactId)) {
	        return;
	    }
	    if (conv != null) {
	        if (contactId.equals(String.valueOf(conv.getContactId()))) {
	            Map<String, String> map = ThirdServiceFriendDbHelper.
	                    getInstance(null).queryThirdFriendMapByContactId(contactId);
	            conv.setImServiceMap(map);
	            ArrayList<NumberInfo> numbers = getInstance().getContectNumber(contactId);
	            conv.setNumberList(numbers);
	        }
	    }
	}
}
