/*
 * Lets the user pick which picture serves as a contact's default avatar: the contact's own or
 * ums-linked picture, or the picture of one linked friend per external service. onCreate binds the
 * views and listeners and starts a worker thread. The worker reads the contact's cached head info
 * and linked friends into headinfos and records the current default's service type in mSnstype. It
 * then posts GETFRIENDS to Myhandler, which on the main thread reveals one row per entry and
 * pre-checks and locks the current default's row. A tap on another populated row writes that
 * entry's head info to the contact database, notifies NotifyActionManager and closes the screen.
 */
package com.ralrovik.ums.contact.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Each selectable source has four views: a clickable row layout, an image, a divider line and a
 * radio button. Row and radio carry the same HeadImageInfo tag and both send clicks to onClick.
 */
public class SetAvatarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Candidate avatars in display order. Index 0 is the contact's own entry, followed by at most
	 * one entry per linked service type. Filled by the worker thread and read on the main thread
	 * only after GETFRIENDS arrives.
	 */
	private List<HeadImageInfo> headinfos = new ArrayList<HeadImageInfo>();

	/**
	 * Friends linked to this contact, as returned by the friend query by contact id; may be null
	 * or empty.
	 */
	private List<ThirdServiceFriend> linkedFriendList;

	/**
	 * Container of all rows; refreshFriendsHead makes it visible once at least one row has been
	 * revealed.
	 */
	private View headlay;

	private Button titleLeftBtn;

	private TextView titleTxt;
	/**
	 * Message code the worker thread posts once headinfos is complete.
	 */
	private static final int GETFRIENDS = 1;

	/**
	 * Radio of the row checked by checkDefaultSNS; onClick unchecks it before checking the tapped
	 * row. Stays null when mSnstype matches no branch.
	 */
	private RadioButton mCheckbox;

	/**
	 * Row group for the index-0 entry when that entry has an ums id.
	 */
	private View umslay;
	private ImageView umsimg;
	private View umsline;
	private RadioButton umscheckbox;

	/**
	 * Row group for the index-0 entry when it has no ums id.
	 */
	private View contactlay;
	private ImageView contactimg;
	private View contactline;
	private RadioButton contactcheckbox;

	/**
	 * Row groups for linked friends, each picked by an exact service-type string in
	 * refreshFriendsHead and checkDefaultSNS.
	 */
	private View multifonlay;
	private ImageView multifonimg;
	private View multifonline;
	private RadioButton multifoncheckbox;

	private View mailrulay;
	private ImageView mailruimg;
	private View mailruline;
	private RadioButton mailrucheckbox;

	private View facebookchatlay;
	private ImageView facebookchatimg;
	private View facebookchatline;
	private RadioButton facebookchatcheckbox;

	private View gtalklay;
	private ImageView gtalkimg;
	private View gtalkline;
	private RadioButton gtalkcheckbox;

	private View odchatlay;
	private ImageView odchatimg;
	private View odchatline;
	private RadioButton odchatcheckbox;

	private View vkchatlay;
	private ImageView vkchatimg;
	private View vkchatline;
	private RadioButton vkchatcheckbox;

	private View icqlay;
	private ImageView icqimg;
	private View icqline;
	private RadioButton icqcheckbox;

	private View facebooksnslay;
	private ImageView facebooksnsimg;
	private View facebooksnsline;
	private RadioButton facebooksnscheckbox;

	private View odsnslay;
	private ImageView odsnsimg;
	private View odsnsline;
	private RadioButton odsnscheckbox;

	private View twitterlay;
	private ImageView twitterimg;
	private View twitterline;
	private RadioButton twittercheckbox;

	private View vksnslay;
	private ImageView vksnsimg;
	private View vksnsline;
	private RadioButton vksnscheckbox;

	/**
	 * Constructed in onCreate on the main thread, so its messages are handled there.
	 */
	private Myhandler mHandler;

	/** Id of the contact whose default avatar is being chosen. */
	private long contactId;

	private ProgressDialog progressDialog;

	/**
	 * Service type of the current default avatar: "" selects the contact row, "ums" the ums row,
	 * and any other string the service row with that exact type.
	 */
	private String mSnstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature must precede setContentView; the layout supplies its own
		// title views, which initView fills.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setavatar_layout);

		// initView must run first: setListner dereferences every view it looks up, and
		// showProgressDialog uses the dialog it creates.
		initView();

		setListner();

		// The handler must exist before readLinkFriendCacheData starts the thread that posts to
		// it.
		mHandler = new Myhandler();

		// Without a "contactId" extra this is -1. The worker then adds nothing and posts no
		// message, so refreshFriendsHead never runs.
		contactId = this.getIntent().getLongExtra("contactId", -1);

		readLinkFriendCacheData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the label "SetDefaultAvatar" to BaseActivity's stopTiming on every resume.
		stopTiming("SetDefaultAvatar");
	}

	/**
	 * Checks the radio of the row matching mSnstype and makes that radio and its row unclickable,
	 * so onClick ignores taps on the current default. The matched radio is remembered in
	 * mCheckbox. A value matching no branch, null included, leaves every radio unchecked.
	 */
	public void checkDefaultSNS() {
		// Empty type means the avatar comes from the contact itself.
		if ("".equals(mSnstype)) {
			mCheckbox = contactcheckbox;
			contactcheckbox.setChecked(true);
			contactcheckbox.setClickable(false);
			contactlay.setClickable(false);
		} else if ("ums".equals(mSnstype)) {
			mCheckbox = umscheckbox;
			umscheckbox.setChecked(true);
			umscheckbox.setClickable(false);
			umslay.setClickable(false);
		} else if ("multifon.im".equals(mSnstype)) {
			mCheckbox = multifoncheckbox;
			multifoncheckbox.setChecked(true);
			multifoncheckbox.setClickable(false);
			multifonlay.setClickable(false);
		} else if ("mail.ru.im".equals(mSnstype)) {
			mCheckbox = mailrucheckbox;
			mailrucheckbox.setChecked(true);
			mailrucheckbox.setClickable(false);
			mailrulay.setClickable(false);
		} else if ("facebook".equals(mSnstype)) {
			mCheckbox = facebookchatcheckbox;
			facebookchatcheckbox.setChecked(true);
			facebookchatcheckbox.setClickable(false);
			facebookchatlay.setClickable(false);
		} else if ("googletalk".equals(mSnstype)) {
			mCheckbox = gtalkcheckbox;
			gtalkcheckbox.setChecked(true);
			gtalkcheckbox.setClickable(false);
			gtalklay.setClickable(false);
		} else if ("icq.im".equals(mSnstype)) {
			mCheckbox = icqcheckbox;
			icqcheckbox.setChecked(true);
			icqcheckbox.setClickable(false);
			icqlay.setClickable(false);
		} else if ("odnoklassniki.im".equals(mSnstype)) {
			mCheckbox = odchatcheckbox;
			odchatcheckbox.setChecked(true);
			odchatcheckbox.setClickable(false);
			odchatlay.setClickable(false);
		} else if ("vkontakte.im".equals(mSnstype)) {
			mCheckbox = vkchatcheckbox;
			vkchatcheckbox.setChecked(true);
			vkchatcheckbox.setClickable(false);
			vkchatlay.setClickable(false);
		} else if ("odnoklassniki".equals(mSnstype)) {
			mCheckbox = odsnscheckbox;
			odsnscheckbox.setChecked(true);
			odsnscheckbox.setClickable(false);
			odsnslay.setClickable(false);
		} else if ("twitter".equals(mSnstype)) {
			mCheckbox = twittercheckbox;
			twittercheckbox.setChecked(true);
			twittercheckbox.setClickable(false);
			twitterlay.setClickable(false);
		} else if ("vkontakte".equals(mSnstype)) {
			mCheckbox = vksnscheckbox;
			vksnscheckbox.setChecked(true);
			vksnscheckbox.setClickable(false);
			vksnslay.setClickable(false);
		}
	}

	/**
	 * Reveals one row per headinfos entry and sets the entry as the tag of both that row and its
	 * radio; onClick reads the tag back. Entries whose type matches no branch are skipped. An
	 * empty list returns at once and leaves headlay unchanged.
	 */
	public void refreshFriendsHead() {
		if (headinfos == null || headinfos.isEmpty()) {
			return;
		} else {
			View tempView = null;
			int size = headinfos.size();
			for (int i = 0; i < size; i++) {
				boolean isums = false;
				// Only index 0 uses the ums id. With an id it goes to the ums row; without one it
				// goes to the contact row.
				if (StringUtil.isNullOrEmpty(headinfos.get(i).getUmsId())) {
					isums = false;

				} else {
					isums = true;
				}
				String snstype = headinfos.get(i).getSnsType();
				HeadImageInfo tempInfo = headinfos.get(i);
				if (i == 0) {
					if (isums) {
						umslay.setVisibility(View.VISIBLE);
						umsline.setVisibility(View.VISIBLE);
						umslay.setTag(tempInfo);
						umscheckbox.setTag(tempInfo);
						// tempView always holds the divider of the most recently revealed row.
						tempView = umsline;
						showHeadImage(tempInfo, umsimg);
					} else {
						// Blanking these fields means that choosing the contact row later writes
						// an empty sns type, user id and url as the contact's head info.
						tempInfo.setSnsType("");
						tempInfo.setUserId("");
						tempInfo.setUrl("");
						contactlay.setVisibility(View.VISIBLE);
						contactline.setVisibility(View.VISIBLE);
						contactlay.setTag(tempInfo);
						contactcheckbox.setTag(tempInfo);
						tempView = contactline;
						showHeadImage(tempInfo, contactimg);
					}
				} else {
					// From index 1 on, rows are chosen by exact sns type. The worker adds at most
					// one entry per type, so no row tag is overwritten.
					if (!StringUtil.isNullOrEmpty(snstype)) {
						if ("multifon.im".equals(snstype)) {
							multifonlay.setVisibility(View.VISIBLE);
							multifonline.setVisibility(View.VISIBLE);
							multifonlay.setTag(tempInfo);
							multifoncheckbox.setTag(tempInfo);
							tempView = multifonline;
							showHeadImage(tempInfo, multifonimg);
						} else if ("mail.ru.im".equals(snstype)) {
							mailrulay.setVisibility(View.VISIBLE);
							mailruline.setVisibility(View.VISIBLE);
							mailrulay.setTag(tempInfo);
							mailrucheckbox.setTag(tempInfo);
							tempView = mailruline;
							showHeadImage(tempInfo, mailruimg);
						} else if ("facebook".equals(snstype)) {
							facebookchatlay.setVisibility(View.VISIBLE);
							facebookchatline.setVisibility(View.VISIBLE);
							facebookchatlay.setTag(tempInfo);
							facebookchatcheckbox.setTag(tempInfo);
							tempView = facebookchatline;
							showHeadImage(tempInfo, facebookchatimg);
						} else if ("googletalk".equals(snstype)) {
							gtalklay.setVisibility(View.VISIBLE);
							gtalkline.setVisibility(View.VISIBLE);
							gtalklay.setTag(tempInfo);
							gtalkcheckbox.setTag(tempInfo);
							tempView = gtalkline;
							showHeadImage(tempInfo, gtalkimg);
						} else if ("odnoklassniki.im".equals(snstype)) {
							odchatlay.setVisibility(View.VISIBLE);
							odchatline.setVisibility(View.VISIBLE);
							odchatlay.setTag(tempInfo);
							odchatcheckbox.setTag(tempInfo);
							tempView = odchatline;
							showHeadImage(tempInfo, odchatimg);
						} else if ("vkontakte.im".equals(snstype)) {
							vkchatlay.setVisibility(View.VISIBLE);
							vkchatline.setVisibility(View.VISIBLE);
							vkchatlay.setTag(tempInfo);
							vkchatcheckbox.setTag(tempInfo);
							showHeadImage(tempInfo, vkchatimg);
							tempView = vkchatline;
						} else if ("icq.im".equals(snstype)) {
							icqlay.setVisibility(View.VISIBLE);
							icqline.setVisibility(View.VISIBLE);
							icqlay.setTag(tempInfo);
							icqcheckbox.setTag(tempInfo);
							tempView = icqline;
							showHeadImage(tempInfo, icqimg);
						} else if ("odnoklassniki".equals(snstype)) {
							odsnslay.setVisibility(View.VISIBLE);
							odsnsline.setVisibility(View.VISIBLE);
							odsnslay.setTag(tempInfo);
							odsnscheckbox.setTag(tempInfo);
							tempView = odsnsline;
							showHeadImage(tempInfo, odsnsimg);
						} else if ("twitter".equals(snstype)) {
							twitterlay.setVisibility(View.VISIBLE);
							twitterline.setVisibility(View.VISIBLE);
							twitterlay.setTag(tempInfo);
							twittercheckbox.setTag(tempInfo);
							tempView = twitterline;
							showHeadImage(tempInfo, twitterimg);
						} else if ("vkontakte".equals(snstype)) {
							vksnslay.setVisibility(View.VISIBLE);
							vksnsline.setVisibility(View.VISIBLE);
							vksnslay.setTag(tempInfo);
							vksnscheckbox.setTag(tempInfo);
							tempView = vksnsline;
							showHeadImage(tempInfo, vksnsimg);
						}
					}
				}
			}
			// Hides the divider under the last revealed row so the list does not end with a line.
			// Example: headinfos [own, mail.ru.im friend, twitter friend] reveals three rows and
			// hides twitterline.
			if (tempView != null) {
				tempView.setVisibility(View.GONE);
				headlay.setVisibility(View.VISIBLE);
			} else {
				headlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hands the view and the entry to the shared ImageLoader, which loads the picture from the
	 * entry's data.
	 */
	private void showHeadImage(HeadImageInfo imageInfo, ImageView headView) {
		ImageLoader.getInstance().displayImage(headView, imageInfo);
	}

	/**
	 * Builds headinfos on a background thread because it reads the image cache and two database
	 * helpers. It then posts GETFRIENDS so that views change only on the main thread.
	 */
	private void readLinkFriendCacheData() {
		new Thread(new Runnable() {
			public void run() {
				if (contactId != -1) {
					HeadImageInfo tempInfo = null;
					HeadImageInfo contactums = ContactImageInfoCache
							.getInstance().get(contactId);
					// null when the cache holds no head info for this contact.
					mSnstype = contactums != null ? contactums.getSnsType() : null;
					// A contact with an ums id but an empty cached type gets "ums", so
					// checkDefaultSNS checks the ums row.
					if (contactums != null
							&& !StringUtil.isNullOrEmpty(contactums.getUmsId())) {
						if (StringUtil.isNullOrEmpty(mSnstype)) {
							mSnstype = "ums";
						}
						// Compares the cached type, not mSnstype. An empty cached type therefore
						// takes the else branch even though mSnstype was just set to "ums".
						if ("ums".equals(contactums.getSnsType())) {
							// For "ums" the url is the contact row's ums photo url; the user id
							// and ums id come from the cache entry.
							ContactBean contact = ContactDbHelper.getInstance(
									RalroVikDroid.getContext()).getContactById(
									contactId);
							tempInfo = new HeadImageInfo(contactId,
									contactums.getUserId(),
									contactums.getSnsType(), contact
											.getUmsPhoteUrl());
							tempInfo.setUmsId(contactums.getUmsId());
						} else {
							// Any other cached type takes its head info from the contact
							// database's ums head info for this id.
							tempInfo = ContactDbHelper.getInstance(
									RalroVikDroid.getContext()).getUMSHeadInfo(
									String.valueOf(contactId));
						}
					} else {
						// No ums id: an empty type makes checkDefaultSNS check the contact row.
						if (StringUtil.isNullOrEmpty(mSnstype)) {
							mSnstype = "";
						}
					}
					// Placeholder so index 0 exists even when no head info was found;
					// refreshFriendsHead then blanks it and shows the contact row.
					if (tempInfo == null) {
						tempInfo = new HeadImageInfo(contactId, "", "", "");
					}
					// Turns off caching for the contact's own entry only; friend entries keep what
					// toHeadImageInfo gives them.
					tempInfo.setNeedCache(false);
					headinfos.add(tempInfo);
					linkedFriendList = ThirdServiceFriendDbHelper.getInstance(
							null).queryFriendByContactId(String.valueOf(contactId));
					if (linkedFriendList != null && !linkedFriendList.isEmpty()) {
						// Add at most one linked friend per service, in display order
						loop: for (int i = 0; i < 11; i++) {
							if (i == 0 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("multifon.im".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 1 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("mail.ru.im".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 2 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("facebook".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 3 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("googletalk".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 4 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("odnoklassniki.im".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 5 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("vkontakte.im".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 6 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("icq.im".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 7 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("odnoklassniki".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 8 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("twitter".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
							if (i == 9 && !linkedFriendList.isEmpty()) {
								for (ThirdServiceFriend thirdfriend : linkedFriendList) {
									String snstype = thirdfriend
											.getServiceType();
									if ("vkontakte".equals(snstype)) {
										headinfos.add(thirdfriend
												.toHeadImageInfo());
										continue loop;
									}
								}
							}
						}
					}
					// Posted only after every add to headinfos, so the handler reads a complete
					// list.
					mHandler.sendEmptyMessage(GETFRIENDS);
				}
			}
		}).start();
	}

	@Override
	protected void startGA() {
		// Override of BaseActivity's hook; reports this activity's start to GAHelper.
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		// Override of BaseActivity's hook; reports this activity's stop to GAHelper.
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * Routes every row, every radio and the title back button to onClick. Row and radio of one
	 * source share a tag, so tapping either saves the same entry.
	 */
	public void setListner() {
		umslay.setOnClickListener(this);
		contactlay.setOnClickListener(this);
		multifonlay.setOnClickListener(this);
		mailrulay.setOnClickListener(this);
		facebookchatlay.setOnClickListener(this);
		gtalklay.setOnClickListener(this);
		odchatlay.setOnClickListener(this);
		vkchatlay.setOnClickListener(this);
		icqlay.setOnClickListener(this);
		facebooksnslay.setOnClickListener(this);
		odsnslay.setOnClickListener(this);
		twitterlay.setOnClickListener(this);
		vksnslay.setOnClickListener(this);

		titleLeftBtn.setOnClickListener(this);

		umscheckbox.setOnClickListener(this);
		contactcheckbox.setOnClickListener(this);
		multifoncheckbox.setOnClickListener(this);
		mailrucheckbox.setOnClickListener(this);
		facebookchatcheckbox.setOnClickListener(this);
		gtalkcheckbox.setOnClickListener(this);
		odchatcheckbox.setOnClickListener(this);
		vkchatcheckbox.setOnClickListener(this);
		icqcheckbox.setOnClickListener(this);
		facebooksnscheckbox.setOnClickListener(this);
		odsnscheckbox.setOnClickListener(this);
		twittercheckbox.setOnClickListener(this);
		vksnscheckbox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Skips taps on views that checkDefaultSNS made unclickable, so re-selecting the current
		// default neither unchecks it nor saves.
		if (v.isClickable()) {
			// Clears the previous default's check before the tapped source is checked below.
			if (mCheckbox != null) {
				mCheckbox.setChecked(false);
			}
			// Row taps check their radio by hand; radio taps fall to default because a RadioButton
			// checks itself when tapped. The back button just finishes.
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.umslay:
				umscheckbox.setChecked(true);
				break;
			case R.id.contactlay:
				contactcheckbox.setChecked(true);
				break;
			case R.id.multifonlay:
				multifoncheckbox.setChecked(true);
				break;
			case R.id.mailrulay:
				mailrucheckbox.setChecked(true);
				break;
			case R.id.facebookchatlay:
				facebookchatcheckbox.setChecked(true);
				break;
			case R.id.gtalklay:
				gtalkcheckbox.setChecked(true);
				break;
			case R.id.odchatlay:
				odchatcheckbox.setChecked(true);
				break;
			case R.id.vkchatlay:
				vkchatcheckbox.setChecked(true);
				break;
			case R.id.icqlay:
				icqcheckbox.setChecked(true);
				break;
			case R.id.facebooksnslay:
				facebooksnscheckbox.setChecked(true);
				break;
			case R.id.odsnslay:
				odsnscheckbox.setChecked(true);
				break;
			case R.id.twitterlay:
				twittercheckbox.setChecked(true);
				break;
			case R.id.vksnslay:
				vksnscheckbox.setChecked(true);
				break;
			default:
				break;
			}
			// Tags are set in refreshFriendsHead, so only a populated row or radio yields an entry
			// to save.
			HeadImageInfo tempInfo = (HeadImageInfo) v.getTag();
			if (tempInfo != null) {
				// Both writes run on the main thread between showing and dismissing the dialog.
				// The dialog object comes from initView.
				showProgressDialog();
				// First passes "1" for this contact to updateAvatarHandler. It then stores the
				// chosen entry's sns type, user id, url and signature as the contact's head info.
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.updateAvatarHandler(Long.toString(contactId), "1");
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.updateHeadInfoByContactId("" + contactId,
								tempInfo.getSnsType(), tempInfo.getUserId(),
								tempInfo.getUrl(), tempInfo.getSignature());
				// Passes action code 4 to NotifyActionManager after both writes complete.
				NotifyActionManager.getInstence().changeContactAction(4);
				dismissProgressDialog();
				finish();
			}
		}
	}

	/**
	 * Reuses the single dialog built in initView, setting its wait title and message each time. It
	 * may be cancelled by the user.
	 */
	private void showProgressDialog() {
		progressDialog.setTitle(R.string.operate_wait);
		progressDialog.setMessage(getResources().getString(
				R.string.operate_wait_msg));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Guards against a dialog that was never created or is already hidden.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Creates the progress dialog, sets up the title bar as a cancel button with the screen title,
	 * and looks up every row group by id. The casts require the views with these ids to be
	 * ImageView and RadioButton.
	 */
	void initView() {
		progressDialog = new ProgressDialog(this);
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setBackgroundResource(R.drawable.button_white);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setText(R.string.cacel);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.set_default_avatar);

		headlay = findViewById(R.id.headlay);
		umslay = findViewById(R.id.umslay);
		umsimg = (ImageView) findViewById(R.id.umsimg);
		umsline = findViewById(R.id.umsline);
		umscheckbox = (RadioButton) findViewById(R.id.umscheckbox);

		contactlay = findViewById(R.id.contactlay);
		contactimg = (ImageView) findViewById(R.id.contactimg);
		contactline = findViewById(R.id.contactline);
		contactcheckbox = (RadioButton) findViewById(R.id.contactcheckbox);

		multifonlay = findViewById(R.id.multifonlay);
		multifonimg = (ImageView) findViewById(R.id.multifonimg);
		multifonline = findViewById(R.id.multifonline);
		multifoncheckbox = (RadioButton) findViewById(R.id.multifoncheckbox);

		mailrulay = findViewById(R.id.mailrulay);
		mailruimg = (ImageView) findViewById(R.id.mailruimg);
		mailruline = findViewById(R.id.mailruline);
		mailrucheckbox = (RadioButton) findViewById(R.id.mailrucheckbox);

		facebookchatlay = findViewById(R.id.facebookchatlay);
		facebookchatimg = (ImageView) findViewById(R.id.facebookchatimg);
		facebookchatline = findViewById(R.id.facebookchatline);
		facebookchatcheckbox = (RadioButton) findViewById(R.id.facebookchatcheckbox);

		gtalklay = findViewById(R.id.gtalklay);
		gtalkimg = (ImageView) findViewById(R.id.gtalkimg);
		gtalkline = findViewById(R.id.gtalkline);
		gtalkcheckbox = (RadioButton) findViewById(R.id.gtalkcheckbox);

		odchatlay = findViewById(R.id.odchatlay);
		odchatimg = (ImageView) findViewById(R.id.odchatimg);
		odchatline = findViewById(R.id.odchatline);
		odchatcheckbox = (RadioButton) findViewById(R.id.odchatcheckbox);

		vkchatlay = findViewById(R.id.vkchatlay);
		vkchatimg = (ImageView) findViewById(R.id.vkchatimg);
		vkchatline = findViewById(R.id.vkchatline);
		vkchatcheckbox = (RadioButton) findViewById(R.id.vkchatcheckbox);

		icqlay = findViewById(R.id.icqlay);
		icqimg = (ImageView) findViewById(R.id.icqimg);
		icqline = findViewById(R.id.icqline);
		icqcheckbox = (RadioButton) findViewById(R.id.icqcheckbox);

		facebooksnslay = findViewById(R.id.facebooksnslay);
		facebooksnsimg = (ImageView) findViewById(R.id.facebooksnsimg);
		facebooksnsline = findViewById(R.id.facebooksnsline);
		facebooksnscheckbox = (RadioButton) findViewById(R.id.facebooksnscheckbox);

		odsnslay = findViewById(R.id.odsnslay);
		odsnsimg = (ImageView) findViewById(R.id.odsnsimg);
		odsnsline = findViewById(R.id.odsnsline);
		odsnscheckbox = (RadioButton) findViewById(R.id.odsnscheckbox);

		twitterlay = findViewById(R.id.twitterlay);
		twitterimg = (ImageView) findViewById(R.id.twitterimg);
		twitterline = findViewById(R.id.twitterline);
		twittercheckbox = (RadioButton) findViewById(R.id.twittercheckbox);

		vksnslay = findViewById(R.id.vksnslay);
		vksnsimg = (ImageView) findViewById(R.id.vksnsimg);
		vksnsline = findViewById(R.id.vksnsline);
		vksnscheckbox = (RadioButton) findViewById(R.id.vksnscheckbox);
	}

	/**
	 * GETFRIENDS runs refreshFriendsHead before checkDefaultSNS, so rows are revealed and tagged
	 * before the current default is checked and locked.
	 */
	class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETFRIENDS:
				refreshFriendsHead();
				checkDefaultSNS();
				break;
			default:
				break;
			}
		}
	}
}
