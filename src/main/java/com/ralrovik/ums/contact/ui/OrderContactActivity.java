/*
 * Shows a sorted, sectioned contact list with a favorites header, a live search filter and a
 * contact-count tip, either as the "all_tag" list or as a per-service tab whose rows are filtered
 * out of the all_tag sibling's list. Loading runs on background threads: contacts are read from
 * the databases, sort() buckets them by head letter and builds the section map and favorites, and
 * the results are posted to mHandler so the adapter is only touched on the UI thread. Refresh
 * requests from listeners are queued as GroupMessage entries and handled one at a time through
 * actionMessage and actionMessageHandler, held back while a refresh is running or the list is
 * scrolling. Loader threads serialize on the static mObject lock, and finished lists are forwarded
 * to the "ums_tag" sibling through its handler.
 */
package com.ralrovik.ums.contact.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.contact.adapter.OrderContactAdapter;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.contact.view.QuickAlphaBar;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.MergeAlertActivity;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.onebox.model.ChatterBean;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.utils.ContactComparator;
import com.ralrovik.ums.utils.FavContactComparator;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ContactChangeListener;
import com.ralrovik.ums.utils.impl.IContactRefreshListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppPacketListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AddFriendResp;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Implements the text, click, XMPP message, contact-change and refresh callbacks itself. The
 * parent activity type (ContactGroupActivity or ContactTabActivity) decides which title views
 * exist and how sibling tabs are reached.
 */
