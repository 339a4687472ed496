/*
 * Implements ConversationDao over the ConversationDbHelper singleton, with most methods passing
 * straight through. The main logic is queryConversationHaxExist, which picks a lookup by chat type
 * (jid, phone number with +7 / 8 prefix variants, or contact id), builds a new Conversation
 * through OneboxController when nothing matches, records whether the object came from the
 * database, and then fills its number list. Phone lookups go through queryConversationByNumber,
 * which itself retries prefix variants, so one call can issue several database queries. Deleting
 * by session id also removes that session's messages through the MessageDao held by
 * OneboxController.
 */
package com.ralrovik.ums.onebox.logic.dao.impl;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.dao.ConversationDao;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.NumberInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationDaoImpl implements ConversationDao {

	/**
	 * Fetched once in the constructor; every query and update below goes through it.
	 */
	private ConversationDbHelper conversationDbHelper;

	public ConversationDaoImpl() {
		conversationDbHelper = ConversationDbHelper.getInstance();
	}

	/**
	 * 返回 conversation 在数据库中查找结果 实体对象的可能性：1>无匹配 2>单号码匹配 3>多号码匹配
	 */
	@Override
	public Conversation queryConversationHaxExist(int type, String phone,
												  String msgUser, String imserviceId, long contactId) {
		Conversation conversation = null;
		// For the "facebook.im" service the jid is converted with SnsStatusUtils before use, so
		// both the type 1 lookup and the creation of a new conversation below see the converted
		// value.
		if (!StringUtil.isNullOrEmpty(imserviceId)) {
			if (imserviceId.equals("facebook.im")) {
				msgUser = SnsStatusUtils.convertFBJidToUserId(msgUser);
			}
		}
		// Chat type picks the key: 1 looks up by jid, 2 by phone number, 3 and 4 by contact id;
		// any other type finds nothing and falls through to creation.
		switch (type) {
		case 1:
			conversation = queryConversationByJid(msgUser);
			break;

		case 2:

			conversation = queryConversationByNumber(phone);

			// If the number as given misses, the other prefix forms are tried. Example:
			// "+79161234567" tries "89161234567" then "9161234567"; "89161234567" tries
			// "+79161234567" then "9161234567"; "9161234567" tries "+79161234567" then
			// "89161234567".
			if (null == conversation) {

				if (phone.startsWith("+7")) {
					String number = phone.substring(phone.indexOf("+7") + 2);
					conversation = queryConversationByNumber("8" + number);// 先查找当前的数据库的做匹配
					if (conversation == null) {
						conversation = queryConversationByNumber(number);
					}
				} else if (phone.startsWith("8")) {
					String number = phone.substring(phone.indexOf("8") + 1);
					conversation = queryConversationByNumber("+7" + number);// 先查找当前的数据库的做匹配
					if (conversation == null) {
						conversation = queryConversationByNumber(number);
					}
				} else {
					String number = phone;
					conversation = queryConversationByNumber("+7" + number);// 先查找当前的数据库的做匹配
					if (conversation == null) {
						conversation = queryConversationByNumber("8" + number);
					}
				}
			}
			break;
		case 3:
		case 4:
			conversation = queryConversationByContactId(contactId);
			// A found conversation gets its third-party service map attached only when the contact
			// is bound to a third-party service.
			if(conversation != null){
				boolean isBind = ThirdFriendLinkDbHelper.getInstance(
						RalroVikDroid.getContext()).hasBindThirdServiceByContactId(contactId);
				if (isBind) {
					conversation.setImServiceMap(ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext()).queryThirdFriendMapByContactId(contactId + ""));
				}
			}
			break;
		}

		// On no match a Conversation is built in memory but not inserted here; the dbHasData flag
		// tells callers whether the object came from the database or is new.
		if (conversation == null) {
			conversation = OneboxController.getInstance().createConversation(
					type, phone, msgUser, imserviceId, contactId);
			conversation.setDbHasData(false);
		} else {
			conversation.setDbHasData(true);
		}
		// The number list is filled after lookup: for contact chats from the contact's numbers,
		// with the first becoming the chat number (both left unchanged if the contact has none);
		// for phone chats a single entry with the mobile label wrapping the conversation's own
		// number.
		switch (type) {
		case 3:
		case 4:
			List<NumberInfo> numberlist = OneboxController
					.getInstance().getContectNumber(
							conversation.getContactId() + "");
			if (numberlist != null && !numberlist.isEmpty()) {
				conversation.setNumberList((ArrayList<NumberInfo>) numberlist);
				conversation.setChatNumber(numberlist.get(0).getNumber());
			}
			break;
		case 2:
			ArrayList<NumberInfo> numberList2=new ArrayList<NumberInfo>();
			NumberInfo numberInfo=new NumberInfo(RalroVikDroid.getContext().getString(R.string.mobile_txt),conversation.getNumber(),1);
			numberList2.add(numberInfo);
			conversation.setNumberList(numberList2);
			break;
		default:
			break;
		}
		return conversation;
	}

	/**
	 * 直接返回 conversation list
	 * 
	 */
	public synchronized List<Conversation> getConversationList() {
		// Synchronized on this instance, so concurrent callers read the list one at a time.
		return conversationDbHelper.queryConversationList();
	}

	public Conversation queryConversationByNumber(String phone) {
		// The number is normalized with CountryCodeUtil first; on a miss the same +7 / 8 / bare
		// variants are tried directly against the helper, e.g. a normalized "+79161234567" then
		// tries "89161234567" and "9161234567".
		String strFormattedPho = CountryCodeUtil.getStrandNumber(phone);
		Conversation conv = conversationDbHelper
				.queryConversationByNumber(strFormattedPho);
		if (conv == null) {
			if (strFormattedPho.startsWith("+7")) {
				String number = strFormattedPho.substring(strFormattedPho
						.indexOf("+7") + 2);
				conv = conversationDbHelper.queryConversationByNumber("8" + number);// 先查找当前的数据库的做匹配
				if (conv == null) {
					conv = conversationDbHelper.queryConversationByNumber(number);
				}
			} else if (phone.startsWith("8")) {
				String number = strFormattedPho.substring(strFormattedPho
						.indexOf("8") + 1);
				conv = conversationDbHelper.queryConversationByNumber("+7" + number);// 先查找当前的数据库的做匹配
				if (conv == null) {
					conv = conversationDbHelper.queryConversationByNumber(number);
				}
			} else {
				String number = strFormattedPho;
				conv = conversationDbHelper.queryConversationByNumber("+7" + number);// 先查找当前的数据库的做匹配
				if (conv == null) {
					conv = conversationDbHelper.queryConversationByNumber("8" + number);
				}
			}
		}
		return conv;
	}

	public Conversation queryConversationByContactId(long contactId) {
		return conversationDbHelper.queryConversationByContactId(contactId);
	}

	public Conversation queryConversationByJid(String msgUser) {
		return conversationDbHelper.queryConversationByJid(msgUser);
	}

	public int deleteConversationByJidAndServiceType(String friendId,
			String imserviceId) {
		return conversationDbHelper.deleteConversationByJidAndServiceType(
				friendId, imserviceId);
	}

	/**
	 * 更新conversation对象 直接更新该实体
	 */
	public void updateConversation(Conversation conversation) {
		// A null conversation is ignored rather than passed to the helper.
		if (conversation != null) {
			conversationDbHelper.updateConversationData(conversation);
		}
	}

	public void deleteConversationBySessionId(String sessionId) {
		// The conversation row is removed first, then its messages through the MessageDao from
		// OneboxController, so both are cleared for the session.
		conversationDbHelper.deleteConversationBySessionId(sessionId);
		OneboxController.getInstance().getMessageDao()
				.deleteConversationMsgBySessionId(sessionId);
	}

	public void setConversationStatusRead(String sessionId) {
		conversationDbHelper.setConversationStatusRead(sessionId);
	}

	public long insertConversation(Conversation conv) {
		return conversationDbHelper.insertConversationData(conv);
	}

	@Override
	public Conversation queryConByGroupNumber(String roomNumber) {
		return conversationDbHelper.queryConByGroupNumber(roomNumber);

	}

	public int updateConvMsgId(String sessionId, String packetId, String chatNumber) {
		return conversationDbHelper.updateConvMsgId(sessionId, packetId, chatNumber);
	}

	public void updateConvChatType(String sessionId,int type){
		conversationDbHelper.updateConvChatType(sessionId, type);
	}
	
	@Override
	public void deleteAllConversation() {
		conversationDbHelper.deleteAllConversation();
	}

	@Override
	public String queryHasConvByType(int type) {
		return conversationDbHelper.queryHasConvByType(type);
	}

	public List<String> queryAllConvIdList() {
		return conversationDbHelper.queryAllConvIdList();
	}

	@Override
	public void updateMsgIdByConvId(String convId) {
		conversationDbHelper.updateMsgIdByConvId(convId);
	}
	
	/**
	 * This and queryContactIdByPhone are not declared in ConversationDao, so callers reach them
	 * only through ConversationDaoImpl itself.
	 */
	public ArrayList<Conversation> getGroupConversationsByNumber() {

		return conversationDbHelper.getGroupConversations();
	}
	public Long  queryContactIdByPhone(String  strPhone) {
		return conversationDbHelper.queryContactIdByPhone(strPhone);
	}
}
