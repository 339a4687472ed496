/*
 * Shows one address-book contact, the third-party accounts linked to it, and actions on it.
 * onCreate settles the contact id, then two background threads load the contact record and the
 * cached linked friends and post what-codes to mHandler, which renders views on the main thread
 * and calls setInvitable to choose one of eight button rows. The first cache load also requests
 * fresh profiles from each linked service; replies arrive through actionSuccess, whose process
 * methods write them to the friend table on a worker thread and post a per-service refresh. Clicks
 * go through onClick, which re-checks that the contact still exists before most actions.
 */
package com.ralrovik.ums.contact.ui;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.List;
import android.os.Bundle;
import android.view.Window;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.im.SharedPreferencesUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;
import java.util.ArrayList;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.utils.ContactResourceUtil;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import android.content.ContentValues;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.image.ImageDecorator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.jivesoftware.smack.packet.Packet;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import android.app.Activity;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.ui.SnsActivity;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.db.ContactInfoAssist;
import java.io.File;


/**
 * The activity is its own View.OnClickListener for the fixed buttons and head layouts, the
 * ActionHandlerListener passed to the service controllers, the XMPP profile requests and the
 * contact delete, and the XMPP OnMessageListener registered in onCreate and removed in onDestroy.
 * Fields filled by background threads, such as contactInfo, linkedFriendList and the feed and
 * favorite flags, are read by the main thread after a handler message, so each loader assigns them
 * before it posts.
 */
