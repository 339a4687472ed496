/*
 * Shows the profile of one instant-messaging friend, identified by the "jid" and "im_type" intent
 * extras, and lets the user chat, toggle favorite, link the friend to an address-book contact or
 * delete the friend. onCreate first fills the screen from the local friend table on a worker
 * thread, then asks XmppManager for a fresh profile; actionSuccess merges that reply into the
 * shared thirdFriend record, stores it and redraws. Worker threads never touch views: they post
 * codes to mHandler, which runs the redraws, toasts and navigation on the UI thread. The activity
 * registers as the XMPP message listener in onCreate and unregisters in onDestroy.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.FullnameEditActivity;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.Packet;

/**
 * Serves as click listener for its own buttons, as XMPP packet listener through processMessage,
 * and as receiver of asynchronous action results through actionSuccess and actionFailure.
 */
public class IMFriendProfileActivity extends BaseActivity implements
		View.OnClickListener, OnMessageListener, ActionHandlerListener {

	/**
	 * Friend record shown on screen; stays null until loadCacheData or
	 * convertImProfileToFriendBean fills it. Worker threads assign it under the activity's lock,
	 * while the UI thread reads it without that lock.
	 */
	private ThirdServiceFriend thirdFriend = null;
	/**
	 * This same instance is handed to requestFriendProfile and later read by
	 * convertImProfileToFriendBean after IM_GET_PROFILE succeeds.
	 */
	private Profile imServiceProfile = new Profile();
	private String jid;
	/**
	 * Service key from the intent, such as "icq.im" or "googletalk"; exact string matches on it
	 * choose icons, visible rows and where names are stored.
	 */
	private String imType;
	/**
	 * Derived from imType by SnsStatusUtils.switchXMPPType; the delete and avatar requests take
	 * this value rather than imType.
	 */
	private String imSuffix;
	private ImageView headImgview;
	private TextView headNickNameTxt;
	/**
	 * Id of the address-book contact linked to this friend, read in loadCacheData; when non-empty,
	 * the "link another" row is hidden.
	 */
	private String cID = null;
	private ImageView imTypeImgview;
	private Button imChatBtn, imAddFavBtn;
	private RelativeLayout genderLay, displayNameLay, emailLay, birthdayLay,
			urlLay, addressLay, stateLay, countryLay, cityLay, aboutLay,
			fullnameLay, friendlynameLay, imLinkContactLay, icqidLay;
	private TextView displayNameTxt, emailTxt, genderTxt, birthdayTxt, cityTxt,
			countryTxt, stateTxt, fullnameTxt, friendlynameTxt, icqidTxt;
	private EditText urlTxt;
	private EditText addressTxt;
	private EditText aboutTxt;
	private ImageView displayLineImgview, emailLineImgview, cityImgview,
			countryLineImgview, genderLineImgview, birthdayLineImgview,
			urlLineImgview, addressLineImgview, stateLineImgview,
			friendlynameLineImgview, fullnameLineImgview;
	private View icqidLineImgview;

	/**
	 * Message codes for mHandler. REFRESH_VIEW and ADD_TO_FAVORITE both only re-run
	 * displayViewData.
	 */
	protected static final int REFRESH_VIEW = 1;
	private static final int REFRESH_HEAD_IMG = 2;
	private static final int DELETE_FRIEND_SUCC = 3;
	private static final int DELETE_FRIEND_FAIL = 4;
	private static final int LINK_SUCC = 5;
	private static final int LINK_FAIL = 6;
	private static final int ADD_TO_FAVORITE = 7;
	/**
	 * Request code for the contact-picking activity; it is matched in onActivityResult and is
	 * never sent to mHandler.
	 */
	private static final int LINK_CONTACT = 10;
	private Button titleLeftBtn;
	private Button deleteBtn;
	private View allnameLay;
	private View profileLay;
	private TextView titleTxt;
	/**
	 * When true, the chat button only finishes this screen instead of opening a conversation.
	 */
	private boolean isFromChat;
	/**
	 * Created in onCreate as a ProgressDialog; shown once a delete is confirmed and dismissed on
	 * either delete result.
	 */
	private AlertDialog progressDialog;
	/**
	 * When true, this screen finishes after it starts a conversation from the chat button.
	 */
	private boolean isFromChatList;

	/**
	 * Created as a field, so it binds to the UI thread's looper; worker threads and listener
	 * callbacks post codes here so that view work runs on that thread. The intent field is reused
	 * by the cases that navigate.
	 */
	private Handler mHandler = new Handler() {
		Intent intent = null;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				displayViewData();
				break;
			case REFRESH_HEAD_IMG:
				showHeadImage();
				break;
			// Reports "delete_succ" with RESULT_OK to the caller, then closes the screen.
			case DELETE_FRIEND_SUCC:
				dismissProgressDialog();
				Toast.makeText(IMFriendProfileActivity.this,
						R.string.del_third_friend_succ, Toast.LENGTH_SHORT)
						.show();
				LogUtil.i("TAG", "delete third friend success");
				intent = new Intent();
				intent.putExtra("delete_succ", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case DELETE_FRIEND_FAIL:
				dismissProgressDialog();
				Toast.makeText(IMFriendProfileActivity.this,
						R.string.del_third_friend_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			// obj carries the linked contact id as a Long; the contact's profile is opened and
			// this screen closes. A message without a Long does nothing.
			case LINK_SUCC:
				if (msg.obj != null && (msg.obj instanceof Long)) {
					long contactId = (Long) msg.obj;
					intent = new Intent(IMFriendProfileActivity.this,
							ContactInfoProfileActivity.class);
					intent.putExtra("peopleId", contactId);
					startActivity(intent);
					finish();
				}
				break;
			case LINK_FAIL:
				Toast.makeText(IMFriendProfileActivity.this,
						R.string.link_fail, Toast.LENGTH_SHORT).show();
				break;
			case ADD_TO_FAVORITE:
				displayViewData();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The extras must be read before initView, because initView picks the delete button and icon
	 * from imType. The cache load and the profile request run at the same time, and each ends by
	 * posting REFRESH_VIEW; the head image is requested straight away through the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_friends_profile);
		this.imType = getIntent().getStringExtra("im_type");
		this.jid = getIntent().getStringExtra("jid");
		this.imSuffix = SnsStatusUtils.switchXMPPType(imType);
		isFromChat = getIntent().getBooleanExtra("fromChat", false);
		isFromChatList = getIntent().getBooleanExtra("fromChatList", false);
		progressDialog = new ProgressDialog(this);
		// Paired with delOnMessageListener in onDestroy.
		XmppManager.getInstance().setOnMessageListener(this);
		initView();
		addListener();
		loadCacheData();
		requestImFriendProfile();
		mHandler.sendEmptyMessage(REFRESH_HEAD_IMG);

	}

	/**
	 * Disables the email, birthday and gender rows, then shows the rows each service supports. For
	 * "googletalk" it hides the whole profile block; unknown types change nothing beyond the
	 * disabling.
	 */
	private void setShowView() {

		emailLay.setEnabled(false);
		birthdayLay.setEnabled(false);
		genderLay.setEnabled(false);
		if ("googletalk".equals(imType)) {
			profileLay.setVisibility(View.GONE);
		} else if ("odnoklassniki.im".equals(imType)) {
			genderLay.setVisibility(View.VISIBLE);
			genderLineImgview.setVisibility(View.VISIBLE);
			birthdayLay.setVisibility(View.VISIBLE);
			birthdayLineImgview.setVisibility(View.VISIBLE);
			urlLay.setVisibility(View.VISIBLE);
			urlLineImgview.setVisibility(View.VISIBLE);
			addressLay.setVisibility(View.VISIBLE);
		} else if ("vkontakte.im".equals(imType)) {
			urlLay.setVisibility(View.VISIBLE);
		} else if ("mail.ru.im".equals(imType)) {
			genderLay.setVisibility(View.VISIBLE);
			genderLineImgview.setVisibility(View.VISIBLE);
			birthdayLay.setVisibility(View.VISIBLE);
		} else if ("multifon.im".equals(imType)) {
			emailLay.setVisibility(View.VISIBLE);
			emailLineImgview.setVisibility(View.VISIBLE);
			genderLay.setVisibility(View.VISIBLE);
			genderLineImgview.setVisibility(View.VISIBLE);
			birthdayLay.setVisibility(View.VISIBLE);
			birthdayLineImgview.setVisibility(View.VISIBLE);
			countryLay.setVisibility(View.VISIBLE);
			countryLineImgview.setVisibility(View.VISIBLE);
			cityLay.setVisibility(View.VISIBLE);
		} else if ("icq.im".equals(imType)) {
			genderLay.setVisibility(View.VISIBLE);
			genderLineImgview.setVisibility(View.VISIBLE);
			icqidLay.setVisibility(View.VISIBLE);
			friendlynameLay.setVisibility(View.VISIBLE);
			friendlynameLineImgview.setVisibility(View.VISIBLE);
			fullnameLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes this activity as the listener, so the outcome comes back as IM_GET_PROFILE in
	 * actionSuccess.
	 */
	private void requestImFriendProfile() {
		XmppManager.getInstance().requestFriendProfile(this, jid,
				imServiceProfile);
	}

	/**
	 * Does nothing when jid is empty. Runs at start and again each time processMessage reports an
	 * avatar, loading a 64 dp square image keyed by jid and imType into the header.
	 */
	private void showHeadImage() {
		if (!StringUtil.isNullOrEmpty(jid)) {
			HeadImageInfo imageInfo = new HeadImageInfo(this.jid, this.imType);
			int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 64);
			ImageDecorator decorator = new ImageDecorator(photoSize, photoSize,
					5);
			imageInfo.setDecorator(decorator);
			imageInfo.setNeedCache(false);
			ImageLoader.getInstance().displayImage(headImgview, imageInfo);
		}
	}

	/**
	 * Reads the stored friend on a worker thread. The assignment holds the same lock as the
	 * synchronized convertImProfileToFriendBean, so the two never write thirdFriend at the same
	 * moment. cID is read outside the lock, and REFRESH_VIEW then redraws with whatever was found.
	 */
	private void loadCacheData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (IMFriendProfileActivity.this) {
					thirdFriend = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext()).queryThirdFriendByFriendId(
							jid, imType);
				}
				cID = ThirdFriendLinkDbHelper.getInstance(
						RalroVikDroid.getContext())
						.queryContactIDByThirdFriendId(jid);
				mHandler.sendEmptyMessage(REFRESH_VIEW);

			}
		}).start();

	}

	/**
	 * Runs on the UI thread. Each field row is shown when its value is non-empty and hidden
	 * otherwise, in this order: email, gender, birthday, URL, address, country, state, city, ICQ
	 * id. lastLineview tracks the divider of the last shown row so it can be hidden at the end.
	 * Example: with only email and city set, the email divider stays and the city divider is
	 * hidden. If no row is shown, the whole profile block is hidden.
	 */
	private void displayViewData() {
		profileLay.setVisibility(View.VISIBLE);
		if (thirdFriend != null) {
			// The header name prefers data1 and falls back to the display name; for "icq.im" a
			// friendly name then replaces both.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getData1())) {
				headNickNameTxt.setText(thirdFriend.getData1());
			} else if (!StringUtil.isNullOrEmpty(thirdFriend.getDisplayName())) {
				headNickNameTxt.setText(thirdFriend.getDisplayName());
			}

			if ("icq.im".equals(imType)) {
				if (!StringUtil.isNullOrEmpty(thirdFriend.getFriendlyname())) {
					friendlynameTxt.setText(thirdFriend.getFriendlyname());
					headNickNameTxt.setText(thirdFriend.getFriendlyname());
					friendlynameLay.setVisibility(View.VISIBLE);
					friendlynameLineImgview.setVisibility(View.VISIBLE);
				} else {
					friendlynameLay.setVisibility(View.GONE);
					friendlynameLineImgview.setVisibility(View.GONE);
				}

				// Joins first and last name with a space. First "X" and last "Y" give "X Y"; with
				// only a last name of "Y" the result is " Y", with a leading space.
				String fullname = "";
				if (!StringUtil.isNullOrEmpty(thirdFriend.getFirstname())) {
					fullname += thirdFriend.getFirstname();
				}
				if (!StringUtil.isNullOrEmpty(thirdFriend.getLastname())) {
					fullname += " ";
					fullname += thirdFriend.getLastname();
				}
				// An empty fullname leaves the row's visibility as it was; this method never hides
				// it.
				if (!StringUtil.isNullOrEmpty(fullname)) {
					fullnameTxt.setText(fullname);
					fullnameLay.setVisibility(View.VISIBLE);
				}

				// The combined name block appears only when both a full name and a friendly name
				// exist.
				if (!StringUtil.isNullOrEmpty(fullname)
						&& !StringUtil.isNullOrEmpty(thirdFriend
								.getFriendlyname())) {
					allnameLay.setVisibility(View.VISIBLE);
				} else {
					allnameLay.setVisibility(View.GONE);
				}
				if (!StringUtil.isNullOrEmpty(thirdFriend.getAbout())) {
					aboutTxt.setText(thirdFriend.getAbout());
					aboutLay.setVisibility(View.VISIBLE);
				} else {
					aboutLay.setVisibility(View.GONE);
				}
			}

			View lastLineview = null;
			boolean profileIsVisible = false;
			if (!StringUtil.isNullOrEmpty(thirdFriend.getEmail())) {
				emailTxt.setText(thirdFriend.getEmail());
				emailLineImgview.setVisibility(View.VISIBLE);
				emailLay.setVisibility(View.VISIBLE);
				lastLineview = emailLineImgview;
				profileIsVisible = true;
			} else {
				emailLay.setVisibility(View.GONE);
				emailLineImgview.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getGender())) {
				// "1", or "male" in any letter case, shows the man label; every other non-empty
				// value shows the woman label. convertImProfileToFriendBean stores "1" or "0" for
				// the known spellings.
				if ("1".equals(thirdFriend.getGender())
						|| "male".equals(thirdFriend.getGender().toLowerCase())) {
					genderTxt.setText(getString(R.string.man));
				} else {
					genderTxt.setText(getString(R.string.woman));
				}
				genderLay.setVisibility(View.VISIBLE);
				genderLineImgview.setVisibility(View.VISIBLE);
				lastLineview = genderLineImgview;

				profileIsVisible = true;

			} else {
				genderLay.setVisibility(View.GONE);
				genderLineImgview.setVisibility(View.GONE);
			}
			// When an ICQ id is present, the birthday is taken as epoch milliseconds and first
			// formatted as yyyy-MM-dd in the default time zone; for example "0" becomes 1970-01-01
			// in a UTC zone. The date is then converted to the format for the current language. If
			// that yields an empty string, the row and lastLineview stay as they were.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getBirthday())) {
				String birthday = thirdFriend.getBirthday();
				if (thirdFriend.getAimid() != null) {
					// ICQ birthdays are stored as milliseconds
					DateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					long lo = Long.parseLong(thirdFriend.getBirthday());
					Date date = new Date(lo);
					birthday = formatter.format(date);
				}
				birthday = Utils.string2String(birthday,
						Utils.YYYYMMDD_DATE_FORMAT,
						Utils.getBirthdayFormatByLanguage());
				if (!StringUtil.isNullOrEmpty(birthday)) {
					birthdayTxt.setText(birthday);
					birthdayLay.setVisibility(View.VISIBLE);
					birthdayLineImgview.setVisibility(View.VISIBLE);
					profileIsVisible = true;
					lastLineview = birthdayLineImgview;

				}
			} else {
				birthdayLay.setVisibility(View.GONE);
				birthdayLineImgview.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getProfileUrl())) {
				urlTxt.setText(thirdFriend.getProfileUrl());
				urlLay.setVisibility(View.VISIBLE);
				urlLineImgview.setVisibility(View.VISIBLE);
				lastLineview = urlLineImgview;
				profileIsVisible = true;

			} else {
				urlLay.setVisibility(View.GONE);
				urlLineImgview.setVisibility(View.GONE);
			}
			// The address row is shown whenever the friend has an address, so a later refresh can
			// show it again after an earlier pass hid it.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getAddress())) {
				addressTxt.setText(thirdFriend.getAddress());
				addressLay.setVisibility(View.VISIBLE);
				addressLineImgview.setVisibility(View.VISIBLE);
				lastLineview = addressLineImgview;
				profileIsVisible = true;

			} else {
				addressLay.setVisibility(View.GONE);
				addressLineImgview.setVisibility(View.GONE);
			}
			// A country found in FullnameEditActivity.countryMap is shown through the mapped
			// string resource id; any other value is shown as raw text.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getCountry())) {
				if (FullnameEditActivity.countryMap.containsKey(thirdFriend
						.getCountry())) {
					countryTxt.setText(FullnameEditActivity.countryMap
							.get(thirdFriend.getCountry()).intValue());
				} else {
					countryTxt.setText(thirdFriend.getCountry());
				}
				countryLay.setVisibility(View.VISIBLE);
				countryLineImgview.setVisibility(View.VISIBLE);
				lastLineview = countryLineImgview;
				profileIsVisible = true;

			} else {
				countryLay.setVisibility(View.GONE);
				countryLineImgview.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getState())) {
				stateTxt.setText(thirdFriend.getState());
				stateLay.setVisibility(View.VISIBLE);
				stateLineImgview.setVisibility(View.VISIBLE);
				lastLineview = stateLineImgview;
				profileIsVisible = true;

			} else {
				stateLay.setVisibility(View.GONE);
				stateLineImgview.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getCity())) {
				cityTxt.setText(thirdFriend.getCity());
				profileIsVisible = true;
				cityLay.setVisibility(View.VISIBLE);
				lastLineview = cityImgview;
				cityImgview.setVisibility(View.VISIBLE);
			} else {
				cityLay.setVisibility(View.GONE);
				cityImgview.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getAimid())) {
				icqidTxt.setText(thirdFriend.getAimid());
				icqidLay.setVisibility(View.VISIBLE);
				icqidLineImgview.setVisibility(View.VISIBLE);
				lastLineview = icqidLineImgview;
				profileIsVisible = true;

			} else {
				icqidLay.setVisibility(View.GONE);
				icqidLineImgview.setVisibility(View.GONE);
			}

			if (!profileIsVisible) {
				profileLay.setVisibility(View.GONE);
			}
			if (lastLineview != null) {
				lastLineview.setVisibility(View.GONE);
			}

			// The button label is the action a tap performs, chosen from the current favorite
			// flag.
			if (thirdFriend.isFavorite()) {
				imAddFavBtn.setText(R.string.remove_fav);
			} else {
				imAddFavBtn.setText(R.string.add_fav);
			}

			if (!StringUtil.isNullOrEmpty(cID)) {
				imLinkContactLay.setVisibility(View.GONE);
			} else {
				imLinkContactLay.setVisibility(View.VISIBLE);
			}
			// Once a record exists, the delete button is shown for every service type, replacing
			// the per-type choice made in initView.
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Depends on imType, so it must run after the extras are read in onCreate.
	 */
	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setText(R.string.back);

		deleteBtn = (Button) findViewById(R.id.im_del_friend_lay);
		// Before any record loads, delete is offered only for these four service types.
		if ("googletalk".equals(imType) || "mail.ru.im".equals(imType)
				|| "multifon.im".equals(imType) || "icq.im".equals(imType)) {
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(this);
		} else {
			deleteBtn.setVisibility(View.GONE);
		}
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(imType,
				IMFriendProfileActivity.this));

		headImgview = (ImageView) findViewById(R.id.im_friend_profile_head);
		headNickNameTxt = (TextView) findViewById(R.id.im_friend_name);
		imTypeImgview = (ImageView) findViewById(R.id.im_type_imgview);

		// Picks the header icon by exact type match. The facebook icon also depends on the user's
		// own "facebook.im" state.
		if ("googletalk".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_talk48);
		} else if ("vkontakte".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_b48);
		} else if ("twitter".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_twitter48);
		} else if ("facebook".equals(imType)) {
			if ("Leave".equals(NotifyActionManager.getInstence().getMyState(
					"facebook.im"))) {
				imTypeImgview.setImageResource(R.drawable.ico_facebook48);
			} else {
				imTypeImgview.setImageResource(R.drawable.fb_im48);
			}
		} else if ("odnoklassniki".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_od48);
		} else if ("vkontakte.im".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.bim48);
		} else if ("odnoklassniki.im".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.odim48);
		} else if ("mail.ru.im".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_ru48);
		} else if ("multifon.im".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_multifon48);
		} else if ("icq.im".equals(imType)) {
			imTypeImgview.setImageResource(R.drawable.ico_icq48);
		} else {
			imTypeImgview.setImageResource(4);
		}

		imChatBtn = (Button) findViewById(R.id.im_chat_btn);
		imAddFavBtn = (Button) findViewById(R.id.im_add_fav_btn);

		profileLay = findViewById(R.id.profile_lay);
		icqidLay = (RelativeLayout) findViewById(R.id.icqid_lay);
		icqidTxt = (TextView) findViewById(R.id.icqid_info_txt);
		icqidLineImgview = findViewById(R.id.icqid_line);

		allnameLay = findViewById(R.id.allname_lay);
		friendlynameLay = (RelativeLayout) findViewById(R.id.friendlyname_lay);
		friendlynameTxt = (TextView) findViewById(R.id.friendlyname_info_txt);
		friendlynameLineImgview = (ImageView) findViewById(R.id.friendlynameline);
		fullnameLay = (RelativeLayout) findViewById(R.id.fullname_lay);
		fullnameTxt = (TextView) findViewById(R.id.fullname_info_txt);
		emailLay = (RelativeLayout) findViewById(R.id.email_lay);
		emailTxt = (TextView) findViewById(R.id.email_info_txt);
		emailLineImgview = (ImageView) findViewById(R.id.emailline);
		birthdayLay = (RelativeLayout) findViewById(R.id.birthday_lay);
		birthdayTxt = (TextView) findViewById(R.id.birthday_info_txt);
		birthdayLineImgview = (ImageView) findViewById(R.id.birthday_line);
		urlLay = (RelativeLayout) findViewById(R.id.url_lay);
		urlTxt = (EditText) findViewById(R.id.url_info_txt);
		urlLineImgview = (ImageView) findViewById(R.id.url_line);
		addressLay = (RelativeLayout) findViewById(R.id.address_lay);
		addressTxt = (EditText) findViewById(R.id.address_info_txt);
		addressLineImgview = (ImageView) findViewById(R.id.address_line);
		countryLay = (RelativeLayout) findViewById(R.id.country_lay);
		countryTxt = (TextView) findViewById(R.id.country_info_txt);
		countryLineImgview = (ImageView) findViewById(R.id.country_line);
		cityLay = (RelativeLayout) findViewById(R.id.city_lay);
		cityTxt = (TextView) findViewById(R.id.city_info_txt);
		cityImgview = (ImageView) findViewById(R.id.city_line);
		genderLay = (RelativeLayout) findViewById(R.id.gender_lay);
		genderTxt = (TextView) findViewById(R.id.gender_info_txt);
		genderLineImgview = (ImageView) findViewById(R.id.gender_line);

		aboutLay = (RelativeLayout) findViewById(R.id.about_lay);
		aboutTxt = (EditText) findViewById(R.id.about_info_txt);

		stateLay = (RelativeLayout) findViewById(R.id.state_lay);
		stateTxt = (TextView) findViewById(R.id.state_info_txt);
		stateLineImgview = (ImageView) findViewById(R.id.state_line);

		imLinkContactLay = (RelativeLayout) findViewById(R.id.im_friend_profile_link_another);
	}

	/**
	 * The delete button gets the listener even when initView hid it, so it works as soon as
	 * displayViewData shows it.
	 */
	private void addListener() {
		titleLeftBtn.setOnClickListener(this);
		imChatBtn.setOnClickListener(this);
		imAddFavBtn.setOnClickListener(this);
		imLinkContactLay.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}



	/**
	 * Called on a worker thread from actionSuccess and synchronized with loadCacheData. It uses
	 * the stored record if one exists; otherwise it builds a new record with type and id, and for
	 * googletalk and mail.ru an email derived from the jid. Only non-empty profile fields are
	 * copied, so an empty reply field never erases a stored value. The merged record is then
	 * written back through updateThirdServiceFriend.
	 */
	private synchronized void convertImProfileToFriendBean() {
		if (thirdFriend == null) {
			thirdFriend = ThirdServiceFriendDbHelper.getInstance(
					RalroVikDroid.getContext()).queryThirdFriendByFriendId(
					jid, imType);
		}
		if (thirdFriend == null) {
			thirdFriend = new ThirdServiceFriend();
			thirdFriend.setServiceType(imType);
			thirdFriend.setThirdFriendId(jid);
			if ("googletalk".equals(imType) || "mail.ru.im".equals(imType)) {
				String email = convertJidToEmail(jid, imType);
				thirdFriend.setEmail(email);
			}
		}
		if (imServiceProfile != null) {
			// FN wins over NICKNAME. A googletalk FN and a mail.ru nickname go to data1, which the
			// header prefers; every other case goes to the display name.
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getFN())) {
				if ("googletalk".equals(imType)) {
					thirdFriend.setData1(imServiceProfile.getFN());
				} else {
					thirdFriend.setDisplayName(imServiceProfile.getFN());
				}
			} else if (!StringUtil
					.isNullOrEmpty(imServiceProfile.getNICKNAME())) {
				if ("mail.ru.im".equals(imType)) {
					thirdFriend.setData1(imServiceProfile.getNICKNAME());
				} else {
					thirdFriend.setDisplayName(imServiceProfile.getNICKNAME());
				}

			}
			// Birthday sources in order of preference: BIRTHDATE, BIRTHDAY, BDAY.
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getBIRTHDATE())) {
				thirdFriend.setBirthday(imServiceProfile.getBIRTHDATE());
			} else if (!StringUtil.isNullOrEmpty(imServiceProfile.getBIRTHDAY())) {
				thirdFriend.setBirthday(imServiceProfile.getBIRTHDAY());
			} else if (!StringUtil.isNullOrEmpty(imServiceProfile.getBDAY())) {
				thirdFriend.setBirthday(imServiceProfile.getBDAY());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getEMAIL())) {
				thirdFriend.setEmail(imServiceProfile.getEMAIL());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getGENDER())) {
				// Gender is normalized: "1" or "male" becomes "1"; "0", "2" or "female" becomes
				// "0"; any other value is stored as it came.
				if ("1".equals(imServiceProfile.getGENDER())
						|| "male".equals(imServiceProfile.getGENDER())) {
					thirdFriend.setGender("1");
				} else if ("0".equals(imServiceProfile.getGENDER())
						|| "2".equals(imServiceProfile.getGENDER())
						|| "female".equals(imServiceProfile.getGENDER())) {
					thirdFriend.setGender("0");
				} else {
					thirdFriend.setGender(imServiceProfile.getGENDER());
				}

			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getURL())) {
				thirdFriend.setProfileUrl(imServiceProfile.getURL());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getADR())) {
				thirdFriend.setAddress(imServiceProfile.getADR());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getCOUNTRY())) {
				thirdFriend.setCountry(imServiceProfile.getCOUNTRY());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getState())) {
				thirdFriend.setState(imServiceProfile.getState());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getCITY())) {
				thirdFriend.setCity(imServiceProfile.getCITY());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getAimId())) {
				thirdFriend.setAimid(imServiceProfile.getAimId());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getAbout())) {
				thirdFriend.setAbout(imServiceProfile.getAbout());
			}
			// The friendly name also overwrites the display name set from FN or NICKNAME above.
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getFriendlyName())) {
				thirdFriend.setFriendlyname(imServiceProfile.getFriendlyName());
				thirdFriend.setDisplayName(imServiceProfile.getFriendlyName());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getFirstName())) {
				thirdFriend.setFirstname(imServiceProfile.getFirstName());
			}
			if (!StringUtil.isNullOrEmpty(imServiceProfile.getLastName())) {
				thirdFriend.setLastname(imServiceProfile.getLastName());
			}

			ThirdServiceFriendDbHelper.getInstance(
					RalroVikDroid.getContext()).updateThirdServiceFriend(thirdFriend);
		}
	}

	/**
	 * Only LINK_CONTACT is handled. The picker returns "peopleId", and -1 means no contact was
	 * chosen. The link is made synchronously using the friend's signature, and the outcome goes
	 * through mHandler so that success can open the contact's profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case LINK_CONTACT:
			if (data != null) {
				long contactId = data.getLongExtra("peopleId", -1);
				if (contactId != -1 && thirdFriend != null) {
					String signature = thirdFriend.getSignature();
					boolean linkSucc = ThirdPartFriendActivity
							.linkThirdPartFriend(signature, jid, imType, "",
									contactId + "", this);
					if (linkSucc) {
						Message message = new Message();
						message.what = LINK_SUCC;
						message.obj = contactId;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(LINK_FAIL);
					}
				}
			}
			break;
		}
	}

	/**
	 * Cancelable, so the user can dismiss it while a delete is pending.
	 */
	private void showProgressDialog() {
		progressDialog.setTitle(R.string.operate_wait);
		progressDialog.setMessage(this.getResources().getString(
				R.string.operate_wait_msg));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Checks isShowing first, so the fail path can call it safely even if the user already
	 * dismissed the dialog.
	 */
	private void dismissProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters before teardown so XmppManager stops delivering packets to this activity.
	 */
	@Override
	protected void onDestroy() {
		XmppManager.getInstance().delOnMessageListener(this);
		super.onDestroy();
	}

	private String convertJidToEmail(String friendId, String type) {
		if (!StringUtil.isNullOrEmpty(friendId)
				&& friendId.indexOf("\\40") != -1) {
			friendId = friendId.substring(0, friendId.indexOf("\\40"));
		}
		return "googletalk".equals(type) ? friendId + "@gmail.com"
				: "mail.ru.im".equals(type) ? friendId + "@mail.ru" : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			IMFriendProfileActivity.this.finish();
			break;

		// hasBindContactByJid returns -1 when the friend has no bound contact. A bound friend
		// opens the conversation by contact id with chatType 4; otherwise it opens by jid and
		// service with chatType 1.
		case R.id.im_chat_btn:
			if (isFromChat) {
				IMFriendProfileActivity.this.finish();
			} else {
				long threadId = ThirdFriendLinkDbHelper.getInstance(
						RalroVikDroid.getContext()).hasBindContactByJid(jid);
				if (threadId != -1) {
					Intent intent = new Intent(this, ConversationActivity.class);
					intent.putExtra("contactId", threadId);
					intent.putExtra("chatType", 4);
					intent.setAction("from_contactprofile_action");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ConversationActivity.class);
					intent.putExtra("chatType", 1);
					intent.putExtra("jid", this.jid);
					intent.putExtra("IMServiceType", this.imType);
					intent.setAction("from_contactprofile_action");
					startActivity(intent);
				}
				if(isFromChatList){
					this.finish();
				}
			}

			break;
		// Writes the flipped flag to the database (0 if currently a favorite, 1 otherwise) before
		// flipping it in memory, so both agree; then redraws and notifies contact listeners. Does
		// nothing until a record has loaded.
		case R.id.im_add_fav_btn:
			if (thirdFriend != null) {
				ThirdServiceFriendDbHelper.getInstance(
						RalroVikDroid.getContext())
						.updateFavoriteByFriendId(jid, imType,
								thirdFriend.isFavorite() ? 0 : 1);
				thirdFriend.setFavorite(!thirdFriend.isFavorite());
				mHandler.sendEmptyMessage(ADD_TO_FAVORITE);
				NotifyActionManager.getInstence().changeContactAction(3,
						true, true);
			}
			break;
		// Opens the contact chooser; the chosen contact is handled in onActivityResult under
		// LINK_CONTACT.
		case R.id.im_friend_profile_link_another:
			Intent intent = new Intent(this, FriendOptionActivity.class);
			intent.putExtra("snstype_link_contact", imType);
			intent.putExtra("thirdid", jid);
			intent.putExtra("isIM", true);
			startActivityForResult(intent, LINK_CONTACT);
			break;
		// Requires a connected account for this service. After the user confirms, the delete
		// request is sent and the progress dialog waits; the result arrives through actionSuccess
		// or actionFailure as IM_DEL_THIRD_FRIEND.
		case R.id.im_del_friend_lay:
			if (ThirdServiceUserAccountDbHelper.getInstance(
					RalroVikDroid.getContext()).isConnectService(imType)) {
				if (!StringUtil.isNullOrEmpty(jid)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.delete_third_friend);
					builder.setMessage(R.string.delete_third_friend_tip);
					builder.setPositiveButton(R.string.contact_delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									XmppManager.getInstance().delete3rdFriend(
											IMFriendProfileActivity.this, jid,
											imSuffix);
									showProgressDialog();
								}
							});
					builder.setNegativeButton(R.string.cacel, null);
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				Toast.makeText(RalroVikDroid.getContext(),
						R.string.not_login_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Only avatar notifications are handled. They go through mHandler so the image load runs on
	 * the UI thread.
	 */
	@Override
	public void processMessage(int type, Packet message) {
		switch (type) {
		// avatar refreshed
		case ConstValue.GETAVATAR_ACTION:
			mHandler.sendEmptyMessage(REFRESH_HEAD_IMG);
			break;
		default:
			break;
		}

	}

	/**
	 * For IM_GET_PROFILE, a worker thread first requests the avatar if no photo version is stored.
	 * It then merges and saves the profile, notifies contact listeners and posts REFRESH_VIEW.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case IM_GET_PROFILE:
			new Thread(new Runnable() {
				@Override
				public void run() {
					String oldHasImImageVersion = ThirdServiceFriendDbHelper
							.getInstance(RalroVikDroid.getContext())
							.queryImPhotoVersionByFriendIdAndType(jid, imType);
					if (StringUtil.isNullOrEmpty(oldHasImImageVersion)) {
						XmppManager.getInstance().getAvatar(null, jid,imSuffix, "");
					}

					convertImProfileToFriendBean();
					NotifyActionManager.getInstence().changeContactAction(4);

					mHandler.sendEmptyMessage(REFRESH_VIEW);
				}
			}).start();
			break;
		// Removes every local trace of the friend: conversation data, the head photo file and its
		// in-memory image, the contact link and the friend row. Only then does it post
		// DELETE_FRIEND_SUCC. With an empty jid, nothing is removed and nothing is posted.
		case IM_DEL_THIRD_FRIEND:
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (!StringUtil.isNullOrEmpty(jid)) {
						OneboxController.getInstance()
								.deleteThirdFriendUpdateConTableData(jid);
						// Delete cache in db and sd card
						HeadImageInfo info = new HeadImageInfo(jid, imType);
						SnsHeadPhotoManager.getInstance().delFile(
								info.getSnsType(), info.getFileName());
						ImageLoader.getInstance().removeImage(info.getKey());
						ThirdFriendLinkDbHelper.getInstance(
								RalroVikDroid.getContext())
								.unLinkThirdFriendByThirdFriendIdAndType(
										jid, imType);
						ThirdServiceFriendDbHelper
								.getInstance(RalroVikDroid.getContext())
								.deleteFriendByIdAndType(jid, imType);
						NotifyActionManager.getInstence().changeContactAction(9);

						mHandler.sendEmptyMessage(DELETE_FRIEND_SUCC);
					}
				}
			}).start();
			break;
		default:
			break;
		}

	}

	/**
	 * Only delete failures are reported. A failed profile request leaves the cached data on
	 * screen.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		switch (action) {
		case IM_DEL_THIRD_FRIEND:
			mHandler.sendEmptyMessage(DELETE_FRIEND_FAIL);
			break;
		default:
			break;
		}
		
	}
}
