package com.ralrovik.ums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.mix.MixCallBack;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

/**
 * The main screen after login: a tab host whose tabs are the messages side menu
 * (MixGroupActivity), the contacts (ContactGroupActivity) and more (SettingsActivity), chosen in
 * the tab bar view_tab_host and shown in tab_container. The extra "default_tag" names the tab to
 * show; the other extras of the intent are handed on to the messages tab.
 */
public class MainFrameActivity extends BaseActivityGroup {

	private static final String TAG = "MainFrameActivity";

	public static final String TAB_MESSAGES = "messages";
	public static final String TAB_CONTACTS = "contacts";
	public static final String TAB_MORE = "more";

	/** true once the main screen was shown after login, false again when it closes (logout) */
	public static boolean loginSucced = false;

	private static MainFrameActivity instance;

	private static final String[] TABS = { TAB_MESSAGES, TAB_CONTACTS, TAB_MORE };

	private static final int[] TAB_IDS = { R.id.main_tab_messages, R.id.main_tab_contacts, R.id.main_tab_more };

	/** holds the window of the shown tab's activity */
	private FrameLayout tabContainer;

	private String currentTab;

	private MixCallBack mixOnkeyDown;

	private MixCallBack contactGroupOnkeyDown;

	public enum UnreadType {
		CONVERSATION_UNREAD, EMAIL_UNREAD
	}

	/**
	 * @return the open main screen, or null when it is not open
	 */
	public static MainFrameActivity getInstance() {
		return instance;
	}

	/**
	 * Shows the one-time hint about the contacts tab.
	 */
	public static void showFavText() {
		if (instance != null) {
			Toast.makeText(instance, R.string.main_fav_text, Toast.LENGTH_LONG).show();
		}
	}

	public void setMixOnkeyDown(MixCallBack mixOnkeyDown) {
		this.mixOnkeyDown = mixOnkeyDown;
	}

	public void setContactGroupOnkeyDown(MixCallBack contactGroupOnkeyDown) {
		this.contactGroupOnkeyDown = contactGroupOnkeyDown;
	}

	/**
	 * Unread counts changed (what 1000, obj an UnreadType or null): the side menu is told, with the
	 * type as extra MixType.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				Intent i = new Intent("com.ralrovik.action.mixRefreshReceiver");
				i.putExtra("MixType", (UnreadType) msg.obj);
				sendBroadcast(i);
			}
		}
	};

	/**
	 * New messages or mail were fetched in the background: the unread counts are read again.
	 */
	private BroadcastReceiver mainFrameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "MainFrameReceiver " + intent.getStringExtra("actionType"));
			OneboxController.getInstance().updateMainFrameUnreadCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loginSucced = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// Opened without a server login in this process (auto login, widget): IMService logs in
		// again.
		if (AASManager.getInstence().isNeedAASInMainframe()) {
			AASManager.getInstence().setNeedAASInMainframe(false);
			AASManager.getInstence().setLoginMainframe(true);
			startService(new Intent(this, IMService.class));
		}

		OneboxController.getInstance().getHandlerMap().put(OneboxController.MAIN_FRAME_KEY, mainHandler);
		registerReceiver(mainFrameReceiver, new IntentFilter("com.ralrovik.MainFrameReceiver"));

		tabContainer = (FrameLayout) findViewById(R.id.tab_container);
		for (int i = 0; i < TABS.length; i++) {
			final String tag = TABS[i];
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tag);
				}
			});
		}
		showTab(getIntent().getStringExtra("default_tag"));
	}

	/**
	 * Shows the tab of the given tag (the messages tab for an unknown or empty one). Each tab's
	 * activity is started once and kept while another tab is shown.
	 */
	public void showTab(String tag) {
		Intent intent;
		if (TAB_CONTACTS.equals(tag)) {
			intent = new Intent(this, ContactGroupActivity.class);
		} else if (TAB_MORE.equals(tag)) {
			intent = new Intent(this, SettingsActivity.class);
		} else {
			tag = TAB_MESSAGES;
			intent = new Intent(this, MixGroupActivity.class);
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		}
		currentTab = tag;
		Window window = getLocalActivityManager().startActivity(tag, intent);
		View view = window.getDecorView();
		tabContainer.removeAllViews();
		tabContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		view.requestFocus();
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(TABS[i].equals(tag));
		}
	}

	public String getCurrentTabTag() {
		return currentTab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String tag = intent.getStringExtra("default_tag");
		if (!StringUtil.isNullOrEmpty(tag)) {
			showTab(tag);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String tag = currentTab;
		if (TAB_MESSAGES.equals(tag) && mixOnkeyDown != null) {
			mixOnkeyDown.onMixKeyDown(keyCode, event);
			return true;
		} else if (TAB_CONTACTS.equals(tag) && contactGroupOnkeyDown != null) {
			contactGroupOnkeyDown.onMixKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mainFrameReceiver);
		// A newer main screen may already have taken over.
		if (instance == this) {
			instance = null;
			loginSucced = false;
			OneboxController.getInstance().getHandlerMap().remove(OneboxController.MAIN_FRAME_KEY);
		}
		super.onDestroy();
	}
}
