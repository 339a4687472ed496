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
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.List;

/**
 * Profile screen for one contact and the third-party accounts linked to it. View updates arrive as
 * messages on mHandler, and links inside the profile are opened through the click listeners below.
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

	private ProgressDialog progressDialog;

	private LinearLayout phoneDisPlayView;

	private LinearLayout emailDisPlayView;

	private LinearLayout addressDisPlayView;

	private LinearLayout pageDisplayLout;

	private View genderLayout;

	private RelativeLayout birthDayLay;

	private Button addFavBtnOne;

	private Button addFavBtnTwo;

	private Button addFavBtnThree;

	private Button addFavBtnFour;

	private Button addFavBtnFive;

	private Button addFavBtnSix;
	
	private Button addFavBtnSeven;
	
	private Button addFavBtnEight;
	
	private Button sendMsgBtnOne;

	private Button sendMsgBtnThree;

	private Button sendMsgBtnFive;

	private Button sendMsgBtnSix;
	
	private Button sendMsgBtnSeven;
	
	private Button sendMsgBtnEight;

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

	private Button setAvatarBtnOne;

	private Button setAvatarBtnTwo;

	private Button setAvatarBtnThree;

	private Button setAvatarBtnFive;
	
	private Button setAvatarBtnSix;
	
	private Button seeFeedBtnOne;
	
	private Button seeFeedBtnTwo;
	
	private Button seeFeedBtnFive;
	
	private LinearLayout buttonLayOne;

	private LinearLayout buttonLayTwo;

	private LinearLayout buttonLayThree;

	private LinearLayout buttonLayFive;
	
	private LinearLayout buttonLaySix;
	
	private LinearLayout buttonLaySeven;
	
	private LinearLayout buttonLayEight;
	
	private LinearLayout buttonLayFour;

	private ImageView contactHeadImgview;

	private ImageView umsLogoImgview;

	private TextView contactNickNameTxt;

	private TextView contactSignatureTxt;

	private TextView contactGenderTxt;

	private TextView contactBirthdayTxt;

	private LinearLayout facebookProfileLay;

	private RelativeLayout facebookHeadLay;

	private ImageView facebookHeadImgview;

	private TextView facebookNickNameTxt;

	private TextView facebookGenderTxt;

	private TextView facebookBirthdayTxt;

	private ImageView facebookInImgview;
	
	private ImageView facebookimsnsImgview;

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

	private RelativeLayout noteLay;

	private TextView noteTxt;

	private Button delButton;

	private List<ThirdServiceFriend> linkedFriendList;

	private List<String> umsNumberList;

	private List<String> contactPhoneList;

	private boolean isUms;

	private boolean isFeedEnable;

	/**
	 * 1 while the contact is a favorite, CAN_ADD_TO_FAV (0) otherwise. The ADD_TO_FAVORITE message
	 * toggles it.
	 */
	private int favoriteTag;

    private boolean isLoadFriendProfile;

	private boolean isFromChatList;

	private boolean isFromChat;

	private boolean emailclick;

	private TextView jobTitle;

	private TextView homePage;

	private TextView company;

	/**
	 * Request and result codes for activities started from this screen. They are kept apart from
	 * the handler message codes, which use a separate switch.
	 */
	private static final int SNS_REQUEST_CODE = 200001;

	private static final int EDIT_SUCCESS = 100;

	private static final int MENU_EDIT = 3;

	private static final int LINK_FRIEND = 20;

	private static final int ADD_TO_FAVORITE = 12;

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

	private final static int REFRESH_CONTACT_DATA = 1;

	private final static int REFRESH_LINK_FRIEND_CACHE_DATA = 2;

	private final static int REFRESH_CONTACT_AND_FRIEND_DATA = 14;

	// Whether the user can favorite this person, default is 0
	private final static int CAN_ADD_TO_FAV = 0;

	private long contactId;

	private ContactBean contactInfo;

	private FaceBookProfile faceBookProfile;

	private Profile icqProfile;

	private OdProfile snsOdProfile;

	private VkProfile snsVkProfile;

	private static final int TO_EDIT = 111;

	// profile of onesSns
	private OnesProfile twitterProfile;

	private Profile gtalkProfile, vkImProfile, odImProfile, mailruProfile,
			multifonProfile;

	// event constants 
	private static final int CONTACT_NUMBER_EVENT = 22;
	private static final int CONTACT_EMAIL_EVENT = 23;

	/**
	 * Built with no explicit Looper, so it is bound to the thread that creates the activity,
	 * normally the main thread. That is why every view update can happen directly inside
	 * handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each msg.what is matched against the REFRESH_* codes and ADD_TO_FAVORITE in one
			// switch. Those values must stay distinct from one another, for example
			// ADD_TO_FAVORITE (12) sitting between 11 and 13.
			switch (msg.what) {
			// Every contact-level refresh ends with setInvitable(), so the invite state follows
			// whatever data was just shown.
			case REFRESH_CONTACT_DATA:
				showContactData();
				setInvitable();
				break;
			case REFRESH_LINK_FRIEND_CACHE_DATA:
				showLinkFriendCacheData();
				setInvitable();
				break;
			// Combined refresh: contact data first, then the cached linked-friend data, then the
			// invite state.
			case REFRESH_CONTACT_AND_FRIEND_DATA:
				showContactData();
				showLinkFriendCacheData();
				setInvitable();
				break;
			// Each per-service case needs msg.obj to be a ThirdServiceFriend. A null or any other
			// object is ignored and leaves that service's views unchanged.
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
					// Leaves the switch, so the "set favorite" branch below is skipped.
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
	 * The number comes from the view's tag. A null or empty tag does nothing.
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
	 * Long press on a phone row opens the CONTACT_NUMBER_EVENT action list built from
	 * R.array.contact_number_action for the tagged number.
	 */
	private View.OnLongClickListener phoneLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			String number = (String)v.getTag();
			if(StringUtil.isNullOrEmpty(number)) {
				return false;
			}
			
			createDialog(CONTACT_NUMBER_EVENT, R.array.contact_number_action, number);
			// Returning false leaves the long press unconsumed. The framework can then still
			// deliver a click to this view when the finger lifts.
			return false;
		}
	};

	/**
	 * The address comes from the view's tag. Null or empty does nothing.
	 */
	private View.OnClickListener urlClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String urlStr = (String) v.getTag();
			if (StringUtil.isNullOrEmpty(urlStr)) {
				return;
			}

			// A missing browser (ActivityNotFoundException) or a refused launch
			// (SecurityException) is only logged, so a bad link never crashes the screen.
			try {
				Intent intent = new Intent();
				// This string equals Intent.ACTION_VIEW.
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

	/**
	 * Opens a compose screen for the address held in the view's tag. Null or empty does nothing.
	 */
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

	private Object[] obj = new Object[] {};

}
