/*
 * Shows the list of chat conversations and lets the user filter it, delete one or all
 * conversations, and pull to refresh from the server; it also shows network and XMPP connection
 * state in a banner and in the title. A load runs as loadDataFromDB, then loadConversation, whose
 * worker thread fills searchList through loadListViewData, then delayLoad on the main thread,
 * which pushes the list into the adapter. The isRefreshing and hasNewTask flags merge overlapping
 * load requests. oneboxHandler is registered in the controller's handler map and is the
 * main-thread entry point for search, reload, refresh and delete results arriving from other
 * threads and pages. Database listeners only set isUpdateKey, which onResume turns into a reload;
 * deletions run on worker threads, go through the server first when messages carry server ids or
 * oids, and finish back on oneboxHandler.
 */
package com.ralrovik.ums.onebox.ui;

import android.app.AlertDialog;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.mix.BaseMixActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.adapter.OneboxAdapter;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.OneboxMsgSendManager;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.sns.view.RefreshableView;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.db.UmsEventDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import com.ralrovik.ums.widget.DataBaseChange;
import com.ralrovik.ums.widget.WidgetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

/**
 * Receives server action results through ActionHandlerListener, view clicks through
 * OnClickListener and XMPP packets through OnMessageListener; the XMPP listener is added in
 * onCreate and removed in onDestroy.
 */
