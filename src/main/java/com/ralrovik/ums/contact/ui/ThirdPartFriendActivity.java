/*
 * Shows the third-party service friends linked to one address-book contact, lets the user unlink
 * one by long press, and opens the link flow from the title's right button. The contact id comes
 * from the launching intent. Loading, sorting and the add-button check run on background threads
 * and hand their results to the UI thread, which rebuilds the adapter. Static helpers link or
 * unlink a friend in the link table, then refresh the conversation map, contact link info and
 * avatar flag and post a contact-change action, depending on the static isFromAddContact flag. A
 * further static helper picks which head image a contact should show.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.adapter.ChooseSpecialSNSContactAdapter;
import com.ralrovik.ums.contact.adapter.ThirdPartFriendAdapter;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

public class ThirdPartFriendActivity extends BaseActivity implements
		View.OnClickListener, OnMessageListener {

	private ListView linkedThirdFriendList;
	/**
	 * Backing list shared with the adapter. Each load replaces it on the UI thread, and a
	 * successful unlink shrinks it in place, so list view positions match its indexes.
	 */
	private List<ThirdServiceFriend> friendList;
	private ThirdPartFriendAdapter adapter;
	private View noTextView;
	/**
	 * Read from the "contactId" extra. An empty or missing value makes initFriendList load
	 * nothing; the static helpers parse it as a long.
	 */
	private String contactId;
	/**
	 * One instance shared by the adapter and the scroll listener, so both work on the same
	 * image-loading state.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private Button titleLeftBtn, titleRightBtn;
	private TextView titleTxt;

	/**
	 * Request code for the service chooser; a result carrying link_ok reloads the list.
	 */
	protected static final int LINK_FRIEND = 20;
	private static final int DELETE_FRIEND = 21;
	private static final int GRAY = -5395027;
	/**
	 * Static, so every instance and the static helpers share it; each onCreate overwrites it. When
	 * true, linking only writes the link table and conversation map, and unlinking skips the
	 * contact, avatar and notification updates.
	 */
	private static boolean isFromAddContact = false;
	/**
	 * Static flag read and then cleared in onResume; when it is set, the list reloads on resume.
	 */
	private static boolean isRefreshView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.third_part_friend_lay);
		isFromAddContact = getIntent().getBooleanExtra("is_from_add_contact",
				false);
		// Presence and avatar events then rebuild the list through processMessage; onDestroy
		// removes the listener.
		XmppManager.getInstance().setOnMessageListener(this);
		// initLayout has to run first because setListeners and initFriendList use the views and
		// contactId it sets.
		initLayout();
		setListeners();
		initFriendList();
	}

	private void initLayout() {
		contactId = getIntent().getStringExtra("contactId");
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);

		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setText(R.string.back);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(R.string.add);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.link);
		noTextView = findViewById(R.id.no_text);
		linkedThirdFriendList = (ListView) findViewById(R.id.third_part_friend_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A link result reloads only on RESULT_OK with link_ok; a delete result reloads on
		// delete_succ whatever the result code.
		switch (requestCode) {
		case LINK_FRIEND:
			if (RESULT_OK == resultCode) {
				if (null != data && data.getBooleanExtra("link_ok", false)) {
					Intent intent = new Intent();
					intent.putExtra("link_ok", true);
					// Passes link_ok on to this activity's own caller so it knows the links
					// changed.
					setResult(RESULT_OK, intent);
					initFriendList();
				}
			}
			break;
		case DELETE_FRIEND:
			if (null != data && data.getBooleanExtra("delete_succ", false)) {
				initFriendList();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setListeners() {
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		linkedThirdFriendList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ThirdPartFriendActivity.this);
						builder.setTitle(R.string.unlink_msg_title);
						builder.setMessage(R.string.unlink_msg_tip);
						builder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The unlink writes to the database, so it runs off the UI
										// thread; friendList is read at the position captured at
										// the long press.
										new Thread(new Runnable() {
											@Override
											public void run() {
												ThirdServiceFriend thirdFriend = friendList
														.get(position);
												String friendId = thirdFriend
														.getThirdFriendId();
												String snsType = thirdFriend
														.getServiceType();
												final boolean unLindResult = unlinkThirdPartFriend(
														friendId,
														snsType,
														contactId,
														ThirdPartFriendActivity.this);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// On success the row goes away without a reload, and
														// link_ok is set for the caller as after linking.
														if (unLindResult) {
															friendList
																	.remove(friendList
																			.get(position));
															// Unlinking can free a service type, so the add
															// button is checked again.
															setAddBtnStatus();
															adapter.notifyDataSetChanged();
															Intent intent = new Intent();
															intent.putExtra(
																	"link_ok",
																	true);
															setResult(
																	RESULT_OK,
																	intent);
														} else {
															Toast.makeText(
																	ThirdPartFriendActivity.this,
																	R.string.unlink_fail,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
											}
										}).start();
									}
								});
						builder.setNegativeButton(R.string.cancel, null);
						builder.create().show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
		linkedThirdFriendList.setOnScrollListener(new ImageOnScrollListener(
				linkedThirdFriendList, listViewAddOn));
	}

	private void setAdapter() {
		// Builds a new adapter on each call rather than notifying the old one, so it picks up a
		// replaced friendList.
		adapter = new ThirdPartFriendAdapter(this, friendList, listViewAddOn);
		linkedThirdFriendList.setAdapter(adapter);
	}

	private void initFriendList() {
		// With no contact id nothing loads and no adapter is set.
		if (!StringUtil.isNullOrEmpty(contactId)) {
			setAddBtnStatus();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<ThirdServiceFriend> loaded = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext()).queryFriendByContactId(
							contactId);
					if (null != loaded) {
						// Orders friends by each service type's rank in THIRD_FRIEND_ORDER; with
						// ranks 2 and 5 the result is -3, so the rank-2 friend comes first. A null
						// element compares equal to anything.
						Collections.sort(loaded,
								new Comparator<ThirdServiceFriend>() {
									@Override
									public int compare(
											ThirdServiceFriend object1,
											ThirdServiceFriend object2) {
										if (object1 != null && object2 != null) {
											return SNSManager.THIRD_FRIEND_ORDER
													.get(object1
															.getServiceType())
													- SNSManager.THIRD_FRIEND_ORDER
															.get(object2
																	.getServiceType());
										}
										return 0;
									}
								});
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Assigned on the UI thread together with the new adapter, so the list
							// and the adapter change at once.
							friendList = loaded;
							if (null != friendList && !friendList.isEmpty())
								noTextView.setVisibility(View.GONE);
							else
								noTextView.setVisibility(View.VISIBLE);
							setAdapter();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Returns four strings: service type, file name, URL and signature. Priority: UMS head info
	 * that has both an UMS id and a URL; otherwise a stored contact photo, which yields all empty
	 * strings; otherwise the first linked service, in a fixed order, whose cached bitmap file
	 * exists.
	 */
	public static List<String> getHeadImgSort(final String contactId) {
		List<String> headInfoList = new ArrayList<String>();
		String snsType = "";
		String type = "";
		String fileName = "";
		String url = "";
		String sign = "";

		HeadImageInfo tempInfo = ContactDbHelper
				.getInstance(RalroVikDroid.getContext()).getUMSHeadInfo(
						String.valueOf(contactId));
		if (null != tempInfo && "ums".equals(tempInfo.getSnsType())
				&& !StringUtil.isNullOrEmpty(tempInfo.getUmsId())
				&& !StringUtil.isNullOrEmpty(tempInfo.getUrl())) {
			snsType = tempInfo.getSnsType();
			fileName = tempInfo.getUserId();
			url = tempInfo.getUrl();

		} else {
			String photoData = ContactDbHelper
					.getInstance(RalroVikDroid.getContext())
					.getContactPhoto(Long.parseLong(contactId));
			if (!StringUtil.isNullOrEmpty(photoData)) {
				// type stays the empty string, so a contact with its own photo returns four empty
				// fields.
				snsType = type;
				fileName = type;
				url = type;
			} else {

				// Maps service type to the linked friend id; each name below stays null when its
				// type is not linked.
				Map<String, String> idAndType = ThirdFriendLinkDbHelper
						.getInstance(null).queryLinkInfoByContactId(contactId);
				String mutiImName = null;
				String gtalkName = null;
				String mailRuName = null;
				String odImName = null;
				String icqName = null;
				String vkImName = null;
				String faceName = null;
				String odSnsName = null;
				String twitterName = null;
				String vkSnsName = null;

				if (idAndType.containsKey("multifon.im"))
					mutiImName = idAndType
							.get("multifon.im");
				if (idAndType.containsKey("googletalk"))
					gtalkName = idAndType
							.get("googletalk");
				if (idAndType.containsKey("mail.ru.im"))
					mailRuName = idAndType
							.get("mail.ru.im");
				if (idAndType.containsKey("odnoklassniki.im"))
					odImName = idAndType
							.get("odnoklassniki.im");

				if (idAndType.containsKey("vkontakte.im"))
					vkImName = idAndType
							.get("vkontakte.im");
				if (idAndType
						.containsKey("icq.im"))
					icqName = idAndType
							.get("icq.im");

				if (idAndType.containsKey("facebook"))
					faceName = idAndType
							.get("facebook");
				if (idAndType.containsKey("odnoklassniki"))
					odSnsName = idAndType
							.get("odnoklassniki");
				if (idAndType
						.containsKey("twitter"))
					twitterName = idAndType
							.get("twitter");

				if (idAndType.containsKey("vkontakte"))
					vkSnsName = idAndType
							.get("vkontakte");
				Pair<String, String> infos = null;

				// The checks run in this order, not the order the names were read above; the first
				// linked service with a cached file wins.
				if (null != mutiImName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"multifon.im",
								mutiImName)) {
					snsType = "multifon.im";
					fileName = mutiImName;
					url = type;
				} else if (null != mailRuName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"mail.ru.im",
								mailRuName)) {
					snsType = "mail.ru.im";
					fileName = mailRuName;
					url = type;
				} else if (null != faceName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"facebook", faceName)) {
					snsType = "facebook";
					fileName = faceName;
					// For these service types the friend table supplies a pair, with the signature
					// first and the photo URL second; the other branches leave the URL empty.
					infos = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext())
							.getPhotoUrlByFriendIdAndType(
									idAndType.get("facebook"),
									"facebook");
				} else if (null != gtalkName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"googletalk",
								gtalkName)) {
					snsType = "googletalk";
					fileName = gtalkName;
					url = type;
				} else if (null != odImName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"odnoklassniki.im", odImName)) {
					snsType = "odnoklassniki.im";
					fileName = odImName;
					url = type;
				} else if (null != vkImName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"vkontakte.im", vkImName)) {
					snsType = "vkontakte.im";
					fileName = vkImName;
					url = type;
				} else if (null != icqName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"icq.im", icqName)) {
					snsType = "icq.im";
					fileName = icqName;
					url = type;
				} else if (null != odSnsName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"odnoklassniki",
								odSnsName)) {
					snsType = "odnoklassniki";
					fileName = odSnsName;
					infos = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext())
							.getPhotoUrlByFriendIdAndType(
									idAndType.get("odnoklassniki"),
									"odnoklassniki");
				} else if (null != twitterName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"twitter",
								twitterName)) {
					snsType = "twitter";
					fileName = twitterName;
					infos = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext())
							.getPhotoUrlByFriendIdAndType(
									idAndType.get("twitter"),
									"twitter");
				} else if (null != vkSnsName
						&& SnsHeadPhotoManager.getBitmapFromFileIsExists(
								"vkontakte",
								vkSnsName)) {
					snsType = "vkontakte";
					fileName = vkSnsName;
					infos = ThirdServiceFriendDbHelper.getInstance(
							RalroVikDroid.getContext())
							.getPhotoUrlByFriendIdAndType(
									idAndType.get("vkontakte"),
									"vkontakte");
				}
				// Each part of the pair is used only when it is non-empty, so the defaults stay
				// otherwise.
				if (infos != null) {
					if (!TextUtils.isEmpty(infos.first))
						sign = infos.first;
					if (!TextUtils.isEmpty(infos.second))
						url = infos.second;
				}

			}
		}
		// Callers read the result by position, so the order of these four adds is fixed.
		headInfoList.add(snsType);
		headInfoList.add(fileName);
		headInfoList.add(url);
		headInfoList.add(sign);
		return headInfoList;
	}

	/**
	 * Returns true only when the link insert reports a count above zero. The conversation map is
	 * refreshed whatever the outcome.
	 */
	public static boolean linkThirdPartFriend(String signature,
			String friendId, String snsType, String photoUrl, String contactId,
			Context context) {
		boolean result = true;
		ThirdFriendLinkDbHelper thirdDb = ThirdFriendLinkDbHelper
				.getInstance(RalroVikDroid.getContext());
		long linkCount = thirdDb.linkThirdFriend(contactId, friendId, snsType);
		OneboxController.getInstance().updateConversationImFriendMap(contactId);

		if (linkCount > 0) {
			if (!isFromAddContact) {

				String avatarhandler = ContactDbHelper.getInstance(
						RalroVikDroid.getContext()).getAvatarHandler(contactId);
				// Contacts whose avatar handler is "1" skip updateContactLinkInfo and post action
				// 5; others update link info and post action 9. Both bind the friend and clear the
				// adapter's selected friend.
				if ("1".equals(avatarhandler)) {// 更新第三方关联
					OneboxController.getInstance()
							.bindThirdFriendUpdateConTableData(friendId,
									snsType, contactId);
					NotifyActionManager.getInstence()
							.changeContactAction(5);

					ChooseSpecialSNSContactAdapter.setSelectedFriend(null);
				} else {
					ContactDbHelper
							.getInstance(RalroVikDroid.getContext())
							.updateContactLinkInfo(
									contactId);
					OneboxController.getInstance()
							.bindThirdFriendUpdateConTableData(friendId,
									snsType, contactId);
					NotifyActionManager.getInstence()
							.changeContactAction(9);
					ChooseSpecialSNSContactAdapter.setSelectedFriend(null);
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns false when no link row was removed. The conversation map is refreshed before the
	 * count is checked.
	 */
	public static boolean unlinkThirdPartFriend(String friendId,
			String snsType, String contactId, Context context) {
		boolean result = true;
		ThirdFriendLinkDbHelper thirdDb = ThirdFriendLinkDbHelper
				.getInstance(RalroVikDroid.getContext());
		int unlinkCount = thirdDb.unLinkThirdFriendByThirdFriendIdAndType(
				friendId, snsType);
		OneboxController.getInstance().updateConversationImFriendMap(contactId);

		if (unlinkCount > 0) {
			if (!isFromAddContact) {
				HeadImageInfo headImgInfo = ContactImageInfoCache.getInstance()
						.get(Long.parseLong(contactId));

				String avatarhandler = ContactDbHelper.getInstance(
						RalroVikDroid.getContext()).getAvatarHandler(contactId);
				String servicetype = headImgInfo.getSnsType();
				// A null cached service type becomes empty so the equals checks below work.
				if(null == servicetype){
					servicetype = "";
				}
				// The removed friend's service supplied the avatar: the handler is cleared, then
				// the code falls through to updateContactLinkInfo and action 9.
				if ("1".equals(avatarhandler) && servicetype.equals(snsType)) {//更新库，去除魔术字段
					ContactDbHelper.getInstance(RalroVikDroid.getContext())
							.updateAvatarHandler(contactId, "");
				} else if("1".equals(avatarhandler) && !servicetype.equals(snsType)) {//更新魔术字段后发送消息即可
					if(0 == thirdDb.queryServiceNumByContactId(contactId)){
						ContactDbHelper.getInstance(RalroVikDroid.getContext())
								.updateAvatarHandler(contactId, "");
					}
					NotifyActionManager.getInstence().changeContactAction(5);
					OneboxController.getInstance().unbindThirdFriendUpdateConTableData(friendId, snsType,
							contactId);
					return result;
				}
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.updateContactLinkInfo(contactId);
				NotifyActionManager.getInstence().changeContactAction(9);
			}
			// Reached when the early return above is not taken, whatever the flag; the
			// early-return branch makes this same call before it returns.
			OneboxController.getInstance().unbindThirdFriendUpdateConTableData(
					friendId, snsType, contactId);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onResume() {
		// The flag is cleared even when it was already false, so one set causes one reload.
		if(isRefreshView){
			initFriendList();
		}
		isRefreshView = false;
		super.onResume();
		stopTiming("LinkedThird-partfriends");
	}

	@Override
	protected void onDestroy() {
		XmppManager.getInstance().delOnMessageListener(this);
		super.onDestroy();
	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	@Override
	public void processMessage(int type, Packet message) {
		switch (type) {
		case ConstValue.PRESENCE_ACTION:
		case ConstValue.GETAVATAR_ACTION:
		case ConstValue.OFFLINE_ACTION:
		case ConstValue.ONLINE_ACTION:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAdapter();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * canLink queries the database, so it runs on a worker thread and only the button update goes
	 * to the UI thread.
	 */
	private void setAddBtnStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean canLink = canLink(contactId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (canLink) {
							titleRightBtn.setTextColor(getResources().getColor(
									R.color.bgray));
							titleRightBtn.setEnabled(true);
						} else {
							titleRightBtn.setTextColor(GRAY);
							titleRightBtn.setEnabled(false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Starts from every linkable service, drops those already linked to this contact, then returns
	 * true as soon as a remaining service has a friend not linked to any contact. Example:
	 * linkable {A, B}, contact linked to A, B has two unlinked friends: true.
	 */
	private boolean canLink(String cId) {
		// 获取所有绑定的第三方
		List<ThirdServiceFriend> thirdFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext())
				.queryFriendByContactId(cId);// 过滤对象
		List<String> bindList = new ArrayList<String>();
		bindList.addAll(SNSManager.getInstence().getLinkedSNS());// 所有可绑定的第三方

		// 移除已经绑定的第三方
		if (bindList.size() > 0 && null != thirdFriendList
				&& thirdFriendList.size() > 0) {
			for (int i = 0; i < thirdFriendList.size(); i++) {
				if (bindList.contains(thirdFriendList.get(i).getServiceType())) {
					// remove(Object) drops only the first match, which is enough when each type
					// appears once.
					bindList.remove(thirdFriendList.get(i).getServiceType());
				}
			}
		}

		// 获取所有缓存中第三方中是否有可绑定的第三方,从余下的可绑定的第三方判断是否有可绑定的联系人
		for (int i = 0; i < bindList.size(); i++) {
			// This service type uses its own count query instead of the generic one below.
			if (bindList.get(i).equals("twitter")) {
				if (ThirdServiceFriendDbHelper.getInstance(
						ThirdPartFriendActivity.this)
						.queryTwitterFriendCountOfUnLinkContactbyServiceType(true) > 0) {
					return true;
				}
			} else {

				if (ThirdServiceFriendDbHelper.getInstance(
						ThirdPartFriendActivity.this)
						.queryFriendOfUnLinkContactCountbyServiceType(
								bindList.get(i)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// Opens the service chooser for this contact; its result comes back under LINK_FRIEND.
		case R.id.title_right_btn:
			Intent intent = new Intent(this,
					LinkFlowChooseServTypeActivity.class);
			intent.putExtra("contactId", contactId);
			startActivityForResult(intent, LINK_FRIEND);
			break;
		}
	}

}
