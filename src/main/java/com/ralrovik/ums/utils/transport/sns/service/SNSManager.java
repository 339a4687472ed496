/*
 * Keeps track of which social-network and IM services the current user has linked, and sends the
 * HTTP requests to the SNS server for feeds, binding, unbinding and posting. Request methods build
 * a URL under SettingManager's SNS base URI and start a background thread. They report back to an
 * ActionHandlerListener. paserSNSInfo turns the JSON replies for each action type into model
 * objects, database rows and result holders that were stored in fields beforehand. pagingInfo
 * saves the next/previous page URLs through SnsIcoUtils and pageInfoMap, and the two paging
 * controllers walk the linked services one at a time using static step counters. The
 * linked-service lists are built lazily from a stored comma-separated bind string and the IM
 * account database.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.DEL_BIND;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.GET_ALL_SNS_ADDR;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.GET_ALL_SNS_FEEDS;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.GET_ALL_SNS_INFO;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.GET_FEED_INFO;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.NEXT_PAGE_FEEDS;
import static com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes.PRE_PAGE_FEEDS;

import com.google.gson.Gson;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.DetailMergeBean;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.sns.model.TextFeedInfo;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ResourceDownloader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.BindAddrInfo;
import com.ralrovik.ums.utils.transport.sns.model.BindInfo;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.GetBindAddrResult;
import com.ralrovik.ums.utils.transport.sns.model.Paging;
import com.ralrovik.ums.utils.transport.sns.model.SendMessageInfo;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BindBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstence. Results are reported with the inherited
 * handleActionSuccess, handleActionFailure and catchException, so every public request method ends
 * in one of these calls on the listener it was given.
 */
public class SNSManager extends BaseAction {
	private static final String TAG = "SNSManager";
	/**
	 * Public flag that nothing in this class sets or reads except its own getter and setter.
	 */
	public boolean hasGetFeeds = false;
	public static final String SNS_POST = "post";
	public static final String SNS_PHOTO = "photo";
	public static final String SNS_VIDEO = "video";
	public static final String SNS_BIG_PHOTO = "big";
	public static final String SNS_LINK = "link";
	public static final String SNS_STATUS = "status";
	public static final String SNS_NOTIFY = "notify";
	public static final String SNS_CHECKIN = "checkin";
	public static final String SNS_AUDIO = "audio";
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_VKONTAKTE = "vkontakte";
	public static final String TYPE_ODNOKLASSNIKI = "odnoklassniki";

	public static final String FB_FRIEND_PAGE = "facebookFriendNextPage";
	public static final String TW_FRIEND_PAGE = "twitterFriendNextPage";
	public static final String TW_FOLLOWED_PAGE = "followedNextPage";
	public static final String INBOX_PAGE = "inboxNextPage";
	public static final String OUTBOX_PAGE = "outboxNextPage";
	public static final String COMMENT_PAGE = "commentNextPage";
	public static final String PRE_INBOX_PAGE = "prePageInbox";
	public static final String OD_FRIEND_PAGE = "odFriendNextPage";
	public static final String VK_FRIEND_PAGE = "vkFriendNextPage";
	public static final String OD_COMMENT_PAGE = "odCommentNextPage";
	public static final String VK_COMMENT_PAGE = "vkCommentNextPage";

	/**
	 * Service codes. SNSALL_TYPE is the one passed with every request sent from this class.
	 */
	public static final int FACEBOOK_TYPE = 1;
	public static final int TWITTER_TYPE = 2;
	public static final int SNSALL_TYPE = 3;
	public static final int OD_TYPE = 4;
	public static final int VK_TYPE = 5;

	/**
	 * resultCode value that every branch of the parsers below treats as success. Any other code
	 * counts as failure unless it is handled on its own, like DEL_BIND_CODE in paserFeedInfo.
	 */
	public static final long SCUESS_CODE = 200001;
	public static final long RETWITTER_CODE = 200003;
	public static final long REPLAY_DM_TO_FOLLOW = 200006;
	public static final long TWITTER_RE = 200056;
	// 仅解除一个sns帐号绑定状态，不注销用户
	public static final long DEL_BIND_CODE = 200061;
	// bind 信息已存在
	public static final long BIND_INFO_EXIST = 200076;
	// 绑定vk帐号成功code
	public static final long VK_BIND_SCUESS_CODE = 200064;
	public static final long REPLAY_DM_TO_FOLLOW_TWO = 200071;
	// dm 不可发跟资料里完全相同的内容
	public static final long DM_CONNOT_SAME_MSG = 200007;
	// token无效
	public static final long TOKEN_UNVAILABLE = 200057;

	public static final long CANNOT_SEND_SAME_MESSAGE = 200016;

	public static final long CONTAINS_ILLEGAL_CHARACTERS = 200043;

	public static final long OD_IMAGE_SMALL_CODE = 200084;

	public static final String GOOGLE_TALK = "googletalk";

	public static final String ODHEADIMG_KEY = "odnoklassniki.ru/res/stub_50x50.gif"; // 标识OD默认头像

	public static final String TYPE_REGISTER_NOTICE = "register_notice";

	public static final String TYEP_SNS_REFRESH = "snsloadsuccess";
	public static final String USERID = "userid";

	public static final String TYPE_DEAFAULT_REFEASH = "deafault";
	public static final String TYPE_UMS = "ums";
	public static final String TYPE_FACEBOOK_IM = "facebook.im";
	public static final String TYPE_MULTIFON_IM = "multifon.im";
	public static final String TYPE_VKONTAKTE_IM = "vkontakte.im";
	public static final String TYPE_ODNOKLASSNIKI_IM = "odnoklassniki.im";
	public static final String TYPE_ICQ_IM = "icq.im";
	public static final String TYPE_MAIL_RU_IM = "mail.ru.im";
	public static final String TYPE_MMS = "mms";

	/**
	 * Ordered list of feed tabs. It is the four networks preceded by the "my_feeds" key, which
	 * also has an icon and a title below.
	 */
	public static final ArrayList<String> SNS_LIST = new ArrayList<String>();

	/**
	 * Used to sort a type into snsServices in addLinkedService and to test for a linked network in
	 * isBindSNSService and checkIsBingSNS.
	 */
	public static final Set<String> SNS_SET = new HashSet<String>(); // 仅SNS
	/**
	 * IM types plus three mail domains added near the end of the static block. TYPE_VKONTAKTE_IM
	 * has an icon, a title and a rank but is not in this set, so addLinkedService puts it into
	 * linkedSNS only and into neither category list.
	 */
	public static final Set<String> IM_SET = new HashSet<String>();
	public static final ArrayList<String> IM_LIST = new ArrayList<String>();
	public static final ArrayList<String> EMAIL_LIST = new ArrayList<String>();
	public static final Set<String> EMAIL_SET = new HashSet<String>();
	/**
	 * Union of SNS_TITLE_MAP and IM_TITLE_MAP, filled in the static block after both of them.
	 */
	public static final Map<String, Integer> SNS_STRING_MAP = new HashMap<String, Integer>();
	public static final Map<String, Integer> SNS_TITLE_MAP = new HashMap<String, Integer>();
	public static final Map<String, Integer> IM_TITLE_MAP = new HashMap<String, Integer>();
	/**
	 * Facebook and facebook.im share rank 2, so results for the two are given the same position
	 * value.
	 */
	public static final Map<String, Integer> THIRD_FRIEND_ORDER = new HashMap<String, Integer>();// 记录好友查找结果列表的排序顺序
	public static final Set<String> ALL_SNS_SET = new HashSet<String>();
	public static final Map<String, Integer> SNS_MEDIUM_DRAWABLE_MAP = new HashMap<String, Integer>();// 大图标
	/**
	 * String resource ids used as labels for each kind of contact detail field.
	 */
	public static final Map<DetailMergeBean.PhoneType, Integer> CONTACT_TYPE_TABLE = new HashMap<DetailMergeBean.PhoneType, Integer>();
	public static final Map<String, Integer> SNS_DRAWABLE_MAP = new HashMap<String, Integer>();// 特大图标
	public static final Map<String, Integer> SNS_SMALL_DRAWABLE_MAP = new HashMap<String, Integer>();//小图标

	public static String facebookNextPageURl = null;
	public static String twitterNextPageURL = null;

	static {
		// Runs once when the class loads. All maps and sets here are keyed by the same type
		// strings as the TYPE_ constants, so a type read from the server or from storage can be
		// looked up directly.
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_FACEBOOK, R.drawable.ico_facebook26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_TWITTER, R.drawable.ico_twitter26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_VKONTAKTE, R.drawable.ico_b26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI, R.drawable.ico_od26);
		SNS_MEDIUM_DRAWABLE_MAP.put(GOOGLE_TALK, R.drawable.ico_talk26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI_IM, R.drawable.ico_od26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_VKONTAKTE_IM, R.drawable.ico_b26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_MAIL_RU_IM, R.drawable.ico_mailru26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_MULTIFON_IM, R.drawable.ico_multifon26);
		SNS_MEDIUM_DRAWABLE_MAP.put(TYPE_FACEBOOK_IM, R.drawable.ico_facebook26);