public class OrderContactActivity extends BaseActivity implements ActionHandlerListener, TextWatcher,
		View.OnClickListener, OnMessageListener, ContactChangeListener, IContactRefreshListener,
		ContactTabActivity.GetContactHandler {
	private static final String TAG = "OrderContactActivity";
	private static final String SIGNOUT = "com.ralrovik.action.widget.signout";
	/**
	 * Passed to dismissProgress so the progress bar hides once the local database has returned at
	 * least one contact, whether or not sync has finished.
	 */
	public static final int HAS_CONTACT = 3;
	public static final int NO_CONTACT = 4;
	public static final int DELAY_REFRESH = 5;
	/**
	 * Sent from runMergeContactThread with a DuplicatedContactSet; handled on the UI thread to
	 * open the merge alert.
	 */
	public static final int CHECK_DUPLICATED_CONTACTS = 1001;
	public static final int HANDLER_DISMISS_DIALOG = 1;
	private static final int FOREGROUND_VIEW_MARGIN_TOP = 45;
	public static final int HANDLER_AlPHA_VISIBLE = 2;
	/**
	 * These three message codes are sent to the "ums_tag" sibling's handler by
	 * sendMessagetoUMSList, so that tab rebuilds its list or index height after the all_tag list
	 * changes.
	 */
	private static final int INIT_UMSLIST = 222;
	private static final int REFRESH_UMSLIST = 223;
	private static final int UPDATE_INDEX_HEIGHT = 224;

	/**
	 * Show and hide codes for the count tip; each show is paired with a hide posted five seconds
	 * later by showContactNumTips.
	 */
	public static final int HIDE_CONTACT_NUM_LAYOUT = 2001;
	public static final int SHOW_CONTACT_NUM_LAYOUT = 2002;
	private static final int ONE_CONTACT_NUM_LAYOUT = 1;
	private final static int MENU_0 = 0;
	private final static int MENU_1 = 1;
	private final static int MENU_2 = 2;
	/**
	 * Static, so every instance shares one search flag; onPause and onDestroy reset it, and
	 * RefreshDataAdapter skips updating the adapter while it is true.
	 */
	private static boolean isSearching = false;
	/**
	 * Static lock held by IniDataAdapterTask.run, RefreshDataAdapter.run and RefreashRunCancle, so
	 * only one of those loaders at a time, across all tabs, sorts and swaps list data.
	 */
	public static Object mObject = new Object();
	private QuickAlphaBar alpha;

	private boolean isForwardStickers;
	private boolean isFromMainMix;
	private String isFromMainMixNum;

	private AlertDialog dialog;
	private EditText searchContentEdt;
	private ImageButton clearContentImgbtn;
	private Button cancelBtn;
	private ImageView groupImg;
	private RelativeLayout groupLayout;
	private OrderContactAdapter adapter;
	private ArrayList<SimpleContactBean> favConatctLis;
	private RelativeLayout contactNumLayout;
	private TextView txtContactNumTips;
	private Animation tipsIn;
	private Animation tipsOut;

	private boolean isConversationTag;
	private boolean isSendVcardTag;
	private boolean isFromEmail;
	private boolean isVcardAddToTag;
	private String addedEmailAddress;
	private String serviceType;
	private ContactBean vcardContact;
	private DuplicatedContactSet duplicatedContactSet = null;
	/**
	 * Counts tip shows whose hide is still pending; only the hide that brings it back to zero
	 * plays the fade-out. Example: two shows within five seconds raise it to 2, the first hide
	 * drops it to 1 without animating, the second fades the tip out.
	 */
	private int iShowLayoutCount = 0;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;

	/**
	 * Runs one queued GroupMessage on the UI thread. queryServiceNotify has already removed it
	 * from notifyQueue, so a message taken while searching or scrolling is dropped here, not
	 * requeued. Every branch either clears isRefreshing or starts a refresh whose posted tail
	 * clears it.
	 */
	private Handler actionMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GroupMessage message = queryServiceNotify();
			// Type 9 clears the search box; the resulting onTextChanged ends any search session
			// before the refresh below is applied.
			if (message != null && message.getType() == 9
					&& searchContentEdt != null) {
				searchContentEdt.setText("");
			}
			if (message != null && message.getType() == 10) {
				Activity patentActivity = getParent();
				if (patentActivity != null && patentActivity instanceof ContactGroupActivity) {
					((ContactGroupActivity) patentActivity).launchAllActivity();
				}
			}
			
			// Java binds && before ||, so this passes when the search box is blank or when no
			// search is active.
			if (searchContentEdt != null
					&& StringUtil.isNullOrEmpty(searchContentEdt.getText().toString().trim())
					|| !isSearching) {
				if (!isScrolling) {
					if (message != null) {
						LogUtil.i(TAG, "actionMessageHandler doing refresh"+notifyQueue.size());
						// isRefresh reloads from the database; isRefreshToList only redraws the
						// current list and then immediately chains to the next queued message.
						if (message.isRefresh) {
							refreshData();
						} else if (message.isRefreshToList) {
							notifyDataSetChanged();
							isRefreshing = false;
							actionMessage();
						} else {
							isRefreshing = false;
							actionMessage();
						}
					} else {
						isRefreshing = false;
					}
				} else {
					isRefreshing = false;
				}
			} else {
				isRefreshing = false;
			}
		}
	};
	private String currentTAG;

	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private volatile boolean isScrolling = false;
	/**
	 * UI-thread dispatcher for adapter attachment, sibling-tab updates, delayed refreshes, the
	 * merge alert and the count tip; background tasks reach the views only through posts or
	 * messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sent 500 ms after IniDataAdapterTask sets up the adapter. By then the index bar has
			// been laid out, so its height can be read and passed on.
			if (msg.what == HANDLER_DISMISS_DIALOG && adapter != null) {
				LogUtil.i(TAG, "list view refresh success.");
				int count = adapter.getCount();
				if (count > 0) {
					alpha.setVisibility(View.VISIBLE);
				} else {
					alpha.setVisibility(View.GONE);
				}
				float alphaHight = alpha.getHeight();
				if (alphaHight > 0) {
					alpha.setHight(alphaHight);
					// The height is also pushed to the "ums_tag" sibling so both index bars use
					// the same height.
					sendMessagetoUMSList(UPDATE_INDEX_HEIGHT, Float.valueOf(alphaHight));
				}
				listView.setAdapter(adapter);
				/**
				 * except favorite item
				 */
				int temp = listView.getHeaderViewsCount();
				// Only the favorites header is added in initLayout, so the header count is 1 and
				// this selects position 0, the top of the list.
				listView.setSelection(temp - 1);
				isRefreshing = false;
				actionMessage();
			} else if (msg.what == HANDLER_AlPHA_VISIBLE) {
				if (adapter != null && adapter.getCount() > 0) {
					alpha.setVisibility(View.VISIBLE);
				} else {
					alpha.setVisibility(View.GONE);
				}
			} else if (msg.what == DELAY_REFRESH) {
				// Reached only through processMessage's five-second delayed message, so bursts of
				// friend-list packets cause a single queued refresh.
				changeContactRefresh(true, false, 0);
			} else if (msg.what == CHECK_DUPLICATED_CONTACTS) {
				if (AASManager.getInstence().hasDuplicatedContacts) {
					duplicatedContactSet = (DuplicatedContactSet) msg.obj;
					MergeAlertActivity.launcherAlert(OrderContactActivity.this, duplicatedContactSet);
				}
			} else if (msg.what == INIT_UMSLIST) {
				Activity parentFragment = getParent();
				if (parentFragment != null && parentFragment instanceof ContactTabActivity) {
					if (msg.obj != null) {
						ArrayList<SimpleContactBean> list = (ArrayList<SimpleContactBean>) msg.obj;
						IniDataAdapterTask task = new IniDataAdapterTask(list);
						new Thread(task).start();
					}
				} else {
					IniDataAdapterTask task = new IniDataAdapterTask(currentTAG);
					new Thread(task).start();
				}
			} else if (msg.what == REFRESH_UMSLIST) {
				Activity parentFragment = getParent();
				if (parentFragment != null && parentFragment instanceof ContactTabActivity) {
					if (msg.obj != null) {
						ArrayList<SimpleContactBean> list = (ArrayList<SimpleContactBean>) msg.obj;
						RefreshDataAdapter adapter = new RefreshDataAdapter(list);
						new Thread(adapter).start();
					}
				} else {					
					RefreshDataAdapter adapter = new RefreshDataAdapter(currentTAG);
					new Thread(adapter).start();
				}
			} else if (msg.what == UPDATE_INDEX_HEIGHT) {
				// Unboxes the Float sent with the message; a message without obj would fail here.
				float height = (Float) msg.obj;
				if (alpha != null) {
					alpha.setHight(height);
				}
			} else if (msg.what == HIDE_CONTACT_NUM_LAYOUT) {
				// Only the last outstanding hide fades the tip; earlier hides just lower the
				// counter.
				if (iShowLayoutCount == 1) {
					contactNumLayout.clearAnimation();
					contactNumLayout.startAnimation(tipsOut);
					LogUtil.i("order contact", "showContactNumTips stop");
					iShowLayoutCount--;
				} else {
					iShowLayoutCount--;
				}
			} else if (msg.what == SHOW_CONTACT_NUM_LAYOUT) {
				String strTipsContent = (String) msg.obj;
				txtContactNumTips.setText(strTipsContent);
				contactNumLayout.startAnimation(tipsIn);
				LogUtil.i("order contact", "showContactNumTips start : " + strTipsContent);
			}
		}
	};
	private ListView listView;
	private volatile boolean isRefreshing = false;
	private ListView favListView;
	private int favItemHeiht = 0;
	private boolean isExpend = true;
	private Button titleLeftBtn;
	private Button titleRightBtn;

	private View titleView;
	private View foregroundView;

	private TextView titleMidTxt;
	private List<SimpleContactBean> mAzSearchList = new ArrayList<SimpleContactBean>();
	private ArrayList<SimpleContactBean> mTempList;
	private String mTempSearch;
	private boolean localHasContact = false;
	private List<GroupMessage> notifyQueue = new LinkedList<GroupMessage>();
	private FriendBroadCastReceiver receiver = new FriendBroadCastReceiver();
	private boolean isSelectContactMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_contacts_list);
		initIntent(getIntent());
		initLayout();
		setViewListener();
		if (StringUtil.isNullOrEmpty(currentTAG)) {
			return;
		}
		initData();
		if (isVcardAddToTag || isSendVcardTag) {
			Log.i("", "");
		} else if (currentTAG.equals("all_tag")) {
			NotifyActionManager.getInstence().setContactListener(this);
			XmppManager.getInstance().setOnMessageListener(this);
			NotifyActionManager.getInstence().setContactRefreshListener(this);
		}
	}

	/**
	 * Called from loader threads, so all work is posted to mHandler, including the counter change,
	 * which keeps iShowLayoutCount touched only on the UI thread. A helper thread waits five
	 * seconds and then posts the matching hide. Does nothing unless the parent is a
	 * ContactGroupActivity, the only case where initLayout finds contactNumLayout.
	 */
	public void showContactNumTips(final int num) {
		Activity object = getParent();
		if (object instanceof ContactGroupActivity) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					iShowLayoutCount++;
					final String tips = String.format(getResources().getString(R.string.contact_num),
							String.valueOf(num));
					Message message = new Message();
					message.what = SHOW_CONTACT_NUM_LAYOUT;
					message.obj = tips;
					mHandler.sendMessage(message);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000l);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = HIDE_CONTACT_NUM_LAYOUT;
									mHandler.sendMessage(msg);
								}
							});
						}
					}).start();
				}
			});
		}
	}

	/**
	 * Reads the launch extras into fields that initLayout, initData and the adapter read later, so
	 * it must run before them. A null intent, or a missing "contact_tag", finishes the activity,
	 * and through the finish override its parent as well.
	 */
	private void initIntent(Intent i) {
		if (i == null) {
			finish();
		} else {
			Bundle bundle = i.getExtras();
			if (getIntent() != null && bundle != null) {
				isConversationTag = bundle.getBoolean("ConversationPageTag");
				isFromEmail = bundle.getBoolean("email");
				serviceType = bundle.getString("snstype_link_contact");
				addedEmailAddress = bundle.getString("addEmailToContact");
				isSendVcardTag = bundle.getBoolean("isSendVcardIntent");
				isVcardAddToTag = bundle.getBoolean("isAddToContact");
				vcardContact = (ContactBean) bundle.getSerializable("contactInfo");
				isForwardStickers = bundle.getBoolean("forward_stickers");
				isFromMainMix =  bundle.getBoolean("isFromMixBySelect");
				// When no email address is given, the MainMixNum extra is used in its place, so a
				// mix number alone also switches the choose-contact branches that test
				// addedEmailAddress.
				if (TextUtils.isEmpty(addedEmailAddress)) {
					addedEmailAddress = bundle.getString("MainMixNum");
				}
				isFromMainMixNum = bundle.getString("MainMixNum");
				currentTAG = bundle.getString("contact_tag");
				// Any selection-style extra turns on isSelectContactMode, which is passed to the
				// adapter when it is created; nothing in this class sets it back to false.
				if (isConversationTag || isFromEmail || isSendVcardTag || isVcardAddToTag || isForwardStickers
						|| !TextUtils.isEmpty(serviceType) || !TextUtils.isEmpty(addedEmailAddress)
						|| vcardContact != null || isFromMainMix || !TextUtils.isEmpty(isFromMainMixNum)) {
					isSelectContactMode = true;
				}
		    }	
			if (StringUtil.isNullOrEmpty(currentTAG)) {
				finish();
			}
		}

	}

	/**
	 * Builds the title bar only under ContactGroupActivity and hides it otherwise. Adds the
	 * favorites list as the main list's header view and registers the refresh receiver that
	 * onDestroy unregisters. In the choose-contact modes it adjusts the ContactTabActivity
	 * parent's add and done buttons.
	 */
	protected void initLayout() {
		Activity object = getParent();
		if (object instanceof ContactGroupActivity) {
			titleView = findViewById(R.id.order_contact_title_lay);
			titleView.setVisibility(View.VISIBLE);
			titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
			titleLeftBtn.setVisibility(View.VISIBLE);
			titleLeftBtn.setBackgroundResource(R.drawable.mix_left_btn_selector);
			titleLeftBtn.setText("");
			titleMidTxt = (TextView) findViewById(R.id.title_txt);
			updateTitleTxt(currentTAG);

			titleRightBtn = (Button) findViewById(R.id.title_right_btn);
			titleRightBtn.setVisibility(View.VISIBLE);
			titleRightBtn.setBackgroundResource(R.drawable.contact_new_btn);
			titleRightBtn.setText("");
			contactNumLayout = (RelativeLayout) findViewById(R.id.num_contacts_layout);
			txtContactNumTips = (TextView) findViewById(R.id.txt_contacts);
		} else {
			titleView = findViewById(R.id.order_contact_title_lay);
			titleView.setVisibility(View.GONE);
		}

		alpha = (QuickAlphaBar) findViewById(R.id.fast_scroller);

		listView = (ListView) findViewById(R.id.friend_contacts_listview);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		// The favorites layout becomes a header row of the main list, which is why header counts
		// and the favorite prefix shift list positions elsewhere.
		LinearLayout favView = (LinearLayout) LinearLayout.inflate(this, R.layout.friend_fav_list, null);
		listView.addHeaderView(favView);

		foregroundView = findViewById(R.id.foreground);
		foregroundView.setOnClickListener(this);
		searchContentEdt = (EditText) findViewById(R.id.choose_contact_search_content_txt);
		clearContentImgbtn = (ImageButton) findViewById(R.id.choose_contact_clear_content_imgbtn);
		clearContentImgbtn.setVisibility(View.GONE);
		searchContentEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 静态UI加载动画
		progressBar = (ProgressBar) findViewById(R.id.more_progres);
		favListView = (ListView) favView.findViewById(R.id.friend_fav_listview);
		groupLayout = (RelativeLayout) favView.findViewById(R.id.group_layout);
		groupImg = (ImageView) favView.findViewById(R.id.img_fav);
		groupLayout.setBackgroundDrawable(null);
		groupLayout.setVisibility(View.GONE);
		if (isVcardAddToTag || isSendVcardTag || isConversationTag || isFromEmail
				|| (!StringUtil.isNullOrEmpty(serviceType)) || (!StringUtil.isNullOrEmpty(addedEmailAddress))) {
			if (isSendVcardTag) {
				if (getParent() != null && getParent() instanceof ContactTabActivity) {
					((ContactTabActivity) getParent()).getAddContactBtn().setVisibility(View.GONE);
					((ContactTabActivity) getParent()).getDoneBtn().setVisibility(View.VISIBLE);
				}
			} else {
				if (getParent() != null && getParent() instanceof ContactTabActivity)
					((ContactTabActivity) getParent()).getAddContactBtn().setVisibility(View.INVISIBLE);
			}
			GAHelper.getInstance().sendPage("ChooseContacts");
		} else {
			if (getParent() != null && getParent() instanceof ContactTabActivity)
				((ContactTabActivity) getParent()).getAddContactBtn().setVisibility(View.VISIBLE);
			GAHelper.getInstance().sendPage("Contacts");
		}

		tipsIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		tipsOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		IntentFilter intentFilter = new IntentFilter("com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver");
		registerReceiver(receiver, intentFilter);

		// Under a tab parent the index bar sits below the tab strip; the top margin is set from
		// ImageUtil.dip2px(this, 60).
		if (getParent() != null && getParent() instanceof ContactTabActivity) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alpha.getLayoutParams();
			lp.topMargin = ImageUtil.dip2px(this, 60);
			alpha.setLayoutParams(lp);
		}
	}

	/**
	 * Must run after initLayout, because it reads views and the tip animations that initLayout
	 * creates. The main list gets OrderImageOnScrollListener so scrolling pauses the refresh
	 * queue; the favorites list uses the plain image listener.
	 */
	public void setViewListener() {
		Activity object = getParent();
		if (object instanceof ContactGroupActivity) {
			titleLeftBtn.setOnClickListener(this);
			titleRightBtn.setOnClickListener(this);
		}

		listView.setOnScrollListener(new OrderImageOnScrollListener(listView, listViewAddOn));

		favListView.setOnScrollListener(new ImageOnScrollListener(favListView, listViewAddOn));
		clearContentImgbtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		searchContentEdt.addTextChangedListener(this);

		// While the box is focused but still empty, a foreground overlay covers the list; tapping
		// it cancels the search in onClick. Under a group parent its top margin is
		// ImageUtil.dip2px of 45 plus the title bar's current height, so the title stays
		// uncovered.
		searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cancelBtn.setVisibility(View.VISIBLE);
					if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
						Activity object = getParent();
						if (object instanceof ContactGroupActivity) {
							ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
									foregroundView.getLayoutParams());
							margin.setMargins(margin.leftMargin, ImageUtil.dip2px(object,
							  FOREGROUND_VIEW_MARGIN_TOP)+titleView.getHeight(), margin.rightMargin, margin.bottomMargin);
							RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(margin);
							foregroundView.setLayoutParams(layoutPar);
							foregroundView.setVisibility(View.VISIBLE);
						} else {
							foregroundView.setVisibility(View.VISIBLE);
				        }
					}
				}
			}
		});

		searchContentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
					Utils.hideSoftKeyboard(OrderContactActivity.this);
					flag = true;
				}
				return flag;
			}

		});

		// Collapsing removes the first favConatctLis.size() rows from the adapter's own list,
		// which works because sort() puts favorite copies at the head of the list when isExpend is
		// true. Expanding inserts them back at index 0. initGroup receives the state before it is
		// toggled.
		groupLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (isExpend) {
					if (favConatctLis != null) {
						List<SimpleContactBean> temp = adapter.getContactList();
						temp.subList(0, favConatctLis.size()).clear();
						adapter.initGroup(temp, getString(R.string.contact_favorite), isExpend);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						groupImg.setBackgroundResource(R.drawable.contact_icon_arrowexpansion);
						isExpend = false;
					}
				} else {
					if (favConatctLis != null) {
						List<SimpleContactBean> temp = adapter.getContactList();
						temp.addAll(0, favConatctLis);
						adapter.initGroup(temp, getString(R.string.contact_favorite), isExpend);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						groupImg.setBackgroundResource(R.drawable.contact_icon_arrowaway);
						isExpend = true;
					}
				}
			}
		});

		if (tipsIn != null && tipsOut != null) {
			// The fade-in shows the tip layout when it starts and the fade-out hides it when it
			// ends, so the layout is visible only between the two animations.
			tipsIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					contactNumLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});

			tipsOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contactNumLayout.setVisibility(View.GONE);
				}

			});
		}
	}

	/**
	 * Non-all tabs derive their rows from the all_tag sibling on a new thread. The all_tag tab
	 * queries the database on a thread: unlinked contacts for a given service type, otherwise the
	 * ordered contact list. It adds third-party friends only in plain browse mode, keeps only
	 * contacts with a main email when picking for email, then builds the adapter and notifies the
	 * "ums_tag" sibling.
	 */
	protected void initData() {
		if (!currentTAG.equals("all_tag")) {
			new Thread(new IniDataAdapterTask(currentTAG)).start();
		} else {
			showProgressDialog();
			new Thread() {
				public void run() {
					LogUtil.i(TAG, "initData");
					Collection<SimpleContactBean> tempC = null;
					ArrayList<SimpleContactBean> list = new ArrayList<SimpleContactBean>();
					if (isSendVcardTag || isVcardAddToTag || isConversationTag || isFromEmail || (!StringUtil.isNullOrEmpty(serviceType)) ||(!StringUtil.isNullOrEmpty(addedEmailAddress))) {
						if (!StringUtil.isNullOrEmpty(serviceType)) {
							tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAllUnlinkContacts(
									serviceType);
						} else {
							tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getOrderContactList();
						}
					} else {
						tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getOrderContactList();
					}
					if (tempC != null) {
						list.addAll(tempC);
						if (tempC.size() > 0) {
							// Stays false when the query returns null; dismissProgress then keeps
							// the spinner until the sync is reported finished.
							localHasContact = true;
						} else {
							localHasContact = false;
						}
					}
					if (StringUtil.isNullOrEmpty(serviceType) && StringUtil.isNullOrEmpty(addedEmailAddress)
							&& !isSendVcardTag && !isVcardAddToTag && !isFromEmail && !isForwardStickers) {
						initThirdFriends(list);
					}
					if (isFromEmail) {
						ArrayList<SimpleContactBean> filtList = new ArrayList<SimpleContactBean>();
						for (SimpleContactBean bean : list) {
							if (!StringUtil.isNullOrEmpty(bean.getEmailMain())) {
								filtList.add(bean);
							}
						}
						list = filtList;
					}
					// initFrameData calls execute directly on this thread, so this first load does
					// not take the mObject lock.
					initFrameData(list);
				}
			}.start();
		}
	}

	/**
	 * Under a tab parent this sends the "ums_tag" subset of the list. Under any other parent it
	 * sends null, and the receiving child then rebuilds from its own tag.
	 */
	private void sendOtherFrame(int type, ArrayList<SimpleContactBean> list) {
		ArrayList<SimpleContactBean> umsList = null;
		Activity parentFragment = getParent();
		if (parentFragment != null && parentFragment instanceof ContactTabActivity) {
			umsList = getDataByType(list, "ums_tag");
		}
		sendMessagetoUMSList(type, umsList);
	}

	/**
	 * Finds the handler of the "ums_tag" child through the parent: ContactTabActivity exposes it
	 * directly, and ContactGroupActivity's activity manager yields the child instance. Nothing is
	 * sent when there is no parent or the child has not been created yet.
	 */
	private void sendMessagetoUMSList(int what, Object o) {
		Activity parentFragment = getParent();
		Handler handler = null;
		if (parentFragment != null && parentFragment instanceof ContactTabActivity) {
			handler = ((ContactTabActivity) parentFragment).getChildHandler("ums_tag");

		} else if ((parentFragment != null) && (parentFragment instanceof ContactGroupActivity)) {
			Activity child = ((BaseActivityGroup) parentFragment).getLocalActivityManager().getActivity(
					"ums_tag");
			if (child != null && child instanceof OrderContactActivity) {
				handler = ((OrderContactActivity) child).getHandler();
			}
		}
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = o;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only the all_tag instance reloads from the database; other tabs are rebuilt from its list.
	 */
	private void refreshData() {
		if (currentTAG.equals("all_tag")) {
			Thread refreshThread = new Thread(new RefreashRun());
			refreshThread.setName("Order Contact Refresh");
			refreshThread.start();
		}
	}

	// when there are favorites, they are put in front of the sorted list.
	protected LinkedHashMap<String, OrderContactAdapter.Position> sort(List<SimpleContactBean> contactList,
			String fav) {
		LinkedHashMap<String, OrderContactAdapter.Position> mGroupMap = new LinkedHashMap<String, OrderContactAdapter.Position>();
		List<SimpleContactBean> russianList = new ArrayList<SimpleContactBean>();
		List<SimpleContactBean> englishList = new ArrayList<SimpleContactBean>();
		List<SimpleContactBean> otherList = new ArrayList<SimpleContactBean>();
		if (contactList != null && contactList.size() > 0) {
			String language = Locale.getDefault().getLanguage();
			boolean isRussia = false;
			if (!language.equals("zh") && !language.equals("en")) {
				isRussia = true;
			}
			for (SimpleContactBean bean : contactList) {
				String temp = bean.getSimpleSortKey();
				String name = bean.getDisplayName();
				char t = 0;
				// The head letter comes from the first character of the trimmed, uppercased sort
				// key, falling back to the display name. With neither present, t stays 0 and the
				// contact lands in "#".
				if (temp != null && temp.trim().length() > 0) {
					t = temp.trim().toUpperCase().charAt(0);
				} else if (name != null && name.trim().length() > 0) {
					t = name.trim().toUpperCase().charAt(0);
				}
				if (isRussia) {
					if (t >= 'А' && t <= 'Я') {
						temp = String.valueOf(t);
						russianList.add(bean);
					} else if (t >= 'A' && t <= 'Z') {
						temp = String.valueOf(t);
						englishList.add(bean);
					} else {
						temp = "#";
						bean.setGroupName("#");
						otherList.add(bean);
					}
				} else {
					if (t >= 'A' && t <= 'Z') {
						temp = String.valueOf(t);
						englishList.add(bean);
					} else {
						temp = "#";
						bean.setGroupName("#");
						otherList.add(bean);
					}
				}
				bean.setNameHeadLetter(temp);
			}
			// rus before eng

			ContactComparator comparator = new ContactComparator(fav);
			Collections.sort(russianList, comparator);
			Collections.sort(englishList, comparator);
			Collections.sort(otherList, comparator);
			// Buckets are joined as Cyrillic, then Latin, then "#", each already sorted by
			// ContactComparator.
			contactList.clear();
			contactList.addAll(russianList);
			contactList.addAll(englishList);
			contactList.addAll(otherList);
			// mAzSearchList keeps the sorted list without favorite copies; search() filters from
			// it whenever a query is not a narrowing of the previous one.
			synchronized (mAzSearchList) {
				mAzSearchList.clear();
				mAzSearchList.addAll(contactList);
			}
			ArrayList<SimpleContactBean> favList = new ArrayList<SimpleContactBean>();
			List<Long> favIds = ContactDbHelper.getInstance(null).getAllFavoriteContactsId();
			List<String> favThirdList = ThirdServiceFriendDbHelper.getInstance(null).queryAllFavoriteFriendId();
			int idSize = favIds.size();
			int contactSize = contactList.size();
			int j;
			// Each matched ID is removed from favIds, so a second bean with the same people ID is
			// not added twice. The loop also stops early once every favorite ID has been found.
			for (j = 0; j < contactSize; j++) {
				SimpleContactBean temp = contactList.get(j);
				for (int i = 0; i < idSize; i++) {
					Long fId = favIds.get(i);
					if (fId != null && temp != null) {
						long ftemp = fId.longValue();
						if (ftemp == temp.getPeopleId()) {
							favList.add(temp);
							favIds.remove(i);
							idSize--;
							break;
						}
					}
				}
				if (idSize <= 0) {
					break;
				}
			}
			// Third-party friend favorites are matched by friend ID, and only in plain browse
			// mode.
			if (StringUtil.isNullOrEmpty(serviceType) && StringUtil.isNullOrEmpty(addedEmailAddress)) {
				int favSize = favThirdList.size();
				for (int i = 0; i < contactSize; i++) {
					SimpleContactBean ttemp = contactList.get(i);
					for (j = 0; j < favSize; j++) {
						String ftId = favThirdList.get(j);
						if (ftId != null && ttemp != null) {
							if (ftId.equals(ttemp.getThirdFriendId())) {
								favList.add(ttemp);
								favThirdList.remove(j);
								favSize--;
								break;
							}
						}
					}
					if (favSize <= 0) {
						break;
					}
				}
			}
			FavContactComparator favcomparator = new FavContactComparator(fav, isRussia);
			Collections.sort(favList, favcomparator);
			favConatctLis = favList;
			// favConatctLis is replaced here on a loader thread, so the header's look is changed
			// by a runnable posted to the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (favConatctLis != null && favConatctLis.size() > 0) {
						groupLayout.setBackgroundResource(R.drawable.contact_bg_favorites);
						groupLayout.setVisibility(View.VISIBLE);
					} else {
						groupLayout.setBackgroundDrawable(null);
						groupLayout.setVisibility(View.GONE);
					}
				}
			});
			int start = 0;
			// When expanded, copies of the favorites are put in front and section positions are
			// counted after them. Example: favorites [F1, F2] and sorted [Alex, Anna, Boris] give
			// [F1, F2, Alex, Anna, Boris], with "A" at start 2, num 2 and "B" at start 4, num 1.
			if (isExpend) {
				List<SimpleContactBean> tempFavList = new ArrayList<SimpleContactBean>();
				tempFavList.addAll(favList);
				contactList.addAll(0, tempFavList);
				start = favList.size();
			}
			int size = contactList.size();
			for (int i = start; i < size; i++) {
				String str = contactList.get(i).getNameHeadLetter();
				OrderContactAdapter.Position p = mGroupMap.get(str);
				if (p == null) {
					p = new OrderContactAdapter.Position();
					p.start = i;
					mGroupMap.put(str, p);
					p.num = 1;
				} else {
					p.num = p.num + 1;
				}
			}
		} else {
			if (favConatctLis != null)
				favConatctLis.clear();
		}
		LogUtil.d(TAG, "[sort]complete!");
		return mGroupMap;
	}

	/**
	 * Unregistering a receiver that is not registered throws, so the exception is caught and
	 * logged. Only the all_tag instance registered the global listeners in onCreate, and only it
	 * removes them here.
	 */
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter = null;
		}
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTempList = null;
		if ("all_tag".equals(currentTAG)) {
			XmppManager.getInstance().delOnMessageListener(this);
			NotifyActionManager.getInstence().removeContactRefresh();
			NotifyActionManager.getInstence().removeContactListener(this);
		}
		isSearching = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public void showProgressDialog() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The spinner hides when the database already had contacts or the login flow reports the
	 * contact sync as over; otherwise it keeps spinning while a sync may still fill the list.
	 */
	private void dismissProgress(int hasContact) {
		boolean isSync = LoginFlowManager.getInstance(RalroVikDroid.getContext()).isSyncContactOver();
		LogUtil.i(TAG, "dismissProress:isSyncContactOver:" + isSync);
		if ((hasContact == HAS_CONTACT) || isSync) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both the failure and the success of an XMPP logout lead to the login screen with the
	 * logged-out flag set, then finish the parent.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.hide();
		}
		switch (action) {
		case IM_LOGOUT_XMPP: // 注销xmpp
			Intent intent = new Intent(OrderContactActivity.this, LoginActivity.class);
			LoginUtils.setLogOut(true);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.hide();
		}
		switch (action) {
		case IM_LOGOUT_XMPP: // 注销xmpp
			Intent intent = new Intent(OrderContactActivity.this, LoginActivity.class);
			LoginUtils.setLogOut(true);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// D-pad up and down are consumed here and never reach the list.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In plain browse mode, Back sends the user to the home screen and leaves this activity
		// alive. In the choose-contact modes it behaves normally.
		if (!isVcardAddToTag && !isSendVcardTag && !isConversationTag && !isFromEmail && StringUtil.isNullOrEmpty(serviceType)
				&& StringUtil.isNullOrEmpty(addedEmailAddress)) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * mTempSearch holds the last query in upper case and mTempList the unfiltered snapshot taken
	 * when the search began. A blank query also kicks the refresh queue, because
	 * actionMessageHandler may have dropped messages during the search. A query differing only in
	 * case from the last one is ignored.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogUtil.d(TAG, "onTextChanged  threadid=" + Thread.currentThread().getId());
		String searchString = searchContentEdt.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(searchString)) {
			clearContentImgbtn.setVisibility(View.GONE);
			actionMessageHandler.sendEmptyMessage(0);
		}
		/* when both is null return */
		if (StringUtil.isNullOrEmpty(searchString) && StringUtil.isNullOrEmpty(mTempSearch)) {
			isSearching = false;
			mTempList = null;
			return;
		}
		if (searchString != null && searchString.equalsIgnoreCase(mTempSearch)) {
			return;
		} else {
			// Ending a search brings back the overlay and the favorites header; starting one hides
			// both and shrinks the favorites list to height 0.
			if (StringUtil.isNullOrEmpty(searchString)) {
				clearContentImgbtn.setVisibility(View.GONE);
				if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
					
					Activity object = getParent();
					if (object instanceof ContactGroupActivity) {
						ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
								foregroundView.getLayoutParams());
						margin.setMargins(margin.leftMargin, ImageUtil.dip2px(object,
								FOREGROUND_VIEW_MARGIN_TOP) + titleView.getHeight(), margin.rightMargin, margin.bottomMargin);
						RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(margin);
						foregroundView.setLayoutParams(layoutPar);
						foregroundView.setVisibility(View.VISIBLE);
					} else {
						foregroundView.setVisibility(View.VISIBLE);
					}
				}
				if (favConatctLis != null && favConatctLis.size() > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, favItemHeiht * favConatctLis.size());
					favListView.setLayoutParams(params);
					groupLayout.setBackgroundResource(R.drawable.contact_bg_favorites);
					groupLayout.setVisibility(View.VISIBLE);
				}
				isSearching = false;
			} else {
				clearContentImgbtn.setVisibility(View.VISIBLE);
				foregroundView.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0);
				favListView.setLayoutParams(params);
				if (favConatctLis != null && favConatctLis.size() > 0) {
					groupLayout.setBackgroundDrawable(null);
					groupLayout.setVisibility(View.GONE);
				}
				isSearching = true;
			}
		}
		search(searchString);
	}

	/**
	 * Filters the adapter's list in place. The first keystroke snapshots the full list into
	 * mTempList, which marks a search session. A blank query ends the session and reloads full
	 * data on a RefreashRunCancle thread. A query containing the previous one, such as "AN" after
	 * "A", filters the already narrowed list; any other query filters mAzSearchList from scratch.
	 */
	private void search(String searchString) {

		if (adapter != null) {
			ArrayList<SimpleContactBean> searchList = new ArrayList<SimpleContactBean>();
			ArrayList<SimpleContactBean> contactList = adapter.getContactList();
			String fav = adapter.getStrFav();
			if (mTempList == null) {
				mTempSearch = null;
				mTempList = new ArrayList<SimpleContactBean>();
				mTempList.addAll(contactList);
			}
			if (StringUtil.isNullOrEmpty(searchString)) {
				mTempSearch = null;
				mTempList = null;
				Thread refreshThread = new Thread(new RefreashRunCancle());
				refreshThread.setName("Order Contact Refresh");
				refreshThread.start();
			}
			if (mTempList != null && mTempList.size() > 0) {
				// toUpperCase uses the default locale; both the stored mTempSearch and the
				// substring checks in addSearchList compare against this uppercased form.
				String s = searchString.toUpperCase();
				int start = 0;
				int end = mAzSearchList.size();
				if (mTempSearch != null && s.contains(mTempSearch)) {
					start = 0;
					end = contactList.size();
					addSearchList(start, end, contactList, s, searchList);
				} else {
					addSearchList(start, end, mAzSearchList, s, searchList);
				}
				contactList.clear();
				contactList.addAll(searchList);
				adapter.initGroupForSearch(contactList, fav, false);
				adapter.notifyDataSetChanged();
				if (contactList != null && contactList.size() > 0) {
					alpha.setVisibility(View.VISIBLE);
				} else {
					alpha.setVisibility(View.GONE);
				}
				mTempSearch = s;
			}
		}
	}

	/**
	 * Adds beans from contactList[start, end) that either appear in the database's system-contact
	 * search results or whose uppercased sort key or name contains strSearch. Indices past the
	 * list's end are skipped, and a bean that throws while being read is logged and skipped.
	 */
	private void addSearchList(int start, int end, List<SimpleContactBean> contactList, String strSearch,
			ArrayList<SimpleContactBean> searchList) {
		int contactSize = contactList.size();
		int searchSize = 0;

		List<Long> searchIdList = ContactDbHelper.getInstance(RalroVikDroid.getContext()).searchSystemContact(strSearch);
		if ((searchIdList != null) && (searchIdList.size() > 0)) {
			searchSize = searchIdList.size();
		}

		for (int i = start; i < end; i++) {
			if (i < contactSize) {
				SimpleContactBean friend;
				Long contactId = -1L;

				try {
					friend = contactList.get(i);
					contactId = friend.getPeopleId();
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
					continue;
				}

				// contactId is a boxed Long, so remove(Object) drops the matching element, not an
				// index. Each result ID is therefore consumed once.
				if ((searchSize > 0) && searchIdList.contains(contactId)) {
					searchList.add(friend);
					searchIdList.remove(contactId);
					searchSize--;
				} else {
					String key = friend.getSimpleSortKey();
					String name = friend.getDisplayName();
					if ((!StringUtil.isNullOrEmpty(key) && key.toUpperCase().contains(strSearch))
							|| (!StringUtil.isNullOrEmpty(name) && name.toUpperCase().contains(strSearch))) {
						searchList.add(friend);
					}
				}
			}
		}

		// search linked contacts
		List<String> retList = ContactDbHelper.getInstance(null).searchLinkContactID(strSearch);
		if (retList.size() > 0) {
			for (String cid : retList) {
				for (SimpleContactBean bean : contactList) {
					if ((Long.toString(bean.getPeopleId()).compareTo(cid) == 0) && !searchList.contains(bean)) {
						searchList.add(bean);
					}
				}
			}
		}
	}

	/**
	 * The overlay and the cancel button both clear the text, which ends the search session through
	 * onTextChanged, then drop focus and hide the keyboard.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.title_left_btn:
			ContactHelper.openMenuBar();
			break;
		case R.id.choose_contact_clear_content_imgbtn:
			searchContentEdt.setText("");
			break;
		case R.id.foreground:
		case R.id.cancelBtn:
			searchContentEdt.setText("");
			searchContentEdt.clearFocus();
			cancelBtn.setVisibility(View.GONE);
			foregroundView.setVisibility(View.GONE);

			InputMethodManager im = (InputMethodManager) searchContentEdt.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.title_right_newbtn:
			Intent intent = new Intent(this, AddContactActivity.class);
			startActivity(intent);
			break;
		case R.id.title_right_btn:
		{
			Intent tmpIntent = new Intent(this, AddContactActivity.class);
			startActivity(tmpIntent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * XMPP callback, possibly off the UI thread. Friend-list, add and multi-end packets restart a
	 * five-second DELAY_REFRESH timer, so only the last of a burst queues a refresh. A delete
	 * response of type "result" and kind "unsubscribed" becomes a DELETE_CONTACT update.
	 */
	public void processMessage(int type, Packet message) {
		switch (type) {
		case ConstValue.FRIENDLIST_ACTION:
		case ConstValue.ADDFRIEND_ACTION:
		case ConstValue.MULTIEND_ACTION: {
			LogUtil.i(TAG, "processMessage:add");
			mHandler.removeMessages(DELAY_REFRESH);
			mHandler.sendEmptyMessageDelayed(DELAY_REFRESH, 5000);
			break;
		}
		case ConstValue.DELFRIENDRSP_ACTION: {
			LogUtil.i(TAG, "processMessage:delete");
			if (null != message) {
				IQ iq = (IQ) message;
				AddFriendResp addfriend = XmppPacketListener.getInstance().parserAddFriendResp(iq);
				if (null != addfriend) {
					String jid = addfriend.getFrom();
					if ((null != jid) && addfriend.getType().equals("result")) {
						if ((null != addfriend.getOperationKind())
								&& addfriend.getOperationKind().equals("unsubscribed")) {
							LogUtil.w(TAG, "jid:" + jid);
							// The placeholder carries only the JID as group name and contact type
							// 1. invokeRefreshUI removes it with removeAll, so the match depends
							// on SimpleContactBean.equals.
							SimpleContactBean bean = new SimpleContactBean();
							bean.setGroupName(jid);
							bean.setContactType(1);
							Map<ActionTypes, List<SimpleContactBean>> m = new HashMap<ActionTypes, List<SimpleContactBean>>();
							List<SimpleContactBean> l = new ArrayList<SimpleContactBean>();
							l.add(bean);
							m.put(ActionTypes.DELETE_CONTACT, l);
							invokeRefresh(m);
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Entry point for every refresh request: queue it, with duplicates dropped, then start
	 * processing if nothing is running.
	 */
	@Override
	public void changeContactRefresh(boolean isRefresh, boolean isNotifyDataChange, int type) {
		LogUtil.d(TAG, "changeContactRefresh:isRefresh:" + isRefresh + ":isNotifyDataChange:" + isNotifyDataChange
				+ ":isRefreshing:" + isRefreshing + ":type:" + type);
		addServiceNotify(new GroupMessage(isRefresh, isNotifyDataChange, type));
		actionMessage();
	}

	@Override
	public void refreshFriendHeadImage(String userid, String type) {
	}

	@Override
	protected void onPause() {
		// Hides the keyboard and makes the search box unfocusable while paused; onResume restores
		// focusability. The shared search flag is also cleared here.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), 0);
		searchContentEdt.setFocusable(false);
		isSearching = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.setClickReused(true);
		}
		searchContentEdt.setFocusable(true);
		searchContentEdt.setFocusableInTouchMode(true);
		// Any leftover query is cleared on each resume, so returning to the list always shows the
		// full data.
		clearSearch();
		super.onResume();
		stopTiming("ChooseContacts");
	}

	public void clearSearch() {
		String searchString = searchContentEdt.getText().toString().trim();
		if (!TextUtils.isEmpty(searchString)) {
			searchContentEdt.setText("");
			searchContentEdt.clearFocus();
		}
		cancelBtn.setVisibility(View.GONE);
		foregroundView.setVisibility(View.GONE);
	}

	/**
	 * Adds each supported service's unlinked friends to contactList as separate rows, one database
	 * query per service type string.
	 */
	protected void initThirdFriends(ArrayList<SimpleContactBean> contactList) {
		List<ThirdServiceFriend> snsFaceBookFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("facebook");
		getIMServiceStatus(snsFaceBookFriendList, contactList, "facebook");

		List<ThirdServiceFriend> gtalkFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("googletalk");
		getIMServiceStatus(gtalkFriendList, contactList, "googletalk");

		List<ThirdServiceFriend> icqFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("icq.im");
		getIMServiceStatus(icqFriendList, contactList, "icq.im");

		List<ThirdServiceFriend> snsOdFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("odnoklassniki");
		getIMServiceStatus(snsOdFriendList, contactList, "odnoklassniki");

		List<ThirdServiceFriend> snsVkFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("vkontakte");
		getIMServiceStatus(snsVkFriendList, contactList, "vkontakte");

		List<ThirdServiceFriend> imVkFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("vkontakte.im");
		getIMServiceStatus(imVkFriendList, contactList, "vkontakte.im");

		List<ThirdServiceFriend> imMailruFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("mail.ru.im");
		getIMServiceStatus(imMailruFriendList, contactList, "mail.ru.im");

		List<ThirdServiceFriend> imMultifonFriendList = ThirdServiceFriendDbHelper
				.getInstance(RalroVikDroid.getContext()).queryUnLinkFriend("multifon.im");
		getIMServiceStatus(imMultifonFriendList, contactList, "multifon.im");
	}

	/**
	 * Builds a SimpleContactBean with contact type 1 for every non-null friend. The display name
	 * comes from the friend's name or data1, with the escaped sequence \40 turned back into @. The
	 * sort key falls back to the display name so sort() has a head letter. Null inputs add
	 * nothing.
	 */
	private void getIMServiceStatus(List<ThirdServiceFriend> gtalkFriendList,
			ArrayList<SimpleContactBean> contactList, String groupId) {
		if ((gtalkFriendList == null) || (contactList == null)) {
			return;
		}
		int size = gtalkFriendList.size();
		for (int i = 0; i < size; i++) {
			ThirdServiceFriend thirdServiceFriend = gtalkFriendList.get(i);
			if (thirdServiceFriend != null) {
				SimpleContactBean contactBean = new SimpleContactBean();
				contactBean.setThirdFriendId(thirdServiceFriend.getThirdFriendId());
				contactBean.setGroupId(thirdServiceFriend.getServiceType());
				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getPhotoUrl())) {
					contactBean.setPhotoUrl(thirdServiceFriend.getPhotoUrl());
				}
				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getThirdFriendId())) {
					contactBean.setThirdFriendId(thirdServiceFriend.getThirdFriendId());
					contactBean.setShowFileName(thirdServiceFriend.getThirdFriendId());
					contactBean.setShowSnsType(thirdServiceFriend.getServiceType());
				}
				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getDisplayName())) {
					contactBean.setDisplayName(thirdServiceFriend.getDisplayName().replace("\\40", "@"));
				} else if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getData1())) {
					contactBean.setDisplayName(thirdServiceFriend.getData1().replace("\\40", "@"));
				}

				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getSignature())) {
					contactBean.setSignature(thirdServiceFriend.getSignature());
				}
				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getSimpleSortKey())) {
					contactBean.setSimpleSortKey(thirdServiceFriend.getSimpleSortKey());
				} else {
					contactBean.setSimpleSortKey(contactBean.getDisplayName());
				}
				contactBean.setContactType(1);
				if (!StringUtil.isNullOrEmpty(thirdServiceFriend.getOdUserId())) {
					contactBean.setOdUserid(thirdServiceFriend.getOdUserId());
				}
				contactList.add(contactBean);
			}
		}
	}

	/**
	 * Must run on the UI thread. During a search, changes go to the mTempList snapshot and the
	 * search is run again over the full list. Otherwise they go to the adapter's list.
	 */
	private void invokeRefreshUI(Map<ActionTypes, List<SimpleContactBean>> map) {
		LogUtil.d(TAG, "invokeRefreshUI  threadid=" + Thread.currentThread().getId());
		if (map != null) {
			boolean isSearch = false;
			List<SimpleContactBean> cList = null;
			String searchString = searchContentEdt.getText().toString().trim();
			// A session counts as a search only while a snapshot exists and the box has text; the
			// snapshot then takes the edits instead of the filtered list on screen.
			if (mTempList != null && mTempList.size() > 0 && searchString.length() > 0) {
				cList = mTempList;
				isSearch = true;
			} else {
				cList = adapter.getContactList();
			}
			if (cList != null) {
				// Added contacts are merged into a copy of mAzSearchList and the whole list is
				// re-sorted. sort() therefore also rewrites mAzSearchList and the favorites before
				// the new sections reach the adapter.
				List<SimpleContactBean> list = map.get(ActionTypes.ADD_CONTACT);
				if (list != null) {
					ArrayList<SimpleContactBean> allList = new ArrayList<SimpleContactBean>();
					synchronized (mAzSearchList) {
						allList.addAll(mAzSearchList);
					}
					allList.addAll(list);
					String fav = getString(R.string.contact_favorite);
					LinkedHashMap<String, OrderContactAdapter.Position> groupMap = sort(allList, fav);
					cList.clear();
					cList.addAll(allList);
					adapter.setFavList(favConatctLis);
					adapter.initSections(groupMap);
				}
				// Updates copy fields into the entry that indexOf finds through equals; beans not
				// in the list are ignored.
				list = map.get(ActionTypes.UPDATE_CONTACT);
				if (list != null) {
					for (SimpleContactBean bean : list) {
						int index = cList.indexOf(bean);
						if (index > -1) {
							cList.get(index).copy(bean);
						}
					}
				}
				// Deletions are removed from both the visible list and mAzSearchList, so a later
				// search cannot bring them back.
				list = map.get(ActionTypes.DELETE_CONTACT);
				if (list != null) {
					cList.removeAll(list);
					synchronized (mAzSearchList) {
						mAzSearchList.removeAll(list);
					}
					String fav = adapter.getStrFav();
					adapter.initGroup(cList, fav, isExpend);
					if (cList != null && cList.size() > 0) {
						alpha.setVisibility(View.VISIBLE);
					} else {
						alpha.setVisibility(View.GONE);
					}
				}
				// During a search, the edited list becomes the new snapshot and mTempSearch is
				// cleared, so search() filters again from mAzSearchList instead of narrowing.
				if (isSearch) {
					mTempList = new ArrayList<SimpleContactBean>(cList);
					mTempSearch = null;
					search(searchString);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * May be called from any thread; the change is posted so invokeRefreshUI always runs on the UI
	 * thread.
	 */
	@Override
	public void invokeRefresh(final Map<ActionTypes, List<SimpleContactBean>> map) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				invokeRefreshUI(map);
			}
		});
	}

	/**
	 * The confirm button logs out, then on a worker thread stops the IM and auto-sync services,
	 * sends the finish and sign-out broadcasts, clears login data and account state, and waits one
	 * second. It then finishes the parent, closes the entry database and kills the process.
	 */
	public Dialog exitDialog() {
		dialog = new AlertDialog.Builder(getParent()).setTitle(R.string.exit_title).setMessage(R.string.exit_confirm)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						logout(getParent());
						new Thread(new Runnable() {

							@Override
							public void run() {
								Intent stopreceiverservice = new Intent(OrderContactActivity.this, IMService.class);
								stopService(stopreceiverservice);

								Intent stopAutoSync = new Intent(OrderContactActivity.this, AutoSyncService.class);
								stopService(stopAutoSync);

								LogUtil.d(TAG, "send broadcast in ordercontact : com.ralrovik.action.finish");
								Intent intent = new Intent();
								intent.setAction("com.ralrovik.action.finish");
								RalroVikDroid.getContext().sendBroadcast(intent);

								AASManager.getInstence().setLoginSucceed(false);
								Intent signout = new Intent();
								signout.setAction(SIGNOUT);
								sendBroadcast(signout);
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
								OneboxAlarmManager.getInstence().cancelAllAlarm();
								LoginFlowManager.getInstance(RalroVikDroid.getContext()).cancelListen();
								LoginUtils.clearLoginData();
								ContactMergeLogic.getInstance().deStroyInstance();
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								finish();
								EntryDbHelper.getInstance(RalroVikDroid.getContext()).close();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}).start();

					}
				}).setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The add, refresh and exit items are shown only in plain browse mode.
		if (!isVcardAddToTag && !isSendVcardTag && !isConversationTag && !isFromEmail
				&& StringUtil.isNullOrEmpty(serviceType) && StringUtil.isNullOrEmpty(addedEmailAddress)) {
			menu.add(0, MENU_0, 0, getString(R.string.add_new_contact)).setIcon(R.drawable.menu_bg_addnewcontact);
			menu.add(0, MENU_1, 1, getString(R.string.sns_more_refush)).setIcon(R.drawable.menu_bg_loadhistory);
			menu.add(0, MENU_2, 2, getString(R.string.exit_app)).setIcon(R.drawable.menu_bg_exit);
		} else {
			Log.i("", "");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_0: {
			Intent toAddIntent = new Intent(this, AddContactActivity.class);
			startActivity(toAddIntent);
			break;
		}
		case MENU_1:
			refreshContacts();
			break;
		case MENU_2:
			exitDialog().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks AutoSyncService to fetch friends, then checks for duplicates on a separate thread.
	 * Results come back through CHECK_DUPLICATED_CONTACTS and a settings broadcast with xmppstatus
	 * 3.
	 */
	public void refreshContacts() {

		Intent intent = new Intent(this, AutoSyncService.class);
		intent.putExtra("OPERATION", "com.ralrovik.sns.service.GET_FRIENDS");
		RalroVikDroid.getContext().startService(intent);
		Toast.makeText(this, getString(R.string.contact_update_friend_toast), Toast.LENGTH_SHORT).show();
		runMergeContactThread();
	}

	private void runMergeContactThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean found = false;
				List<List<ContactBean>> autoList = ContactMergeLogic.getInstance().getDuplicatedContact();
				List<HandMergeBean> manualList = null;
				if (autoList != null && autoList.size() > 0) {
					found = true;
					manualList = ContactMergeLogic.getInstance().getManualDuplicatedContact();
				}
				// The shared flag is written before the message is sent, and mHandler reads it
				// again before opening the merge alert.
				AASManager.getInstence().hasDuplicatedContacts = found;
				if (found) {
					DuplicatedContactSet set = new DuplicatedContactSet();
					set.setAutoMergeList(autoList);
					set.setManualMergeList(manualList);
					Message msg1 = new Message();
					msg1.what = CHECK_DUPLICATED_CONTACTS;
					msg1.obj = set;
					mHandler.sendMessage(msg1);
					Intent itBoard = new Intent("com.ralrovik.ums.more.setting.ui.settingcontact");
					itBoard.putExtra("xmppstatus", 3);
					RalroVikDroid.getContext().sendBroadcast(itBoard);
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 4, 101 and 10013 are passed up to the parent, then finish closes the
		// parent. Code 10013 moves the receiver list from the "chatterBeanFlag" extra into the
		// "Usr" extra.
		switch (resultCode) {
		case 4:
			if (null != data && null != data.getExtras()) {
				ChatterBean chatterBean = (ChatterBean) data.getExtras().get("chatterBeanFlag");
				Intent intent = new Intent();
				intent.putExtra("chatterBeanFlag", chatterBean);
				setParentResult(4, intent);
				finish();
			}
			break;
		case 101:
			if (null != data && null != data.getExtras()) {
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setParentResult(101, intent);
				finish();
			}
			break;
		case 10013:
			if (null != data && null != data.getExtras()) {
				ArrayList<ReceiverInfo> emailInfoList = data.getParcelableArrayListExtra("chatterBeanFlag");
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("Usr", emailInfoList);
				setParentResult(10013, intent);
				finish();
			}
			break;
		}
	}

	public static boolean getIsSearch() {
		return isSearching;
	}

	/**
	 * Drops a message equal to one already queued. GroupMessage.equals compares only the two flags
	 * and ignores type, so two calls of changeContactRefresh(true, false, 0) leave a single entry,
	 * and a type-9 message is dropped behind a queued message with the same flags.
	 */
	public synchronized void addServiceNotify(GroupMessage msg) {
		synchronized (notifyQueue) {
			for (GroupMessage message : notifyQueue) {
				if (message.equals(msg)) {
					LogUtil.e(TAG, "addServiceNotify num : " + notifyQueue.size());
					return;
				}
			}
			notifyQueue.add(msg);
		}
	}

	/**
	 * Takes the first isRefreshToList message if there is one, otherwise the oldest message;
	 * returns null on an empty queue. The removal inside the for-each is followed at once by
	 * break, so the iterator never advances after the list changes.
	 */
	public GroupMessage queryServiceNotify() {
		synchronized (notifyQueue) {
			GroupMessage msg = null;
			for (GroupMessage message : notifyQueue) {
				if (message.isRefreshToList) {
					msg = message;
					LogUtil.e(TAG, "------------------ 2 ");
					notifyQueue.remove(message);
					break;
				}
			}
			if(notifyQueue.size() > 0 && msg == null) {
				msg = notifyQueue.remove(0);
				LogUtil.e(TAG, "------------------ 1 ");
			}
			return msg;
		}
	}

	/**
	 * Single-flight gate: it starts one message only when no refresh is running and the list is
	 * not scrolling. isRefreshing is cleared again by actionMessageHandler's branches,
	 * RefreshDataAdapter's posted tail, HANDLER_DISMISS_DIALOG or the scroll listener's idle call.
	 */
	public void actionMessage() {
		synchronized (notifyQueue) {
			if (!isRefreshing && !isScrolling && notifyQueue.size() > 0) {
				isRefreshing = true;
				actionMessageHandler.sendEmptyMessage(0);
			}
		}
	}

	private void notifyDataSetChanged() {
		// A redraw is skipped while the list scrolls or when the adapter is missing or empty.
		if (!isScrolling && adapter != null && adapter.getCount() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Finishes the parent instead of this child, so the whole group closes together. With no
	 * parent the call does nothing.
	 */
	@Override
	public void finish() {
		if (getParent() != null) {
			getParent().finish();
		}
	}

	public void setParentResult(int resultCode, Intent data) {
		if (getParent() != null) {
			getParent().setResult(resultCode, data);
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Runs the task inline on the calling thread with sibling notification on, without taking
	 * mObject.
	 */
	private void initFrameData(ArrayList<SimpleContactBean> list) {
		IniDataAdapterTask iniTask = new IniDataAdapterTask(list, true);
		iniTask.execute();
	}

	private void refreshFrameData(ArrayList<SimpleContactBean> list) {
		RefreshDataAdapter refreshTask = new RefreshDataAdapter(list, true);
		refreshTask.execute();
	}

	/**
	 * Loads one tab's data. A tag constructor derives rows from the all_tag sibling, and a list
	 * constructor uses the given list. execute runs off the UI thread: it sorts, then posts the
	 * header update and the adapter setup, which schedules HANDLER_DISMISS_DIALOG 500 ms later to
	 * attach the adapter. needNotifyOther also forwards the list to the "ums_tag" sibling.
	 */
	public class IniDataAdapterTask implements Runnable {
		private String tag;
		private ArrayList<SimpleContactBean> list;
		private boolean needNotifyOther = false;

		public IniDataAdapterTask(String tag) {
			this.tag = tag;
		}

		public IniDataAdapterTask(ArrayList<SimpleContactBean> list) {
			this.list = list;
		}

		public IniDataAdapterTask(ArrayList<SimpleContactBean> list, boolean needNotifyOther) {
			this.list = list;
			this.needNotifyOther = needNotifyOther;
		}

		public void execute() {
			LogUtil.i(Object.class.getSimpleName(), "IniDataAdapterTask");
			if (!TextUtils.isEmpty(tag)) {
				list = getDataByType(tag);
			}
			final String fav = RalroVikDroid.getContext().getString(R.string.contact_favorite);
			final LinkedHashMap<String, OrderContactAdapter.Position> groupMap = sort(list, fav);
			final ArrayList<SimpleContactBean> allList = list;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (favConatctLis != null && favConatctLis.size() > 0) {
						groupLayout.setBackgroundResource(R.drawable.contact_bg_favorites);
						groupLayout.setVisibility(View.VISIBLE);
					} else {
						groupLayout.setBackgroundDrawable(null);
						groupLayout.setVisibility(View.GONE);
					}
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.i(Object.class.getSimpleName(), "IniData load adapter");
					// The adapter is created once and reused afterwards; later loads only swap its
					// list, favorites, mode flags and sections.
					if (adapter == null) {
						adapter = new OrderContactAdapter(OrderContactActivity.this, allList, groupMap,
								listViewAddOn, fav, alpha, isSelectContactMode);
					}
					if (adapter != null) {
						adapter.setContactList(allList);
						adapter.setFavList(favConatctLis);
						adapter.setConversationTag(isConversationTag);
						adapter.setSendVcardTag(isSendVcardTag);
						adapter.setIsFromMix(isFromMainMix);
						adapter.setMainMixNum(isFromMainMixNum);
						adapter.setVcardAddToTag(isVcardAddToTag);
						if (vcardContact != null) {
							adapter.setVcardContactData(vcardContact);
						}
						adapter.setEmailTag(isFromEmail);
						adapter.setServiceType(serviceType);
						adapter.setAddedEmailAddress(addedEmailAddress);
						adapter.initSections(groupMap);
						alpha.init(OrderContactActivity.this);
						alpha.setAdapter(adapter);
						alpha.setListView(listView);
						mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG, 500);
						if (localHasContact) {
							dismissProgress(HAS_CONTACT);
						} else {
							dismissProgress(0);
						}
						if (needNotifyOther) {
							sendOtherFrame(INIT_UMSLIST, allList);
						}
					}
				}
			});
			// The tip excludes the favorite copies that sort() put at the head of the list.
			// Example: 120 rows with 5 favorites show 115; a negative result is shown as 0.
			if (list != null) {
				int count = list.size();
				if (favConatctLis != null) {
					count -= favConatctLis.size();
					if (count < 0) {
						count = 0;
					}
				}
				showContactNumTips(count);
			}
		}

		/**
		 * Holds mObject for the whole load and calls Utils.sleep(500) before executing.
		 */
		@Override
		public void run() {
			synchronized (mObject) {
				LogUtil.i(Object.class.getSimpleName(), "IniDataAdapterTask get lock!");
				Utils.sleep(500);
				execute();
			}
		}
	}

	/**
	 * Reloads data into the existing adapter without creating one. The UI part is skipped during a
	 * search so filtered results stay on screen. Its posted tail always clears isRefreshing and
	 * calls actionMessage, which ends the isRefresh chain started by actionMessageHandler.
	 */
	public class RefreshDataAdapter implements Runnable {
		private String tag;
		private ArrayList<SimpleContactBean> list;
		private boolean needNotifyOther = false;

		public RefreshDataAdapter(ArrayList<SimpleContactBean> list) {
			this.list = list;
		}

		public RefreshDataAdapter(ArrayList<SimpleContactBean> list, boolean needNotifyOther) {
			this.list = list;
			this.needNotifyOther = needNotifyOther;
		}

		public RefreshDataAdapter(String tag) {
			this.tag = tag;
		}

		public void execute() {

			LogUtil.i(Object.class.getSimpleName(), "RefreshDataAdapter");
			if (!TextUtils.isEmpty(tag)) {
				list = getDataByType(tag);
			}
			String fav = RalroVikDroid.getContext().getString(R.string.contact_favorite);
			final LinkedHashMap<String, OrderContactAdapter.Position> groupMap = sort(list, fav);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.i(Object.class.getSimpleName(), "Refresh load adapter");
					if (adapter != null && !isSearching) {
						adapter.setContactList(list);
						adapter.setFavList(favConatctLis);
						adapter.initSections(groupMap);
						notifyDataSetChanged();
						// The count tip counts the list it stands over.
						if (txtContactNumTips != null) {
							// The count tip is computed from the refreshed list minus the favorite
							// copies, like the initial load.
							txtContactNumTips.setText(String.format(getString(R.string.contact_num), String.valueOf(
									list.size() - (favConatctLis != null ? favConatctLis.size() : 0))));
						}
						if (adapter != null && adapter.getCount() > 0) {
							alpha.setVisibility(View.VISIBLE);
						} else {
							alpha.setVisibility(View.GONE);
						}
						if (localHasContact) {
							dismissProgress(HAS_CONTACT);
						} else {
							dismissProgress(0);
						}
						if (needNotifyOther) {
							sendOtherFrame(REFRESH_UMSLIST, list);
						}
					}
					isRefreshing = false;
					actionMessage();
				}
			});
		}

		@Override
		public void run() {
			synchronized (mObject) {
				execute();
			}
		}
	}

	/**
	 * Background reload for the all_tag tab, started by refreshData; it repeats initData's
	 * database query, third-party friend and email-filter steps. A missing adapter just clears
	 * isRefreshing. refreshFrameData executes inline with sibling notification, without taking
	 * mObject.
	 */
	private class RefreashRun implements Runnable {
		public void run() {
			LogUtil.i(TAG, "refreshData");
			if (adapter == null) {
				isRefreshing = false;
				LogUtil.w(TAG, "refreshData:adapter is null.");
				return;
			} else {
				ArrayList<SimpleContactBean> list = new ArrayList<SimpleContactBean>();
				Collection<SimpleContactBean> tempC = null;
				if (!StringUtil.isNullOrEmpty(serviceType)) {
					tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAllUnlinkContacts(
							serviceType);
				} else {
					tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getOrderContactList();
				}
				if (tempC != null) {
					list.addAll(tempC);
					if (tempC.size() > 0) {
						localHasContact = true;
					} else {
						localHasContact = false;
					}
				}
				Utils.sleep(10);
				if (StringUtil.isNullOrEmpty(serviceType) && StringUtil.isNullOrEmpty(addedEmailAddress)
						&& !isFromEmail && !isVcardAddToTag && !isForwardStickers && !isSendVcardTag) {
					initThirdFriends(list);
				}
				if (isFromEmail) {
					ArrayList<SimpleContactBean> filtList = new ArrayList<SimpleContactBean>();
					for (SimpleContactBean bean : list) {
						if (!StringUtil.isNullOrEmpty(bean.getEmailMain())) {
							filtList.add(bean);
						}
					}
					list.clear();
					list.addAll(filtList);
				}
				refreshFrameData(list);
			}
		}
	}

	/**
	 * Same reload as RefreashRun but under mObject, started when a search is cancelled. The
	 * all_tag tab refreshes its own adapter; any other tab only forwards the list through
	 * sendOtherFrame.
	 */
	private class RefreashRunCancle implements Runnable {
		public void run() {
			synchronized (mObject) {
				LogUtil.i(Object.class.getSimpleName(), "refreshData");
				if (adapter == null) {
					isRefreshing = false;
					LogUtil.w(TAG, "refreshData:adapter is null.");
					return;
				} else {
					ArrayList<SimpleContactBean> list = new ArrayList<SimpleContactBean>();
					Collection<SimpleContactBean> tempC = null;
					if (!StringUtil.isNullOrEmpty(serviceType)) {
						tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAllUnlinkContacts(
								serviceType);
					} else {
						tempC = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getOrderContactList();
					}
					if (tempC != null) {
						list.addAll(tempC);
						if (tempC.size() > 0) {
							localHasContact = true;
						} else {
							localHasContact = false;
						}
					}
					Utils.sleep(10);
					if (StringUtil.isNullOrEmpty(serviceType) && StringUtil.isNullOrEmpty(addedEmailAddress)
							&& !isFromEmail && !isVcardAddToTag && !isForwardStickers && !isSendVcardTag) {
						initThirdFriends(list);
					}
					if (isFromEmail) {
						ArrayList<SimpleContactBean> filtList = new ArrayList<SimpleContactBean>();
						for (SimpleContactBean bean : list) {
							if (!StringUtil.isNullOrEmpty(bean.getEmailMain())) {
								filtList.add(bean);
							}
						}
						list.clear();
						list.addAll(filtList);
					}
					if (currentTAG.equals("all_tag")) {
						RefreshDataAdapter refreshTask = new RefreshDataAdapter(list);
						refreshTask.execute();
					} else {
						sendOtherFrame(REFRESH_UMSLIST, list);
					}
				}
			}
		}
	}

	/**
	 * Tracks scrolling for the refresh queue: touch scrolling and flinging pause it, and any other
	 * state, such as idle, resumes it through actionMessage.
	 */
	class OrderImageOnScrollListener extends ImageOnScrollListener {
		public OrderImageOnScrollListener(ListView listView, ListViewAddOn addOn) {
			super(listView, addOn);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				isScrolling = false;
				actionMessage();
			} else {
				isScrolling = true;
			}
		}
	}

	/**
	 * Any broadcast that matches the filter registered in initLayout queues a database refresh.
	 */
	class FriendBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (null != intent) {
				LogUtil.e(TAG, "RECEIVER Brodcast getFriendList sucess!");
				changeContactRefresh(true, false, 0);
			}

		}

	}

	/**
	 * Queued refresh request. isRefresh reloads from the database, isRefreshToList only redraws,
	 * and type carries the special codes 9 and 10 handled by actionMessageHandler.
	 */
	private class GroupMessage {
		boolean isRefresh;
		boolean isRefreshToList;
		int type;

		private GroupMessage(boolean ir, boolean irToList, int type) {
			this.isRefresh = ir;
			this.isRefreshToList = irToList;
			this.type = type;
		}

		public int getType() {
			return type;
		}

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof GroupMessage) {
				GroupMessage otherGroupMessage = (GroupMessage) o;
				if (isRefresh == otherGroupMessage.isRefresh
						&& isRefreshToList == otherGroupMessage.isRefreshToList) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Reuses this activity for a new intent. It re-reads the extras and title, calls onResume to
	 * clear any search, empties the current list at once, then rebuilds from the new tag on a new
	 * thread.
	 */
	@Override
	public void reLoad(Intent i) {
		super.reLoad(i);
		initIntent(i);
		updateTitleTxt(currentTAG);

		onResume();
		if (adapter != null) {
			if (adapter.getContactList() != null) {
				adapter.getContactList().clear();
			}
			adapter.notifyDataSetChanged();
		}
		new Thread(new IniDataAdapterTask(currentTAG)).start();
	}

	/**
	 * Shows the count tip for the adapter's current list, with favorite copies subtracted and the
	 * result clamped at 0.
	 */
	public void showAllGroupTips() {
		if (adapter != null) {
			if (adapter.getContactList() != null) {
				int count = adapter.getContactList().size();
				if (favConatctLis != null) {
					count -= favConatctLis.size();
					if (count < 0) {
						count = 0;
					}
				}
				showContactNumTips(count);
			}
		}
	}
	
	/**
	 * Returns the adapter's live list, not a copy; getDataByType clones it before filtering.
	 */
	public ArrayList<SimpleContactBean> getAllContactList() {
		if (adapter != null) {
			return adapter.getContactList();
		}
		return null;
	}

	/**
	 * Only emptiness of the parameter is checked; the title is chosen from currentTAG, which both
	 * callers pass. An unknown tag leaves the title unchanged.
	 */
	private void updateTitleTxt(String strCurrentTag) {
		if (StringUtil.isNullOrEmpty(strCurrentTag)) {
			return;
		}

		if (!currentTAG.equals("all_tag")) {
			if (currentTAG.equals("ums_tag")) {
				titleMidTxt.setText(getString(R.string.app_name));
			} else if (currentTAG.equals("agent_tag")) {
				titleMidTxt.setText(getString(R.string.sns_mail_ru));
			} else if (currentTAG.equals("facebook_tag")) {
				titleMidTxt.setText(getString(R.string.sns_facebook));
			} else if (currentTAG.equals("google_talk_tag")) {
				titleMidTxt.setText(getString(R.string.sns_google_talk));
			} else if (currentTAG.equals("icq_tag")) {
				titleMidTxt.setText(getString(R.string.icq_chat));
			} else if (currentTAG.equals("odnoklassniki_tag")) {
				titleMidTxt.setText(getString(R.string.sns_odn));
			} else if (currentTAG.equals("vkontakte_tag")) {
				titleMidTxt.setText(getString(R.string.vkon));
			}
		} else {
			titleMidTxt.setText(getString(R.string.contact_all));
		}
	}
	
	private ArrayList<SimpleContactBean> getDataByType(String currentTag) {
		return getDataByType(null, currentTag);
	}
	
	/**
	 * With no list given, borrows the all_tag sibling's live list through a ContactGroupActivity
	 * parent; otherwise it returns null. Filtering works on a shallow clone and skips beans whose
	 * non-zero people ID or third-party friend ID is already selected, which drops the favorite
	 * copies' duplicates. "ums_tag" keeps beans with a user ID; service tags keep beans whose
	 * group ID or linked friends match that service string. An unknown tag yields an empty list.
	 */
	private ArrayList<SimpleContactBean> getDataByType(ArrayList<SimpleContactBean> list, String currentTag) {
		if (list == null) {
			Activity patentActivity = getParent();
			if ((patentActivity != null) && (patentActivity instanceof ContactGroupActivity)) {
				Activity child = ((BaseActivityGroup) patentActivity).getLocalActivityManager().getActivity(
						"all_tag");
				if (child != null && child instanceof OrderContactActivity) {
					list = ((OrderContactActivity)child).getAllContactList();
				}
			}
		}
		if(list != null && currentTag != null) {
			boolean found = false;
			ArrayList<SimpleContactBean> sameList = (ArrayList<SimpleContactBean>) list.clone();
			synchronized (sameList) {
				ArrayList<SimpleContactBean> otherList = new ArrayList<SimpleContactBean>();
				for (SimpleContactBean bean : sameList) {
					found = false;
					if (bean != null) {
						for (SimpleContactBean favBean : otherList) {
							if ((favBean.getPeopleId() == bean.getPeopleId() && favBean.getPeopleId() != 0)
							        || (favBean.getThirdFriendId() != null && favBean.getThirdFriendId().equals(
							        bean.getThirdFriendId()))) {
								found = true;
								break;
							}
						}
						if (!found) {						
							HashMap<String, String> typeList = bean.getLinkFriends();
							if ("ums_tag".equals(currentTag)) {
								if (!TextUtils.isEmpty(bean.getUserId())) {
									otherList.add(bean);
								}
							} else if ("agent_tag".equals(currentTag)) {
								if ("mail.ru.im".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("mail.ru.im"))) {
									otherList.add(bean);
								}
							} else if ("facebook_tag".equals(currentTag)) {
								if ("facebook".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("facebook"))) {
									otherList.add(bean);
								}
							} else if ("google_talk_tag".equals(currentTag)) {
								if ("googletalk".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("googletalk"))) {
									otherList.add(bean);
								}
							} else if ("icq_tag".equals(currentTag)) {
								if ("icq.im".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("icq.im"))) {
									otherList.add(bean);
								}
							} else if ("odnoklassniki_tag".equals(currentTag)) {
								if ("odnoklassniki".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("odnoklassniki"))) {
									otherList.add(bean);
								}
							} else if ("vkontakte_tag".equals(currentTag)) {
								if ("vkontakte".equals(bean.getGroupId())
								        || (typeList != null && typeList.containsValue("vkontakte"))) {
									otherList.add(bean);
								}
							} else {
								Log.i("", "");
							}
						}
					}
				}
				return otherList;
			}
		}
		return null;
	}
}
