package com.ralrovik.ums.contact.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.SharedPreferencesUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.ArrayList;
import java.util.List;

public class ContactInfoProfileActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener, OnMessageListener {

	private boolean isFromChat = false;
	private boolean isFromChatList = false;

	private TextView contactNickNameTxt;
	private TextView contactSignatureTxt;
	private Button sendMsgBtnOne;
	private Button sendMsgBtnThree;
	private Button sendMsgBtnFive;
	private Button sendMsgBtnSix;
	private Button sendMsgBtnSeven;
	private Button sendMsgBtnEight;
	private Button titleLeftBtn;

	private Button addFavBtnOne;
	private Button addFavBtnTwo;
	private Button addFavBtnThree;
	private Button addFavBtnFour;  
	private Button addFavBtnFive;
	private Button addFavBtnSix;
	private Button addFavBtnSeven;
	private Button addFavBtnEight;

	private Button inviteBtnSix;
	private Button inviteBtnFive;
	private Button inviteBtnSeven;
	private Button seeFeedBtnOne;
	private Button seeFeedBtnTwo;
	private Button seeFeedBtnFive;
	private Button setAvatarBtnOne;
	private Button setAvatarBtnTwo;
	private Button setAvatarBtnThree;
	private Button setAvatarBtnFive;
	private Button setAvatarBtnSix;
	private Button shareContactBtnOne;
	private Button shareContactBtnTwo;
	private Button shareContactBtnThree;
	private Button shareContactBtnFour;
	private Button shareContactBtnFive;
	private Button shareContactBtnSix;
	private Button shareContactBtnSeven;
	private Button shareContactBtnEight;
	private Button delButton;

	private ImageView umsLogoImgview;
	private RelativeLayout thirdPartFriendLay; //third part friend relate
	private RelativeLayout facebookHeadLay;
	private RelativeLayout twitterHeadLay;
	private RelativeLayout odSnsHeadLay;
	private RelativeLayout vkSnsHeadLay;
	private RelativeLayout birthDayLay;
	private RelativeLayout noteLay;
	private View genderLayout;
	private TextView contactGenderTxt;
	private TextView contactBirthdayTxt;

	private List<String> contactPhoneList;

	private ContactBean contactInfo;

	private long contactId;

	private boolean emailclick;

	private boolean isUms;
	private FaceBookProfile faceBookProfile;
	private OnesProfile twitterProfile;
	private VkProfile snsVkProfile;
	private OdProfile snsOdProfile;
	private List<ThirdServiceFriend> linkedFriendList;
	private boolean isLoadFriendProfile;//是否正在从服务器端访问第三方朋友信息
	private Profile gtalkProfile;
	private Profile vkImProfile;
	private Profile odImProfile;
	private Profile mailruProfile;
	private Profile multifonProfile;
	private Profile icqProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_profile_lay);
		// This is set before the cache thread starts so the server lookup runs once.
		// loadFriendProfileFromServer clears it, so any later cache read skips the network.
		isLoadFriendProfile = true; //在设置数据时启动第三方账号的数据查询
		// The listener is registered before any friend profile request is sent, so replies that
		// come through it reach this screen.
		XmppManager.getInstance().setOnMessageListener(this);
		initView();
		setListeners();
		boolean fromWidget = getIntent().getBooleanExtra("WidgetToProfile", false);
		if(fromWidget){
			List<Conversation> convList = ConversationDbHelper.getInstance()
					.queryTop5MessageList();
			if(convList != null && convList.size() > 0){
				int seletedPosition = SharedPreferencesUtil.getInstance().getInteger("widgetMsgIndex");
				// The stored widget index counts from 1, so a value of 1 picks the first of the
				// top five conversations.
				Conversation convObj = convList.get(seletedPosition-1);
				if(convObj.getContactId() != -1){
					contactId = convObj.getContactId();
					isFromChat = true;
				} else {
					// A contact id of -1 means the conversation has no linked contact. finish()
					// only schedules the close, so the rest of onCreate still runs.
					finish();
				}
			}
		} else {
			// A missing extra gives -1, which the cache thread treats as "no contact".
			contactId = getIntent().getLongExtra("peopleId", -1);
			isFromChat = getIntent().getBooleanExtra("fromChat", false);
			OneboxController.getInstance().setFromChat(isFromChat);
			isFromChatList = getIntent().getBooleanExtra("fromChatList", false);
			// Unlike the other flags, this defaults to true when the extra is absent.
			emailclick = getIntent().getBooleanExtra("emailclick", true);
		}
		// Deleting is not offered when the profile is opened from a chat or the chat list.
		if (isFromChat || isFromChatList) {
			delButton.setVisibility(View.GONE);
		}
		this.refreshContactData();
		// This runs after refreshContactData and loads linked accounts in the background.
		this.readLinkFriendCacheData();
	}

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

	private void readLinkFriendCacheData() {
		// The database query, the network requests and the 500 ms pauses all run off the UI
		// thread. Screen updates are posted through mHandler with message 2.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A contactId of -1 means no contact was given, so both the cache read and the
				// server lookup are skipped.
				if(contactId != -1){
					// The id is used as a string key, for example 42 becomes "42".
					linkedFriendList = ThirdServiceFriendDbHelper.getInstance(null).queryFriendByContactId(contactId+"");
					//根据查询数据设置界面显示
					setFeedable();
					mHandler.sendEmptyMessage(2);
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
		// Each service type writes to a single field, so a second friend of the same type replaces
		// the earlier profile object. An unknown type sends nothing but still waits.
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
				// Requests are spaced 500 ms apart, so with 4 linked friends the loop takes at
				// least 2 seconds. An interrupt is logged and the loop carries on.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LogUtil.e("ContactInfoProfileActivity", e.getMessage(), e);
				}
			}
		}
		// This is cleared even when the list is null or empty, so the server lookup is not
		// retried.
		isLoadFriendProfile = false;
	}

	/**
	 * Does nothing while contactInfo is null.
	 */
	private void showContactData() {
		if (contactInfo != null) {
			// The list is reused and cleared on each refresh, so numbers do not pile up.
			if (contactPhoneList == null) {
				contactPhoneList = new ArrayList<String>();
			} else {
				contactPhoneList.clear();
			}
			this.showUMSOrContactSystemContactHeadPhoto();

			// The name falls back to the main number. The row is hidden when both are empty.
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

			// A non-empty user id marks a UMS contact. isUms is only set to true here and is never
			// reset in this method.
			if (!StringUtil.isNullOrEmpty(contactInfo.getUserId())) {
				umsLogoImgview.setVisibility(View.VISIBLE);
				isUms = true;
			} else {
				umsLogoImgview.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullOrEmpty(contactInfo.getGender())) {
				// Matches either the localized entry (case-sensitive) or English "male"/"female"
				// (any case), and always shows the localized text. Any other value hides the row.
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

			if (!StringUtil.isNullOrEmpty(contactInfo.getBirthday())) {
				String birthday = contactInfo.getBirthday();
				// Converts from Utils.YYYYMMDD_DATE_FORMAT to the format for the current language.
				// If the result is null or empty, the row is hidden.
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

}