		SNS_SMALL_DRAWABLE_MAP.put(TYPE_FACEBOOK, R.drawable.ico_facebook18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_TWITTER, R.drawable.ico_twitter18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_VKONTAKTE, R.drawable.ico_b18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI, R.drawable.ico_od18);
		SNS_SMALL_DRAWABLE_MAP.put(GOOGLE_TALK, R.drawable.ico_talk18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI_IM, R.drawable.ico_od18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_VKONTAKTE_IM, R.drawable.ico_b18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_MAIL_RU_IM, R.drawable.ico_mailru18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_MULTIFON_IM, R.drawable.ico_multifon18);
		SNS_SMALL_DRAWABLE_MAP.put(TYPE_FACEBOOK_IM, R.drawable.ico_facebook18);
		
		SNS_DRAWABLE_MAP.put(TYPE_FACEBOOK, R.drawable.ico_facebook48);
		SNS_DRAWABLE_MAP.put(TYPE_TWITTER, R.drawable.ico_twitter48);
		SNS_DRAWABLE_MAP.put(TYPE_VKONTAKTE, R.drawable.ico_b48);
		SNS_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI, R.drawable.ico_od48);
		// "direct_message" and "my_feeds" are extra keys that are not service types. They exist
		// only to give those entries an icon.
		SNS_DRAWABLE_MAP.put("direct_message", R.drawable.sns_twitter);
		SNS_DRAWABLE_MAP.put("my_feeds", R.drawable.mix_person);
		SNS_DRAWABLE_MAP.put(GOOGLE_TALK, R.drawable.ico_talk48);
		SNS_DRAWABLE_MAP.put(TYPE_VKONTAKTE_IM, R.drawable.bim48);
		SNS_DRAWABLE_MAP.put(TYPE_MAIL_RU_IM, R.drawable.add_services_ico_mail64);
		SNS_DRAWABLE_MAP.put(TYPE_MULTIFON_IM, R.drawable.ico_multifon48);
		SNS_DRAWABLE_MAP.put(TYPE_FACEBOOK_IM, R.drawable.ico_facebook48);
		SNS_DRAWABLE_MAP.put(TYPE_ODNOKLASSNIKI_IM, R.drawable.ico_od48);
		SNS_DRAWABLE_MAP.put(TYPE_ICQ_IM, R.drawable.ico_icq48);
		// From here on the keys are mail domains rather than service types, and several domains
		// share one icon.
		SNS_DRAWABLE_MAP.put("ralrovik.com", R.drawable.ico_multifon48);
		SNS_DRAWABLE_MAP.put("gmail.com", R.drawable.ico_gmail64);
		SNS_DRAWABLE_MAP.put("mail.ru", R.drawable.profile_mail_ru_48);
		SNS_DRAWABLE_MAP.put("list.ru", R.drawable.profile_mail_ru_48);
		SNS_DRAWABLE_MAP.put("inbox.ru", R.drawable.profile_mail_ru_48);
		SNS_DRAWABLE_MAP.put("bk.ru", R.drawable.profile_mail_ru_48);
		SNS_DRAWABLE_MAP.put("rambler.ru", R.drawable.rambler_ru);
		SNS_DRAWABLE_MAP.put("yandex.ru", R.drawable.yandex_ru);
		SNS_DRAWABLE_MAP.put("autorambler.ru", R.drawable.rambler_ru);
		SNS_DRAWABLE_MAP.put("lenta.ru", R.drawable.rambler_ru);
		SNS_DRAWABLE_MAP.put("myrambler.ru", R.drawable.rambler_ru);
		SNS_DRAWABLE_MAP.put("r0.ru", R.drawable.rambler_ru);
		SNS_DRAWABLE_MAP.put("ro.ru", R.drawable.rambler_ru);

		SNS_TITLE_MAP.put(TYPE_FACEBOOK, R.string.sns_facebook);
		SNS_TITLE_MAP.put(TYPE_TWITTER, R.string.sns_twitter);
		SNS_TITLE_MAP.put(TYPE_VKONTAKTE, R.string.vkon);
		SNS_TITLE_MAP.put(TYPE_ODNOKLASSNIKI, R.string.sns_odn);
		SNS_TITLE_MAP.put("my_feeds", R.string.my_sns);

		IM_TITLE_MAP.put(GOOGLE_TALK, R.string.sns_google_talk);
		IM_TITLE_MAP.put(TYPE_ODNOKLASSNIKI_IM, R.string.odnoklass_chat);
		IM_TITLE_MAP.put(TYPE_VKONTAKTE_IM, R.string.vkontakte_chat);
		IM_TITLE_MAP.put(TYPE_MAIL_RU_IM, R.string.sns_mail_ru);
		IM_TITLE_MAP.put(TYPE_MULTIFON_IM, R.string.multifon_chat); // ralrovik
																	// chat
		IM_TITLE_MAP.put(TYPE_FACEBOOK_IM, R.string.sns_facebook_chat);
		IM_TITLE_MAP.put(TYPE_ICQ_IM, R.string.icq_chat);

		// Must follow the filling of both title maps. Their key sets do not overlap, so the order
		// of the two putAll calls changes nothing.
		SNS_STRING_MAP.putAll(SNS_TITLE_MAP);
		SNS_STRING_MAP.putAll(IM_TITLE_MAP);

		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.HEADINFO, R.string.avatar);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.ADRS, R.string.more_email_setting_bound_address);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.BRITH, R.string.birthday);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.EMAIL, R.string.email);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.NAME, R.string.phone_name);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.NOTE, R.string.contact_note);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.ORG, R.string.organization);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.PHONE, R.string.phone_number);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.SEX, R.string.gender);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.THIRDPART, R.string.link_service);
		CONTACT_TYPE_TABLE.put(DetailMergeBean.PhoneType.WEBURL, R.string.title_homepage);

		SNS_SET.add(TYPE_FACEBOOK);
		SNS_SET.add(TYPE_ODNOKLASSNIKI);
		SNS_SET.add(TYPE_TWITTER);
		SNS_SET.add(TYPE_VKONTAKTE);

		// "my_feeds" is added first so it sits at index 0, ahead of the four networks.
		SNS_LIST.add("my_feeds");
		SNS_LIST.add(TYPE_FACEBOOK);
		SNS_LIST.add(TYPE_ODNOKLASSNIKI);
		SNS_LIST.add(TYPE_TWITTER);
		SNS_LIST.add(TYPE_VKONTAKTE);

		IM_SET.add(GOOGLE_TALK);
		IM_SET.add(TYPE_ICQ_IM);
		IM_SET.add(TYPE_ODNOKLASSNIKI_IM);
		IM_SET.add(TYPE_MAIL_RU_IM);
		IM_SET.add(TYPE_MULTIFON_IM);
		IM_SET.add(TYPE_FACEBOOK_IM);

		IM_LIST.add(TYPE_MULTIFON_IM);
		IM_LIST.add(TYPE_MAIL_RU_IM);
		IM_LIST.add(TYPE_FACEBOOK_IM);
		IM_LIST.add(GOOGLE_TALK);
		IM_LIST.add(TYPE_ICQ_IM);
		IM_LIST.add(TYPE_ODNOKLASSNIKI_IM);

		THIRD_FRIEND_ORDER.put(TYPE_MULTIFON_IM, 0);
		THIRD_FRIEND_ORDER.put(TYPE_MAIL_RU_IM, 1);
		THIRD_FRIEND_ORDER.put(TYPE_FACEBOOK_IM, 2);
		THIRD_FRIEND_ORDER.put(GOOGLE_TALK, 3);
		THIRD_FRIEND_ORDER.put(TYPE_ODNOKLASSNIKI_IM, 4);
		THIRD_FRIEND_ORDER.put(TYPE_VKONTAKTE_IM, 5);
		THIRD_FRIEND_ORDER.put(TYPE_ICQ_IM, 6);
		THIRD_FRIEND_ORDER.put(TYPE_FACEBOOK, 2);
		THIRD_FRIEND_ORDER.put(TYPE_ODNOKLASSNIKI, 7);
		THIRD_FRIEND_ORDER.put(TYPE_TWITTER, 8);
		THIRD_FRIEND_ORDER.put(TYPE_VKONTAKTE, 9);

		// Adding these domains to IM_SET makes addLinkedService file them under imServices and
		// lets checkIsBingSNS report them as bound.
		IM_SET.add("ralrovik.com");
		IM_SET.add("gmail.com");
		IM_SET.add("mail.ru");

		EMAIL_LIST.add("gmail.com");
		EMAIL_LIST.add("mail.ru");
		EMAIL_LIST.add("yandex.ru");
		EMAIL_LIST.add("rambler.ru");

		// Built last so that it also holds the mail domains added to IM_SET above.
		ALL_SNS_SET.addAll(SNS_SET);
		ALL_SNS_SET.addAll(IM_SET);
	}

	/**
	 * Own user ids on each linked network. The list is created lazily, and addMySNSID skips
	 * duplicates.
	 */
	private List<String> mySNSID;
	/**
	 * Parser that turns the server's JSON objects into Activity, BindInfo, BindAddrInfo and Paging
	 * beans.
	 */
	private JSONParse parse = new JSONParse();
	private static SNSManager onlyInstance = null;
	/**
	 * Entries are set to true by addLinkedService when a type is newly added. A type with no entry
	 * reads as false in isLastClickService.
	 */
	private Map<String, Boolean> linkIsCheck;// 记录某个第三方新服务是否刚刚点击绑定的
	/**
	 * Every linked type, SNS and IM together. It is null until the first getLinkedSNS, which then
	 * loads it from storage.
	 */
	private List<String> linkedSNS;
	/**
	 * Index of the service being paged in snsList or snsServices. These counters are static and
	 * reset at the start of each paging run, so only one run's position is kept at a time.
	 */
	private static int nextPagestep = 0;
	private static int prePagestep = 0;
	/**
	 * Running count of new items from a previous-page run. It is reset by getPrePageFeed and
	 * getPrePageFeedByType and increased in the PRE_PAGE_FEEDS branch of paserSNSInfo.
	 */
	private static int preCount = 0;
	/**
	 * Number of empty Facebook status items in the most recently parsed Facebook result. It is
	 * subtracted from preCount.
	 */
	private static int facebookCount = 0;

	/**
	 * Result holders that paserSNSInfo fills for BIND_BODY, GET_ALL_SNS_INFO and GET_ALL_SNS_ADDR.
	 * bindAccount and getBindAddress store theirs before sending, so a second call made before the
	 * reply arrives replaces the holder the reply is written into.
	 */
	private BindBody bindBody;
	private BindResult bindResult;
	private GetBindAddrResult getBindAddrResult;
	/**
	 * Static although its accessors are instance methods, so the value is shared by the whole
	 * process.
	 */
	private static boolean isSnsServiceStart = false;
	private SnsHeadPhotoManager headManager = null;

	/**
	 * Meaningful after a previous-page run has finished: the new items seen, minus the empty
	 * Facebook statuses.
	 */
	public int getPreCount() {
		return preCount;
	}

	public void setSnsServiceStart(boolean bSnsServiceStart) {

		isSnsServiceStart = bSnsServiceStart;
		LogUtil.e("sns", "_______-___-----______" + "isSnsServiceStart :" + bSnsServiceStart);
	}

	public boolean isSnsServiceStartMethod() {
		return isSnsServiceStart;
	}

	public List<String> getMySNSID() {
		if (mySNSID == null)
			mySNSID = new ArrayList<String>();
		return mySNSID;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SNSManager getInstence() {

		if (onlyInstance == null) {
			onlyInstance = new SNSManager();
		}
		return onlyInstance;
	}

	private SNSManager() {
		super();
	}

	public String getLastHeadModifySnsType() {
		return lastHeadModifySnsType;
	}

	public void setLastHeadModifySnsType(String lastHeadModifySnsType) {
		this.lastHeadModifySnsType = lastHeadModifySnsType;
	}

	/**
	 * Defaults to TYPE_UMS until a setter call changes it.
	 */
	private String lastHeadModifySnsType = TYPE_UMS;

	/**
	 * Category views of linkedSNS, in the order the types were added. getPrePageFeed,
	 * getAllFeedList and PrePageController iterate snsServices by index.
	 */
	private List<String> snsServices = new ArrayList<String>();
	private List<String> imServices = new ArrayList<String>();

	public enum ThridServiceType {
		SNSSERVICE, IMSERVICE, EMAILSERVICE, ALL, SNSANDIM
	}

	/**
	 * Empties the lists but keeps linkedSNS non-null, so a later getLinkedSNS returns the empty
	 * list without reloading. initServiceList must be called to fill it again.
	 */
	public synchronized void clearLinkedSNS() {
		if (linkedSNS != null)
			linkedSNS.clear();
		snsServices.clear();
		imServices.clear();
		if (mySNSID != null)
			mySNSID.clear();
	}

	/**
	 * Clears only the IM category. The IM types stay in linkedSNS, so checkIsBingSNS still reports
	 * them as bound.
	 */
	public synchronized void clearImList() {
		if (imServices != null)
			imServices.clear();
	}

	/**
	 * Removes only the four network types from linkedSNS and keeps IM entries. Removing through
	 * the iterator avoids a ConcurrentModificationException during the loop.
	 */
	public synchronized void clearSnsList() {
		if (linkedSNS != null) {
			Iterator<String> it = linkedSNS.iterator();
			while (it.hasNext()) {
				String type = it.next();
				if (type.equals(TYPE_FACEBOOK) || type.equals(TYPE_TWITTER) || type.equals(TYPE_ODNOKLASSNIKI)
						|| type.equals(TYPE_VKONTAKTE)) {
					it.remove();
				}
			}
		}
		snsServices.clear();

		if (mySNSID != null)
			mySNSID.clear();
	}

	/**
	 * Creates linkedSNS before calling initServiceList. This matters because initServiceList
	 * reaches addLinkedService, which calls back into this method; with a non-null list that inner
	 * call returns at once instead of starting another load.
	 */
	public List<String> getLinkedSNS() {

		LogUtil.d(TAG, ">>>>>>>>>>>>>>>getLinkedSNS<<<<<<<<<<<<<<");
		if (linkedSNS == null) {
			LogUtil.i(TAG, "sns list init all !!");
			linkedSNS = new ArrayList<String>();
			initServiceList();
		}
		return linkedSNS;
	}

	public Map<String, Boolean> getTheServiceIsCheck() {
		if (linkIsCheck == null)
			linkIsCheck = new HashMap<String, Boolean>();
		return linkIsCheck;
	}

	/**
	 * Boolean.TRUE.equals turns a missing entry or a null value into false.
	 */
	public boolean isLastClickService(String type) {
		return Boolean.TRUE.equals(getTheServiceIsCheck().get(type));
	}

	public void setLastClickService(String type, boolean isLastClick) {
		getTheServiceIsCheck().put(type, isLastClick);
		return;
	}

	/**
	 * Duplicates are ignored, so the last-click flag is set only the first time a type is added. A
	 * type found in neither SNS_SET nor IM_SET goes into linkedSNS only.
	 */
	public synchronized void addLinkedService(String type) {
		if (!getLinkedSNS().contains(type)) {
			this.getLinkedSNS().add(type);
			setLastClickService(type, true);
		}

		if (SNS_SET.contains(type)) {
			if (!snsServices.contains(type))
				snsServices.add(type);
		} else if (IM_SET.contains(type)) {
			if (!imServices.contains(type))
				imServices.add(type);
		}
	}

	public synchronized void addMySNSID(String mySnsId) {
		if (!this.getMySNSID().contains(mySnsId))
			this.getMySNSID().add(mySnsId);
	}

	/**
	 * addLinkedService puts a type into at most one category list, which is why this check is
	 * if/else. mySNSID and the last-click flag are left untouched.
	 */
	public synchronized void removeLinkedService(String type) {

		if (linkedSNS != null && linkedSNS.contains(type))
			this.getLinkedSNS().remove(type);
		if (snsServices.contains(type))
			snsServices.remove(type);
		else if (imServices.contains(type))
			imServices.remove(type);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this manager's state.
	 */
	public synchronized List<String> getSNSService() {
		return snsServices;
	}

	public synchronized List<String> getIMService() {
		return imServices;
	}

	/**
	 * Next-page URLs for inbox, outbox, friend and comment lists, keyed by the *_PAGE constants. A
	 * null value means there is no further page. The four network types are stored here only as
	 * null, when a feed reply has no paging object.
	 */
	private static Map<String, String> pageInfoMap = new HashMap<String, String>();
	/**
	 * Service types that still have a next page, loaded by getNextPageFeed and read by
	 * NexPageController as it advances.
	 */
	private static List<String> snsList = null;

	public static Map<String, String> getPageInfoMap() {
		return pageInfoMap;
	}

	public boolean isHasGetFeeds() {
		return hasGetFeeds;
	}

	public void setHasGetFeeds(boolean hasGetFeeds) {
		this.hasGetFeeds = hasGetFeeds;
	}

	/**
	 * Returns false when nothing is linked or when the type is in neither SNS_SET nor IM_SET. For
	 * example "gmail.com" is in IM_SET, so it counts once linked.
	 */
	public boolean checkIsBingSNS(String type) {
		LogUtil.d(TAG, ">>>>>>>>>>>>>>>checkIsBingSNS<<<<<<<<<<<<<<");
		boolean isBing = false;
		List<String> lstSNS = getLinkedSNS();
		LogUtil.d(TAG, "snsList.size==" + lstSNS.size());
		if (lstSNS.size() > 0) {
			if (SNS_SET.contains(type) || IM_SET.contains(type)) {
				isBing = lstSNS.contains(type);
			}
		}

		return isBing;
	}

	/**
	 * True as soon as any one of the four networks is linked; IM and mail types are ignored.
	 */
	public boolean isBindSNSService() {

		List<String> lstSNS = getLinkedSNS();
		boolean isBind = false;
		Iterator<String> iter = SNS_SET.iterator();
		while (iter.hasNext()) {
			String sns = iter.next();
			if (lstSNS.contains(sns)) {
				isBind = true;
				break;
			}
		}
		return isBind;
	}

	private String imgStr = null;

	/**
	 * 按url获取头像图片并保存到本地
	 * 
	 * @param listener
	 * @param url
	 */
	public void uploadImgByURLtoPath(ActionHandlerListener listener, String fileName, String url, String strImg,
			String snsType) {
		// An empty URL fails on the caller's thread, before any thread is started.
		if (StringUtil.isNullOrEmpty(url)) {
			handleActionFailure(ActionTypes.UPLOAD_IMG, ErrorTypes.ERROR_PARAMETER_INVALID, "url不能为空", listener);
		} else {
			// An Odnoklassniki URL containing the default-avatar marker is not downloaded, and the
			// call still reports success.
			if (TYPE_ODNOKLASSNIKI.equals(snsType) && url.contains(ODHEADIMG_KEY)) {
				handleActionSuccess(ActionTypes.UPLOAD_IMG, null, listener);
				return;
			}
			// imgStr keeps the latest value. Each worker thread is given its own copy of strImg,
			// so a later call does not change the value an earlier download stores.
			imgStr = strImg;
			// When ResourceDownloader rejects the URL, no download starts and the call reports
			// success.
			if (!ResourceDownloader.singleton.checkUrl(url)) {
				handleActionSuccess(ActionTypes.UPLOAD_IMG, null, listener);
				return;
			}
			UploadImgtoPathThread task = new UploadImgtoPathThread(url, fileName, ActionTypes.UPLOAD_IMG, listener,
					snsType);
			task.imgStr = strImg;
			new Thread(task).start();
		}
	}

	/**
	 * Worker for one avatar download. It reports to the listener from its own thread.
	 */
	class UploadImgtoPathThread implements Runnable {
		private ActionTypes actionType = null;
		private ActionHandlerListener listener;
		private String url;
		private String fileName;
		private String snsType;
		private String imgStr;

		UploadImgtoPathThread(String url, String fileName, ActionTypes actionType, ActionHandlerListener listener,
				String snsType) {
			this.listener = listener;
			this.url = url;
			this.actionType = actionType;
			this.fileName = fileName;
			this.snsType = snsType;
		}

		@Override
		public void run() {
			try {
				// removeUrl runs on both the normal path and the exception path, after the
				// download attempt.
				boolean result = HttpUtil.uploadImg(url, fileName, snsType);
				ResourceDownloader.singleton.removeUrl(url);
				if (result) {
					// On success the friend rows whose head image matches this URL are updated
					// with this task's imgStr, and the cached image under the HeadImageInfo key is
					// evicted so the next load reads the new file.
					ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdFriendHeadImage(
							imgStr, url);
					HeadImageInfo headImageInfo = new HeadImageInfo(fileName, snsType);
					ImageLoader.getInstance().removeImage(headImageInfo.getKey());
					handleActionSuccess(actionType, null, listener);
				} else {
					handleActionFailure(actionType, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "UploadImgtoPathThread Exception: ", e);
				ResourceDownloader.singleton.removeUrl(url);
				handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			}
		}

	}

	/**
	 * sns某一条feed的详情
	 * 
	 * @param userid
	 * @param feedid
	 * @param listener
	 * @param snsType
	 * @param feedInfo
	 */
	public void getFeedInfo(String userid, String feedid, ActionHandlerListener listener, String snsType,
			FeedInfo feedInfo) {
		// URL form: <sns uri>/activities/<userid>/<feedid>?snsdomain=<type>, for example userid
		// u1, feedid f9 and twitter give .../activities/u1/f9?snsdomain=twitter. The FeedInfo is
		// handed to the runnable and is what the GET_FEED_INFO branch of paserSNSInfo fills.
		StringBuffer path = new StringBuffer();
		path.append(SettingManager.getInstance().getSNSUri()).append("/" + "activities" + "/").append(userid + "/")
				.append(feedid).append("?snsdomain=").append(snsType);
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(),
				path.toString(), null, SNSALL_TYPE, GET_FEED_INFO, listener, feedInfo)).start();
	}

	/**
	 * 得到下一页的feed
	 * 
	 * @param listener
	 */
	public void getNextPageFeed(ActionHandlerListener listener) {
		// Starts a next-page run. The list of types is replaced and the step is reset to 0, and
		// each type's URL is read from SnsIcoUtils under the key "next_" plus the type.
		snsList = FeedListDbHelper.getInstance().getNeedReqFeedType();
		LogUtil.i("sns", "new page request size == " + snsList.size());
		if (snsList.size() == 0) {
			handleActionSuccess(NEXT_PAGE_FEEDS, null, listener);
		} else {
			nextPagestep = 0;
			String url = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
					"next_" + snsList.get(nextPagestep));
			if (!StringUtil.isNullOrEmpty(url)) {
				if ((HttpUtil.snsIsHttps && url.startsWith("http://"))
						|| (!HttpUtil.snsIsHttps && url.startsWith("https://"))) {
					url = null;
					SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(
							"next_" + snsList.get(nextPagestep), null);
				}
			}
			LogUtil.i("tag", "next page url ==" + url);
			NexPageController controller = new NexPageController(listener);
			// With a null URL getNextPageFeeds reports success straight to the controller, so
			// every step advances the chain whether or not a request is made.
			getNextPageFeeds(controller, url);
		}
	}

	/**
	 * Chains one request per type in snsList. Each callback, success or failure, advances
	 * nextPagestep and requests the next type. When the step equals the list size, NEXT_PAGE_FEEDS
	 * success goes to the original listener. With three types the callbacks move the step to 1, 2
	 * and then 3, which ends the run, so one failing network does not stop the others.
	 */
	class NexPageController implements ActionHandlerListener {
		private ActionHandlerListener listener;

		NexPageController(ActionHandlerListener listener) {
			this.listener = listener;
		}

		@Override
		public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
			nextPagestep = nextPagestep + 1;
			// When the step has passed the list size, neither branch runs and nothing is reported.
			if (nextPagestep < snsList.size()) {
				String url = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
						"next_" + snsList.get(nextPagestep));
				if (!StringUtil.isNullOrEmpty(url)) {
					if (!StringUtil.isNullOrEmpty(url)) {
						if ((HttpUtil.snsIsHttps && url.startsWith("http://"))
								|| (!HttpUtil.snsIsHttps && url.startsWith("https://"))) {
							url = null;
							SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(
									"next_" + snsList.get(nextPagestep), null);
						}
					}
				}
				LogUtil.i("tag", "next page url ==" + url);
				NexPageController controller = new NexPageController(listener);
				getNextPageFeeds(controller, url);
			} else if (nextPagestep == snsList.size()) {
				// The run still ends in success even when the last service failed, but with no
				// message.
				handleActionSuccess(NEXT_PAGE_FEEDS, null, listener);
			}

		}

		@Override
		public void actionSuccess(ActionTypes action, String msg) {
			nextPagestep = nextPagestep + 1;
			if (nextPagestep < snsList.size()) {
				String url = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
						"next_" + snsList.get(nextPagestep));
				if (!StringUtil.isNullOrEmpty(url)) {
					if ((HttpUtil.snsIsHttps && url.startsWith("http://"))
							|| (!HttpUtil.snsIsHttps && url.startsWith("https://"))) {
						url = null;
						SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(
								"next_" + snsList.get(nextPagestep), null);
					}
				}
				LogUtil.i("tag", "next page url ==" + url);
				NexPageController controller = new NexPageController(listener);
				getNextPageFeeds(controller, url);
			} else if (nextPagestep == snsList.size()) {
				// Only the last service's message reaches the original listener.
				handleActionSuccess(NEXT_PAGE_FEEDS, msg, listener);
			}
		}

	}

	/**
	 * 得到上一页的feed，依次请求每个已绑定的sns服务
	 * 
	 * @param listener
	 */
	public void getPrePageFeed(ActionHandlerListener listener) {
		// Walks snsServices in order starting at index 0 and resets preCount. With no linked
		// networks it fails at once with ERROR_PARAMETER_INVALID.
		preCount = 0;
		prePagestep = 0;
		int size = getSNSService().size();
		if (size > 0) {
			String preSnsType = getSNSService().get(prePagestep);
			sendPrePageFeed(listener, preSnsType);
		} else {
			handleActionFailure(PRE_PAGE_FEEDS, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}

	}

	/**
	 * 得到指定sns服务上一页的feed
	 * 
	 * @param listener
	 */
	public void getPrePageFeedByType(ActionHandlerListener listener, String snsType) {
		// A single request that does not go through PrePageController. Odnoklassniki always asks
		// for the home feed. Other types use the stored "pre_" URL and fall back to the home feed
		// when none is stored or its scheme does not match. For example vkontakte with nothing
		// stored requests <sns uri>/people/me/home?snsdomain=vkontakte.
		preCount = 0;
		if (StringUtil.isNullOrEmpty(snsType)) {
			handleActionSuccess(PRE_PAGE_FEEDS, null, listener);
		} else {
			String prePage = null;
			if (TYPE_ODNOKLASSNIKI.equals(snsType)) {
				prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + snsType;
			} else {
				prePage = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("pre_" + snsType);
				if (StringUtil.isNullOrEmpty(prePage)) {
					prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + snsType;
				} else {
					if ((HttpUtil.snsIsHttps && prePage.startsWith("http://"))
							|| (!HttpUtil.snsIsHttps && prePage.startsWith("https://"))) {
						prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + snsType;
					}
				}
			}

			new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), prePage,
					null, SNSALL_TYPE, PRE_PAGE_FEEDS, listener)).start();
		}
	}

	/**
	 * 请求某个sns服务上一页的feed
	 * 
	 * @param listener
	 */
	private void sendPrePageFeed(ActionHandlerListener listener, String preSnsType) {

		// Uses the same URL choice as getPrePageFeedByType and then sends the request with a
		// PrePageController, which moves the run on to the next service.
		if (StringUtil.isNullOrEmpty(preSnsType)) {
			handleActionSuccess(PRE_PAGE_FEEDS, null, listener);
		} else {
			String prePage = null;
			if (!StringUtil.isNullOrEmpty(preSnsType) && !TYPE_ODNOKLASSNIKI.equals(preSnsType)) {
				prePage = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("pre_" + preSnsType);
				if (StringUtil.isNullOrEmpty(prePage)) {
					prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + preSnsType;
				} else {
					if ((HttpUtil.snsIsHttps && prePage.startsWith("http://"))
							|| (!HttpUtil.snsIsHttps && prePage.startsWith("https://"))) {
						prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + preSnsType;
					}
				}
			} else if (TYPE_ODNOKLASSNIKI.equals(preSnsType)) {
				prePage = SettingManager.getInstance().getSNSUri() + "/people/me/home?snsdomain=" + preSnsType;
			}
			getPrePageFees(new PrePageController(listener), prePage);
		}
	}

	/**
	 * Unlike the next-page controller, a failure on the first service ends the whole run with that
	 * failure, while later failures skip ahead. The size is read again from the live snsServices
	 * on each callback, so linking or unlinking a network mid-run moves the end point. The final
	 * else covers a step that has passed the size.
	 */
	class PrePageController implements ActionHandlerListener {
		private ActionHandlerListener listener;

		PrePageController(ActionHandlerListener listener) {
			this.listener = listener;
		}

		@Override
		public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
			if (prePagestep == 0) {
				handleActionFailure(PRE_PAGE_FEEDS, errorType, errorMsg, listener);
			} else {
				prePagestep = prePagestep + 1;
				int size = getSNSService().size();
				if (prePagestep < size) {
					String preSnsType = getSNSService().get(prePagestep);
					sendPrePageFeed(listener, preSnsType);
				} else if (prePagestep == size) {
					handleActionSuccess(PRE_PAGE_FEEDS, null, listener);
				} else {
					handleActionSuccess(PRE_PAGE_FEEDS, null, listener);
				}
			}
		}

		@Override
		public void actionSuccess(ActionTypes action, String msg) {
			prePagestep = prePagestep + 1;
			int size = getSNSService().size();
			if (prePagestep < size) {
				String preSnsType = getSNSService().get(prePagestep);
				sendPrePageFeed(listener, preSnsType);
			} else if (prePagestep == size) {
				handleActionSuccess(PRE_PAGE_FEEDS, msg, listener);
			} else {
				handleActionSuccess(PRE_PAGE_FEEDS, null, listener);
			}
		}

	}

	/**
	 * An empty URL or a scheme that does not match snsIsHttps reports success at once, with the
	 * action value inherited from BaseAction. Otherwise the brace part of the URL is encoded by
	 * nextPageEncoder before the GET is sent.
	 */
	public void getNextPageFeeds(ActionHandlerListener listener, String nextPageUrl) {
		if (StringUtil.isNullOrEmpty(nextPageUrl)) {
			handleActionSuccess(action, null, listener);
		} else if ((HttpUtil.snsIsHttps && nextPageUrl.startsWith("http://"))
				|| (!HttpUtil.snsIsHttps && nextPageUrl.startsWith("https://"))) {
			handleActionSuccess(action, null, listener);
			return;
		} else {
			String s = nextPageEncoder(nextPageUrl);
			new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), s, null,
					SNSALL_TYPE, NEXT_PAGE_FEEDS, listener)).start();
		}
	}

	/**
	 * Unlike getNextPageFeeds, there is no scheme check or encoding here. Callers in this class
	 * pass URLs that have already been checked.
	 */
	public void getPrePageFees(ActionHandlerListener listener, String prePageUrl) {
		if (StringUtil.isNullOrEmpty(prePageUrl)) {
			handleActionSuccess(action, null, listener);
		} else {
			new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(),
					prePageUrl, null, SNSALL_TYPE, PRE_PAGE_FEEDS, listener)).start();
		}
	}

	/**
	 * 获取绑定sns帐号的地址
	 * 
	 * @param listener
	 */
	public void bindAccount(ActionHandlerListener listener, BindBody pBindBody, String snsType) {
		// The holder is stored first so that the BIND_BODY branch of paserSNSInfo can write the
		// result code and the returned url into it. Facebook and vkontakte also get
		// &display=touch. For example twitter gives .../bind/snsdomain?snsdomain=twitter.
		bindBody = pBindBody;
		String path = "";
		if (TYPE_FACEBOOK.equals(snsType) || TYPE_VKONTAKTE.equals(snsType)) {
			path = SettingManager.getInstance().getSNSUri() + "/" + "bind" + "/snsdomain?snsdomain=" + snsType
					+ "&display=touch";
		} else {
			path = SettingManager.getInstance().getSNSUri() + "/" + "bind" + "/snsdomain?snsdomain=" + snsType;
		}
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), path, null,
				SNSALL_TYPE, ActionTypes.BIND_BODY, listener)).start();
	}

	/**
	 * 把所有service的帖子请求总加到一起
	 * 
	 * @param listener
	 */
	public void getAllFeedList(ActionHandlerListener listener) {
		// Joins the linked networks with commas. For example [facebook, twitter] gives
		// .../people/me/home?snsdomain=facebook,twitter. With no linked networks the parameter is
		// empty and the request is still sent.
		StringBuffer path = new StringBuffer();
		path.append(SettingManager.getInstance().getSNSUri()).append("/people/me/home?snsdomain=");
		List<String> lstSnsServices = getSNSService();
		int size = lstSnsServices.size();
		for (int i = 0; i < size; i++) {
			if (i == 0)
				path.append(lstSnsServices.get(i));
			else
				path.append(",").append(lstSnsServices.get(i));
		}

		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(),
				path.toString(), null, SNSALL_TYPE, GET_ALL_SNS_FEEDS, listener)).start();
	}

	/**
	 * 得到绑定的sns帐号
	 * 
	 * @param listener
	 */
	public void getBindSnsInfo(final ActionHandlerListener listener, final BindResult pBindResult) {
		// Runs the synchronous overload below on a new thread with GET_ALL_SNS_INFO. Its boolean
		// result is not used.
		new Thread() {
			public void run() {
				getBindSnsInfo(listener, pBindResult, GET_ALL_SNS_INFO);
			}
		}.start();
	}

	/**
	 * 多服务发送文字feed
	 * 
	 * @param listener
	 * @param pTextFeedInfos
	 * @param message
	 * @param snsTypes
	 * @param isFriends
	 */
	public void sendTextFeed(ActionHandlerListener listener, List<TextFeedInfo> pTextFeedInfos, String message,
			List<String> snsTypes, boolean isFriends) {
		// The caller's list is kept by reference. The SEND_TEXT_FEED branch of paserSNSInfo
		// appends one entry per target service to it.
		textFeedInfos = pTextFeedInfos;

		Gson gson = new Gson();
		String request;
		SendMessageInfo sendMessageInfo = new SendMessageInfo();
		sendMessageInfo.setMessage(message);
		// Privacy is "friends" when requested, otherwise "everyone" only when Facebook is among
		// the targets, and an empty string in any other case.
		if (isFriends) {
			sendMessageInfo.setPrivacy("friends");
		} else if (snsTypes.contains(TYPE_FACEBOOK)) {
			sendMessageInfo.setPrivacy("everyone");
		} else {
			sendMessageInfo.setPrivacy("");
		}
		request = gson.toJson(sendMessageInfo);
		try {
			// The JSON is URL-encoded twice. For example "{" becomes "%7B" and then "%257B", and a
			// space becomes "+" and then "%2B". UTF-8 is a charset every Java runtime must
			// support, so the catch is not reached in practice.
			request = URLEncoder.encode(request, "UTF-8");
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		request = "feed=" + request;
		int size = 0;
		String snsService = "";
		// A null or empty target list returns without calling the listener.
		if (snsTypes != null && snsTypes.size() > 0) {
			size = snsTypes.size();
		} else {
			return;
		}
		// Comma-joins the targets. For example [facebook, vkontakte] gives "facebook,vkontakte".
		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				snsService += snsTypes.get(i) + ",";
			} else {
				snsService += snsTypes.get(i);
			}
		}
		String path = SettingManager.getInstance().getSNSUri() + "/" + "activities" + "/me?snsdomain=" + snsService;

		new Thread(new CommonHttpRequestRunnable("POST", AASManager.getInstence().getUserInfo().getToken(), path,
				request, SNSALL_TYPE, ActionTypes.SEND_TEXT_FEED, listener)).start();
	}

	public List<TextFeedInfo> textFeedInfos = null;

	/**
	 * Posts the file and form params to <sns uri>/photo/me/default. The SEND_IMG branch of
	 * paserSNSInfo appends per-service results to pTextFeedInfos, just as for text feeds.
	 */
	public void sendImgToMany(ActionHandlerListener listener, List<TextFeedInfo> pTextFeedInfos, File file,
			Map<String, String> params, List<String> snsTypes) {
		textFeedInfos = pTextFeedInfos;

		String path = SettingManager.getInstance().getSNSUri() + "/" + "photo" + "/me/default";

		new Thread(new CommonHttpRequestRunnable(params, "POST", AASManager.getInstence().getUserInfo().getToken(),
				path, SNSALL_TYPE, file, ActionTypes.SEND_IMG, listener)).start();
	}

	/**
	 * Blocks the calling thread. HttpsUtil or HttpUtil is chosen by snsIsHttps. Returns true only
	 * when resultCode equals SCUESS_CODE; a code other than success is still written into
	 * pBindResult before the failure is reported. A non-numeric resultCode or malformed JSON lands
	 * in the generic catch and goes to catchException.
	 */
	public boolean getBindSnsInfo(ActionHandlerListener listener, BindResult pBindResult, ActionTypes action) {
		boolean success = false;
		if (pBindResult == null) {
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			return success;
		}
		String path = SettingManager.getInstance().getSNSUri() + "/" + "bind";
		try {
			String responseStr = null;
			if (HttpUtil.snsIsHttps) {
				responseStr = HttpsUtil.sendRequestSns("GET", AASManager.getInstence().getUserInfo().getToken(), path,
						null, SNSALL_TYPE);
			} else {
				responseStr = HttpUtil.sendRequestSns("GET", AASManager.getInstence().getUserInfo().getToken(), path,
						null, SNSALL_TYPE);
			}

			if (StringUtil.isNullOrEmpty(responseStr)) {
				handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				return success;
			}
			JSONObject responseObj = new JSONObject(responseStr);
			JSONObject resultObj = responseObj.getJSONObject("results");
			long resultCode = Long.parseLong(resultObj.getString("resultCode"));
			pBindResult.setResultCode(resultCode);
			if (resultCode == SCUESS_CODE) {
				LogUtil.i("TAG", "responseObj" + responseObj.toString());
				JSONArray bindInfos = resultObj.getJSONArray("bindResult");
				List<BindInfo> bindlist = new ArrayList<BindInfo>();
				for (int i = 0; i < bindInfos.length(); i++) {
					bindlist.add(parse.parseBindInfo(bindInfos.getJSONObject(i)));
				}
				pBindResult.setBindInfos(bindlist);
				handleActionSuccess(action, null, listener);
				success = true;
				return success;
			}
			handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);

		} catch (Exception e) {
			LogUtil.e(TAG, "getBindSnsInfo Exception: ", e);
			catchException(action, e, listener);
		}

		return success;
	}

	/**
	 * 获取所有sns的绑定地址
	 * 
	 * @param listener
	 */
	public void getBindAddress(ActionHandlerListener listener, GetBindAddrResult pGetBindAddrResult) {
		// The holder is stored for the GET_ALL_SNS_ADDR branch of paserSNSInfo. That branch reads
		// the address array from the reply's top-level "description", not from "results".
		getBindAddrResult = pGetBindAddrResult;
		String path = SettingManager.getInstance().getSNSUri() + "/" + "bind" + "/" + "public";
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), path, null,
				SNSALL_TYPE, GET_ALL_SNS_ADDR, listener)).start();
	}

	/**
	 * 解绑sns
	 * 
	 * @param listener
	 */
	public void delBind(List<String> snsTypes, ActionHandlerListener listener) {
		// An empty list returns without calling the listener. Types are comma-joined into one
		// DELETE, for example [twitter, vkontakte] gives .../bind?snsdomain=twitter,vkontakte.
		int size = snsTypes.size();
		if (size == 0) {
			return;
		}
		StringBuffer path = new StringBuffer();
		path.append(SettingManager.getInstance().getSNSUri()).append("/" + "bind" + "?snsdomain=");
		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				path.append(snsTypes.get(i)).append(",");
			} else {
				path.append(snsTypes.get(i));
			}
		}
		LogUtil.i("bind", path.toString());
		new Thread(new CommonHttpRequestRunnable("DELETE", AASManager.getInstence().getUserInfo().getToken(), path
				.toString(), null, SNSALL_TYPE, DEL_BIND, listener)).start();
	}

	/**
	 * 解析url中 next pageinfo 需要转换 因为服务器给的，在紧接的请求需要转换一下
	 * 
	 * @param nextPageUrl
	 * @return 编码后的url
	 */
	public static String nextPageEncoder(String nextPageUrl) {
		// Encodes the text from the first "{" up to, but not including, the first "}". For example
		// "a?p={x:1}" gives paginfo "{x:1", and the result is "a?p=%7Bx%3A1}" with the closing
		// brace kept. When there is no "{", or "}" comes first, substring throws, the exception is
		// logged and the URL is returned unchanged.
		try {
			int indexStart = nextPageUrl.indexOf("{");
			int indexEnd = nextPageUrl.indexOf("}");
			String paginfo = nextPageUrl.substring(indexStart, indexEnd);
			String afterencoder = null;
			try {
				afterencoder = URLEncoder.encode(paginfo, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (afterencoder != null)
				nextPageUrl = nextPageUrl.replace(paginfo, afterencoder);

		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		return nextPageUrl;
	}

	/**
	 * 分析sns返回结果
	 * 
	 * @param responseObj
	 * @param actionType
	 * @param listener
	 */
	public void paserSNSInfo(JSONObject responseObj, ActionTypes actionType, ActionHandlerListener listener,
			Object object) {

		// The four bind-related actions read "results"/"resultCode" directly. Every other action
		// expects a "mulitResult" array with one entry per service. A reply holding only "results"
		// is reported as a failure whose message is the result code.
		try {
			if (!GET_ALL_SNS_INFO.equals(actionType) && !GET_ALL_SNS_ADDR.equals(actionType)
					&& !DEL_BIND.equals(actionType) && !ActionHandlerListener.ActionTypes.BIND_BODY.equals(actionType)) {
				if (responseObj.has("mulitResult")) {
					JSONArray mulitResultObj = responseObj.getJSONArray("mulitResult");
					switch (actionType) {
						case GET_ALL_SNS_FEEDS:
						case NEXT_PAGE_FEEDS: {
							// An empty parse counts as failure, and the stored feeds are cleared
							// only after a non-empty parse. A failed refresh therefore keeps the
							// old feeds, while a successful GET_ALL_SNS_FEEDS replaces them and
							// then saves the refresh time and the current user id.
							List<Activity> activitylist = paserFeedInfo(mulitResultObj, actionType);
							if (activitylist.size() == 0) {
								handleActionFailure(actionType, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
								return;
							}
							if (GET_ALL_SNS_FEEDS.equals(actionType)) {
								FeedListDbHelper.getInstance().cleanFeed();
							}
							FeedListDbHelper.getInstance().insertFeedList(activitylist, false);
							if (GET_ALL_SNS_FEEDS.equals(actionType)) {
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String thisDate = df.format(new Date());
								SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("last_feed_home_time",
										thisDate);
								SettingIpUtils.getInstance(RalroVikDroid.getContext()).setLastLoginUserid(
										AASManager.getInstence().getUserInfo().getUserid());
								LogUtil.i("tag", "set userid to xml ==" + AASManager.getInstence().getUserInfo().getUserid());
							}
							handleActionSuccess(actionType, null, listener);
							return;
						}

						case SEND_IMG:
						case SEND_TEXT_FEED: {
							// A missing "result" object makes getJSONObject throw, which ends in
							// the JSONException handler with ERROR_PARSE_DATA.
							for (int i = 0; i < mulitResultObj.length(); i++) {
								TextFeedInfo textFeedInfo = new TextFeedInfo();
								JSONObject resultObj = mulitResultObj.getJSONObject(i);
								textFeedInfo.setSnsType(resultObj.getString("snsdomain"));
								JSONObject activityObj = resultObj.getJSONObject("result");
								if (activityObj != null) {
									textFeedInfo.setResultCode(activityObj.getLong("resultCode"));
								}
								textFeedInfos.add(textFeedInfo);
							}

							// Succeeds if at least one service in the list returned SCUESS_CODE.
							// For example, facebook ok and twitter failing still reports success;
							// per-service codes stay in textFeedInfos for the caller.
							int sizes = textFeedInfos.size();
							boolean sucess = false;
							for (int i = 0; i < sizes; i++) {
								if (textFeedInfos.get(i).getResultCode() == SCUESS_CODE) {
									sucess = true;
									break;
								}
							}
							if (sucess) {
								handleActionSuccess(actionType, null, listener);
							} else {
								handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
							}
							break;
						}
						case PRE_PAGE_FEEDS: {
							// Each pre-page request targets one service, so the type of the first
							// activity is taken for the whole list. An empty list still reports
							// success.
							List<Activity> activitylists = paserFeedInfo(mulitResultObj, actionType);
							int size = activitylists.size();
							if (size > 0) {
								Activity activity = activitylists.get(0);
								String snsType = activity.getSnsType();
								if (!TYPE_ODNOKLASSNIKI.equals(snsType)) {
									// Example: Facebook returns 20 items, 3 of them empty
									// statuses. preCount rises by 20 - 3 = 17, the stored Facebook
									// feeds are deleted because the page is exactly 20 long, and
									// the new items are inserted with the flag true. Odnoklassniki
									// instead always replaces its stored feeds, inserts with false
									// and is not counted.
									preCount += size;
									if ((TYPE_FACEBOOK.equals(snsType) || TYPE_VKONTAKTE.equals(snsType) || TYPE_TWITTER
											.equals(snsType))
											&& size == 20) {
										FeedListDbHelper.getInstance().delFeedByType(snsType);
									}
									if (TYPE_FACEBOOK.equals(snsType)) {
										preCount -= facebookCount;
									}
									FeedListDbHelper.getInstance().insertFeedList(activitylists, true);
								} else {
									FeedListDbHelper.getInstance().delFeedByType(snsType);
									FeedListDbHelper.getInstance().insertFeedList(activitylists, false);
								}

							}

							handleActionSuccess(actionType, null, listener);
							return;

						}
						case GET_FEED_INFO: {
							// Needs the FeedInfo passed through from getFeedInfo and exactly one
							// reply entry. For example, two entries are reported as
							// ERROR_PARSE_DATA.
							FeedInfo feedInfo = null;
							if (object != null) {
								feedInfo = (FeedInfo) object;
							} else {
								handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
								return;
							}
							if (mulitResultObj.length() != 1) {
								handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
								break;
							}
							JSONObject feed = mulitResultObj.getJSONObject(0);
							String snsType = feed.getString("snsdomain");
							JSONObject resutlObj = feed.getJSONObject("result");
							long resultCode = Long.parseLong(resutlObj.getString("resultCode"));
							feedInfo.setResultCode(resultCode);
							if (resultCode == SCUESS_CODE) {
								JSONObject activityObj = resutlObj.getJSONObject("activity");
								// The activity is parsed with the parser for its own network. An
								// unknown snsdomain is a parse failure even when the code was
								// success.
								if (TYPE_FACEBOOK.equals(snsType)) {
									Activity activityInfo = parse.parseFBActivity(activityObj);
									activityInfo.setSnsType(snsType);
									feedInfo.setActivity(activityInfo);
								} else if (TYPE_TWITTER.equals(snsType)) {
									Activity activityInfo = parse.parseJsonActivity(activityObj);
									activityInfo.setSnsType(snsType);
									feedInfo.setActivity(activityInfo);
								} else if (TYPE_ODNOKLASSNIKI.equals(snsType)) {
									Activity activityInfo = parse.parseOdActivity(activityObj);
									activityInfo.setSnsType(snsType);
									feedInfo.setActivity(activityInfo);
								} else if (TYPE_VKONTAKTE.equals(snsType)) {
									Activity activityInfo = parse.parseVkActivity(activityObj);
									activityInfo.setSnsType(snsType);
									feedInfo.setActivity(activityInfo);
								} else {
									handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
									return;
								}
								handleActionSuccess(actionType, null, listener);
								return;
							}
							handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
							return;
						}
						default:
							handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
					}
				} else if (responseObj.has("results")) {
					try {
						JSONObject resultObj = responseObj.getJSONObject("results");
						if (resultObj.has("resultCode")) {
							long resultCode = Long.parseLong(resultObj.getString("resultCode"));
							handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, String.valueOf(resultCode),
									listener);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, null, listener);
					}
				} else {
					handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, "Feed List", listener);
				}
			} else {
				// A missing "results" or "resultCode" throws JSONException and ends in the handler
				// below.
				JSONObject resultObj = responseObj.getJSONObject("results");
				long resultCode = Long.parseLong(resultObj.getString("resultCode"));
				switch (actionType) {
					case GET_ALL_SNS_INFO:
						LogUtil.e("sns", "----------------------------------------all ok----------------------");
						bindResult.setResultCode(resultCode);
						if (resultCode == SCUESS_CODE) {
							LogUtil.i("TAG", "responseObj" + responseObj.toString());
							JSONArray bindInfos = resultObj.getJSONArray("bindResult");
							List<BindInfo> bindlist = new ArrayList<BindInfo>();
							for (int i = 0; i < bindInfos.length(); i++) {
								bindlist.add(parse.parseBindInfo(bindInfos.getJSONObject(i)));
							}
							bindResult.setBindInfos(bindlist);
							handleActionSuccess(actionType, null, listener);

						} else {
							handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}

						break;
					case GET_ALL_SNS_ADDR:
						getBindAddrResult.setResultCode(resultCode);
						if (resultCode == SCUESS_CODE) {
							JSONArray bindAddrs = responseObj.getJSONArray("description");
							List<BindAddrInfo> addrlist = new ArrayList<BindAddrInfo>();
							for (int i = 0; i < bindAddrs.length(); i++) {
								addrlist.add(parse.parseBindAddr(bindAddrs.getJSONObject(i)));
							}
							getBindAddrResult.setAddressInfos(addrlist);
							handleActionSuccess(actionType, null, listener);
						} else {
							handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case DEL_BIND: {
						if (resultCode == SCUESS_CODE) {
							handleActionSuccess(actionType, null, listener);
						} else {
							handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, String
									.valueOf(resultCode), listener);
						}
						break;
					}
					// On success the caller's BindBody gets the binding url returned by the
					// server.
					case BIND_BODY: {
						bindBody.setResultCode(resultCode);
						if (resultCode == SCUESS_CODE) {
							bindBody.setUrl(resultObj.getString("url"));
							handleActionSuccess(actionType, null, listener);
						} else {
							handleActionFailure(actionType, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					}
					default:
						break;
				}

			}
		} catch (JSONException e) {
			// Only JSONException is handled here. Other runtime exceptions, such as a
			// NumberFormatException from parseLong, pass on to the caller.
			LogUtil.e("sns", "----------------------------------------all error----------------------");
			e.printStackTrace();
			handleActionFailure(actionType, ErrorTypes.ERROR_PARSE_DATA, "Feed List", listener);

		}
	}

	/**
	 * Each entry holds its payload under "results", or "result" when that is missing. Successful
	 * entries for the four networks are parsed and their paging saved; entries for other types are
	 * skipped. With several entries, failed ones are skipped. For example, facebook ok with 5
	 * items and twitter failing returns 5 activities, while a single failing entry throws so the
	 * caller reports a parse failure.
	 */
	private List<Activity> paserFeedInfo(JSONArray mulitResultObj, ActionHandlerListener.ActionTypes actionType)
			throws JSONException {
		List<Activity> activitylist = new ArrayList<Activity>();
		int length = mulitResultObj.length();
		for (int i = 0; i < length; i++) {
			JSONObject resultObj = null;
			JSONObject resultsOne = mulitResultObj.getJSONObject(i);
			try {
				resultObj = resultsOne.getJSONObject("results");
			} catch (JSONException e) {
				resultObj = resultsOne.getJSONObject("result");
			}
			String snstype = resultsOne.getString("snsdomain");
			long resultCode = resultObj.getLong("resultCode");
			if (resultCode == SCUESS_CODE) {
				JSONObject dataObj = resultObj.getJSONObject("data");
				JSONArray activitysObj = dataObj.getJSONArray("activity");
				Activity activity = null;
				if (TYPE_FACEBOOK.equals(snstype)) {
					// Reset at each Facebook block. It counts status items with no name, message,
					// link or picture, which are still added to the list.
					facebookCount = 0;
					for (int n = 0; n < activitysObj.length(); n++) {
						JSONObject activityObj = activitysObj.getJSONObject(n);
						activity = parse.parseFBActivity(activityObj);
						activity.setSnsType(snstype);
						if (SNS_STATUS.equals(activity.getType())
								&& StringUtil.isNullOrEmpty(activity.getName())
								&& StringUtil.isNullOrEmpty(activity.getMessage())
								&& StringUtil.isNullOrEmpty(activity.getLink())
								&& StringUtil.isNullOrEmpty(activity.getPicture())) {
							facebookCount++;
						}
						activitylist.add(activity);
					}
					if (resultObj.has("paging")) {
						// Receives the raw item count, empty statuses included, so the 20-item
						// thresholds in pagingInfo see the full page size.
						pagingInfo(resultObj, TYPE_FACEBOOK, activitysObj.length(), actionType);
					} else {
						// pagingInfo stores these four types' URLs in SnsIcoUtils, not here. This
						// entry is only ever set to null.
						pageInfoMap.put(TYPE_FACEBOOK, null);
					}
				} else if (TYPE_TWITTER.equals(snstype)) {
					for (int n = 0; n < activitysObj.length(); n++) {
						JSONObject activityObj = activitysObj.getJSONObject(n);
						activity = parse.parseJsonActivity(activityObj);
						activity.setSnsType(snstype);
						activitylist.add(activity);
					}
					if (resultObj.has("paging")) {
						pagingInfo(resultObj, TYPE_TWITTER, activitysObj.length(), actionType);
					} else {
						pageInfoMap.put(TYPE_TWITTER, null);
					}
				} else if (TYPE_ODNOKLASSNIKI.equals(snstype)) {
					for (int n = 0; n < activitysObj.length(); n++) {
						JSONObject activityObj = activitysObj.getJSONObject(n);
						activity = parse.parseOdActivity(activityObj);
						activity.setSnsType(snstype);
						activitylist.add(activity);
					}
					if (resultObj.has("paging")) {
						pagingInfo(resultObj, TYPE_ODNOKLASSNIKI, activitysObj.length(), actionType);
					} else {
						pageInfoMap.put(TYPE_ODNOKLASSNIKI, null);
					}
				} else if (TYPE_VKONTAKTE.equals(snstype)) {
					LogUtil.i("tag", "vk size ==" + activitysObj.length());
					for (int n = 0; n < activitysObj.length(); n++) {
						JSONObject activityObj = activitysObj.getJSONObject(n);
						activity = parse.parseVkActivity(activityObj);
						activity.setSnsType(snstype);
						activitylist.add(activity);
					}
					if (resultObj.has("paging")) {
						pagingInfo(resultObj, TYPE_VKONTAKTE, activitysObj.length(), actionType);
					} else {
						pageInfoMap.put(TYPE_VKONTAKTE, null);
					}
				}
			} else if (resultCode == DEL_BIND_CODE) {
				// 解绑单个服务，告知其他地方更新
				removeUnboundService(snstype);
				if (length == 1) {
					throw new JSONException("");
				}
			} else {
				if (length == 1) {
					throw new JSONException("");
				}
			}

		}
		return activitylist;
	}

	/**
	 * Clears every local trace of one service in turn: its name in the stored bind list, its
	 * friends and friend links, its place in the linked lists, its avatar folder (on the SD card
	 * when there is one), and then it notifies the contact and mix screens.
	 */
	public void removeUnboundService(String snstype) {
		getSnsBindInfoFromXML(snstype);
		ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType(snstype);
		ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(snstype);
		getInstence().removeLinkedService(snstype);
		boolean haveSDCard = SnsHeadPhotoManager.havaSDCard();
		headManager = SnsHeadPhotoManager.getInstance();
		if (haveSDCard) {
			headManager.delFolder("sdcard/ralrovik/.head_image/" + snstype);
		} else {
			headManager.delFolder("data/data/com.ralrovik.ums/head_image/" + snstype);
		}
		NotifyActionManager.getInstence().changeContactAction(4);
		MixHelper.unBindService();
	}

	/**
	 * sns store paging information from service response
	 */
	public void pagingInfo(JSONObject resultObj, String type, int size, ActionTypes actionType) throws JSONException {

		// For the four networks, "pre_<type>" is saved on a full refresh or a previous-page load.
		// "next_<type>" is always saved when there are 20 or more items. Below 20 it is saved only
		// on a refresh or next page, with "" for zero items, which getNextPageFeed treats as no
		// page. For example NEXT_PAGE_FEEDS with 12 twitter items stores the URL, with 0 stores
		// "", and PRE_PAGE_FEEDS with 12 leaves it alone.
		JSONObject pagingObj = resultObj.getJSONObject("paging");
		Paging paging = parse.parsePaging(pagingObj);
		String nexturl = paging.getNextPage();
		String preUrl = paging.getPrePage();
		LogUtil.e("sns", "type ==" + type + "NEXT_URL " + nexturl);
		LogUtil.e("sns", "type ==" + type + "PREPAGE_URL " + preUrl);
		if (TYPE_FACEBOOK.equals(type) || TYPE_VKONTAKTE.equals(type) || TYPE_ODNOKLASSNIKI.equals(type)
				|| TYPE_TWITTER.equals(type)) {
			if (ActionTypes.GET_ALL_SNS_FEEDS.equals(actionType) || ActionTypes.PRE_PAGE_FEEDS.equals(actionType)) {
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("pre_" + type, preUrl);

			}
			if (size < 20) {
				if (ActionTypes.GET_ALL_SNS_FEEDS.equals(actionType)
						|| ActionTypes.NEXT_PAGE_FEEDS.equals(actionType)) {
					if (size != 0) {
						SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("next_" + type, nexturl);
					} else {
						SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("next_" + type, "");
					}

				}
			} else {
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("next_" + type, nexturl);

			}
		} else if (INBOX_PAGE.equals(type) || OUTBOX_PAGE.equals(type)) {
			if (ActionTypes.GET_INBOXMSG.equals(actionType) || ActionTypes.GET_PRE_INBOXMSG.equals(actionType)) {
				pageInfoMap.put(PRE_INBOX_PAGE, preUrl);
			}
			if ((size < 50) && !ActionTypes.GET_PRE_INBOXMSG.equals(actionType)) {
				pageInfoMap.put(type, null);
			} else {
				pageInfoMap.put(type, nexturl);
			}
		} else if (FB_FRIEND_PAGE.equals(type) || TW_FRIEND_PAGE.equals(type) || TW_FOLLOWED_PAGE.equals(type)
				|| OD_FRIEND_PAGE.equals(type) || VK_FRIEND_PAGE.equals(type)) {
			// A per-user Twitter friend next URL is saved only when none is stored yet, so the
			// first value stays. The pageInfoMap entry below is overwritten on every call.
			if (TW_FRIEND_PAGE.equals(type)) {
				String name = TW_FRIEND_PAGE + AASManager.getInstence().getUserInfo().getUserid();
				String nextPage = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(name);
				if (StringUtil.isNullOrEmpty(nextPage)) {
					SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(name, nexturl);
				}
			}
			pageInfoMap.put(type, nexturl);
		} else if (COMMENT_PAGE.equals(type) || OD_COMMENT_PAGE.equals(type) || VK_COMMENT_PAGE.equals(type)) {
			// Comment lists use 20 as the full-page size. A shorter page means there is no next
			// page.
			if (size < 20) {
				pageInfoMap.put(type, null);
			} else {
				pageInfoMap.put(type, nexturl);
			}
		}
	}

	/**
	 * 评论分页
	 */
	public String commentPaging(JSONObject resultObj, int size) throws JSONException {
		// Below 20 items it returns null without reading "paging". Otherwise a missing "paging"
		// object throws JSONException.
		String s;
		if (size < 20) {
			s = null;
		} else {
			JSONObject pagingObj = resultObj.getJSONObject("paging");
			Paging paging = parse.parsePaging(pagingObj);
			s = paging.getNextPage();
		}
		return s;
	}

	/**
	 * 从本地保存的绑定信息中移除指定的sns
	 */
	private void getSnsBindInfoFromXML(String snsType) {
		// The stored value is a comma-separated type list under "bindinfo" plus the user id,
		// rebuilt without snsType. For example "facebook,twitter,vkontakte" with twitter removed
		// becomes "facebook,vkontakte", and removing the only entry stores "". The Facebook user
		// id is cleared before the list is split.
		String bindInfo = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
				"bindinfo" + AASManager.getInstence().getUserInfo().getUserid());
		if (StringUtil.isNullOrEmpty(bindInfo)) {
			return;
		}
		if (TYPE_FACEBOOK.equals(snsType)) {
			AASManager.getInstence().setFacebookUserId(null);
		}
		String[] bindInfoArr = bindInfo.split(",");
		if (bindInfoArr == null || bindInfoArr.length <= 0) {
			return;
		} else {
			String result = "";
			int size = bindInfoArr.length;
			for (int i = 0; i < size; i++) {
				if (!bindInfoArr[i].equals(snsType)) {
					if (StringUtil.isNullOrEmpty(result)) {
						result += bindInfoArr[i];
					} else {
						result += "," + bindInfoArr[i];
					}
				}
			}
			SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid(
					"bindinfo" + AASManager.getInstence().getUserInfo().getUserid(), result);
		}
	}

	/**
	 * Synchronized, and the nested addLinkedService calls run on this same singleton, so the lock
	 * is simply re-entered. Clearing first means a reload never leaves types from a previous user.
	 */
	public synchronized void initServiceList() {
		LogUtil.d(TAG, ">>>>>>>>>>>>>>>initServiceList<<<<<<<<<<<<<<");
		clearLinkedSNS();

		if (linkedSNS == null) {
			linkedSNS = new ArrayList<String>();
		}

		getSnsBindInfoFromXML();
		getIMBindInfoFromDB();
	}

	/**
	 * For each type in the stored list, the user id is read from SnsIcoUtils under the type name
	 * itself as the key, and then the type and the id are both recorded. The Facebook id is also
	 * given to AASManager.
	 */
	public void getSnsBindInfoFromXML() {
		LogUtil.d(TAG, ">>>>>>>>>>>>>>>getSnsBindInfoFromXML<<<<<<<<<<<<<<");
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String bindInfoKey = "bindinfo" + userId;
		String bindInfo = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(bindInfoKey);
		LogUtil.d(TAG, "getSnsBindInfoFromXML bindInfoKey==" + "bindinfo" + userId);
		if (StringUtil.isNullOrEmpty(bindInfo)) {
			LogUtil.d(TAG, "getSnsBindInfoFromXML bindInfo==" + bindInfo);
		} else {
			String[] bindInfoArr = bindInfo.split(",");
			if (bindInfoArr == null || bindInfoArr.length <= 0) {

			} else {
				int size = bindInfoArr.length;
				for (int i = 0; i < size; i++) {
					BindInfo bindbean = new BindInfo();
					bindbean.setSnsDomain(bindInfoArr[i]);
					String snsUserid = SnsIcoUtils.getInstance(RalroVikDroid.getContext())
							.getUrlByUserid(bindInfoArr[i]);
					if (TYPE_FACEBOOK.equals(bindInfoArr[i])) {
						AASManager.getInstence().setFacebookUserId(snsUserid);
					}
					bindbean.setSnsUserid(snsUserid);
					SNSManager.getInstence().addLinkedService(bindInfoArr[i]);
					SNSManager.getInstence().addMySNSID(snsUserid);

				}
			}
		}
	}

	/**
	 * IM types come from the account database, not the stored string. A null or empty result
	 * leaves the lists as they are.
	 */
	public void getIMBindInfoFromDB() {
		List<String> bindImList = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
				.queryBindImList();
		if (bindImList == null || bindImList.size() <= 0) {
			return;
		} else {
			for (String imType : bindImList) {
				SNSManager.getInstence().addLinkedService(imType);
			}
		}
	}
}