public class OneboxActivity extends BaseMixActivity implements ActionHandlerListener, View.OnClickListener,
		OnMessageListener {
	public static final String TAG = "OneboxActivity";

	/**
	 * Action of the broadcast sent when the user taps Retry on the network banner.
	 */
	public static final String NETWORK_RETRY_ACTION = "networkRetryAction";

	private static final String SIGNOUT = "com.ralrovik.action.widget.signout";

	/**
	 * Delay before the background load starts when loadDataFromDB is called with isQuickStart
	 * false.
	 */
	public static final int DEFAULT_DELAY_MILLIS = 1000;

	/**
	 * Operation codes passed from showDeleteDialog to deleteConversation.
	 */
	private static final int DELETE_SINGLE = 0;

	private static final int DELETE_ALL = 1;

	/**
	 * Conversation whose server-side deletion is pending; null while a delete-all is pending,
	 * which is how actionSuccess tells the two cases apart.
	 */
	private Conversation deleteConv;

	/**
	 * Height recorded with deleteConv and passed on as arg1 of the HANDLER_TAG_DELETE_SINGLE
	 * message.
	 */
	private int deleteHeight;

	/**
	 * Message codes handled by oneboxHandler; the public ones are visible to other classes that
	 * reach this handler through the controller's handler map.
	 */
	public static final int HANDLER_IM_INFO_UPDATE_KEY = 6;
	public static final int HANDLER_TAG_LOAD = -10;
	public static final int SEARCH_CONV = -11;
	public static final int SEARCH_DELAY_MILLIS = 200;

	/**
	 * Private message codes that only this activity's threads and callbacks send to oneboxHandler.
	 */
	private static final int HANDLER_TAG_REFRESH = 0;
	private static final int HANDLER_TAG_REFRESH_OVER = 1;
	private static final int HANDLER_TAG_DELETE_SINGLE = 2;
	private static final int HANDLER_TAG_DELETE_ALL = 3;
	private static final int HANDLER_TAG_REFRESH_TIMEOUT = 5;

	private static final int MENU_DELETE_ALL = 0;
	private static final int MENU_EXIT = 1;

	public static final int REFRESH_TIME = 3000;

	/**
	 * Top margins in dp for the search overlay with and without the network banner; multiplied by
	 * density and truncated, so density 2.0 gives 272 px and 178 px, and density 1.5 gives 204 px
	 * and 133 px.
	 */
	private static final int NETWORK_UNAVAILBLE_MARGIN_TOP = 136;
	private static final int NETWORK_NORMAL_MARGIN_TOP = 89;
	/**
	 * Set when a reload is requested while one is running or while the list is scrolling;
	 * delayLoad checks it and runs one more load. It is volatile because the loader thread clears
	 * it.
	 */
	public volatile boolean hasNewTask = false;
	public static final int SUBSTRING_START_INDEX_ZERO = 0;

	/**
	 * Created on first use and reused for every deletion; it stays up until dismissProDialog is
	 * called.
	 */
	protected ProgressDialog pDialog;
	private int networkStatus;
	protected OneboxAdapter oneboxAdapter;
	protected OneboxController controller = OneboxController.getInstance();
	private boolean isPause = false;
	/**
	 * Marks that the database changed since the last load; onResume reloads only when this is set
	 * and no search is active, then clears it.
	 */
	private boolean isUpdateKey = false;

	public boolean isUpdateKey() {
		return isUpdateKey;
	}

	public void setUpdateKey(boolean mIsUpdateKey) {
		this.isUpdateKey = mIsUpdateKey;
	}

	private NetWorkChangeReceiver networkChangeReceiver;
	/**
	 * Registered with the conversation, event and message database helpers. Every variant only
	 * sets isUpdateKey instead of reloading at once; the variants that carry ids also pass the
	 * change on to WidgetHelper.
	 */
	private DataBaseChange oneboxDBChange = new DataBaseChange() {

		@Override
		public void onDBChange() {
			LogUtil.i(TAG, "setOnChangeListener start................. :");
			setUpdateKey(true);
		}

		@Override
		public void onDBChange(List<String> id, WidgetHelper.ChangeType cType, String tips) {
			LogUtil.i(TAG, "setOnChangeListener start................. :");
			setUpdateKey(true);
			WidgetHelper.getInstance().onDBChange(id, cType, tips);
		}

		@Override
		public void onDBChange(List<String> id, WidgetHelper.ChangeType cType, Object con, String tips) {
			LogUtil.i(TAG, "setOnChangeListener start................. :");
			setUpdateKey(true);
			WidgetHelper.getInstance().onDBChange(id, cType, con, tips);
		}
	};

	/**
	 * True while the search box holds text; kept in step by the text watcher in addListener.
	 */
	private boolean isSearch;
	/**
	 * Read and written only through the synchronized accessors isRefreshing and setRefreshing.
	 */
	private boolean isRefreshing = false;
	private float density;

	/**
	 * Full sorted conversation list from the last loadListViewData; the adapter shows it directly,
	 * or shows a filtered copy while a search is active.
	 */
	private List<Conversation> searchList;
	private ViewHandler viewHandler;
	/**
	 * Taken from the "Restart" intent extra; when it is false, the loading spinner is shown until
	 * the first delayLoad hides it.
	 */
	private boolean restart = true;

	/**
	 * Posted to the main thread, then hands the database work to a new thread so the UI is not
	 * blocked. Clearing hasNewTask first means only requests made after this load began cause a
	 * follow-up load; the thread posts delayLoad back once searchList has been rebuilt.
	 */
	private Runnable loadConversation = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					hasNewTask = false;
					LogUtil.d(TAG, "loadConversation >>> hasNewTask:false");
					loadListViewData();
					oneboxHandler.post(delayLoad);
					// Emoji setup runs on the loader thread, after delayLoad has already been
					// queued.
					EmojiUtil.initEmoji(RalroVikDroid.getContext());

				}
			}).start();
		}
	};

	/**
	 * Main-thread end of a load: shows searchList, hides the loading indicators and clears
	 * isRefreshing. The flag is cleared before hasNewTask is tested, so the follow-up
	 * loadDataFromDB call is not turned away as a duplicate.
	 */
	private Runnable delayLoad = new Runnable() {
		@Override
		public void run() {
			loadAdapterData(searchList);
			dismissProgressBar();
			dismissProDialog();
			setRefreshing(false);
			LogUtil.d(TAG, "delayLoad >>> setRefreshing(false)");
			if (hasNewTask) {
				loadDataFromDB(false);
			}
			setAdapterData(true);
			controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.CONVERSATION_UNREAD);
		}
	};

	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * Runs on the main thread, where the activity creates it; background threads and other pages
	 * reach the UI only through this handler.
	 */
	private Handler oneboxHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Debounced search from the text watcher. With an empty box, the full list is
			// restored; if the database changed in the meantime, searchDelayLoad reloads it 200 ms
			// later.
			case SEARCH_CONV:
				if (!isSearch) {
					viewHandler.clearContentImgbtn.setVisibility(View.GONE);
					loadAdapterData(searchList);
					setAdapterData(false);
					if (isUpdateKey) {
						oneboxHandler.postDelayed(searchDelayLoad, SEARCH_DELAY_MILLIS);
					}
					break;
				}
				// A conversation matches when its session id is among the sessions whose messages
				// match the text, or when its display name contains the text ignoring case (for
				// example "an" matches "Anna"). A conversation whose message has type -2 or 7
				// never matches.
				String searchString = viewHandler.searchContentEdt.getText().toString();
				List<String> sessionIdList = MessageDbHelper.getInstance().querySearchSessionId(searchString);
				ArrayList<Conversation> keyList = new ArrayList<Conversation>();
				if (searchList != null) {
					int size = searchList.size();
					for (int i = 0; i < size; i++) {
						Conversation conv = searchList.get(i);
						com.ralrovik.ums.onebox.model.Message message = conv.getMessage();
						boolean isNotUmsEvent = true;
						if (message != null && message.getType() == -2) {
							isNotUmsEvent = false;
						}
						if (message != null && message.getType() == 7) {
							isNotUmsEvent = false;
						}
						if (sessionIdList != null && !sessionIdList.isEmpty()
								&& sessionIdList.contains(conv.getSessionId()) && isNotUmsEvent) {
							keyList.add(conv);
						} else if (!StringUtil.isNullOrEmpty(conv.getDisplayName())
								&& conv.getDisplayName().toLowerCase().contains(searchString.toLowerCase())
								&& isNotUmsEvent) {
							keyList.add(conv);
						}
					}
				}
				viewHandler.clearContentImgbtn.setVisibility(View.VISIBLE);
				loadAdapterData(keyList);
				setAdapterData(false);
				break;
			// Reload request. During a search, the filtered list on screen is left as it is and
			// only the unread badge is updated.
			case HANDLER_TAG_LOAD:
				if (!isSearch) {
					refresh();
				} else {
					controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.CONVERSATION_UNREAD);
				}
				break;
			// Start and end of a server refresh: the pull header is shown or closed, and search
			// input is disabled or enabled to match.
			case HANDLER_TAG_REFRESH:
				viewHandler.snsRefreshView.showRefresh();
				unableSearch();
				break;
			case HANDLER_TAG_REFRESH_OVER:
				viewHandler.snsRefreshView.finishRefresh();
				openSearch();
				break;
			// The conversation is already gone from the database; a quick reload rebuilds the
			// list, and that load's delayLoad closes the progress dialog.
			case HANDLER_TAG_DELETE_SINGLE:
				loadDataFromDB(true);
				break;
			// Clears both the cached list and the adapter's list in place, so the view empties
			// without reading the database; arg1 is 0 here because the message is sent empty.
			case HANDLER_TAG_DELETE_ALL:
				if (searchList != null) {
					searchList.clear();
				}
				oneboxAdapter.getAdapterData().clear();
				deleteConversationChangeListView(msg.arg1);
				break;
			// Only flags a pending update; the reload happens on the next onResume.
			case HANDLER_IM_INFO_UPDATE_KEY:
				setUpdateKey(true);
				break;

			default:
				break;
			}

			return false;
		}
	});

	/**
	 * Runs the database load on the main thread and passes false, so the pull-to-refresh header is
	 * not touched.
	 */
	private Runnable searchDelayLoad = new Runnable() {
		@Override
		public void run() {
			loadListViewData();
			loadAdapterData(searchList);
			setAdapterData(false);
			controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.CONVERSATION_UNREAD);
		}
	};

	/**
	 * Finishes a delete-all: redraws the emptied list, closes the progress dialog and updates the
	 * unread badge.
	 */
	private void deleteConversationChangeListView(int height) {

		oneboxAdapter.notifyDataSetChanged();

		dismissProDialog();
		LogUtil.i("onebox", "refresh Main unread : deleteConversationChangeListView");
		controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.CONVERSATION_UNREAD);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, and the content must exist
		// before ViewHandler looks up its views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onebox_main);
		super.onCreate(savedInstanceState);
		// Registers for XMPP packets; processMessage then redraws rows on presence and avatar
		// updates.
		XmppManager.getInstance().setOnMessageListener(this);

		restart = getIntent().getBooleanExtra("Restart", false);
		viewHandler = new ViewHandler();
		if (!restart) {
			showProgressBar();
			viewHandler.progressBar.requestFocus();
		}

		// Makes oneboxHandler reachable from other components until onDestroy removes it.
		controller.getHandlerMap().put(OneboxController.ONEBOX_PAGE_HANDLER_KEY, oneboxHandler);
		addListener();
		// A pending login flag is consumed once and shows "connecting" in the title.
		if (AASManager.getInstence().isLoginMainframe()) {
			AASManager.getInstence().setLoginMainframe(false);
			showTitleProgress();
		}

		// Starts the first load at once, then listens for network-status broadcasts.
		loadDataFromDB(true);
		startServiceAndFilter();

		// Screen density, used to turn the dp margin constants into pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// Forwards the same intent, with its extras, to ConversationActivity when it was marked as
		// coming from there.
		if (getIntent() != null && getIntent().getBooleanExtra("isFromConversationActivity", false)) {
			Intent intent = getIntent();
			intent.setClass(this, ConversationActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Applies a status code from the network-change broadcast, or one restored from config, to the
	 * banner, the overlay margin and the XmppManager flags. Codes 1, 3, 5, 0 and 4 are handled and
	 * any other code is ignored. The overlay is moved only while it is visible, so it sits below
	 * the banner when the banner shows.
	 */
	private void refreshNetStatusLooking(int stat, int action) {
		LogUtil.w(TAG, "refreshNetStatusLooking:netStatus:" + stat);
		switch (stat) {
		// network unavailable
		case 1:
			viewHandler.mixNetWorkLayout.setVisibility(View.VISIBLE);
			if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
						.getLayoutParams();
				params.topMargin = new Float(density * NETWORK_UNAVAILBLE_MARGIN_TOP).intValue();
				viewHandler.foregroundView.setLayoutParams(params);
			}
			viewHandler.mixNetWorkTxt.setText(R.string.network_unavailable);
			viewHandler.mixNetWorkDetail.setText(R.string.please_check_your_network);
			viewHandler.mixNetWorkBtn.setText(R.string.detail);

			XmppManager.getInstance().setConnectedFlag(false);
			dismissTitleProgress();
			break;
		// xmpp error or xmpp disconnected
		case 3:
		case 5:
			// For codes 3 and 5, the text depends on the device network. With a network, the
			// banner offers Retry and sets the XMPP error flag; without one, it shows the
			// unavailable text with Details and clears the connected flag.
			if (XmppManager.getInstance().isNetworkConnected()) {
				viewHandler.mixNetWorkLayout.setVisibility(View.VISIBLE);
				if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
							.getLayoutParams();
					params.topMargin = new Float(density * NETWORK_UNAVAILBLE_MARGIN_TOP).intValue();
					viewHandler.foregroundView.setLayoutParams(params);
				}
				viewHandler.mixNetWorkTxt.setText(R.string.network_disconnect);
				viewHandler.mixNetWorkDetail.setText(R.string.connect_fail_please_try_again);
				viewHandler.mixNetWorkBtn.setText(R.string.retry);
				XmppManager.getInstance().setXmppErrorFlag(true);
				// Only code 5 also publishes offline presence, marks friends as away and reports
				// the status "Leave".
				if (stat == 5) {
					XmppManager.getInstance().UpdateGtalkOfflinePresence();
					XmppManager.getInstance().putFriendsLeaveStatus();
					NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
				}
				LogUtil.w(TAG, "refreshNetStatusLooking:NetworkConnect.");
			} else {
				viewHandler.mixNetWorkLayout.setVisibility(View.VISIBLE);
				if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
							.getLayoutParams();
					params.topMargin = new Float(density * NETWORK_UNAVAILBLE_MARGIN_TOP).intValue();
					viewHandler.foregroundView.setLayoutParams(params);
				}
				viewHandler.mixNetWorkTxt.setText(R.string.network_unavailable);
				viewHandler.mixNetWorkDetail.setText(R.string.please_check_your_network);
				viewHandler.mixNetWorkBtn.setText(R.string.detail);
				XmppManager.getInstance().setConnectedFlag(false);

			}
			dismissTitleProgress();
			break;
		// network connected
		case 0:
			XmppManager.getInstance().setConnectedFlag(true);
			viewHandler.mixNetWorkLayout.setVisibility(View.GONE);
			if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
						.getLayoutParams();
				params.topMargin = new Float(density * NETWORK_NORMAL_MARGIN_TOP).intValue();
				viewHandler.foregroundView.setLayoutParams(params);
			}
			// Shows "connecting" only when the XMPP connection is missing, not connected or not
			// authenticated.
			if (XmppManager.getInstance().mConnection == null || !XmppManager.getInstance().mConnection.isConnected()
					|| !XmppManager.getInstance().mConnection.isAuthenticated()) {

				showTitleProgress();
			} else {
				LogUtil.i(TAG, "refreshNetStatusLooking:receive broadcast NETWORK_STATE_CHANGE_CONNECT, but xmppconnection is ok");
			}
			break;
		// xmpp recovered after an error
		case 4:
			XmppManager.getInstance().setConnectedFlag(true);
			XmppManager.getInstance().setXmppErrorFlag(false);
			viewHandler.mixNetWorkLayout.setVisibility(View.GONE);
			if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
						.getLayoutParams();
				params.topMargin = new Float(density * NETWORK_NORMAL_MARGIN_TOP).intValue();
				viewHandler.foregroundView.setLayoutParams(params);
			}
			dismissTitleProgress();
			// Only the action value 123, from the xmpprelogin extra, starts the asynchronous
			// offline-data load. restoreNetworkStatus passes 0, so restoring a saved status never
			// starts it.
			if (action == 123) {
				LogUtil.i(TAG, "relogin : start !");
				controller.loadOffLineDataAsyn();
			}

			break;
		default:
			break;
		}
	}

	private void unableSearch() {
		// Focus moves to the search layout first, so the field being disabled does not keep focus
		// while a refresh runs.
		viewHandler.searchLayout.requestFocus();
		viewHandler.searchContentEdt.setEnabled(false);
		viewHandler.searchContentEdt.setInputType(InputType.TYPE_NULL);
		viewHandler.searchContentEdt.setHint(new StringBuilder(getString(R.string.sns_refresh)).append("...")
				.toString());
	}

	private void openSearch() {
		viewHandler.searchContentEdt.setEnabled(true);
		viewHandler.searchContentEdt.setInputType(InputType.TYPE_CLASS_TEXT);
		viewHandler.searchContentEdt.setHint(getString(R.string.onebox_advanced_search_search));
	}

	/**
	 * Starts a load unless one is running; in that case the call only sets hasNewTask, which
	 * delayLoad picks up. isQuickStart false waits DEFAULT_DELAY_MILLIS (1 s) before starting.
	 */
	public void loadDataFromDB(boolean isQuickStart) {
		LogUtil.d(TAG, "loadDataFromDB() >>> isQuickStart:" + isQuickStart + "    isRefreshing():" + isRefreshing());
		if (!isRefreshing()) {
			setRefreshing(true);

			if (isQuickStart) {
				oneboxHandler.post(loadConversation);
			} else {
				oneboxHandler.postDelayed(loadConversation, DEFAULT_DELAY_MILLIS);
			}
		} else {
			hasNewTask = true;
			LogUtil.d(TAG, "loadDataFromDB() >>> hasNewTask:" + hasNewTask);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		LogUtil.d(TAG, "onResume() >>> isUpdateKey():" + isUpdateKey() + "  isSearch:" + isSearch);
		// Pending database changes are applied only outside a search, so a typed filter is not
		// replaced by the full list.
		if (isUpdateKey() && !isSearch) {
			loadDataFromDB(true);
			setUpdateKey(false);
		}
		restoreNetworkStatus();

		// Clearing the box fires the text watcher, which resets isSearch and queues a SEARCH_CONV
		// that restores the full list. The overlay that the watcher shows is then hidden here.
		viewHandler.searchContentEdt.setText("");
		if (StringUtil.isNullOrEmpty(viewHandler.searchContentEdt.getText().toString())) {

			viewHandler.cancelBtn.setVisibility(View.GONE);
			viewHandler.foregroundView.setVisibility(View.GONE);
			viewHandler.searchContentEdt.clearFocus();
		}
		stopTiming("AllChats");

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	private void restoreNetworkStatus() {
		// Reapplies the last status saved by the receiver so the banner matches it. A stored -1,
		// meaning never saved or reset by Retry, leaves the views as they are.
		OneboxConfigXML rc = new OneboxConfigXML();
		int status = rc.read("xmppstatus", -1);
		if (status != -1) {
			refreshNetStatusLooking(status, 0);
		}
	}

	private void saveNetworkStatus(int stat) {
		// Stored under "xmppstatus", the key that restoreNetworkStatus reads.
		new OneboxConfigXML().save("xmppstatus", stat);
		LogUtil.d(TAG, "saveNetworkStatus successfully");
	}

	/**
	 * Register the network change receiver
	 */
	private void startServiceAndFilter() {
		// Registered in onCreate and kept until onDestroy, so status changes are received even
		// while the activity is paused.
		IntentFilter filter = new IntentFilter();
		networkChangeReceiver = new NetWorkChangeReceiver();
		filter.addAction("com.ralrovik.ums.action.networkchange");
		registerReceiver(networkChangeReceiver, filter);

	}

	/**
	 * Unregister the network change receiver
	 */
	private void stopServiceAndFilter() {
		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
		}

	}

	/**
	 * Get adapter for list view
	 */
	private OneboxAdapter getAdapter() {
		// Created lazily; it shares listViewAddOn with the scroll listener so image loading can
		// react to scrolling.
		if (oneboxAdapter == null) {
			oneboxAdapter = new OneboxAdapter(this, listViewAddOn);
		}
		return oneboxAdapter;
	}

	/**
	 * Load data for adapter
	 * 
	 * @param conversationList
	 */
	private void loadAdapterData(List<Conversation> conversationList) {
		// A null list keeps the adapter's current data.
		if (conversationList != null) {
			getAdapter().setAdapterData(conversationList);
		}

	}

	/**
	 * Set adapter
	 */
	private void setAdapterData(boolean isNotifyHead) {
		// The first call attaches the adapter and later calls only notify it. isNotifyHead also
		// closes the pull-to-refresh header and re-enables search.
		if (viewHandler.oneboxListView.getAdapter() == null) {
			viewHandler.oneboxListView.setAdapter(getAdapter());
		} else {
			oneboxAdapter.notifyDataSetChanged();
		}
		if (isNotifyHead) {
			viewHandler.snsRefreshView.finishRefresh();
			openSearch();
		}

		// The first-contact flag shows the favourites hint once and is then cleared.
		if (SettingIpUtils.getInstance(this).isFirsrToContact()) {
			MainFrameActivity.showFavText();
			SettingIpUtils.getInstance(this).setFirsrToContact(false);
		}
	}

	public void showProgressBar() {
		if (viewHandler.progressBar != null) {
			viewHandler.progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide progress bar
	 */
	private void dismissProgressBar() {
		// INVISIBLE keeps the spinner's layout space, so the list does not shift when it hides.
		if (viewHandler.progressBar != null && viewHandler.progressBar.isShown()) {
			viewHandler.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void showTitleProgress() {
		// The "connecting" title appears only with a device network and no XMPP error; otherwise
		// the title is left unchanged.
		if (XmppManager.getInstance().isNetworkConnected() && !XmppManager.getInstance().isXmppErrorFlag()) {
			if (viewHandler.titleTextView != null) {
				viewHandler.titleTextView.setText(getString(R.string.connecting));
			}
		}
	}

	private void dismissTitleProgress() {
		if (viewHandler.titleTextView != null) {
			viewHandler.titleTextView.setText(getString(R.string.chat_title));
		}
		// Tells the messages page about the change with what 6004 and obj false, only if that
		// page's handler is registered.
		Handler handler = controller.getHandlerMap().get(OneboxController.MESSAGES_PAGE_HANDLER_KEY);
		if (handler != null) {
			Message mes = new Message();
			mes.what = 6004;
			mes.obj = false;
			handler.sendMessage(mes);
		}
	}

	public synchronized boolean isRefreshing() {
		return isRefreshing;
	}

	public synchronized void setRefreshing(boolean isRefing) {
		if (isRefing) {
			LogUtil.i(TAG, "Refreshing");
		} else {
			LogUtil.i(TAG, "Refreshed");
		}
		this.isRefreshing = isRefing;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// D-pad up and down are consumed here and never reach the list or the search box.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Add listener for widget.
	 */
	private void addListener() {

		viewHandler.rightBtn.setOnClickListener(this);
		viewHandler.mixNetWorkBtn.setOnClickListener(this);
		viewHandler.oneboxListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		// The scroll listener shares listViewAddOn with the adapter; refresh() asks it whether the
		// list is scrolling before reloading.
		viewHandler.oneboxListView.setOnScrollListener(new ImageOnScrollListener(viewHandler.oneboxListView, listViewAddOn));
		viewHandler.searchContentEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke replaces the pending SEARCH_CONV, so filtering runs once, 250 ms
				// after typing stops; the overlay hides as soon as any text is present.
				String searchString = viewHandler.searchContentEdt.getText().toString();
				if (searchString != null && !"".equals(searchString)) {
					isSearch = true;
					viewHandler.foregroundView.setVisibility(View.GONE);
				} else {
					isSearch = false;
					viewHandler.foregroundView.setVisibility(View.VISIBLE);
				}

				oneboxHandler.removeMessages(SEARCH_CONV);
				Message msg = oneboxHandler.obtainMessage(SEARCH_CONV);
				oneboxHandler.sendMessageDelayed(msg, 250L);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		viewHandler.cancelBtn.setOnClickListener(this);
		viewHandler.foregroundView.setOnClickListener(this);
		viewHandler.searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the cancel button appears; an empty box also shows the overlay, placed
				// below the banner when the banner is visible.
				if (hasFocus) {

					viewHandler.cancelBtn.setVisibility(View.VISIBLE);

					if (StringUtil.isNullOrEmpty(viewHandler.searchContentEdt.getText().toString())) {
						viewHandler.foregroundView.setVisibility(View.VISIBLE);
						if (viewHandler.mixNetWorkLayout.getVisibility() == View.VISIBLE) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
									.getLayoutParams();
							params.topMargin = new Float(NETWORK_UNAVAILBLE_MARGIN_TOP * density).intValue();
							viewHandler.foregroundView.setLayoutParams(params);
						} else {

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
									.getLayoutParams();
							params.topMargin = new Float(NETWORK_NORMAL_MARGIN_TOP * density).intValue();
							viewHandler.foregroundView.setLayoutParams(params);

						}
					}
				}
			}
		});
		// These listeners stay in place until onDestroy clears them.
		ConversationDbHelper.getInstance().setOnChangeListener(oneboxDBChange);
		UmsEventDbHelper.getInstance().setUmsEventDbChange(oneboxDBChange);
		MessageDbHelper.getInstance().setOnChangeListener(oneboxDBChange);
		viewHandler.snsRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				hideSoftKeyboard();
				// Without a network, the failure path runs directly: it closes the header,
				// notifies the group page and shows a toast. Any search text is then cleared.
				if (XmppManager.getInstance().isNetworkConnected()) {
					viewHandler.snsRefreshView.showRefresh();
					unableSearch();
					controller.getOneboxRequestAction().refreshOneboxMainData(OneboxActivity.this);
				} else {
					actionFailure(ActionTypes.REFRESH_ONEBOX_MAIN_DATA, null, null);
					Toast.makeText(OneboxActivity.this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
				}

				if (!StringUtil.isNullOrEmpty(viewHandler.searchContentEdt.getText().toString().trim())) {
					viewHandler.searchContentEdt.setText("");
				}
			}
		});
		viewHandler.oneboxListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so the header count is subtracted before
				// indexing adapter data; with one header, position 3 is item 2.
				final Conversation conversation = oneboxAdapter.getAdapterData().get(
						position - viewHandler.oneboxListView.getHeaderViewsCount());

				int footerHeight = 0;
				if (footerHeight < 0) {
					footerHeight = 0;
				}
				showLongClickOperationDialog(conversation, footerHeight, conversation.getChatType()).create().show();
				viewHandler.searchLayout.requestFocus();
				hideSoftKeyboard();
				return false;
			}
		});
	}

	/**
	 * Offers view-thread, view-contact and remove entries depending on chat type. Since the list
	 * has two or three entries, the click handler matches the chosen label text rather than the
	 * index.
	 */
	protected AlertDialog.Builder showLongClickOperationDialog(final Conversation conversation, final int height, int chatType) {
		// Built on getParent(), so it relies on this activity being embedded in a parent activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.operating);

		String[] items;
		// Event, reminder, email-notify and message-group conversations get no contact entry.
		if (chatType == ConversationDbHelper.CHAT_TYPE_UMS_EVENT || chatType == ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER || chatType == ConversationDbHelper.CHAT_TYPE_EMAIL_NOTIFY || chatType == ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP) {
			items = new String[] { getString(R.string.mix_view_thread), getResources().getString(R.string.remove_the_session) };
		} else {
			// Chat type 1 shows the contact entry only when its JID is a stored third-service
			// friend.
			if (1 == conversation.getChatType()) {
				boolean isExist = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).hasExistFriend(
						conversation.getJid());
				if (isExist) {
					items = new String[] { getString(R.string.mix_view_thread), getString(R.string.mix_view_contact),
							getResources().getString(R.string.remove_the_session) };
				} else {
					items = new String[] { getString(R.string.mix_view_thread), getResources().getString(R.string.remove_the_session) };
				}
			} else {
				items = new String[] { getString(R.string.mix_view_thread), getString(R.string.mix_view_contact),
						getResources().getString(R.string.remove_the_session) };
			}

		}
		final String[] ss = items;
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ss[which].equals(getString(R.string.mix_view_thread))) {
					getAdapter().clickItemListener(conversation, OneboxActivity.this);
				} else if (ss[which].equals(getString(R.string.mix_view_contact))) {
					getAdapter().clickHeadListener(conversation, OneboxActivity.this);
				} else if (ss[which].equals(getString(R.string.remove_the_session))) {
					showDeleteDialog(conversation, height, DELETE_SINGLE).create().show();
				}
			}
		});
		return builder;
	}

	private void showProDialog(int resId) {
		// Reused across calls; because it cannot be cancelled, it stays up until dismissProDialog
		// runs.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this.getParent());
		}
		pDialog.setIndeterminate(true);
		pDialog.setMessage(getText(resId));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Dismiss dialog.
	 */
	private void dismissProDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The overlay and the cancel button both leave search mode: the text is cleared, focus
		// dropped and the keyboard hidden.
		case R.id.foreground:
		case R.id.cancelBtn:
			viewHandler.searchContentEdt.setText("");
			viewHandler.searchContentEdt.clearFocus();

			viewHandler.cancelBtn.setVisibility(View.GONE);
			viewHandler.foregroundView.setVisibility(View.GONE);
			InputMethodManager im = (InputMethodManager) viewHandler.searchContentEdt.getContext().getSystemService(
					INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(viewHandler.searchContentEdt.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent(this, ConversationActivity.class);
			intent.putExtra("newMessage", true);
			startActivity(intent);
			break;
		case R.id.mix_newwork_btn:
			// The banner button's text, set by refreshNetStatusLooking, decides its role: Details
			// opens NetWorkDetailActivity, and any other text retries.
			if (viewHandler.mixNetWorkBtn.getText().equals(getString(R.string.detail))) {
				intent = new Intent(this, NetWorkDetailActivity.class);
				startActivity(intent);
				break;
			}
			showTitleProgress();
			// Saving -1 makes restoreNetworkStatus do nothing until a new status broadcast
			// arrives; the banner is hidden right away.
			saveNetworkStatus(-1);
			intent = new Intent();
			intent.setAction(NETWORK_RETRY_ACTION);
			sendBroadcast(intent);
			viewHandler.mixNetWorkLayout.setVisibility(View.GONE);

			if (viewHandler.foregroundView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHandler.foregroundView
						.getLayoutParams();
				params.topMargin = new Float(density * NETWORK_NORMAL_MARGIN_TOP).intValue();
				viewHandler.foregroundView.setLayoutParams(params);
			}
			break;

		case R.id.choose_contact_clear_content_imgbtn_extend:
			viewHandler.searchContentEdt.setText("");
			break;
		default:
			break;
		}

	}

	private void hideSoftKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				viewHandler.searchContentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without calling super, so this activity's default
		// back handling does not run for it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate and addListener registered: the handler, the XMPP listener, the
		// receiver and the database listeners.
		controller.getHandlerMap().remove(OneboxController.ONEBOX_PAGE_HANDLER_KEY);
		XmppManager.getInstance().delOnMessageListener(this);
		stopServiceAndFilter();
		dismissProDialog();
		ConversationDbHelper.getInstance().clearOnChangeListener();
		OneboxMsgSendManager.clearSendManager();
		UmsEventDbHelper.getInstance().clearOnChangeListener();
		MessageDbHelper.getInstance().clearOnChangeListener();
		super.onDestroy();
	}

	/**
	 * Create dialog for exit.
	 */
	public AlertDialog.Builder exitDialog() {
		// Built on the parent activity's context, like the other dialogs here.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle(R.string.exit_title);
		builder.setMessage(R.string.exit_confirm);
		builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				logout(OneboxActivity.this.getParent());
				// Teardown runs off the main thread. It stops the IM and auto-sync services,
				// broadcasts finish and sign-out, resets login, account, alarm and listener state,
				// waits 1 s, then finishes, closes the entry database and ends the process on the
				// main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Intent stopreceiverservice = new Intent(OneboxActivity.this, IMService.class);
						stopService(stopreceiverservice);

						Intent stopAutoSync = new Intent(OneboxActivity.this, AutoSyncService.class);
						stopService(stopAutoSync);

						LogUtil.d(TAG, "send broadcast in onebox : com.ralrovik.action.finish");
						Intent intent = new Intent();
						intent.setAction("com.ralrovik.action.finish");
						RalroVikDroid.getContext().sendBroadcast(intent);

						AASManager.getInstence().setLoginSucceed(false);
						Intent signout = new Intent();
						signout.setAction(SIGNOUT);
						OneboxActivity.this.sendBroadcast(signout);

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
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								OneboxActivity.this.finish();
								EntryDbHelper.getInstance(RalroVikDroid.getContext()).close();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						});
					}
				}).start();
			}
		});
		builder.setNegativeButton(getString(R.string.exit_cancel), null);
		return builder;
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time, so Delete all is disabled whenever the adapter is missing
		// or its list is empty.
		menu.clear();
		MenuItem item = menu.add(Menu.NONE, MENU_DELETE_ALL, MENU_DELETE_ALL, getString(R.string.mix_delete_all))
				.setIcon(R.drawable.menu_bg_deleteall);
		menu.add(Menu.NONE, MENU_EXIT, MENU_EXIT, getString(R.string.exit_app)).setIcon(R.drawable.menu_bg_exit);

		if (oneboxAdapter == null || oneboxAdapter.getAdapterData() == null || oneboxAdapter.getAdapterData().isEmpty()) {
			item.setEnabled(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE_ALL:

			// Passing a null conversation with DELETE_ALL selects the delete-all path in
			// deleteConversation.
			showDeleteDialog(null, 0, DELETE_ALL).create().show();
			break;
		case MENU_EXIT:
			exitDialog().create().show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadListViewData() {
		// Reads all conversations, fills in derived display data, sorts them with Conversation as
		// the comparator and publishes the result to searchList. It runs on the loader thread, and
		// also on the main thread through searchDelayLoad.
		List<Conversation> searchConvList = controller.getConversationDao().getConversationList();

		int size = searchConvList.size();
		for (int i = 0; i < size; i++) {
			Conversation conv = searchConvList.get(i);
			if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP) {
				// For a group conversation, number holds comma-separated members, and each member
				// is turned into a display name.
				String numbers[] = conv.getNumber().split(",");
				if (numbers != null) {
					StringBuffer sb = new StringBuffer();

					String result = null;
					for (String number : numbers) {
						// A member with an IM service type is named from its bound contact, then
						// its stored friend name, then the local part of its JID, each labelled by
						// getContactImName; any other member is looked up as a phone number.
						String serviceType = controller.getImServiceTypeByJid(number);
						if (!StringUtil.isNullOrEmpty(serviceType)) {
							long contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).hasBindContactByJid(
									number);
							if (contactId != -1) {
								String name = ContactUtil.getInstance().queryContactNameByContactId(contactId);
								result = getConvDisplayName(name, serviceType, number);
							} else {
								result = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
										.queryDisplayNameByFriendId(number);

								if (result != null) {
									result = getContactImName(serviceType, result);
								} else {
									String name = number.contains("\\40") ? number.replace("\\40", "@") : number;
									if (name.contains("@")) {
										result = name.substring(SUBSTRING_START_INDEX_ZERO, name.lastIndexOf("@"));
									}
									if (result != null) {
										result = getContactImName(serviceType, result);
									}
									result = StringUtil.filterXmlString(result);
								}

							}
						} else {
							result = ContactUtil.getInstance().getContactNameByPhoneNumber(number);
						}
						// A member whose name could not be resolved falls back to its raw number.
						if (!StringUtil.isNullOrEmpty(result)) {
							sb.append(result).append(", ");
						} else {
							sb.append(StringUtil.filterXmlString(number)).append(", ");
						}
						
					}

					// Drops the trailing separator, so "Ann, Bob, " becomes "Ann, Bob". If number
					// splits into no members (for example ","), the buffer is empty, lastIndexOf
					// returns -1, substring throws, and the name stays result, which is null.
					String name = result;
					try {
						name = sb.toString().substring(SUBSTRING_START_INDEX_ZERO, sb.toString().lastIndexOf(","));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						LogUtil.e(TAG, "loadListViewData :" + e.toString());
					}
					searchConvList.get(i).setDisplayName(name);
				}
			} else if (searchConvList.get(i).getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_AND_IM) {
				// Conversations with both messages and IM get the contact's third-party IM
				// services, keyed by contact id.
				Map<String, String> thirdImMap = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
						.queryThirdFriendMapByContactId(searchConvList.get(i).getContactId() + "");
				searchConvList.get(i).setImServiceMap(thirdImMap);
			}
		}

		Collections.sort(searchConvList, new Conversation());
		// Assigned only after sorting, so readers never see a half-processed list.
		searchList = searchConvList;

	}

	private String getConvDisplayName(String name,String serviceType,String user) {
		String displayName;
		// Name order: contact name, then stored friend display name, then the local part of the
		// user id, each labelled. It returns null when none applies, for example a user id without
		// "@".
		if (name != null) {
			displayName = getContactImName(serviceType, name);
		} else {
			displayName = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext())
					.queryDisplayNameByFriendId(user);
			
			if (displayName != null) {
				displayName = getContactImName(serviceType, displayName);
			} else {
				name = !StringUtil.isNullOrEmpty(user) && (user.contains("\\40")) ? user
						.replace("\\40", "@") : user;
				if (!StringUtil.isNullOrEmpty(name) && name.contains("@")) {
					displayName = name.substring(
							SUBSTRING_START_INDEX_ZERO,
							name.lastIndexOf("@"));
				}
				if (displayName != null) {
					displayName = getContactImName(serviceType, displayName);
				}
			}
		}
		return displayName;
	}
	private String getContactImName(String imServiceType, String imName) {
		// Appends ":" and a label for known service types; an unknown type gets an empty label, so
		// "ann" with "x.im" becomes "ann:".
		String showStr = "";
		if (imServiceType.equals("googletalk")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_gtalk);
		} else if (imServiceType.equals("vkontakte.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_vkontakte);
		} else if (imServiceType.equals("odnoklassniki.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_odnoklassniki);
		} else if (imServiceType.equals("multifon.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_multifon);
		} else if (imServiceType.equals("mail.ru.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_mailru);
		} else if (imServiceType.equals("facebook.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.chat_facebook);
		} else if (imServiceType.equals("icq.im")) {
			showStr = RalroVikDroid.getContext().getResources().getString(R.string.icq_chat);
		}
		imName = imName + ":" + showStr;
		return imName;
	}

	/**
	 * Reload conversations unless paused or the list is scrolling
	 */
	private void refresh() {

		// While paused, only the badge is updated and the list waits for onResume. While the list
		// is scrolling, the load is deferred through hasNewTask instead of disturbing the list.
		if (isPause) {
			controller.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.CONVERSATION_UNREAD);
		} else if (!listViewAddOn.isSlipping()) {
			loadDataFromDB(false);
		} else {
			hasNewTask = true;
		}
	}

	@Override
	public void processMessage(final int type, final Packet message) {
		// May be called off the main thread, so the work is moved to the UI thread; only presence
		// and avatar packets redraw the rows.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (message != null) {
					if (type == ConstValue.PRESENCE_ACTION || type == ConstValue.GETAVATAR_ACTION) {
						getAdapter().notifyDataSetChanged();
					}
				}
			}
		});

	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		switch (action) {
		// A failed server delete closes the progress dialog and leaves the local data untouched.
		case MGT_MESSAGE_INFO:
			dismissProDialog();
			toastMix.setText(R.string.onebox_delete_fail);
			toastMix.show();
			break;
		case REFRESH_ONEBOX_MAIN_DATA:
			viewHandler.snsRefreshView.finishRefresh();
			openSearch();

			// Both the failure and success paths of a refresh send what 1 to the group page when
			// its handler is registered.
			Handler handler = controller.getHandlerMap().get(OneboxController.ONEBOX_GROUP_PAGE_HANDLER_KEY);
			if (handler != null) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case MGT_MESSAGE_INFO:
			// A non-null deleteConv means a single delete is pending. The local database delete
			// runs on a worker thread and reports back through oneboxHandler.
			if (deleteConv != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						controller.getConversationDao().deleteConversationBySessionId(deleteConv.getSessionId());
						Message message = new Message();
						message.what = HANDLER_TAG_DELETE_SINGLE;
						message.obj = deleteConv;
						message.arg1 = deleteHeight;

						oneboxHandler.sendMessage(message);
					}
				}).start();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						controller.getConversationDao().deleteAllConversation();
						oneboxHandler.sendEmptyMessage(HANDLER_TAG_DELETE_ALL);
					}
				}).start();
			}

			break;
		case REFRESH_ONEBOX_MAIN_DATA:
			Handler handler = controller.getHandlerMap().get(OneboxController.ONEBOX_GROUP_PAGE_HANDLER_KEY);
			if (handler != null) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			viewHandler.snsRefreshView.finishRefresh();
			openSearch();
			// After a successful server refresh, the list is rebuilt from the database at once.
			loadDataFromDB(true);
			break;
		default:
			break;
		}

	}

	private AlertDialog.Builder showDeleteDialog(final Conversation conversation, final int height, final int operation) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.confirm_delete);
		// Confirming shows the blocking progress dialog before the worker thread starts, so the
		// user cannot start another action meanwhile.
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProDialog(R.string.onebox_deleting);
				deleteConversation(conversation, height, operation);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		return builder;
	}

	private void deleteConversation(final Conversation conversation, final int height, final int operation) {
		// Runs on a worker thread; the delete-all case passes null as the session id to the
		// message queries.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (operation == DELETE_ALL) {
					deleteConv = null;

					List<String> serviceMsgIdList = controller.getMessageDao().queryServiceMsgIdBySessionId(null);
					List<String> serviceOidList = controller.getMessageDao().queryOidBySessionId(null);
					// When no message carries a server id or oid, the deletion is local only.
					// Otherwise the server request runs, and actionSuccess finishes the local
					// delete.
					if ((serviceMsgIdList == null || serviceMsgIdList.isEmpty())
							&& (serviceOidList == null || serviceOidList.isEmpty())) {
						controller.getConversationDao().deleteAllConversation();
						oneboxHandler.sendEmptyMessage(HANDLER_TAG_DELETE_ALL);
					} else {
						List<String> convIdList = controller.getConversationDao().queryAllConvIdList();
						if (convIdList != null && !convIdList.isEmpty()) {
							controller.getOneboxRequestAction().deleteMsgByMsgIdOrOid(OneboxActivity.this,
									serviceMsgIdList, serviceOidList, convIdList, false);
						}
					}
				} else {
					List<String> serviceMsgIdList = controller.getMessageDao().queryServiceMsgIdBySessionId(
							conversation.getSessionId());
					List<String> serviceOidList = controller.getMessageDao().queryOidBySessionId(
							conversation.getSessionId());
					if ((serviceMsgIdList == null || serviceMsgIdList.isEmpty())
							&& (serviceOidList == null || serviceOidList.isEmpty())) {
						controller.getConversationDao().deleteConversationBySessionId(conversation.getSessionId());
						Message msg = new Message();
						msg.what = HANDLER_TAG_DELETE_SINGLE;
						msg.obj = conversation;
						msg.arg1 = height;
						oneboxHandler.sendMessage(msg);
					} else {
						// Stored because actionSuccess receives no conversation back and must know
						// what to delete.
						deleteConv = conversation;
						deleteHeight = height;
						List<String> convIdList = new ArrayList<String>();
						convIdList.add(conversation.getSessionId());
						controller.getOneboxRequestAction().deleteMsgByMsgIdOrOid(OneboxActivity.this, serviceMsgIdList,
								serviceOidList, convIdList, false);
					}
				}
			}
		}).start();
	}

	/**
	 * Saves each status before applying it, so onResume can reapply it later through
	 * restoreNetworkStatus.
	 */
	public class NetWorkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && null != intent.getAction() && intent.getExtras() != null) {

				if (intent.getAction().equals("com.ralrovik.ums.action.networkchange")) {
					// Bundle.getInt returns 0 for a missing key, so a broadcast without xmppstatus
					// is handled as code 0, and one without xmpprelogin never triggers the offline
					// load.
					networkStatus = intent.getExtras().getInt("xmppstatus");
					int action = intent.getExtras().getInt("xmpprelogin");
					saveNetworkStatus(networkStatus);
					refreshNetStatusLooking(networkStatus, action);

				}
			}
		}
	}

	/**
	 * Looks up the views once and sets their initial text and visibility; it must be constructed
	 * after setContentView, since it calls findViewById.
	 */
	class ViewHandler {
		RefreshableView snsRefreshView;
		ListView oneboxListView;
		ProgressBar progressBar;
		TextView titleTextView;
		Button rightBtn;
		Button cancelBtn;
		RelativeLayout mixNetWorkLayout;
		TextView mixNetWorkTxt;
		Button mixNetWorkBtn;
		TextView mixNetWorkDetail;
		View foregroundView;
		EditText searchContentEdt;
		RelativeLayout searchLayout;
		ImageButton clearContentImgbtn;

		
		public ViewHandler() {
			init();
		}

		private void init() {

			
			snsRefreshView = (RefreshableView) findViewById(R.id.sns_list_refresh);
			oneboxListView = (ListView) findViewById(R.id.onebox_messages_list);
			progressBar = (ProgressBar) findViewById(R.id.loding_progres);
			titleTextView = (TextView) findViewById(R.id.title_txt);
			titleTextView.setText(getString(R.string.chat_title));
			rightBtn = (Button) findViewById(R.id.title_right_btn);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.common_new_btn_selector);
			rightBtn.setText("");

			mixNetWorkLayout = (RelativeLayout) findViewById(R.id.mix_network_remind);
			mixNetWorkTxt = (TextView) findViewById(R.id.mix_network_remind_top_txt);
			mixNetWorkBtn = (Button) findViewById(R.id.mix_newwork_btn);
			mixNetWorkDetail = (TextView) findViewById(R.id.mix_network_remind_bottom_txt);
			mixNetWorkLayout.setVisibility(View.GONE);
			foregroundView = findViewById(R.id.foreground);
			searchContentEdt = (EditText) findViewById(R.id.choose_contact_search_content_txt);
			searchContentEdt.clearFocus();

			searchLayout = (RelativeLayout) findViewById(R.id.search);
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			clearContentImgbtn = (ImageButton) findViewById(R.id.choose_contact_clear_content_imgbtn);
			clearContentImgbtn.setVisibility(View.GONE);
			// Emptying the box fires the text watcher, which queues a search that restores the
			// full list.
			clearContentImgbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchContentEdt.setText("");
				}
			});

		}
	}
}