public class ContactInfoProfileActivity extends BaseActivity implements
		View.OnClickListener, ActionHandlerListener, OnMessageListener {
	private static final String TAG = "ContactInfoProfileActivity";

	private final static String GMAIL_DOMAIN = "gmail.com";

	private final static String EXTRA_FROM_CHATLIST = "fromChatList";

	private final static String EXTRA_FROM_CHAT = "fromChat";

	private final static String EXTRA_EMAIL_CLICK = "emailclick";

	private final static String EXTRA_PEOPLEID = "peopleId";

	private final static String MALE_STRING = "male";

	private final static String MALE_INT = "1";

	private final static String FEMALE_STRING = "female";

	/**
	 * Created lazily by showProgressDialog while a delete runs and reused afterwards;
	 * actionFailure for DELETE_CONTACT dismisses it, and onDestroy dismisses it on the success
	 * path, which finishes the activity.
	 */
	private ProgressDialog progressDialog;

	private LinearLayout phoneDisPlayView;

	private LinearLayout emailDisPlayView;

	private LinearLayout addressDisPlayView;

	private LinearLayout pageDisplayLout;

	private View genderLayout;

	private RelativeLayout birthDayLay;

	/**
	 * Each button row is its own layout and a button's suffix names the row it sits in, so there
	 * are eight favorite buttons with one label each; ADD_TO_FAVORITE relabels all eight, while
	 * setInvitable relabels only the one in the row it shows.
	 */
	private Button addFavBtnOne;

	private Button addFavBtnTwo;

	private Button addFavBtnThree;

	private Button addFavBtnFour;

	private Button addFavBtnFive;

	private Button addFavBtnSix;
	
	private Button addFavBtnSeven;
	
	private Button addFavBtnEight;
	
	/**
	 * No send-message field exists for rows Two and Four; setListeners and the onClick case list
	 * the same six ids, so a button added to a row must be added in both places.
	 */
	private Button sendMsgBtnOne;

	private Button sendMsgBtnThree;

	private Button sendMsgBtnFive;

	private Button sendMsgBtnSix;
	
	private Button sendMsgBtnSeven;
	
	private Button sendMsgBtnEight;

	/**
	 * Invite buttons exist only on rows Five, Six and Seven, the rows setInvitable shows for a
	 * contact with phone numbers whose isUms flag is false; onClick passes the invite flag as true
	 * to sendMessage.
	 */
	private Button inviteBtnFive;

	private Button inviteBtnSix;

	private Button inviteBtnSeven;

	private Button shareContactBtnOne;

	private Button shareContactBtnTwo;

	private Button shareContactBtnThree;

	private Button shareContactBtnFive;

	private Button shareContactBtnSix;
	
	private Button shareContactBtnSeven;
	
	private Button shareContactBtnEight;
	
	private Button shareContactBtnFour;

	/**
	 * Avatar buttons exist on rows One, Two, Three, Five and Six; each opens SetAvatarActivity for
	 * contactId after onClick confirms the contact is still in the database.
	 */
	private Button setAvatarBtnOne;

	private Button setAvatarBtnTwo;

	private Button setAvatarBtnThree;

	private Button setAvatarBtnFive;
	
	private Button setAvatarBtnSix;
	
	/**
	 * Feed buttons exist on rows One, Two and Five, which setInvitable shows only when
	 * isFeedEnable is true; the branches showing rows Two and Five, and row One when the contact
	 * has no phones, also enable the button and set its text colour.
	 */
	private Button seeFeedBtnOne;
	
	private Button seeFeedBtnTwo;
	
	private Button seeFeedBtnFive;
	
	/**
	 * The eight alternative button rows; every branch of setInvitable makes exactly one of them
	 * visible and hides the other seven.
	 */
	private LinearLayout buttonLayOne;

	private LinearLayout buttonLayTwo;

	private LinearLayout buttonLayThree;

	private LinearLayout buttonLayFive;
	
	private LinearLayout buttonLaySix;
	
	private LinearLayout buttonLaySeven;
	
	private LinearLayout buttonLayEight;
	
	private LinearLayout buttonLayFour;

	/**
	 * Filled through ImageLoader by showUMSOrContactSystemContactHeadPhoto, with
	 * ContactImageCallback setting either the loaded bitmap or the info's default resource.
	 */
	private ImageView contactHeadImgview;

	/**
	 * Shown by showContactData when the contact has a non-empty user id, the same test that sets
	 * isUms; hidden otherwise.
	 */
	private ImageView umsLogoImgview;

	private TextView contactNickNameTxt;

	private TextView contactSignatureTxt;

	private TextView contactGenderTxt;

	private TextView contactBirthdayTxt;

	/**
	 * One block per linked service type, ten in all; showLinkFriendCacheData hides every block,
	 * then the long setViewData overload shows the block of each type present in linkedFriendList.
	 */
	private LinearLayout facebookProfileLay;

	private RelativeLayout facebookHeadLay;

	/**
	 * The head, nickname, gender and birthday views of each service block are looked up in
	 * showLinkFriendCacheData rather than initView, so a per-service refresh posted to mHandler
	 * relies on that method having already run for a friend of the same type.
	 */
	private ImageView facebookHeadImgview;

	private TextView facebookNickNameTxt;

	private TextView facebookGenderTxt;

	private TextView facebookBirthdayTxt;

	private ImageView facebookInImgview;
	
	private ImageView facebookimsnsImgview;

	/**
	 * Tapping it opens the screen for linking third-party friends, or a prompt to bind an account
	 * when no SNS account is linked; see the contact_thirdpart_friend_innerlay case in onClick.
	 */
	private RelativeLayout thirdPartFriendLay;

	private LinearLayout twitterProfileLay;

	private Button titleLeftBtn;

	private TextView titleTxt;

	private RelativeLayout twitterHeadLay;

	private ImageView twitterHeadImgview;

	private TextView twitterNickNameTxt;

	private TextView twitterGenderTxt;

	private TextView twitterBirthdayTxt;

	private ImageView twitterInImgview;

	private LinearLayout vkSnsProfileLay;

	private RelativeLayout vkSnsHeadLay;

	private ImageView vkSnsHeadImgview;

	private TextView vkSnsNickNameTxt;

	private TextView vkSnsGenderTxt;

	private TextView vkSnsBirthdayTxt;

	private ImageView vkSnsInImgview;

	private LinearLayout odSnsProfileLay;

	private RelativeLayout odSnsHeadLay;

	private ImageView odSnsHeadImgview;

	private ImageView odSnsInImgview;

	private TextView odSnsNickNameTxt;

	private TextView odSnsGenderTxt;

	private TextView odSnsBirthdayTxt;

	private LinearLayout gtalkProfileLay;

	/**
	 * The six IM head layouts are found and given their click listener inside
	 * showLinkFriendCacheData, and only for types present in linkedFriendList; the four SNS head
	 * layouts get theirs in setListeners.
	 */
	private RelativeLayout gtalkHeadLay;

	private ImageView gtalkHeadImgview;

	private TextView gtalkNickNameTxt;

	private TextView gtalkGenderTxt;

	private TextView gtalkBirthdayTxt;

	private ImageView gtalkInImgview;

	private LinearLayout vkImProfileLay;

	private RelativeLayout vkImHeadLay;

	private ImageView vkImHeadImgview;

	private TextView vkImNickNameTxt;

	private TextView vkImGenderTxt;

	private TextView vkImBirthdayTxt;

	private ImageView vkImInImgview;

	private LinearLayout odImProfileLay;

	private RelativeLayout odImHeadLay;

	private ImageView odImHeadImgview;

	private TextView odImNickNameTxt;

	private TextView odImGenderTxt;

	private TextView odImBirthdayTxt;

	private ImageView odImInImgview;

	private LinearLayout mailruProfileLay;

	private RelativeLayout mailruHeadLay;

	private ImageView mailruHeadImgview;

	private TextView mailruNickNameTxt;

	private TextView mailruGenderTxt;

	private TextView mailruBirthdayTxt;

	private ImageView mailruInImgview;

	private LinearLayout multifonProfileLay;

	private RelativeLayout multifonHeadLay;

	private ImageView multifonHeadImgview;

	private TextView multifonNickNameTxt;

	private TextView multifonGenderTxt;

	private TextView multifonBirthdayTxt;

	private ImageView multifonInImgview;

	private ImageView icqInImgview;

	private ImageView icqHeadImgview;

	private LinearLayout icqProfileLay;

	private RelativeLayout icqHeadLay;

	private TextView icqNickNameTxt;

	private TextView icqGenderTxt;

	private TextView icqBirthdayTxt;

	/**
	 * Shown with the note text by disPlayView when the contact has a non-empty note, hidden
	 * otherwise.
	 */
	private RelativeLayout noteLay;

	private TextView noteTxt;

	/**
	 * Hidden in onCreate when the screen was opened from a chat or the chat list; otherwise
	 * tapping it asks for confirmation before the contact is deleted.
	 */
	private Button delButton;

	/**
	 * Linked third-party friends of this contact, read from the friend cache on a background
	 * thread; the field is assigned a new list rather than edited, and the main thread reads it
	 * after REFRESH_LINK_FRIEND_CACHE_DATA for the service blocks, the button row and
	 * startActivityByType.
	 */
	private List<ThirdServiceFriend> linkedFriendList;

	/**
	 * Numbers loaded in refreshContactData by getNumbersByContactId with the contact's people id;
	 * disPlayView shows the logo on a phone row whose normalized number equals any of them.
	 */
	private List<String> umsNumberList;

	private List<String> contactPhoneList;

	/**
	 * Set true by showContactData when the contact has a user id, and read by setInvitable to
	 * choose between the invite rows and the other rows for contacts that have phones.
	 */
	private boolean isUms;

	/**
	 * Set by setFeedable from linkedFriendList; true when any linked friend has one of the four
	 * feed-capable SNS types. It gates the feed rows in setInvitable and the action in seeFeed.
	 */
	private boolean isFeedEnable;

	/**
	 * Loaded from the database by setFavoriteTag on the loader thread and flipped between 0 and 1
	 * by ADD_TO_FAVORITE after onClick writes the new value; any non-zero value shows the remove
	 * label.
	 */
	private int favoriteTag;// 0无，非0有

    /**
     * Set in onCreate and cleared when loadFriendProfileFromServer finishes, so only the first
     * linked-friend load asks the services for fresh profiles; reloads after linking only show
     * cached rows.
     */
    private boolean isLoadFriendProfile;

	/**
	 * Comes from an intent extra; together with isFromChat it hides the delete button and the edit
	 * menu entry, and on its own it makes sendMessage close this screen after opening the
	 * conversation.
	 */
	private boolean isFromChatList;

	/**
	 * When true, sendMessage hands RESULT_OK with the invite flag back to the calling chat instead
	 * of opening a conversation; the widget path in onCreate also sets it.
	 */
	private boolean isFromChat;

	private boolean emailclick;

	/**
	 * Filled from the first organization entry by disPlayView; shown only when that entry's title
	 * is non-null, otherwise left as the layout defines it.
	 */
	private TextView jobTitle;

	private TextView homePage;

	private TextView company;

	private static final int SNS_REQUEST_CODE = 200001;

	/**
	 * Result code onActivityResult expects from the edit screen before it clears the rows and
	 * reloads the contact; any other result leaves the screen as it was.
	 */
	private static final int EDIT_SUCCESS = 100;

	/**
	 * Item id of the single Edit menu entry; it shares the value 3 with REFRESH_FACEBOOK_PROFILE
	 * without colliding, because menu ids and handler what-codes are checked in different places.
	 */
	private static final int MENU_EDIT = 3;

	/**
	 * Request code for the link-friend screen; a RESULT_OK reply carrying link_ok true makes
	 * onActivityResult reload linkedFriendList.
	 */
	private static final int LINK_FRIEND = 20;

	/**
	 * Handler what-code that flips favoriteTag and the favorite labels; it must stay distinct from
	 * every REFRESH_* code because all of them are dispatched by the same mHandler switch.
	 */
	private static final int ADD_TO_FAVORITE = 12;

	/**
	 * One what-code per service block; the process method for that service posts it with the
	 * re-read ThirdServiceFriend as msg.obj.
	 */
	private final static int REFRESH_FACEBOOK_PROFILE = 3;

	private final static int REFRESH_TWITTER_PROFILE = 4;

	private final static int REFRESH_VK_SNS_PROFILE = 5;

	private final static int REFRESH_OD_SNS_PROFILE = 6;

	private final static int REFRESH_GTALK_PROFILE = 7;

	private final static int REFRESH_VK_IM_PROFILE = 8;

	private final static int REFRESH_OD_IM_PROFILE = 9;

	private final static int REFRESH_MAILRU_PROFILE = 10;

	private final static int REFRESH_MULTIFON_PROFILE = 11;

	private final static int REFRESH_ICQ_PROFILE = 13;

	/**
	 * Posted by refreshContactData once contactInfo, the flags and umsNumberList are set; the
	 * handler renders the contact and recomputes the button row.
	 */
	private final static int REFRESH_CONTACT_DATA = 1;

	/**
	 * Posted by readLinkFriendCacheData after the cache read, and by processMessage when an avatar
	 * packet arrives, to re-render the service blocks.
	 */
	private final static int REFRESH_LINK_FRIEND_CACHE_DATA = 2;

	private final static int REFRESH_CONTACT_AND_FRIEND_DATA = 14;

	// Whether the user can favorite this person, default is 0
	private final static int CAN_ADD_TO_FAV = 0;

	/**
	 * Contact being shown; -1 means none, and both loaders then skip their queries. It comes from
	 * the peopleId extra or, when started from the widget, from the selected conversation.
	 */
	private long contactId;

	/**
	 * Written by refreshContactData on a background thread and rendered on the main thread after
	 * REFRESH_CONTACT_DATA; onClick reads it for messaging, inviting, sharing and deleting, so
	 * those taps assume the load has finished.
	 */
	private ContactBean contactInfo;

	/**
	 * Each profile field holds a fresh result object handed to a service controller in
	 * loadFriendProfileFromServer; its process method reads it on a worker thread, stores it, then
	 * sets the field to null so a later callback does not store it twice.
	 */
	private FaceBookProfile faceBookProfile;

	private Profile icqProfile;

	private OdProfile snsOdProfile;

	private VkProfile snsVkProfile;

	/**
	 * Request code for EditContactActivity, matched in onActivityResult before the contact is
	 * reloaded.
	 */
	private static final int TO_EDIT = 111;

	// profile of onesSns
	private OnesProfile twitterProfile;

	/**
	 * Result objects for the XMPP profile requests of five IM types; each process method treats a
	 * non-null jid as a filled reply and ignores the object otherwise.
	 */
	private Profile gtalkProfile, vkImProfile, odImProfile, mailruProfile,
			multifonProfile;

	// event constants 
	private static final int CONTACT_NUMBER_EVENT = 22;
	private static final int CONTACT_EMAIL_EVENT = 23;

	/**
	 * Created during field initialization on the main thread, where the activity is constructed,
	 * so messages posted by the worker threads are handled there and views are touched only on
	 * that thread. Each case reads fields the sender assigned before posting.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Contact data and isUms both feed into the button row, so setInvitable runs after
			// every render; the same holds for the friend cache, which changes isFeedEnable and
			// isSendMessage.
			case REFRESH_CONTACT_DATA:
				showContactData();
				setInvitable();
				break;
			case REFRESH_LINK_FRIEND_CACHE_DATA:
				showLinkFriendCacheData();
				setInvitable();
				break;
			case REFRESH_CONTACT_AND_FRIEND_DATA:
				showContactData();
				showLinkFriendCacheData();
				setInvitable();
				break;
			// The profile cases use the short setViewData overload, which updates the service
			// views without changing block visibility, since showLinkFriendCacheData already
			// showed the block; an obj that is not a ThirdServiceFriend is ignored.
			case REFRESH_FACEBOOK_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, facebookHeadImgview,
							facebookNickNameTxt, facebookGenderTxt,
							facebookBirthdayTxt);
				}
				break;
			case REFRESH_TWITTER_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, twitterHeadImgview,
							twitterNickNameTxt, twitterGenderTxt,
							twitterBirthdayTxt);
				}
				break;
			case REFRESH_VK_SNS_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, vkSnsHeadImgview,
							vkSnsNickNameTxt, vkSnsGenderTxt, vkSnsBirthdayTxt);
				}
				break;
			case REFRESH_OD_SNS_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, odSnsHeadImgview,
							odSnsNickNameTxt, odSnsGenderTxt, odSnsBirthdayTxt);
				}
				break;
			case REFRESH_GTALK_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					LogUtil.i("Tag", "gralk data");
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, gtalkHeadImgview,
							gtalkNickNameTxt, gtalkGenderTxt, gtalkBirthdayTxt);
				}
				break;
			case REFRESH_ICQ_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					LogUtil.i("Tag", "ICQ data");
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, icqHeadImgview, icqNickNameTxt,
							icqGenderTxt, icqBirthdayTxt);
				}
				break;
			case REFRESH_VK_IM_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, vkImHeadImgview,
							vkImNickNameTxt, vkImGenderTxt, vkImBirthdayTxt);
				}
				break;
			case REFRESH_OD_IM_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, odImHeadImgview,
							odImNickNameTxt, odImGenderTxt, odImBirthdayTxt);
				}
				break;
			case REFRESH_MAILRU_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, mailruHeadImgview,
							mailruNickNameTxt, mailruGenderTxt,
							mailruBirthdayTxt);
				}
				break;
			case REFRESH_MULTIFON_PROFILE:
				if (msg.obj != null && msg.obj instanceof ThirdServiceFriend) {
					ThirdServiceFriend thirdFriend = (ThirdServiceFriend) msg.obj;
					setViewData(thirdFriend, multifonHeadImgview,
							multifonNickNameTxt, multifonGenderTxt,
							multifonBirthdayTxt);
				}
				break;
			case ADD_TO_FAVORITE:
				// toggle favorite state and button labels
				if (favoriteTag == 1) {
					favoriteTag = CAN_ADD_TO_FAV;
					addFavBtnOne.setText(R.string.add_fav);
					addFavBtnTwo.setText(R.string.add_fav);
					addFavBtnThree.setText(R.string.add_fav);
					addFavBtnFour.setText(R.string.add_fav);
					addFavBtnFive.setText(R.string.add_fav);
					addFavBtnSix.setText(R.string.add_fav);
					addFavBtnSeven.setText(R.string.add_fav);
					addFavBtnEight.setText(R.string.add_fav);
					break;
				}
				favoriteTag = 1;
				addFavBtnOne.setText(R.string.remove_fav);
				addFavBtnTwo.setText(R.string.remove_fav);
				addFavBtnThree.setText(R.string.remove_fav);
				addFavBtnFour.setText(R.string.remove_fav);
				addFavBtnFive.setText(R.string.remove_fav);
				addFavBtnSix.setText(R.string.remove_fav);
				addFavBtnSeven.setText(R.string.remove_fav);
				addFavBtnEight.setText(R.string.remove_fav);
				break;
			}
		}
	};

	/**
	 * The row's tag holds the phone number set by disPlayView; an empty tag is ignored, otherwise
	 * the number is dialled at once through ACTION_CALL.
	 */
	private View.OnClickListener phoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String number = (String)v.getTag();
			if (StringUtil.isNullOrEmpty(number)) {
				return;
			}
			
			dialPhoneNumber(number);
		}
	};
	
	/**
	 * Opens the number options dialog for the tagged number; returning false leaves the long press
	 * unconsumed.
	 */
	private View.OnLongClickListener phoneLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			String number = (String)v.getTag();
			if(StringUtil.isNullOrEmpty(number)) {
				return false;
			}
			
			createDialog(CONTACT_NUMBER_EVENT, R.array.contact_number_action, number);
			return false;
		}
	};

	private View.OnClickListener urlClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String urlStr = (String) v.getTag();
			if (StringUtil.isNullOrEmpty(urlStr)) {
				return;
			}

			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri openUrl = null;

				if (urlStr.startsWith("http")) {
					openUrl = Uri.parse(urlStr);
					intent.setData(openUrl);
					startActivity(intent);
				} else {
					openUrl = Uri.parse("http://" + urlStr);
					intent.setData(openUrl);
					startActivity(intent);
				}
			} catch (SecurityException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} catch (ActivityNotFoundException ae) {
				LogUtil.e(TAG, ae.getMessage(), ae);
			}

		}
	};

	private View.OnClickListener emailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String mail = (String) v.getTag();
			if (StringUtil.isNullOrEmpty(mail)) {
				return;
			}
			try {
				Uri uri = Uri.parse("mailto:" + mail);
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri); 
				startActivity(emailIntent);
			} catch (SecurityException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} catch (ActivityNotFoundException ae) {
				LogUtil.e(TAG, ae.getMessage(), ae);
			}

		}
	};

	/**
	 * Lock for the profile-processing threads; those that hold it read their profile field, write
	 * the friend row and clear the field without another such thread interleaving. The empty array
	 * serves only as the monitor.
	 */
	private Object[] obj = new Object[] {};

	/**
	 * Views must be bound before setListeners dereferences them, and the XMPP listener is
	 * registered before any profile request is sent. After the contact id is settled, the contact
	 * and friend loaders start on separate threads, so their handler messages may arrive in either
	 * order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_profile_lay);
		isLoadFriendProfile = true; //在设置数据时启动第三方账号的数据查询
		XmppManager.getInstance().setOnMessageListener(this);
		initView();
		setListeners();
		// The widget stores a 1-based index under widgetMsgIndex, so index 2 selects position 1 of
		// the list from queryTop5MessageList. A conversation whose contact id is -1 closes the
		// screen instead.
		boolean fromWidget = getIntent().getBooleanExtra("WidgetToProfile", false);
		if(fromWidget){
			List<Conversation> convList = ConversationDbHelper.getInstance()
					.queryTop5MessageList();
			if(convList != null && convList.size() > 0){
				int seletedPosition = SharedPreferencesUtil.getInstance().getInteger("widgetMsgIndex");
				Conversation convObj = convList.get(seletedPosition-1);
				if(convObj.getContactId() != -1){
					contactId = convObj.getContactId();
					isFromChat = true;
				} else {
					finish();
				}
			}
		} else {
			// A missing peopleId extra gives -1, which leaves both loaders idle; emailclick
			// defaults to true and the chat flags to false.
			contactId = getIntent().getLongExtra("peopleId", -1);
			isFromChat = getIntent().getBooleanExtra("fromChat", false);
			OneboxController.getInstance().setFromChat(isFromChat);
			isFromChatList = getIntent().getBooleanExtra("fromChatList", false);
			emailclick = getIntent().getBooleanExtra("emailclick", true);
		}
		if (isFromChat || isFromChatList) {
			delButton.setVisibility(View.GONE);
		}
		// Each handler case re-runs setInvitable, so whichever load finishes last decides the
		// button row with both results in place.
		this.refreshContactData();
		this.readLinkFriendCacheData();
	}

	/**
	 * Wires the fixed buttons and layouts; phone, email, address and web rows get listeners in
	 * disPlayView and the IM head layouts in showLinkFriendCacheData, because those views are
	 * inflated or looked up only later.
	 */
	private void setListeners() {
		sendMsgBtnOne.setOnClickListener(this);
		sendMsgBtnThree.setOnClickListener(this);
		sendMsgBtnFive.setOnClickListener(this);
		sendMsgBtnSix.setOnClickListener(this);
		sendMsgBtnSeven.setOnClickListener(this);
		sendMsgBtnEight.setOnClickListener(this);
		addFavBtnOne.setOnClickListener(this);
		addFavBtnTwo.setOnClickListener(this);
		addFavBtnThree.setOnClickListener(this);
		addFavBtnFour.setOnClickListener(this);
		addFavBtnFive.setOnClickListener(this);
		addFavBtnSix.setOnClickListener(this);
		addFavBtnSeven.setOnClickListener(this);
		addFavBtnEight.setOnClickListener(this);
		inviteBtnFive.setOnClickListener(this);
		inviteBtnSix.setOnClickListener(this);
		inviteBtnSeven.setOnClickListener(this);
		seeFeedBtnOne.setOnClickListener(this);
		seeFeedBtnTwo.setOnClickListener(this);
		seeFeedBtnFive.setOnClickListener(this);
		setAvatarBtnOne.setOnClickListener(this);
		setAvatarBtnTwo.setOnClickListener(this);
		setAvatarBtnThree.setOnClickListener(this);
		setAvatarBtnFive.setOnClickListener(this);
		setAvatarBtnSix.setOnClickListener(this);
		shareContactBtnOne.setOnClickListener(this);
		shareContactBtnTwo.setOnClickListener(this);
		shareContactBtnThree.setOnClickListener(this);
		shareContactBtnFour.setOnClickListener(this);
		shareContactBtnFive.setOnClickListener(this);
		shareContactBtnSix.setOnClickListener(this);
		shareContactBtnSeven.setOnClickListener(this);
		shareContactBtnEight.setOnClickListener(this);
		titleLeftBtn.setOnClickListener(this);
		thirdPartFriendLay.setOnClickListener(this);
		noteLay.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthDayLay.setOnClickListener(this);
		facebookHeadLay.setOnClickListener(this);
		twitterHeadLay.setOnClickListener(this);
		odSnsHeadLay.setOnClickListener(this);
		vkSnsHeadLay.setOnClickListener(this);
		delButton.setOnClickListener(this);
	}

	/**
	 * Runs on a new thread: queries friends by contactId as a string, computes isFeedEnable before
	 * posting so the handler's setInvitable sees it, then on the first run only asks the services
	 * for fresh profiles on the same thread.
	 */
	private void readLinkFriendCacheData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With contactId -1 the thread ends without posting, so the service blocks keep
				// their layout state and the button row is not recomputed from here.
				if(contactId != -1){
					linkedFriendList = ThirdServiceFriendDbHelper.getInstance(null).queryFriendByContactId(contactId+"");
					//根据查询数据设置界面显示
					setFeedable();
					mHandler.sendEmptyMessage(REFRESH_LINK_FRIEND_CACHE_DATA);
					//查询第三方账号在服务器端的信息
					if(isLoadFriendProfile){
						loadFriendProfileFromServer();
					}
				}
			}

		}).start();
	}

	/**
	 * 
	 * 描述：查询第三方账号在服务器端的信息
	 */
	private void loadFriendProfileFromServer() {
		// Each linked friend's service type picks a controller and a fresh result object stored in
		// the matching field; the controller reports back to this activity's actionSuccess or
		// actionFailure. Unknown types send nothing, and a second friend of the same type replaces
		// the field with its own object.
		if(linkedFriendList != null && linkedFriendList.size()>0){
			int size = linkedFriendList.size();
			for(int i=0;i<size;i++){
				ThirdServiceFriend thirdFriend = linkedFriendList.get(i);
				String serviceType = thirdFriend.getServiceType();
				if("facebook".equals(serviceType)){
					faceBookProfile = new FaceBookProfile();
					FacebookController.getInstance().getOnesProfile(this, faceBookProfile, thirdFriend.getThirdFriendId());
				}else if("twitter".equals(serviceType)){
					twitterProfile = new OnesProfile();
					TwitterController.getInstance().getOthersProfile(this, thirdFriend.getThirdFriendId(), twitterProfile);
				}else if("vkontakte".equals(serviceType)){
					snsVkProfile = new VkProfile();
					VkontakteControl.getinstance().getVkProfileById(this, snsVkProfile, thirdFriend.getThirdFriendId());
				}else if("odnoklassniki".equals(serviceType)){
					snsOdProfile = new OdProfile();
					OdnoklassnikiController.getInstance().getProfileById(this, snsOdProfile, thirdFriend.getThirdFriendId());
				}else if("googletalk".equals(serviceType)){
					gtalkProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), gtalkProfile);
				}else if("vkontakte.im".equals(serviceType)){
					vkImProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), vkImProfile);
				}else if("odnoklassniki.im".equals(serviceType)){
					odImProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), odImProfile);
				}else if("mail.ru.im".equals(serviceType)){
					mailruProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), mailruProfile);
				}else if("multifon.im".equals(serviceType)){
					multifonProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), multifonProfile);
				}else if("icq.im".equals(serviceType)){
					icqProfile = new Profile();
					XmppManager.getInstance().requestFriendProfile(this, thirdFriend.getThirdFriendId(), icqProfile);
				}
				// Waits 500 ms after each friend, including the last, so four linked friends keep
				// this thread busy about two seconds beyond the request calls.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
				}
			}
		}
		// Cleared after the loop, so a later reload after linking re-reads the cache without new
		// server requests.
		isLoadFriendProfile = false;
	}

	/**
	 * Runs on the main thread after contactInfo is loaded and does nothing when it is null. It
	 * fills the header, then appends the list rows through disPlayView, which never removes rows,
	 * so the four row containers must be emptied before it runs again, as onActivityResult does
	 * after an edit.
	 */
	private void showContactData() {
		if (contactInfo != null) {
			if (contactPhoneList == null) {
				contactPhoneList = new ArrayList<String>();
			} else {
				contactPhoneList.clear();
			}
			this.showUMSOrContactSystemContactHeadPhoto();

			// The header name falls back from the display name to the main number, while the line
			// below it always shows the main number or stays empty; with neither value the name
			// view is hidden.
			if (!StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
				contactNickNameTxt.setText(contactInfo.getDisplayName());
				contactNickNameTxt.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
				contactNickNameTxt.setText(contactInfo.getNumberMain());
				contactNickNameTxt.setVisibility(View.VISIBLE);
			} else {
				contactNickNameTxt.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
				contactSignatureTxt
						.setText(contactInfo.getNumberMain());
			} else {
				contactSignatureTxt.setText("");
			}

			if (!StringUtil.isNullOrEmpty(contactInfo.getUserId())) {
				umsLogoImgview.setVisibility(View.VISIBLE);
				isUms = true;
			} else {
				umsLogoImgview.setVisibility(View.GONE);
			}
			// The gender row is shown only for a value equal to the first or second entry of
			// R.array.sex, or to "male" or "female" in any case; for example "MALE" shows the
			// first entry, while "other" hides the row.
			if (!StringUtil.isNullOrEmpty(contactInfo.getGender())) {
				if (contactInfo.getGender().equals(
						getResources().getStringArray(R.array.sex)[0])
						|| "male".equalsIgnoreCase(contactInfo.getGender())) {
					contactGenderTxt.setText(getResources().getStringArray(
							R.array.sex)[0]);
					genderLayout.setVisibility(View.VISIBLE);
				} else if (contactInfo.getGender().equals(
						getResources().getStringArray(R.array.sex)[1])
						|| "female".equalsIgnoreCase(contactInfo.getGender())) {
					contactGenderTxt.setText(getResources().getStringArray(
							R.array.sex)[1]);
					genderLayout.setVisibility(View.VISIBLE);
				} else {
					genderLayout.setVisibility(View.GONE);
				}
			} else {
				contactGenderTxt.setText("");
				genderLayout.setVisibility(View.GONE);
			}

			// The stored birthday is converted from Utils.YYYYMMDD_DATE_FORMAT to the
			// language-dependent display format; an empty conversion result hides the row instead
			// of showing raw text.
			if (!StringUtil.isNullOrEmpty(contactInfo.getBirthday())) {
				String birthday = contactInfo.getBirthday();
				birthday = Utils.string2String(birthday, Utils.YYYYMMDD_DATE_FORMAT, Utils.getBirthdayFormatByLanguage());

				if (!StringUtil.isNullOrEmpty(birthday)) {
					birthDayLay.setVisibility(View.VISIBLE);
					contactBirthdayTxt.setText(birthday);
				} else {
					birthDayLay.setVisibility(View.GONE);
				}
			} else {
				birthDayLay.setVisibility(View.GONE);
			}

			// 更新界面显示
			disPlayView(contactInfo);

		}

	}

    /**
     * Image callback for the contact header: a loaded bitmap is set on the view and, when the
     * cache reports this contact's image as a contact or UMS image, a change action is sent
     * through NotifyActionManager; showDefaultImage sets the info's default resource instead.
     */
    private class ContactImageCallback implements IImageCallBack {

        public void showImage(Object widget, Bitmap bitmap) {
            if (bitmap != null) {
                ImageView mViewerHead = (ImageView) widget;
                mViewerHead.setImageBitmap(bitmap);
                if (ContactImageInfoCache.getInstance().isContactOrUMSImage(ContactInfoProfileActivity.this.contactId)) {
                    NotifyActionManager.getInstence().changeContactAction(0, false, true);
                }
            }
        }

        public void showDefaultImage(Object widget, IImageInfo info) {
            ((ImageView) widget).setImageResource(info.getDefaultResourceID());
        }
    }

    /**
     * Builds the list sections from the contact bean: web pages, note, phones, emails and
     * addresses. Rows of each section are collected in a list so setItemBackground can shape the
     * first and last row after the loop. A null list leaves its section empty.
     */
    private void disPlayView(ContactBean info) {
        int i;
        ArrayList<RelativeLayout> phoneBg = new ArrayList<>();
        ArrayList<RelativeLayout> emailBg = new ArrayList<>();
        ArrayList<RelativeLayout> addressBg = new ArrayList<>();
        ArrayList<RelativeLayout> pageBg = new ArrayList<>();
        if (info != null) {
            // Only entry 0 of the organization list is used; a null title or company leaves that
            // view untouched.
            List<ContactBean.OrganizationData> jobList = info.getmOrgList();
            if (jobList != null && !jobList.isEmpty()) {
                if (jobList.get(0).title != null) {
                    this.jobTitle.setText(jobList.get(0).title);
                    this.jobTitle.setVisibility(View.VISIBLE);
                }
                if (jobList.get(0).company != null) {
                    this.company.setText(jobList.get(0).company);
                    this.company.setVisibility(View.VISIBLE);
                }
            }
            List<ContactBean.ContactMethod> webList = info.getmWebList();
            if (webList != null) {
                for (i = 0; i < webList.size(); i++) {
                    RelativeLayout pageView = createPageView();
                    final TextView infoTv = (TextView) pageView.findViewById(R.id.home_page_info);
                    infoTv.setText(webList.get(i).data);
                    pageBg.add(pageView);
                    // The address is stored both as the label text and as the tag; a click opens
                    // the tag through urlClick, while a long press copies the label text through
                    // the single-option dialog.
                    pageView.setTag(webList.get(i).data);
                    pageView.setOnClickListener(this.urlClick);
                    pageView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            ContactInfoProfileActivity.this.createDialog(infoTv.getText().toString());
                            return false;
                        }
                    });
                    this.pageDisplayLout.addView(pageView);
                }
                setItemBackground(pageBg);
            }
            String note = info.getNote();
            if (!StringUtil.isNullOrEmpty(note)) {
                this.noteLay.setVisibility(View.VISIBLE);
                this.noteTxt.setText(note);
            } else {
                this.noteLay.setVisibility(View.GONE);
            }
            List<ContactBean.ContactMethod> phoneList = info.getmPhoneList();
            if (phoneList != null) {
                for (i = 0; i < phoneList.size(); i++) {
                    RelativeLayout phoneView = createPhoneView();
                    TextView title = (TextView) phoneView.findViewById(R.id.phone_title);
                    TextView number = (TextView) phoneView.findViewById(R.id.phone_number);
                    ImageView logo = (ImageView) phoneView.findViewById(R.id.ums_logo);
                    int type;
                    // An empty type shows the TYPE_OTHER label; a non-numeric type such as
                    // "mobile" makes parseInt throw, and the catch falls back to TYPE_OTHER and
                    // logs.
                    if (StringUtil.isNullOrEmpty(phoneList.get(i).type)) {
                        title.setText(ContactResourceUtil.getPhoneTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER));
                    } else {
                        try {
                            type = ContactResourceUtil.getPhoneTypeLabelResource(Integer.parseInt(phoneList.get(i).type));
                        } catch (Exception e) {
                            type = ContactResourceUtil.getPhoneTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                            LogUtil.e("ContactInfoProfileActivity", " parse phone type ", e);
                        }
                        title.setText(type);
                    }
                    // Both numbers pass through CountryCodeUtil.getStrandNumber before comparing,
                    // so two spellings that it normalizes alike match; null entries in
                    // umsNumberList are skipped and the scan stops at the first match.
                    boolean isUmsNum = false;
                    if (!(this.umsNumberList == null || this.umsNumberList.size() <= 0)) {
                        for (String umsNumber : this.umsNumberList) {
                            if (umsNumber != null && CountryCodeUtil.getStrandNumber(umsNumber).equals(CountryCodeUtil.getStrandNumber(phoneList.get(i).data))) {
                                isUmsNum = true;
                                break;
                            }
                        }
                    }
                    // INVISIBLE rather than GONE keeps the logo's space, so numbers line up
                    // whether or not a row has the logo.
                    if (isUmsNum) {
                        logo.setVisibility(View.VISIBLE);
                    } else {
                        logo.setVisibility(View.INVISIBLE);
                    }
                    number.setText(phoneList.get(i).data);
                    phoneBg.add(phoneView);
                    phoneView.setTag(phoneList.get(i).data);
                    phoneView.setOnClickListener(this.phoneClick);
                    phoneView.setOnLongClickListener(this.phoneLongClick);
                    this.phoneDisPlayView.addView(phoneView);
                }
                setItemBackground(phoneBg);
            }
            // Email rows reuse the phone row layout and its phone_title and phone_number ids.
            // Labels come from the platform: type "1" is Email.TYPE_HOME and shows the home label,
            // while an empty or unparsable type shows the other label.
            List<ContactBean.ContactMethod> mailList = info.getmEmailList();
            if (mailList != null) {
                for (i = 0; i < mailList.size(); i++) {
                    RelativeLayout emailView = createPhoneView();
                    TextView emailTitle = (TextView) emailView.findViewById(R.id.phone_title);
                    final TextView email = (TextView) emailView.findViewById(R.id.phone_number);
                    int type;
                    if (StringUtil.isNullOrEmpty(mailList.get(i).type)) {
                        emailTitle.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_OTHER));
                    } else {
                        try {
                            type = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(Integer.parseInt(mailList.get(i).type));
                        } catch (Exception e) {
                            type = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                            LogUtil.e("ContactInfoProfileActivity", " parse phone type ", e);
                        }
                        emailTitle.setText(type);
                    }
                    email.setText(mailList.get(i).data);
                    emailBg.add(emailView);
                    emailView.setTag(mailList.get(i).data);
                    emailView.setOnClickListener(this.emailClick);
                    emailView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            ContactInfoProfileActivity.this.createDialog(email.getText().toString());
                            return false;
                        }
                    });
                    this.emailDisPlayView.addView(emailView);
                }
                setItemBackground(emailBg);
            }
            // Each address part view is hidden when its field is empty and shown with its text
            // otherwise, so a row holding only a city shows just the title and the city.
            List<ContactBean.AddressData> addressList = info.getmAddrList();
            if (addressList != null) {
                for (i = 0; i < addressList.size(); i++) {
                    RelativeLayout addressView = createAddressView();
                    ContactBean.AddressData data = addressList.get(i);
                    TextView addressTitle = (TextView) addressView.findViewById(R.id.address_title);
                    TextView country = (TextView) addressView.findViewById(R.id.address_country);
                    TextView city = (TextView) addressView.findViewById(R.id.address_city);
                    TextView street = (TextView) addressView.findViewById(R.id.address_street);
                    TextView po = (TextView) addressView.findViewById(R.id.address_po);
                    TextView neighborhood = (TextView) addressView.findViewById(R.id.address_neighborhood);
                    TextView state = (TextView) addressView.findViewById(R.id.address_state);
                    TextView zip = (TextView) addressView.findViewById(R.id.address_zip);
                    int type;
                    if (StringUtil.isNullOrEmpty(addressList.get(i).type)) {
                        addressTitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER));
                    } else {
                        try {
                            type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(Integer.parseInt(addressList.get(i).type));
                        } catch (Exception e) {
                            type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                            LogUtil.e("ContactInfoProfileActivity", " parse addr type ", e);
                        }
                        addressTitle.setText(type);
                    }
                    if (StringUtil.isNullOrEmpty(data.country)) {
                        country.setVisibility(View.GONE);
                    } else {
                        country.setVisibility(View.VISIBLE);
                        country.setText(data.country);
                    }
                    if (StringUtil.isNullOrEmpty(data.city)) {
                        city.setVisibility(View.GONE);
                    } else {
                        city.setVisibility(View.VISIBLE);
                        city.setText(data.city);
                    }
                    if (StringUtil.isNullOrEmpty(data.street)) {
                        street.setVisibility(View.GONE);
                    } else {
                        street.setVisibility(View.VISIBLE);
                        street.setText(data.street);
                    }
                    if (StringUtil.isNullOrEmpty(data.pobox)) {
                        po.setVisibility(View.GONE);
                    } else {
                        po.setVisibility(View.VISIBLE);
                        po.setText(data.pobox);
                    }
                    if (StringUtil.isNullOrEmpty(data.neighborhood)) {
                        neighborhood.setVisibility(View.GONE);
                    } else {
                        neighborhood.setVisibility(View.VISIBLE);
                        neighborhood.setText(data.neighborhood);
                    }
                    if (StringUtil.isNullOrEmpty(data.state)) {
                        state.setVisibility(View.GONE);
                    } else {
                        state.setVisibility(View.VISIBLE);
                        state.setText(data.state);
                    }
                    if (StringUtil.isNullOrEmpty(data.zipCode)) {
                        zip.setVisibility(View.GONE);
                    } else {
                        zip.setVisibility(View.VISIBLE);
                        zip.setText(data.zipCode);
                    }
                    addressBg.add(addressView);
                    addressView.setOnClickListener(this);
                    this.addressDisPlayView.addView(addressView);
                }
                setItemBackground(addressBg);
            }
        }
    }

    /**
     * The three row factories inflate with a null parent, so the root's layout_ attributes are not
     * applied; addView later gives each row its container's default layout params.
     */
    private RelativeLayout createPageView() {
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.home_page_layout, null);
    }

    private RelativeLayout createPhoneView() {
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.phone_number_layout, null);
    }

    private RelativeLayout createAddressView() {
        return (RelativeLayout) RelativeLayout.inflate(this, R.layout.address_layout, null);
    }

    /**
     * Chooses the head image source from ContactImageInfoCache: no entry or no UMS id gives a
     * placeholder info carrying only the contact id; sns type "ums" builds the info from the
     * contact row's photo URL; any other type takes the database UMS head info. A null result also
     * falls back to the placeholder.
     */
    private void showUMSOrContactSystemContactHeadPhoto() {
        if (this.contactInfo != null) {
            HeadImageInfo contactums = ContactImageInfoCache.getInstance().get(this.contactInfo.getPeopleId());
            String currentSnstype = contactums != null ? contactums.getSnsType() : null;
            HeadImageInfo tempInfo = null;
            if (contactums == null || StringUtil.isNullOrEmpty(contactums.getUmsId())) {
                if (StringUtil.isNullOrEmpty(currentSnstype)) {
                }
            } else if ("ums".equals(contactums.getSnsType())) {
                // Reads the contact row again by contactId for its photo URL; the row must be
                // found, since getUmsPhoteUrl is called on the result.
                ContactBean contact = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(this.contactId);
                tempInfo = new HeadImageInfo(this.contactId, contactums.getUserId(), contactums.getSnsType(), contact.getUmsPhoteUrl());
                tempInfo.setUmsId(contactums.getUmsId());
            } else {
                tempInfo = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getUMSHeadInfo(String.valueOf(this.contactId));
            }
            if (tempInfo == null) {
                tempInfo = new HeadImageInfo(this.contactId, "", "", "");
            }
            // Every path reaches here with a non-null info; caching is turned off for it and
            // ContactImageCallback is attached before ImageLoader draws into the header view.
            tempInfo.setNeedCache(false);
            tempInfo.setCallback(new ContactImageCallback());
            ImageLoader.getInstance().displayImage(this.contactHeadImgview, tempInfo);
        }
    }

    /**
     * Scans linkedFriendList in order and stops at the first facebook, twitter, vkontakte or
     * odnoklassniki friend with isFeedEnable true. Other types set it false and keep scanning, so
     * ["googletalk","twitter"] ends true, ["googletalk"] false, and an empty or null list false.
     */
    private void setFeedable() {
        if (this.linkedFriendList == null || this.linkedFriendList.size() <= 0) {
            this.isFeedEnable = false;
            return;
        }
        int size = this.linkedFriendList.size();
        for (int i = 0; i < size; i++) {
            ThirdServiceFriend thirdFriend = this.linkedFriendList.get(i);
            String serviceType = thirdFriend.getServiceType();
            if ("facebook".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("twitter".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("vkontakte".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else if ("odnoklassniki".equals(serviceType)) {
                this.isFeedEnable = true;
                return;
            } else {
                this.isFeedEnable = false;
            }
        }
    }

    /**
     * True when any linked friend's type is in SNSManager.IM_LIST or is facebook or odnoklassniki;
     * a null list gives false. It is recomputed on each call rather than stored.
     */
    private boolean isSendMessage() {
        if (this.linkedFriendList != null) {
            int size = this.linkedFriendList.size();
            for (int i = 0; i < size; i++) {
                ThirdServiceFriend thirdFriend = this.linkedFriendList.get(i);
                String serviceType = thirdFriend.getServiceType();
                if (SNSManager.IM_LIST.contains(serviceType) || "facebook".equals(serviceType) || "odnoklassniki".equals(serviceType)) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Picks the button row from whether the contact has phones, isFeedEnable, isUms and
	 * isSendMessage. Without phones: feed and message give One, feed only Two, message only Three,
	 * neither Four. With phones: feed without UMS Five, feed with UMS One, no feed without UMS Six
	 * or Seven, no feed with UMS Three or Eight, the first of each pair when messaging is
	 * possible.
	 */
	private void setInvitable() {
		if(contactInfo == null
				|| contactInfo.getmPhoneList() == null 
				|| contactInfo.getmPhoneList().size() == 0) {
			// A null contactInfo counts as having no phones, so this branch also runs before the
			// contact load finishes. Each branch sets the favorite label from favoriteTag: 0 shows
			// add, any other value remove.
			if (isFeedEnable && isSendMessage()) {
				// 第一种：查看好友Feeds+发送消息+加收藏
				buttonLayOne.setVisibility(View.VISIBLE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				seeFeedBtnOne.setEnabled(true);
				seeFeedBtnOne.setTextColor(getResources().getColor(
						R.color.contact_nick_name_txt));
				if (favoriteTag == 0) {
					addFavBtnOne.setText(R.string.add_fav);
				} else {
					addFavBtnOne.setText(R.string.remove_fav);
				}
			} else if (isFeedEnable) {
				// 第二种：查看好友Feeds+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.VISIBLE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				seeFeedBtnTwo.setEnabled(true);
				seeFeedBtnTwo.setTextColor(getResources().getColor(
						R.color.contact_nick_name_txt));
				if (favoriteTag == 0) {
					addFavBtnTwo.setText(R.string.add_fav);
				} else {
					addFavBtnTwo.setText(R.string.remove_fav);
				}
			} else if (isSendMessage()) {
				// 第三种：发送消息+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.VISIBLE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if (favoriteTag == 0) {
					addFavBtnThree.setText(R.string.add_fav);
				} else {
					addFavBtnThree.setText(R.string.remove_fav);
				}
			} else {
				// 第四种：加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.VISIBLE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if (favoriteTag == 0) {
					addFavBtnFour.setText(R.string.add_fav);
				} else {
					addFavBtnFour.setText(R.string.remove_fav);
				}
			}
			return;
		}

		// From here the contact has at least one phone. Example: feed on with isUms false gives
		// row Five, with its feed button enabled and recoloured.
		if (isFeedEnable && !isUms) {
			// 第一种：查看好友Feeds+发送邀请+加收藏
			buttonLayOne.setVisibility(View.GONE);
			buttonLayTwo.setVisibility(View.GONE);
			buttonLayThree.setVisibility(View.GONE);
			buttonLayFour.setVisibility(View.GONE);
			buttonLayFive.setVisibility(View.VISIBLE);
			buttonLaySix.setVisibility(View.GONE);
			buttonLaySeven.setVisibility(View.GONE);
			buttonLayEight.setVisibility(View.GONE);
			seeFeedBtnFive.setEnabled(true);
			seeFeedBtnFive.setTextColor(getResources().getColor(
					R.color.contact_nick_name_txt));
			if (favoriteTag == 0) {
				addFavBtnFive.setText(R.string.add_fav);
			} else {
				addFavBtnFive.setText(R.string.remove_fav);
			}
		} else if (isFeedEnable) {
			// Feed on with isUms true reuses row One, the same row as the no-phone
			// feed-and-message case.
			buttonLayOne.setVisibility(View.VISIBLE);
			buttonLayTwo.setVisibility(View.GONE);
			buttonLayThree.setVisibility(View.GONE);
			buttonLayFour.setVisibility(View.GONE);
			buttonLayFive.setVisibility(View.GONE);
			buttonLaySix.setVisibility(View.GONE);
			buttonLaySeven.setVisibility(View.GONE);
			buttonLayEight.setVisibility(View.GONE);
			if (favoriteTag == 0) {
				addFavBtnOne.setText(R.string.add_fav);
			} else {
				addFavBtnOne.setText(R.string.remove_fav);
			}
		} else if (!isUms) {
			// isUms false and no feed: row Six when some linked friend supports messaging,
			// otherwise row Seven.
			if (isSendMessage()) {
				// 第3种：发送消息+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.VISIBLE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnSix.setText(R.string.add_fav);
				} else {
					addFavBtnSix.setText(R.string.remove_fav);
				}
			} else {
				// 第4种---加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.VISIBLE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnSeven.setText(R.string.add_fav);
				} else {
					addFavBtnSeven.setText(R.string.remove_fav);
				}
			}
		} else {
			// isUms true and no feed: row Three, the same row as the no-phone message case, when
			// some linked friend supports messaging; otherwise row Eight.
			if (isSendMessage()) {
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.VISIBLE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnThree.setText(R.string.add_fav);
				} else {
					addFavBtnThree.setText(R.string.remove_fav);
				}
			} else {
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.VISIBLE);
				if(favoriteTag==0) {
					addFavBtnEight.setText(R.string.add_fav);
				} else {
					addFavBtnEight.setText(R.string.remove_fav);
				}
			}
		}
	}

	/**
	 * Returns 1 when SNSManager reports any SNS service and 0 otherwise; it never counts feeds, so
	 * the result is a 0/1 flag rather than a number of feeds.
	 */
	public int queryFriendFeedsNum() {
		int num = 0;
		List<String> serviceList = null;
		serviceList = SNSManager.getInstence().getSNSService();
		if (serviceList != null && !serviceList.isEmpty()) {
			num = 1;
		}
		return num;
	}
	
	/**
	 * Hides every service block first so a type no longer linked disappears on reload, then for
	 * each linked friend looks up that type's views and fills them with the long setViewData
	 * overload, which shows the block. With two friends of one type, the later one's data remains
	 * visible; unknown types are skipped.
	 */
	private void showLinkFriendCacheData() {
		facebookProfileLay.setVisibility(View.GONE);
		twitterProfileLay.setVisibility(View.GONE);
		vkSnsProfileLay.setVisibility(View.GONE);
		odSnsProfileLay.setVisibility(View.GONE);
		gtalkProfileLay.setVisibility(View.GONE);
		icqProfileLay.setVisibility(View.GONE);
		vkImProfileLay.setVisibility(View.GONE);
		odImProfileLay.setVisibility(View.GONE);
		mailruProfileLay.setVisibility(View.GONE);
		multifonProfileLay.setVisibility(View.GONE);
		
			if(linkedFriendList == null || linkedFriendList.size() <=0){
				return;
			}
			int linkedFriendSize = linkedFriendList.size();
			ThirdServiceFriend thirdFriend = null;
			for (int i = 0; i < linkedFriendSize; i++) {
				thirdFriend = linkedFriendList.get(i);
				String serviceName = thirdFriend.getServiceType();
				if("facebook".equals(serviceName)) {
					facebookHeadImgview = (ImageView) findViewById(R.id.facebook_head_imgview);
					facebookInImgview = (ImageView) findViewById(R.id.facebook_sns_imgview);
					facebookNickNameTxt =(TextView) findViewById(R.id.facebook_nickname_txt);
					facebookGenderTxt =(TextView) findViewById(R.id.facebook_gender_txt);
					facebookBirthdayTxt =(TextView) findViewById(R.id.facebook_birthday_txt);
					facebookimsnsImgview = (ImageView) findViewById(R.id.facebook_im_sns_img);
					facebookimsnsImgview.setImageResource(R.drawable.ico_facebook48); 
					
					setViewData(thirdFriend, facebookProfileLay, facebookHeadImgview, facebookNickNameTxt, facebookGenderTxt,facebookBirthdayTxt);
				}else if("twitter".equals(serviceName)) {
					twitterHeadImgview = (ImageView) findViewById(R.id.twitter_head_imgview);
					twitterInImgview = (ImageView) findViewById(R.id.twitter_sns_imgview);
					twitterNickNameTxt =(TextView) findViewById(R.id.twitter_nickname_txt);
					twitterGenderTxt =(TextView) findViewById(R.id.twitter_gender_txt);
					twitterBirthdayTxt =(TextView) findViewById(R.id.twitter_birthday_txt);
					setViewData(thirdFriend, twitterProfileLay, twitterHeadImgview, twitterNickNameTxt, twitterGenderTxt,twitterBirthdayTxt);
				}else if("vkontakte".equals(serviceName)) {
					vkSnsHeadImgview = (ImageView) findViewById(R.id.vk_sns_head_imgview);
					vkSnsInImgview = (ImageView) findViewById(R.id.vk_sns_imgview);
					vkSnsNickNameTxt =(TextView) findViewById(R.id.vk_sns_nickname_txt);
					vkSnsGenderTxt =(TextView) findViewById(R.id.vk_sns_gender_txt);
					vkSnsBirthdayTxt =(TextView) findViewById(R.id.vk_sns_birthday_txt);
					setViewData(thirdFriend, vkSnsProfileLay, vkSnsHeadImgview, vkSnsNickNameTxt, vkSnsGenderTxt,vkSnsBirthdayTxt);
				}else if("odnoklassniki".equals(serviceName)) {
					odSnsHeadImgview = (ImageView) findViewById(R.id.od_sns_head_imgview);
					odSnsInImgview = (ImageView) findViewById(R.id.od_sns_imgview);
					odSnsNickNameTxt =(TextView) findViewById(R.id.od_sns_nickname_txt);
					odSnsGenderTxt =(TextView) findViewById(R.id.od_sns_gender_txt);
					odSnsBirthdayTxt =(TextView) findViewById(R.id.od_sns_birthday_txt);
					setViewData(thirdFriend, odSnsProfileLay, odSnsHeadImgview, odSnsNickNameTxt, odSnsGenderTxt,odSnsBirthdayTxt);
				}else if("googletalk".equals(serviceName)) {
					// IM head layouts get their click listener here each time the cache is shown;
					// setting it again simply replaces the earlier one.
					gtalkHeadLay = (RelativeLayout) findViewById(R.id.gtalk_type_lay);
					gtalkHeadLay.setOnClickListener(this);
					gtalkHeadImgview = (ImageView) findViewById(R.id.gtalk_head_imgview);
					gtalkInImgview = (ImageView) findViewById(R.id.gtalk_imgview);
					gtalkNickNameTxt =(TextView) findViewById(R.id.gtalk_nickname_txt);
					gtalkGenderTxt =(TextView) findViewById(R.id.gtalk_gender_txt);
					gtalkBirthdayTxt =(TextView) findViewById(R.id.gtalk_birthday_txt);
					setViewData(thirdFriend, gtalkProfileLay, gtalkHeadImgview, gtalkNickNameTxt, gtalkGenderTxt,gtalkBirthdayTxt);
				}else if("icq.im".equals(serviceName)) {
					icqHeadLay = (RelativeLayout) findViewById(R.id.icq_type_lay);
					icqHeadLay.setOnClickListener(this);
					icqHeadImgview = (ImageView) findViewById(R.id.icq_head_imgview);
					icqInImgview = (ImageView) findViewById(R.id.icq_imgview);
					icqNickNameTxt =(TextView) findViewById(R.id.icq_nickname_txt);
					icqGenderTxt =(TextView) findViewById(R.id.icq_gender_txt);
					icqBirthdayTxt =(TextView) findViewById(R.id.icq_birthday_txt);
					setViewData(thirdFriend, icqProfileLay, icqHeadImgview, icqNickNameTxt, icqGenderTxt,icqBirthdayTxt);
				}else if("vkontakte.im".equals(serviceName)) {
					vkImHeadLay = (RelativeLayout) findViewById(R.id.vk_im_type_lay);
					vkImHeadLay.setOnClickListener(this);
					vkImHeadImgview = (ImageView) findViewById(R.id.vk_im_head_imgview);
					vkImInImgview = (ImageView) findViewById(R.id.vk_im_imgview);
					vkImNickNameTxt =(TextView) findViewById(R.id.vk_im_nickname_txt);
					vkImGenderTxt =(TextView) findViewById(R.id.vk_im_gender_txt);
					vkImBirthdayTxt =(TextView) findViewById(R.id.vk_im_birthday_txt);
					setViewData(thirdFriend, vkImProfileLay, vkImHeadImgview, vkImNickNameTxt, vkImGenderTxt,vkImBirthdayTxt);
				}else if("odnoklassniki.im".equals(serviceName)) {
					odImHeadLay = (RelativeLayout) findViewById(R.id.od_im_type_lay);
					odImHeadLay.setOnClickListener(this);
					odImHeadImgview = (ImageView) findViewById(R.id.od_im_head_imgview);
					odImInImgview = (ImageView) findViewById(R.id.od_im_imgview);
					odImNickNameTxt =(TextView) findViewById(R.id.od_im_nickname_txt);
					odImGenderTxt =(TextView) findViewById(R.id.od_im_gender_txt);
					odImBirthdayTxt =(TextView) findViewById(R.id.od_im_birthday_txt);
					setViewData(thirdFriend, odImProfileLay, odImHeadImgview, odImNickNameTxt, odImGenderTxt,odImBirthdayTxt);
				}else if("mail.ru.im".equals(serviceName)) {
					
					mailruHeadLay = (RelativeLayout) findViewById(R.id.mailru_im_type_lay);
					mailruHeadLay.setOnClickListener(this);
					mailruHeadImgview = (ImageView) findViewById(R.id.mailru_im_head_imgview);
					mailruInImgview = (ImageView) findViewById(R.id.mailru_im_imgview);
					mailruNickNameTxt =(TextView) findViewById(R.id.mailru_im_nickname_txt);
					mailruGenderTxt =(TextView) findViewById(R.id.mailru_im_gender_txt);
					mailruBirthdayTxt =(TextView) findViewById(R.id.mailru_im_birthday_txt);
					setViewData(thirdFriend, mailruProfileLay, mailruHeadImgview, mailruNickNameTxt, mailruGenderTxt,mailruBirthdayTxt);
				}else if("multifon.im".equals(serviceName)) {
					multifonHeadLay = (RelativeLayout) findViewById(R.id.multifon_im_type_lay);
					multifonHeadLay.setOnClickListener(this);
					multifonHeadImgview = (ImageView) findViewById(R.id.multifon_im_head_imgview);
					multifonInImgview = (ImageView) findViewById(R.id.multifon_im_imgview);
					multifonNickNameTxt =(TextView) findViewById(R.id.multifon_im_nickname_txt);
					multifonGenderTxt =(TextView) findViewById(R.id.multifon_im_gender_txt);
					multifonBirthdayTxt =(TextView) findViewById(R.id.multifon_im_birthday_txt);
					setViewData(thirdFriend, multifonProfileLay, multifonHeadImgview, multifonNickNameTxt, multifonGenderTxt,multifonBirthdayTxt);
				}
		}
	}
	
	/**
	 * Shapes a section's corners by position: a single row gets the all-round background;
	 * otherwise the first gets the top shape, the last the bottom shape and the rest the plain
	 * corner shape. Three rows give up, corner, down; two give up, down. Null or empty lists are
	 * ignored.
	 */
	private void setItemBackground(ArrayList<RelativeLayout> imBgList) {
		if(imBgList == null || imBgList.size() <=0) {
			return;
		}
		int size = imBgList.size();
		if (size == 1) {
			imBgList.get(0).setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
		} else {
			for (int i = 0; i < size; i++) {
				if(i == 0) {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
				} else if (i == size - 1) {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
				} else {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
				}
			}
		}
	}

	/**
     * Method: setViewData Description: Set third-party friend info to view
     * 
     * @param item
     *            : ThirdServiceFriend
     */
    private void setViewData(ThirdServiceFriend item,
            LinearLayout thirdpartFriendLayout, ImageView headView,
            TextView nicknameTxt, TextView genderTxt, TextView birthDayTxt) {
        // Shows the block, then fills the fields that have values. For googletalk and mail.ru.im
        // the nickname prefers data1, which the IM process methods write from the profile's name,
        // and falls back to the display name. Empty values leave the view's earlier text in place.
        if (item != null) {
            thirdpartFriendLayout.setVisibility(View.VISIBLE);
            if ("googletalk".equals(item.getServiceType())
                    || "mail.ru.im".equals(item.getServiceType())) {
                if (!StringUtil.isNullOrEmpty(item.getData1())) {
                    nicknameTxt.setText(item.getData1());
                } else {
                    if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                        nicknameTxt.setText(item.getDisplayName());
                    }
                }
            } else {
                if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                    nicknameTxt.setText(item.getDisplayName());
                }
            }

            // Gender "1" or "male" in any case shows the man string; any other non-empty value,
            // such as "f" or "2", shows the woman string.
            if (!StringUtil.isNullOrEmpty(item.getGender())) {
                if ("1".equals(item.getGender())
                        || "male".equals(item.getGender().toLowerCase())) {
                    genderTxt.setText(getString(R.string.man));
                } else {
                    genderTxt.setText(getString(R.string.woman));
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getBirthday())) {
                String strBirthday = item.getBirthday();

                // ICQ birthdays are parsed as milliseconds since the epoch and formatted as
                // yyyy-MM-dd in the default time zone, e.g. "0" becomes "1970-01-01" when that
                // zone is UTC; a non-numeric value makes parseLong throw out of this method. The
                // result then gets the same display conversion as other types.
                if ("icq.im".equals(item.getServiceType())) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    formatter.setTimeZone(TimeZone.getDefault());
                    long l = Long.parseLong(item.getBirthday());
                    Date d = new Date(l);
                    strBirthday = formatter.format(d);
                }
                strBirthday = Utils.string2String(strBirthday,
                        Utils.YYYYMMDD_DATE_FORMAT,
                        Utils.getBirthdayFormatByLanguage());
                if (!StringUtil.isNullOrEmpty(strBirthday)) {
                    birthDayTxt.setText(strBirthday);
                }
            }

            // The head image is keyed by the friend id and service type and scaled to a 30 dp
            // square through ImageDecorator.
            HeadImageInfo tmpBean = new HeadImageInfo(
                    item.getThirdFriendId(), item.getServiceType());

            int size = ImageUtil.dip2px(RalroVikDroid.getContext(), 30.0F);
            tmpBean.setDecorator(new ImageDecorator(size, size, 5));

            setHeadImg(tmpBean, headView);
        }
    }

    /**
     * Same field logic as the overload above but leaves the block's visibility alone; mHandler
     * uses it when a fresh profile arrives for a block already shown by showLinkFriendCacheData.
     */
    private void setViewData(ThirdServiceFriend item, ImageView headView,
            TextView nicknameTxt, TextView genderTxt, TextView birthDayTxt) {
        if (item != null) {
            if ("googletalk".equals(item.getServiceType())
                    || "mail.ru.im".equals(item.getServiceType())) {
                if (!StringUtil.isNullOrEmpty(item.getData1())) {
                    nicknameTxt.setText(item.getData1());
                } else {
                    if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                        nicknameTxt.setText(item.getDisplayName());
                    }
                }
            } else {
                if (!StringUtil.isNullOrEmpty(item.getDisplayName())) {
                    nicknameTxt.setText(item.getDisplayName());
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getGender())) {
                if ("1".equals(item.getGender())
                        || "male".equals(item.getGender().toLowerCase())) {
                    genderTxt.setText(getString(R.string.man));
                } else {
                    genderTxt.setText(getString(R.string.woman));
                }
            }

            if (!StringUtil.isNullOrEmpty(item.getBirthday())) {
                String strBirthday = item.getBirthday();

                // SimpleDateFormat uses the default time zone unless told otherwise, so this gives
                // the same date string as the other overload, which sets that zone explicitly.
                if ("icq.im".equals(item.getServiceType())) {
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    long l = Long.parseLong(item.getBirthday());
                    Date d = new Date(l);
                    strBirthday = formatter.format(d);
                }
                strBirthday = Utils.string2String(strBirthday,
                        Utils.YYYYMMDD_DATE_FORMAT,
                        Utils.getBirthdayFormatByLanguage());
                if (!StringUtil.isNullOrEmpty(strBirthday)) {
                    birthDayTxt.setText(strBirthday);
                }
            }

            HeadImageInfo tmpBean = new HeadImageInfo(
                    item.getThirdFriendId(), item.getServiceType());

            int size = ImageUtil.dip2px(RalroVikDroid.getContext(), 30.0F);
            tmpBean.setDecorator(new ImageDecorator(size, size, 5));

            setHeadImg(tmpBean, headView);
        }
    }

	/**
	 * Hands the info and target view to the ImageLoader singleton; both setViewData overloads load
	 * head images through here.
	 */
	private void setHeadImg(HeadImageInfo headBean, ImageView headView) {
        ImageLoader.getInstance().displayImage(headView, headBean);
    }

    /**
     * Binds the fields used by setListeners and the loaders, so it must run before setListeners.
     * The per-service head, name, gender and birthday views are bound in showLinkFriendCacheData
     * instead, and the title bar gets a back button and the info title.
     */
    private void initView() {

        buttonLayOne = (LinearLayout) findViewById(R.id.contact_profile_button_view_one);
        buttonLayTwo = (LinearLayout) findViewById(R.id.contact_profile_button_view_two);
        buttonLayThree = (LinearLayout) findViewById(R.id.contact_profile_button_view_three);
        buttonLayFour = (LinearLayout) findViewById(R.id.contact_profile_button_view_four);
        buttonLayFive = (LinearLayout) findViewById(R.id.contact_profile_button_view_five);
        buttonLaySix = (LinearLayout) findViewById(R.id.contact_profile_button_view_six);
        buttonLaySeven = (LinearLayout) findViewById(R.id.contact_profile_button_view_seven);
        buttonLayEight = (LinearLayout) findViewById(R.id.contact_profile_button_view_eight);

        sendMsgBtnOne = (Button) findViewById(R.id.send_msg_view_one);

        sendMsgBtnThree = (Button) findViewById(R.id.send_msg_view_three);

        sendMsgBtnFive = (Button) findViewById(R.id.send_msg_view_five);

        sendMsgBtnSix = (Button) findViewById(R.id.send_msg_view_six);

        sendMsgBtnSeven = (Button) findViewById(R.id.send_msg_view_seven);
        sendMsgBtnEight = (Button) findViewById(R.id.send_msg_view_eight);

        addFavBtnOne = (Button) findViewById(R.id.add_favorite_view_one);
        addFavBtnTwo = (Button) findViewById(R.id.add_favorite_view_two);
        addFavBtnThree = (Button) findViewById(R.id.add_favorite_view_three);
        addFavBtnFour = (Button) findViewById(R.id.add_favorite_view_four);
        addFavBtnFive = (Button) findViewById(R.id.add_favorite_view_five);
        addFavBtnSix = (Button) findViewById(R.id.add_favorite_view_six);
        addFavBtnSeven = (Button) findViewById(R.id.add_favorite_view_seven);
        addFavBtnEight = (Button) findViewById(R.id.add_favorite_view_eight);

        inviteBtnFive = (Button) findViewById(R.id.invite_to_ums_view_five);
        inviteBtnSix = (Button) findViewById(R.id.invite_to_ums_view_six);
        inviteBtnSeven = (Button) findViewById(R.id.invite_to_ums_view_seven);

        seeFeedBtnOne = (Button) findViewById(R.id.see_feed_view_one);
        seeFeedBtnTwo = (Button) findViewById(R.id.see_feed_view_two);
        seeFeedBtnFive = (Button) findViewById(R.id.see_feed_view_five);

        setAvatarBtnOne = (Button) findViewById(R.id.set_avatar_view_one);
        setAvatarBtnTwo = (Button) findViewById(R.id.set_avatar_view_two);
        setAvatarBtnThree = (Button) findViewById(R.id.set_avatar_view_three);
        setAvatarBtnFive = (Button) findViewById(R.id.set_avatar_view_five);
        setAvatarBtnSix = (Button) findViewById(R.id.set_avatar_view_six);

        shareContactBtnOne = (Button) findViewById(R.id.share_contact_view_one);
        shareContactBtnTwo = (Button) findViewById(R.id.share_contact_view_two);
        shareContactBtnThree = (Button) findViewById(R.id.share_contact_view_three);
        shareContactBtnFour = (Button) findViewById(R.id.share_contact_view_four);
        shareContactBtnFive = (Button) findViewById(R.id.share_contact_view_five);
        shareContactBtnSix = (Button) findViewById(R.id.share_contact_view_six);
        shareContactBtnSeven = (Button) findViewById(R.id.share_contact_view_seven);
        shareContactBtnEight = (Button) findViewById(R.id.share_contact_view_eight);

        titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftBtn.setText(R.string.back);

        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.info);

        contactHeadImgview = (ImageView) findViewById(R.id.contact_head_imgview);
        umsLogoImgview = (ImageView) findViewById(R.id.ums_logo_imgview);

        contactNickNameTxt = (TextView) findViewById(R.id.contact_nickname_txt);
        contactSignatureTxt = (TextView) findViewById(R.id.contact_signature_txt);

        facebookProfileLay = (LinearLayout) findViewById(R.id.facebook_info_lay);
        facebookHeadLay = (RelativeLayout) findViewById(R.id.facebook_type_lay);

        twitterProfileLay = (LinearLayout) findViewById(R.id.twitter_info_lay);
        twitterHeadLay = (RelativeLayout) findViewById(R.id.twitter_type_lay);

        vkSnsProfileLay = (LinearLayout) findViewById(R.id.vk_sns_info_lay);
        vkSnsHeadLay = (RelativeLayout) findViewById(R.id.vk_sns_type_lay);

        odSnsProfileLay = (LinearLayout) findViewById(R.id.od_sns_info_lay);
        odSnsHeadLay = (RelativeLayout) findViewById(R.id.od_sns_type_lay);

        gtalkProfileLay = (LinearLayout) findViewById(R.id.gtalk_info_lay);

        icqProfileLay = (LinearLayout) findViewById(R.id.icq_info_lay);

        vkImProfileLay = (LinearLayout) findViewById(R.id.vk_im_info_lay);
        odImProfileLay = (LinearLayout) findViewById(R.id.od_im_info_lay);
        mailruProfileLay = (LinearLayout) findViewById(R.id.mailru_im_info_lay);
        multifonProfileLay = (LinearLayout) findViewById(R.id.multifon_im_info_lay);

        thirdPartFriendLay = (RelativeLayout) findViewById(R.id.contact_thirdpart_friend_innerlay);
        contactGenderTxt = (TextView) findViewById(R.id.contact_gender_txt);
        genderLayout = findViewById(R.id.contact_gender_lay);
        contactBirthdayTxt = (TextView) findViewById(R.id.contact_birthday_txt);
        delButton = (Button) findViewById(R.id.btn_del_contact);

        phoneDisPlayView = (LinearLayout) findViewById(R.id.phone_display_view);
        emailDisPlayView = (LinearLayout) findViewById(R.id.email_display_view);
        addressDisPlayView = (LinearLayout) findViewById(R.id.address_display_view);

        jobTitle = (TextView) findViewById(R.id.contact_job_txt);
        company = (TextView) findViewById(R.id.contact_company_txt);
        homePage = (TextView) findViewById(R.id.home_page_info);
        noteTxt = (TextView) findViewById(R.id.contact_note_txt);

        pageDisplayLout = (LinearLayout) findViewById(R.id.page_display_view);
        birthDayLay = (RelativeLayout) findViewById(R.id.contact_birthday_linelayout);
        noteLay = (RelativeLayout) findViewById(R.id.contact_note_linelayout);
    }

    /**
     * BaseActivity hook forwarding this activity to GAHelper.activityStart; stopGA below makes the
     * matching activityStop call.
     */
    @Override
    protected void startGA() {

        GAHelper.getInstance().activityStart(this);

    }

    @Override
    protected void stopGA() {

        GAHelper.getInstance().activityStop(this);

    }

    /**
     * Loads on a new thread in a set order: contact, favorite flag, feed flag, head image cache,
     * UMS numbers, and only then posts REFRESH_CONTACT_DATA so the handler reads a complete set. A
     * null contact still posts the message; showContactData then skips rendering and setInvitable
     * takes the no-phone branch.
     */
    private void refreshContactData() {
        new Thread(new Runnable() {

            public void run() {
                LogUtil.d("ContactInfoProfileActivity", "refreshContactData:contactId:" + contactId);

                if (contactId != -1L) {
                    contactInfo = ContactDbHelper.getInstance(null)
                            .getContactByIdForProfile(contactId);

                    LogUtil.d("ContactInfoProfileActivity", "refreshContactData:" + "contactInfo:"
                            + contactInfo);
                    setFavoriteTag();
                    setFeedable();
                    updateContactCache(contactInfo);
                    if (null != contactInfo) {
                        umsNumberList = ContactDbHelper.getInstance(null)
                                .getNumbersByContactId(
                                        contactInfo.getPeopleId(), 0);
                    }
                    mHandler.sendEmptyMessage(REFRESH_CONTACT_DATA);
                }

            }
        }).start();

    }

    /**
     * Called by XmppManager for incoming packets on whatever thread it delivers them; only
     * GETAVATAR_ACTION is acted on, by posting a friend re-render to the main thread so
     * setViewData loads the head images again.
     */
    public void processMessage(int cmd, Packet pack) {
        switch (cmd) {
        case ConstValue.GETAVATAR_ACTION:
            mHandler.sendEmptyMessage(REFRESH_LINK_FRIEND_CACHE_DATA);
            break;
        default:
            break;
        }
    }

    private String convertIdToEmail(String id, String serviceType) {
        String tmpId = id;
        if (!StringUtil.isNullOrEmpty(tmpId) && tmpId.indexOf("\\40") != -1) {
            tmpId = tmpId.substring(0, tmpId.indexOf("\\40"));
        }
        if ("googletalk".equals(serviceType)) {
            return tmpId + "@gmail.com";
        } else if ("mail.ru.im".equals(serviceType)) {
            return tmpId + "@mail.ru";
        } else {
            return "";
        }
    }

    /**
     * Runs when IM_GET_PROFILE arrives. Under the obj lock it stores the googletalk reply only
     * when gtalkProfile is set and has a jid: the name goes to data1 with its sort key, the
     * derived address to friend_email, and the row keyed by jid and type is updated, re-read and
     * posted as REFRESH_GTALK_PROFILE. Clearing the field last stops a later IM_GET_PROFILE from
     * storing it again.
     */
    private void processGtalkProfile() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (obj) {
                    if (gtalkProfile != null) {
                        if (gtalkProfile.getJid() != null) {
                            Profile tempGtalkProfile = gtalkProfile;
                            if (!StringUtil.isNullOrEmpty(tempGtalkProfile
                                    .getJid())) {
                                LogUtil.i("Tag", "Jid:"
                                        + tempGtalkProfile.getJid());
                            }

                            ContentValues cv = new ContentValues();
                            if (!StringUtil.isNullOrEmpty(tempGtalkProfile
                                    .getFN())) {
                                LogUtil.i("Tag", "FN:"
                                        + tempGtalkProfile.getFN());
                                cv.put("data1",
                                        tempGtalkProfile.getFN());
                                cv.put("friend_simple_sortkey",
                                        StringUtil
                                                .convertHanziToPinyin(tempGtalkProfile
                                                        .getFN()));
                            }
                            // friend_email is written even when FN is empty, so every stored
                            // googletalk reply updates the address.
                            cv.put("friend_email",
                                    convertIdToEmail(tempGtalkProfile.getJid(),
                                            "googletalk"));

                            ThirdServiceFriendDbHelper
                                    .getInstance(RalroVikDroid.getContext())
                                    .updateFriendInfo(cv,
                                            tempGtalkProfile.getJid(),
                                            "googletalk");

                            // The row is re-read after the update so the handler renders what the
                            // table now holds, including fields this reply did not set.
                            ThirdServiceFriend tFriend = ThirdServiceFriendDbHelper
                                    .getInstance(RalroVikDroid.getContext())
                                    .queryThirdFriendByFriendId(
                                            tempGtalkProfile.getJid(),
                                            "googletalk");

                            if (tFriend != null) {
                                Message ms = new Message();
                                ms.what = REFRESH_GTALK_PROFILE;
                                ms.obj = tFriend;
                                mHandler.sendMessage(ms);
                            }
                            LogUtil.i("Tag", "tempGtalkProfile");
                            OneboxController.getInstance()
                                    .imInfoSuccessUpdateMainDate();

                            gtalkProfile = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps as processGtalkProfile for vkontakte.im replies, writing only the name and its
     * sort key; no address is derived for this type.
     */
    private void processVkImProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (vkImProfile != null && vkImProfile.getJid() != null) {
                        Profile tempVkImProfile = vkImProfile;
                        ContentValues vkImContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempVkImProfile.getFN())) {
                            vkImContentValue.put("data1", tempVkImProfile.getFN());
                            vkImContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempVkImProfile.getFN()));
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(vkImContentValue, tempVkImProfile.getJid(), "vkontakte.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempVkImProfile.getJid(), "vkontakte.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_VK_IM_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        LogUtil.i("Tag", "tempVkImProfile");
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        vkImProfile = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps for odnoklassniki.im, also copying gender and birthday when they are present.
     */
    private void processOdImProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (odImProfile != null && odImProfile.getJid() != null) {
                        Profile tempOdImProfile = odImProfile;
                        ContentValues odImContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getFN())) {
                            odImContentValue.put("data1", tempOdImProfile.getFN());
                            odImContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempOdImProfile.getFN()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getGENDER())) {
                            odImContentValue.put("friend_gender", tempOdImProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempOdImProfile.getBDAY())) {
                            odImContentValue.put("friend_birthday", tempOdImProfile.getBDAY());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(odImContentValue, tempOdImProfile.getJid(), "odnoklassniki.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempOdImProfile.getJid(), "odnoklassniki.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_OD_IM_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        LogUtil.i("Tag", "tempOdImProfile");
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        odImProfile = null;
                    }
                }
            }
        }).start();
    }

    private void processMailruProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    // Mail.Ru
                    if (mailruProfile != null && mailruProfile.getJid() != null) {
                        Profile tempMailruProfile = mailruProfile;
                        ContentValues mailruContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getNICKNAME())) {
                            mailruContentValue.put("data1", tempMailruProfile.getNICKNAME());
                            mailruContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempMailruProfile.getNICKNAME()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getGENDER())) {
                            String gender = "";
                            if ("1".equals(tempMailruProfile.getGENDER())) {
                                gender = getString(R.string.man); // 男
                            } else {
                                gender = getString(R.string.woman); // 女
                            }
                            if (!StringUtil.isNullOrEmpty(gender)) {
                                mailruContentValue.put("friend_gender", gender);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(tempMailruProfile.getBIRTHDAY())) {
                            mailruContentValue.put("friend_birthday", tempMailruProfile.getBIRTHDAY());
                        }
                        mailruContentValue.put("friend_email", convertIdToEmail(tempMailruProfile.getJid(), "mail.ru.im"));
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(mailruContentValue, tempMailruProfile.getJid(), "mail.ru.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempMailruProfile.getJid(), "mail.ru.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_MAILRU_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        mailruProfile = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps for multifon.im, copying NICKNAME, GENDER and BIRTHDATE as given.
     */
    private void processMultifonProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    if (multifonProfile != null && multifonProfile.getJid() != null) {
                        Profile tempMultifonProfile = multifonProfile;
                        ContentValues multifonContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getNICKNAME())) {
                            multifonContentValue.put("data1", tempMultifonProfile.getNICKNAME());
                            multifonContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempMultifonProfile.getNICKNAME()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getGENDER())) {
                            multifonContentValue.put("friend_gender", tempMultifonProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempMultifonProfile.getBIRTHDATE())) {
                            multifonContentValue.put("friend_birthday", tempMultifonProfile.getBIRTHDATE());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(multifonContentValue, tempMultifonProfile.getJid(), "multifon.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempMultifonProfile.getJid(), "multifon.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_MULTIFON_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        multifonProfile = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps for icq.im, taking the name from getFriendlyName and reading the field into a
     * local before the check. The birthday is stored unchanged, and setViewData later parses it
     * with Long.parseLong.
     */
    private void processICQProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    // ICQ
                    Profile tempIcqProfile = icqProfile;
                    if (tempIcqProfile != null && tempIcqProfile.getJid() != null) {
                        ContentValues multifonContentValue = new ContentValues();
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getFriendlyName())) {
                            multifonContentValue.put("data1", tempIcqProfile.getFriendlyName());
                            multifonContentValue.put("friend_simple_sortkey", StringUtil.convertHanziToPinyin(tempIcqProfile.getFriendlyName()));
                        }
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getGENDER())) {
                            multifonContentValue.put("friend_gender", tempIcqProfile.getGENDER());
                        }
                        if (!StringUtil.isNullOrEmpty(tempIcqProfile.getBIRTHDATE())) {
                            multifonContentValue.put("friend_birthday", tempIcqProfile.getBIRTHDATE());
                        }
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFriendInfo(multifonContentValue, tempIcqProfile.getJid(), "icq.im");
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(tempIcqProfile.getJid(), "icq.im");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_ICQ_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        icqProfile = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Stores a twitter reply only when its result code equals 200001 and it carries a person; the
     * row is updated by updateTwitterfriend, re-read by the person's user id and posted as
     * REFRESH_TWITTER_PROFILE before the field is cleared.
     */
    private void processTwitterProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    OnesProfile tempTwitterProfile = twitterProfile;
                    if (tempTwitterProfile != null && tempTwitterProfile.getResultCode() == 200001L
                            && tempTwitterProfile.getPerson() != null) {
                        Person twitterPerson = tempTwitterProfile.getPerson();
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateTwitterfriend(tempTwitterProfile.getPerson(), true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(twitterPerson.getUserId(), "twitter");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_TWITTER_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        twitterProfile = null;
                    }
                    LogUtil.i("Tag", "twitterProfile");
                }
            }
        }).start();
    }

    /**
     * Same pattern for facebook through updateFBFriend, re-reading by the person's user id; this
     * one also calls imInfoSuccessUpdateMainDate before clearing the field.
     */
    private void processFacebookProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    FaceBookProfile tempFaceBookProfile = faceBookProfile;
                    if (tempFaceBookProfile != null && tempFaceBookProfile.getResultCode() == 200001L
                            && tempFaceBookProfile.getPerson() != null) {
                        com.ralrovik.ums.utils.transport.sns.model.Person person = tempFaceBookProfile.getPerson();
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateFBFriend(person, true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "facebook");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_FACEBOOK_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        OneboxController.getInstance().imInfoSuccessUpdateMainDate();
                        faceBookProfile = null;
                    }
                    LogUtil.i("Tag", "faceBookProfile");
                }
            }
        }).start();
    }

    /**
     * Same pattern for vkontakte through updateVkFriend, re-reading by the person's user id.
     */
    private void processVkSnsProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (obj) {
                    VkProfile tempVkProfile = snsVkProfile;
                    if (tempVkProfile != null && tempVkProfile.getResultCode() == 200001L
                            && tempVkProfile.getPerson() != null) {
                        VkPerson person = tempVkProfile.getPerson();
                        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateVkFriend(person, true);
                        ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "vkontakte");
                        if (thirdFriend != null) {
                            Message message = new Message();
                            message.what = REFRESH_VK_SNS_PROFILE;
                            message.obj = thirdFriend;
                            mHandler.sendMessage(message);
                        }
                        snsVkProfile = null;
                    }
                    LogUtil.i("Tag", "snsVkProfile");
                }
            }
        }).start();
    }

    /**
     * Lists the given numbers; the chosen one is passed to sendMessage with the invite flag false.
     */
    private void createSendDialog(final String[] arrayNum) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(arrayNum, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface inter, int position) {

                sendMessage(arrayNum[position], false);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Single-item options dialog used by web and email long presses; choosing the item copies the
     * given text to the clipboard through the android.text ClipboardManager.
     */
    private void createDialog(final String strProfile) {
        String[] options = {getText(R.string.copyweburl).toString()};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface inter, int position) {
                if (position == 0) {// 复制
                    ClipboardManager cmb = (ClipboardManager) ContactInfoProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(strProfile); // 将标签值设置为复制到剪切板的内容
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Options dialog for a long-pressed phone number. For CONTACT_NUMBER_EVENT the first array
     * entry is a format pattern that receives the number, so a pattern such as "Call %s" shows
     * "Call 5551234". Positions map to 0 dial, 1 edit before dialling, 2 message, 3 copy; for any
     * other event a tap does nothing.
     */
    private void createDialog(final int event, int arrayResId, final String emailOrNumber) {

        String[] options = getResources().getStringArray(arrayResId);
        if (event == CONTACT_NUMBER_EVENT) {
            if (!StringUtil.isNullOrEmpty(options[0])) {
                String number = String.format(options[0], emailOrNumber);
                options[0] = number;
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.options);
        alert.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface inter, int position) {
                if (event == CONTACT_NUMBER_EVENT) {

                    if (position == 0) {// 直接拨打
                        dialPhoneNumber(emailOrNumber);
                    } else if (1 == position) {// 编辑后拨打
                        editNumberbeforeCall(emailOrNumber);
                    } else if (3 == position) {// 复制
                        ClipboardManager cmb = (ClipboardManager) ContactInfoProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(emailOrNumber); // 将标签值设置为复制到剪切板的内容
                    } else if (2 == position) {
                        sendMessage(emailOrNumber, false);
                    }
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();

    }

    /**
     * Same pattern for odnoklassniki through updateOdFriend, re-reading by the person's user id
     * and posting REFRESH_OD_SNS_PROFILE.
     */
    private void processOdSnsProfile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                OdProfile tempSnsOdProfile = snsOdProfile;
                if (tempSnsOdProfile != null && tempSnsOdProfile.getResultCode() == 200001L
                        && tempSnsOdProfile.getPerson() != null) {
                    OdPerson person = tempSnsOdProfile.getPerson();
                    ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).updateOdFriend(person, true);
                    ThirdServiceFriend thirdFriend = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryThirdFriendByFriendId(person.getUserId(), "odnoklassniki");
                    if (thirdFriend != null) {
                        Message message = new Message();
                        message.what = REFRESH_OD_SNS_PROFILE;
                        message.obj = thirdFriend;
                        mHandler.sendMessage(message);
                    }
                    snsOdProfile = null;
                }
                LogUtil.i("Tag", "snsOdProfile");
            }
        }).start();
    }

    /**
     * ACTION_CALL places the call without showing the dialler and needs the call permission; a
     * SecurityException is logged and nothing else happens.
     */
    private void dialPhoneNumber(String phoneNumber) {
        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
            try {
                // 用intent启动拨打电话
                Uri uri = Uri.parse("tel:" + phoneNumber);
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(phoneIntent);
            } catch (SecurityException e) {
                LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
            }
        }

    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in and needs no call permission, which
     * lets the user edit it before calling.
     */
    private void editNumberbeforeCall(String phoneNumber) {
        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
            try {
                // 用intent打开拨号界面，可先编辑号码
                Uri uri = Uri.parse("tel:" + phoneNumber);
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(phoneIntent);
            } catch (SecurityException e) {
                LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
            }
        }
    }

    /**
     * Routes controller callbacks. On DELETE_CONTACT the screen finishes and onDestroy dismisses
     * the progress dialog; each profile action starts the processing thread of its service.
     */
    @Override
    public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg)
    {
        switch (action)
        {
        case DELETE_CONTACT:
            // contact deleted: clean up conversations and third party links
            String conId = String.valueOf(contactId);
            OneboxController.getInstance().deleteContactUpdateConTableData(conId);
            ThirdFriendLinkDbHelper.getInstance(null).unLinkThirdFriendByContactId(conId);
            NotifyActionManager.getInstence().changeContactAction(9);
            finish();
            break;
        case GET_ONES_PROFILE:
            processTwitterProfile();
            break;
        case F_GET_PROFILE:
            processFacebookProfile();
            break;
        case OD_GET_PROFILE:
            processOdSnsProfile();
            break;
        case VK_GET_PROFILE:
            processVkSnsProfile();
            break;
        // One IM_GET_PROFILE callback covers every XMPP type, so all six processors start; each
        // stores only its own field and does nothing when that field is null or has no jid.
        case IM_GET_PROFILE:
            LogUtil.i("Tag", "IM_GET_PROFILE");
            processGtalkProfile();
            processICQProfile();
            processVkImProfile();
            processOdImProfile();
            processMailruProfile();
            processMultifonProfile();
            break;
        default:
            break;
        }
    }

    @Override
    public void actionFailure(ActionHandlerListener.ActionTypes action, ActionHandlerListener.ErrorTypes errorType,
            String errorMsg)
    {
        // A failed fetch drops that service's cached profile, so an earlier profile is not shown
        // as current. A failed delete closes the progress dialog. Other failures change nothing here.
        switch (action)
        {
        case DELETE_CONTACT:
            dismissProgressDialog();
            break;
        case GET_ONES_PROFILE:
            twitterProfile = null;
            break;
        case F_GET_PROFILE:
            faceBookProfile = null;
            break;
        case OD_GET_PROFILE:
            snsOdProfile = null;
            break;
        case VK_GET_PROFILE:
            snsVkProfile = null;
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        stopTiming("ContactInfo"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // Removing the listener stops XmppManager calling into a destroyed activity; dismissing
        // the dialog before super.onDestroy avoids leaking its window.
        XmppManager.getInstance().delOnMessageListener(this);
        dismissProgressDialog();

        super.onDestroy();
    }

    /**
     * Central dispatcher for every view given this listener: back, the ten service head layouts,
     * the row action buttons, the third-party friend row and delete. Most actions first check
     * isExistContactById and, for a deleted contact, show a toast, notify NotifyActionManager and
     * finish.
     */
    @Override
    public void onClick(View view)
    {

        Intent intent = null;
        switch (view.getId())
        {
        case R.id.title_left_btn:
            finish();
            break;

        // sns account process start
        case R.id.vk_im_type_lay:
            // Each head layout opens the feed or chat for the first linked friend of that service
            // type.
            startActivityByType("vkontakte.im");
            break;
        case R.id.gtalk_type_lay:
            startActivityByType("googletalk");
            break;
        case R.id.od_im_type_lay:
            startActivityByType("odnoklassniki.im");
            break;
        case R.id.icq_type_lay:
            startActivityByType("icq.im");
            break;
        case R.id.multifon_im_type_lay:
            startActivityByType("multifon.im");
            break;
        case R.id.mailru_im_type_lay:
            startActivityByType("mail.ru.im");
            break;
        case R.id.od_sns_type_lay:
            startActivityByType("odnoklassniki");
            break;
        case R.id.vk_sns_type_lay:
            startActivityByType("vkontakte");
            break;
        case R.id.twitter_type_lay:
            startActivityByType("twitter");
            break;
        case R.id.facebook_type_lay:
            startActivityByType("facebook");
            break;

        case R.id.send_msg_view_one:
        case R.id.send_msg_view_three:
        case R.id.send_msg_view_five:
        case R.id.send_msg_view_six:
        case R.id.send_msg_view_seven:
        case R.id.send_msg_view_eight:
            // Reads contactInfo, so the contact load must have finished. Without phones the main
            // number is messaged only when a linked friend supports messaging, and the existence
            // check is skipped in that branch.
            List<ContactBean.ContactMethod> phoneList = contactInfo.getmPhoneList();
            if (phoneList == null || phoneList.size() == 0)
            {
                if (isSendMessage())
                {
                    sendMessage(contactInfo.getNumberMain(), false);
                }
                break;
            }
            boolean isSetExist;
            // The contact is checked again because it may have been removed since the screen
            // loaded; a missing contact shows a toast and closes the screen.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                int phoneSize = phoneList.size();
                // Several numbers open a picker; a single number sends to the main number rather
                // than to the list entry.
                if (phoneSize > 1)
                {
                    String[] arrNum = new String[phoneSize];
                    for (int i = 0; i < phoneList.size(); i++)
                    {
                        arrNum[i] = phoneList.get(i).data;
                    }
                    createSendDialog(arrNum);
                }
                else
                {
                    sendMessage(contactInfo.getNumberMain(), false);
                }
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.add_favorite_view_one:
        case R.id.add_favorite_view_two:
        case R.id.add_favorite_view_three:
        case R.id.add_favorite_view_four:
        case R.id.add_favorite_view_five:
        case R.id.add_favorite_view_six:
        case R.id.add_favorite_view_seven:
        case R.id.add_favorite_view_eight:

            // Writes the opposite of favoriteTag, 0 when it is 1 and 1 otherwise, notifies
            // listeners, then posts ADD_TO_FAVORITE so the handler flips the field and labels to
            // match.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                if (1 == favoriteTag)
                {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateFavoriteById(contactId, 0);
                }
                else
                {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateFavoriteById(contactId, 1);
                }
                NotifyActionManager.getInstence().changeContactAction(3, true, true);
                mHandler.sendEmptyMessage(ADD_TO_FAVORITE);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.see_feed_view_one:
        case R.id.see_feed_view_two:
        case R.id.see_feed_view_five:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                seeFeed();
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.set_avatar_view_one:
        case R.id.set_avatar_view_two:
        case R.id.set_avatar_view_three:
        case R.id.set_avatar_view_five:
        case R.id.set_avatar_view_six:
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                Intent setavatarintent = new Intent(this, SetAvatarActivity.class);
                setavatarintent.putExtra("contactId", contactId);
                startActivity(setavatarintent);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.invite_to_ums_view_five:
        case R.id.invite_to_ums_view_six:
        case R.id.invite_to_ums_view_seven:
            // Invite uses the same number choice as messaging but sets the invite flag; with more
            // than one number the break after the picker leaves the switch, so the main-number
            // send below is skipped.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                List<ContactBean.ContactMethod> contacts = contactInfo.getmPhoneList();
                if (contacts != null && contacts.size() > 1)
                {
                    String[] numbers = new String[contacts.size()];
                    for (int i = 0; i < contacts.size(); i++)
                    {
                        numbers[i] = contacts.get(i).data;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.options);
                    builder.setItems(numbers, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            sendMessage(numbers[which], true);
                        }
                    });
                    builder.show();
                    break;
                }
                sendMessage(contactInfo.getNumberMain(), true);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;
        case R.id.share_contact_view_one:
        case R.id.share_contact_view_two:
        case R.id.share_contact_view_three:
        case R.id.share_contact_view_four:
        case R.id.share_contact_view_five:
        case R.id.share_contact_view_six:
        case R.id.share_contact_view_seven:
        case R.id.share_contact_view_eight:
            // Writes the contact as a vCard file and opens a new conversation of chat type 3
            // carrying the bean and the file name as extras.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isSetExist)
            {
                ContactInfoAssist conAssist = new ContactInfoAssist();
                String vcardString = conAssist.getContentForSendVcard(contactInfo);// 得到vcard的string
                String saveDir;
                // 是否存在 sd卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                { // 检测sdcard是否可用
                    saveDir = "sdcard/ralrovik/file";
                }
                else
                {
                    saveDir = "data/data/com.ralrovik.ums/file";
                }

                // The millisecond timestamp gives each share its own name, e.g.
                // "sdcard/ralrovik/file/vcard-1700000000000.vcf".
                String vcardFileName = FileUtil.getNewFilePath(saveDir + "/" + "vcard-" + System.currentTimeMillis()
                        + ".vcf");
                LogUtil.d("vcard", "vcardFileName: " + vcardFileName);
                File vcardFile = FileUtil.strToFile(vcardString, vcardFileName);
                LogUtil.d("vcard", "vcardFileName: " + vcardFileName + " isexist: " + vcardFile.exists());
                // send
                Intent intent1 = new Intent(this, ConversationActivity.class);
                intent1.putExtra("contactBeanVcard", contactInfo);
                intent1.putExtra("chatType", 3);
                intent1.putExtra("sendVcard", true);
                intent1.putExtra("newMessage", true);
                intent1.putExtra("vcardfilename", vcardFileName);
                startActivity(intent1);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;

        // sns account process end.
        case R.id.contact_thirdpart_friend_innerlay:
            // Called as we enter a new Third Part friend Mode.
            isSetExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (!isSetExist)
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
                return;
            }

            // With at least one linked SNS account the link screen opens for a result, handled
            // under LINK_FRIEND in onActivityResult; with none, a dialog offers
            // AddNewServiceActivity instead.
            if (SNSManager.getInstence().getLinkedSNS().size() > 0)
            {
                intent = new Intent(this, ThirdPartFriendActivity.class);
                intent.putExtra("contactId", contactId + "");
                startActivityForResult(intent, LINK_FRIEND);
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.sns_bing_acccount);
                builder.setMessage(R.string.bind_guide_tip);
                builder.setPositiveButton(R.string.sns_to_bind_now, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ContactInfoProfileActivity.this, AddNewServiceActivity.class);
                        intent.putExtra("is_add_new_account", true);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.not_now, null);
                builder.create().show();
            }
            break;
        // Deletion asks for confirmation; only a loaded contactInfo is sent to SyncContactManager
        // with this as listener, and the progress dialog stays up until actionSuccess finishes the
        // screen or actionFailure dismisses it.
        case R.id.btn_del_contact:
            AlertDialog.Builder ib = new AlertDialog.Builder(this);
            ib.setTitle(R.string.information_delete);
            ib.setMessage(R.string.delete_contact_tip);
            ib.setPositiveButton(R.string.contact_delete, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    LogUtil.d("ContactInfoProfileActivity", "delete contactInfo:" + contactInfo);
                    if (contactInfo != null)
                    {
                        LogUtil.d("ContactInfoProfileActivity", "delete contactInfo1:" + contactInfo.toString());
                        PisaController.getInstance().setmStopSyncNum(1);
                        SyncContactManager.getInstence().deleteContact(contactInfo, ContactInfoProfileActivity.this);
                        showProgressDialog();
                    }

                }
            });
            ib.setNegativeButton(R.string.cacel, null);
            ib.create().show();
            break;
        default:
            break;
        }
    }

    /**
     * Called from refreshContactData's worker thread; the value read here decides the favorite
     * labels that setInvitable shows.
     */
    private void setFavoriteTag()
    {
        favoriteTag = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getFavoriteByContactId(contactId);
    }

    /**
     * Opened from a chat, it returns RESULT_OK with the invite flag and finishes, ignoring the
     * number. Otherwise it opens ConversationActivity for the number, with chat type 4 when the
     * contact has a third-party binding and 3 otherwise, and closes this screen when opened from
     * the chat list.
     */
    private void sendMessage(String phoneNumber, boolean flag)
    {

        if (isFromChat)
        {
            Intent intent = new Intent();
            intent.putExtra("inviteUmsTag", flag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("groupMessage", false);
            intent.setAction("from_contactprofile_action");
            // An existing conversation for the number supplies the contact id and chat number;
            // without one, the loaded contact's people id and the given number are used, which
            // needs contactInfo to be loaded.
            Conversation conv = ConversationDbHelper.getInstance().queryConversationByContactNumber(phoneNumber, true);
            if (null != conv)
            {
                // exist in db
                intent.putExtra("contactId", conv.getContactId());
                intent.putExtra("ChatNumber", conv.getChatNumber());
                if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(conv.getContactId()))
                {
                    intent.putExtra("chatType", 4);
                }
                else
                {
                    intent.putExtra("chatType", 3);
                }
                intent.putExtra("inviteUmsTag", flag);
                startActivity(intent);
                if (isFromChatList)
                {
                    finish();
                }
            }
            else
            {
                intent.putExtra("contactId", contactInfo.getPeopleId());
                intent.putExtra("ChatNumber", phoneNumber);
                if (ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindThirdServiceByContactId(contactInfo.getPeopleId()))
                {
                    intent.putExtra("chatType", 4);
                }
                else
                {
                    intent.putExtra("chatType", 3);
                }
                intent.putExtra("inviteUmsTag", flag);
                startActivity(intent);
                if (isFromChatList)
                {
                    finish();
                }
            }
        }
    }

    /**
     * Opens the first linked friend of the given type: the SNS feed screen when the type is an SNS
     * service, or a chat of type 1 with the friend's id as jid when it is an IM service. A type in
     * neither list, or no such friend, does nothing.
     */
    private void startActivityByType(final String snsType)
    {
        if (linkedFriendList != null && linkedFriendList.size() > 0)
        {

            int size = linkedFriendList.size();
            for (int i = 0; i < size; i++)
            {
                if (snsType.equals((linkedFriendList.get(i)).getServiceType()))
                {
                    final ThirdServiceFriend friend = linkedFriendList.get(i);
                    if (SNSManager.getInstence().getSNSService().contains(snsType))
                    {
                        List<String> friendIdList = new ArrayList<String>();
                        friendIdList.add(friend.getThirdFriendId());
                        Intent intent = new Intent(this, SnsActivity.class);
                        intent.putExtra("current_tag", "other_feeds");
                        intent.putExtra("sns_friend_bu_type", friend);
                        startActivity(intent);
                        return;
                    }
                    if (SNSManager.getInstence().getIMService().contains(snsType))
                    {
                        Intent intent = new Intent(this, ConversationActivity.class);
                        intent.putExtra("chatType", 1);
                        intent.putExtra("jid", friend.getThirdFriendId());
                        intent.putExtra("IMServiceType", snsType);
                        startActivity(intent);
                    }
                    return;
                }
            }

        }
    }

    /**
     * Called when we click the "See Feeds" button
     */
    private void seeFeed()
    {
        // Opens the feed screen with the whole contact bean; nothing happens when isFeedEnable is
        // false.
        if (isFeedEnable)
        {
            Intent intent = new Intent(this, SnsActivity.class);
            intent.putExtra("sns_friend", contactInfo);
            intent.putExtra("current_tag", "other_feeds");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The edit entry is added only outside the chat contexts; that branch returns true so the
        // menu shows, while the chat branch returns whatever the superclass returns.
        boolean result = false;
        if (isFromChat || isFromChatList)
        {
            result = super.onCreateOptionsMenu(menu);
        }
        else
        {
            super.onCreateOptionsMenu(menu);
            menu.add(0, MENU_EDIT, 0, getString(R.string.edit)).setIcon(R.drawable.menu_bg_edit);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
        // Edits only a contact still in the database, opening EditContactActivity for TO_EDIT with
        // the people id from contactInfo.
        case MENU_EDIT:
            boolean isExist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).isExistContactById(contactId);
            if (isExist)
            {
                Intent toEdit = new Intent(this, EditContactActivity.class);
                toEdit.putExtra("peopleId", contactInfo.getPeopleId());
                startActivityForResult(toEdit, TO_EDIT);
            }
            else
            {
                Toast.makeText(RalroVikDroid.getContext(), R.string.contact_been_deleted_tip, Toast.LENGTH_LONG).show();
                NotifyActionManager.getInstence().changeContactAction(5);
                finish();
            }
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
        case TO_EDIT:
            if (resultCode == EDIT_SUCCESS)
            {
                // disPlayView only appends, so the four row containers are emptied before the
                // reload posts REFRESH_CONTACT_DATA; the linked-friend blocks are left as they
                // are.
                phoneDisPlayView.removeAllViews();
                emailDisPlayView.removeAllViews();
                addressDisPlayView.removeAllViews();
                pageDisplayLout.removeAllViews();
                refreshContactData();
            }
            break;
        case LINK_FRIEND:
            if (Activity.RESULT_OK == resultCode)
            {

                // The reload re-reads the cache; no server requests are made once the first load
                // has cleared isLoadFriendProfile.
                if (null != intent && intent.getBooleanExtra("link_ok", false))
                {
                    // Have been linked a third friend or unlinked the third
                    // friend.
                    readLinkFriendCacheData(); // Refresh data.

                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Skipped while the activity is finishing, since showing a dialog on a finishing activity can
     * fail; the single instance is reused and cannot be cancelled by the user, so it stays until
     * dismissProgressDialog.
     */
    private void showProgressDialog()
    {
        if (!isFinishing())
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setTitle(R.string.operate_wait);
            progressDialog.setMessage(getResources().getString(R.string.operate_wait_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both actionFailure
     * and onDestroy can call it.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * 更新联系人头像缓存，并发广播 刷新界面（自己刷新）
     * 
     * @param info
     *            :ContactBean类型 更新信息
     */
    public void updateContactCache(ContactBean info)
    {
        // Runs on refreshContactData's worker thread; a null contact changes nothing, otherwise
        // the image cache is updated with the bean's head info and a change action is sent.
        if (null != info)
        {
            ContactImageInfoCache.getInstance().update(info.toHeadImageInfo());
            NotifyActionManager.getInstence().changeContactAction(0, false, true);
        }
    }
}
