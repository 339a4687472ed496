/*
 * Hosts one child activity at a time inside a container view and pairs it with a slide-out
 * navigation bar whose list offers conversations, social feeds, mail inboxes, fax and mail
 * accounts. The menu list is built on a background thread and handed to mHandler, which creates or
 * refreshes the adapter; broadcasts can trigger a reload, open an inbox or open the bar. Choosing
 * a menu entry goes through launchActivity, which records an (id, intent) pair on activityStack;
 * the back key walks that stack in reverse. Horizontal drags over the window move the parent's
 * content views aside to reveal the bar, and release settles it open or closed.
 */
package com.ralrovik.ums.mix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.MainFrameActivity.UnreadType;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.onebox.ui.MailBoxDetailActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.sns.ui.SnsActivity;
import com.ralrovik.ums.sns.ui.SnsDMUserTalkActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.SnsImageInfo;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MixGroupActivity extends BaseActivityGroup implements AdapterView.OnItemClickListener {

	private final static String TAG = "MixGroupActivity";
	private static final long ANIMATION_DURATION = 240;
	/**
	 * Read once, when the class loads, from the application context; dispatchTouchEvent uses it to
	 * leave a band at the bottom of the screen to the children.
	 */
	public static final int DISPLAYH = RalroVikDroid.getContext().getResources().getDisplayMetrics().heightPixels;
	/**
	 * Used in two ways: converted with dip2px as the drag distance that decides open or close on
	 * release, and as a raw pixel value for the bottom touch band.
	 */
	private static final float DISTANCE = (float) 100.0;
	/**
	 * Margin converted with dip2px and subtracted from the display width to give the bar's width;
	 * if it converts to 82 px on a 480 px wide display, the bar is 398 px wide.
	 */
	private static final float DISTANCE_PRE = (float) 55.0;
	/**
	 * Minimum ratio of horizontal to vertical scroll for a gesture to count as a drag of the bar.
	 */
	private static final int MAGICNUM_TWO = 2;
	private static final int DISTANCE_INT = 100;
	/**
	 * Delay in milliseconds before content views drop their animation after a close without
	 * animation.
	 */
	private static final int MAGICNUM_TWO_HUN = 200;

	/**
	 * Set as the bar's view id so getParentContent can leave the bar out of the content set it
	 * moves.
	 */
	public static final int GROUP_ACTIVITY_BAR = 1;
	/**
	 * Address of the inbox or account last opened; onItemClick compares it to skip relaunching the
	 * same mailbox.
	 */
	private String beforeEmailADD;
	/**
	 * Id of the activity now in the container; the OneBox broadcast checks it for "conversation".
	 */
	private String currentTag;

	private ListView mixMenuListView;
	private LinearLayout container = null;
	/**
	 * Back history of launched screens; the last element is the one showing.
	 */
	private List<ActivityInfo> activityStack = new ArrayList<ActivityInfo>();
	private MixAdapter mixAdapter;

	/**
	 * Set while a loader thread runs, so loadMenuData starts at most one at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Set by the unbind broadcast so the next onResume restarts the first activity.
	 */
	private boolean isOpenFrist = false;
	/**
	 * Marks a reload requested while one was running; volatile because the loader thread clears
	 * it.
	 */
	private volatile boolean hasNewTask = false;

	// drag
	private NavbarState mNavbarState = NavbarState.CLOSED;
	/**
	 * Full open offset of the content views in pixels, fixed in initNavigateBar.
	 */
	private int mNavBarWidth;
	private ViewGroup mNavbar;
	/**
	 * Views of the parent window's content, other than the bar, that move when the bar slides.
	 */
	private Set<View> mContent = new HashSet<View>();
	private GestureDetector gestureDetector;
	/**
	 * Current horizontal offset of the content views while dragging or animating.
	 */
	private int currentX;
	/**
	 * Offset at which the bar last settled: 0 when closed, mNavBarWidth when opened; release
	 * compares against it.
	 */
	private int lastX;
	/**
	 * Decided on each ACTION_DOWN from the touch height and kept for the rest of that gesture.
	 */
	private boolean needHandleTouchEvent = false;
	/**
	 * Set by onFling during a horizontal gesture and cleared on ACTION_UP.
	 */
	private boolean fling;
	/**
	 * Input mode declared for this activity, saved on open and restored on close.
	 */
	private int mOldSoftInputMode;
	/**
	 * Direction lock for the current gesture; reset to NONE on ACTION_UP.
	 */
	private ScrollState scrollState = ScrollState.NONE;

	enum ScrollState {
		NONE, HORIZONTAL, VERTICAL
	}

	private void setScrollState(MixGroupActivity.ScrollState scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * @return the mixMenuListView
	 */
	public ListView getMixMenuListView() {
		return mixMenuListView;
	}

	public NavbarState getNavbarState() {
		return mNavbarState;
	}

	public void setNavbarState(NavbarState state) {
		mNavbarState = state;
	}

	public enum NavbarState {
		CLOSED, OPENED
	}

	/**
	 * initNavigateBar must run first: it creates mNavbar, which getParentContent attaches, and
	 * sets mixMenuListView, which initMenu uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mix_group_main);
		container = (LinearLayout) findViewById(R.id.mix_group_container);

		// UMS拖导航
		initNavigateBar();
		getParentContent();
		initMenu();
		loadMenuData();
		MixHelper.startFirstActivity(this);
	}

	/**
	 * @Title: initMenu
	 * @Description: 初始化MenuList 注册广播
	 */
	private void initMenu() {
		// 初始化菜单
		mixMenuListView.setOnItemClickListener(this);
		// 注册广播
		IntentFilter intentFilterRefresh = new IntentFilter("com.ralrovik.action.openMenuReceiver");
		// One receiver handles all five actions; it is registered here and unregistered in
		// onDestroy.
		intentFilterRefresh.addAction("com.ralrovik.action.mixRefreshReceiver");
		intentFilterRefresh.addAction("com.ralrovik.action.mixUnbindReceiver");
		intentFilterRefresh.addAction("com.ralrovik.action.emailNoticeReceiver");
		intentFilterRefresh.addAction("com.ralrovik.onebox.ui.OneBoxReceiver");
		registerReceiver(mixMenuReceiver, intentFilterRefresh);
	}

	@Override
	protected void onDestroy() {

		if (mixMenuReceiver != null) {
			unregisterReceiver(mixMenuReceiver);
		}

		super.onDestroy();
	}

	/**
	 * Dispatches on the intent action; intents without an action are ignored.
	 */
	public BroadcastReceiver mixMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			String action = intent.getAction();
			if ("com.ralrovik.action.mixRefreshReceiver".equals(action)) {
				UnreadType type = (UnreadType) intent.getSerializableExtra("MixType");
				// A conversation unread change only redraws the existing rows; any other or
				// missing type rebuilds the whole menu.
				if (null != type && UnreadType.CONVERSATION_UNREAD == type && null != mixAdapter) {
					mixAdapter.notifyDataSetChanged();
					LogUtil.i(TAG, "mixMenuReceiver Is onReceive notifyDataSetChanged : " + type.toString());
				} else {
					LogUtil.i(TAG, "mixMenuReceiver Is onReceive loadMenuData : ");
					loadMenuData();
				}
			} else if ("com.ralrovik.action.emailNoticeReceiver".equals(action)) {
				LogUtil.i(TAG, "mixMenuReceiver Is MIX_EMAIL_NOTICE_BROADCAST");
				// Same intent as the all-inbox menu entry, so the stack and tag behave as if the
				// user chose it.
				Intent inboxIntent = new Intent(MixGroupActivity.this, EmailListExpandActivity.class);
				inboxIntent.putExtra("boxType", 1);
				inboxIntent.putExtra("isFromMain", true);
				launchActivity("all_inbox", inboxIntent);
			} else if ("com.ralrovik.action.openMenuReceiver".equals(action)) {
				LogUtil.i(TAG, "mixMenuReceiver Is OPEN_MENU_BROADCAST");
				openNavigateBar();
			} else if ("com.ralrovik.action.mixUnbindReceiver".equals(action)) {
				// After an unbind the menu is rebuilt and the history dropped; onResume then
				// relaunches the first activity because isOpenFrist is set.
				hasNewTask = true;
				loadMenuData();
				activityStack.clear();
				isOpenFrist = true;
				LogUtil.i(TAG, "mixMenuReceiver Is MIX_UNBIND_REFRESH_BROADCAST " + activityStack.size());
			} else if (action.equals("com.ralrovik.onebox.ui.OneBoxReceiver")) {
				// When the conversation page is not showing, only the main frame unread count is
				// updated; when it is, the page's registered handler, if any, is asked to reload.
				if (!"conversation".equals(currentTag)) {
					LogUtil.i("onebox", "refresh Main unread : isPause");
					// 通知主界面刷新
					OneboxController.getInstance().updateMainFrameUnreadCount(UnreadType.CONVERSATION_UNREAD);
				} else {
					Handler handler = OneboxController.getInstance().getHandlerMap().get(OneboxController.ONEBOX_PAGE_HANDLER_KEY);
					if (handler != null) {
						handler.sendEmptyMessage(OneboxActivity.HANDLER_TAG_LOAD);
					}
				}
			}
		}
	};

	/**
	 * @Title: loadMenuData
	 * @Description: 加载菜单列表
	 */
	private void loadMenuData() {
		// The flag is raised before the check, so a request made while a load runs is not lost:
		// mHandler sees it after that load ends and calls here again. The thread clears it on
		// start, so only requests arriving after that start cause another pass.
		hasNewTask = true;
		if (!isLoading) {
			isLoading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					hasNewTask = false;
					MixItemMsg temMixMsg = new MixItemMsg();
					temMixMsg.setMenuList(initAllServiceList());
					// Results go through mHandler, so the adapter is touched only on the thread
					// that created mHandler, the UI thread of this activity.
					sendMessageByObjUpdate(0, temMixMsg);
				}
			}).start();
		}
	}

	/**
	 * @Title: initAllServiceList
	 * @Description: 把所有服务放入List中
	 * @return ArrayList<MenuItemInfo>
	 */
	private ArrayList<MenuItemInfo> initAllServiceList() {
		// Entries with only a menu title act as section headers, while entries with a menu type
		// are the ones onItemClick opens. Order: all-service header, conversations, all social
		// feeds if SNS is bound, the inbox section, the social networks header, SNS entries if
		// bound, then the accounts section when the account list is not null.
		ArrayList<MenuItemInfo> menuList = new ArrayList<MenuItemInfo>();
		// 功能
		MenuItemInfo allGroupName = new MenuItemInfo();
		allGroupName.setMenuTitle(getString(R.string.all_service));
		menuList.add(allGroupName);
		MenuItemInfo allConversation = new MenuItemInfo();
		allConversation.setEmailAddr(getString(R.string.all_conversation));
		allConversation.setMenuType("conversation");
		menuList.add(allConversation);
		if(SNSManager.getInstence().isBindSNSService()){
			MenuItemInfo allSns = new MenuItemInfo();
			allSns.setEmailAddr(getString(R.string.all_social_feeds));
			allSns.setMenuType("all_sns");
			menuList.add(allSns);
		}

		// The mail boxes: one inbox per account with its unread count, and fax when any was
		// received.
		List<MenuItemInfo> emailList = OneboxController.getInstance().getEmailDao().queryUserAllEmailItemInfo();
		// This count decides only whether a fax row is shown; the unread figure for that row is
		// queried separately.
		int faxNum = OneboxController.getInstance().getEmailDao().queryEmailNumByType(5, null, -1, -1);
		menuList.addAll(initEmailInbox(emailList, faxNum));
		
		MenuItemInfo snsGroupName = new MenuItemInfo();
		snsGroupName.setMenuTitle(getString(R.string.my_social_networks));
		snsGroupName.setMenuType("all_sns");
		menuList.add(snsGroupName);
		if(SNSManager.getInstence().isBindSNSService()){
			menuList.addAll(initAllSNSService());
		}
		if (emailList != null) {
			menuList.addAll(initEmailAccount(emailList));
		}

		return menuList;
	}

	/**
	 * @return
	 * @Title: initAllSNSService
	 * @Description: 连接sns边 添加绑定的sns服务
	 */
	private ArrayList<MenuItemInfo> initAllSNSService() {
		// The Twitter direct message entry, when that service is bound, comes before the
		// per-service entries.
		ArrayList<MenuItemInfo> menuList = new ArrayList<MenuItemInfo>();

		if (SNSManager.getInstence().checkIsBingSNS("twitter")) {
			MenuItemInfo direct = new MenuItemInfo();
			direct.setEmailAddr(getString(R.string.direct_msg));
			direct.setMenuType("direct_message");
			direct.setSnsImg(R.drawable.ico_twitter48);
			menuList.add(direct);
		}

		int size = SNSManager.SNS_LIST.size();
		for (int i = 0; i < size; i++) {
			String sns = SNSManager.SNS_LIST.get(i);
			// Entries follow the order of SNS_LIST; "my_feeds" is listed whether or not it is
			// bound.
			if (SNSManager.getInstence().checkIsBingSNS(sns) || "my_feeds".equals(sns)) {
				String title = SnsStatusUtils.getThirdServiceTitle(sns, this);
				MenuItemInfo tempMsg = new MenuItemInfo();
				tempMsg.setEmailAddr(title);
				tempMsg.setMenuType(sns);
				tempMsg.setSnsImg(SNSManager.SNS_DRAWABLE_MAP.get(sns));
				menuList.add(tempMsg);
			}
		}
		return menuList;
	}

	/**
	 * @Title: initEmailInbox
	 * @Description: 初始化EmialInbox列表 邮箱 fax
	 */
	private List<MenuItemInfo> initEmailInbox(List<MenuItemInfo> emailList, int faxNum) {

		ArrayList<MenuItemInfo> menuList = new ArrayList<MenuItemInfo>();
		MenuItemInfo emailInbox = new MenuItemInfo();
		emailInbox.setMenuTitle(getString(R.string.email_inbox));
		menuList.add(emailInbox);

		// Each account gets a fresh item with address, domain and unread count copied, typed
		// "inbox"; a null or empty list leaves just the header.
		if (emailList != null && emailList.size() > 0) {
			int size = emailList.size();
			for (int i = 0; i < size; i++) {
				MenuItemInfo tempInfo = emailList.get(i);
				MenuItemInfo tempInfo2 = new MenuItemInfo();
				tempInfo2.setEmailAddr(tempInfo.getEmailAddr());
				tempInfo2.setEmailDomain(tempInfo.getEmailDomain());
				tempInfo2.setUnreadCount(tempInfo.getUnreadCount());
				tempInfo2.setMenuType("inbox");
				menuList.add(tempInfo2);
			}
		}
		// The fax row appears only when at least one fax entry exists, with its own unread count
		// from a second query.
		if (faxNum > 0) {
			MenuItemInfo fax = new MenuItemInfo();
			fax.setEmailAddr(getString(R.string.fax_number));
			fax.setMenuType("fax");
			fax.setSnsImg(R.drawable.mix_ico_fax34);
			int faxUnreadNum = OneboxController.getInstance().getEmailDao().queryEmailNumByType(5, null, 0, 1); 
			fax.setUnreadCount(faxUnreadNum);
			menuList.add(fax);
		}

		return menuList;
	}



	/**
	 * @Title: initEmailAccount
	 * @Description: 初始化帐号list
	 */
	private List<MenuItemInfo> initEmailAccount(List<MenuItemInfo> emailList) {
		// The caller passes a non-null list; the header is added even when the list is empty.
		ArrayList<MenuItemInfo> menuList = new ArrayList<MenuItemInfo>();
		int size = emailList.size();
		MenuItemInfo emailAccount = new MenuItemInfo();
		emailAccount.setMenuTitle(getString(R.string.email_accounts));
		menuList.add(emailAccount);
		for (int i = 0; i < size; i++) {
			MenuItemInfo tempInfo = emailList.get(i);
			MenuItemInfo tempInfo2 = new MenuItemInfo();
			tempInfo2.setEmailAddr(tempInfo.getEmailAddr());
			tempInfo2.setEmailDomain(tempInfo.getEmailDomain());
			tempInfo2.setUnreadCount(tempInfo.getUnreadCount());
			tempInfo2.setMenuType("email_account");
			menuList.add(tempInfo2);
		}
		return menuList;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes without animation because the activity is leaving the screen.
		if (getNavbarState() == NavbarState.OPENED) {
			closeNavigateBar(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first closes an open bar; otherwise, with more than one screen in history, it drops
		// the current one and relaunches the one below; otherwise it goes to the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getNavbarState() == NavbarState.OPENED) {
				closeNavigateBar(true);
			} else if (activityStack.size() > 1) {
				popFromStack();

				// Stack size was above 1 before the pop, so the top exists. Example:
				// [conversation, inbox] becomes [conversation], and relaunching "conversation" is
				// not pushed again because it matches the top id.
				ActivityInfo info = getTopFromStack();
				info.intent.putExtra("Restart", true);
				// Restored from the relaunched intent, so it is null when that screen is not a
				// mailbox.
				beforeEmailADD = info.intent.getStringExtra("emailName");
				launchActivity(info.id, info.intent);
			} else {
				Intent i;
				i = new Intent("android.intent.action.MAIN");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory("android.intent.category.HOME");
				startActivity(i);
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * @Title: launchActivity
	 * @Description: 在容器中启动指定的Activity
	 */
	public void launchActivity(String id, Intent intent) {
		// The tag and history are updated before the switch; all hosted activities are then
		// destroyed, the container emptied and the image cache cleared, so only the new activity's
		// window remains in the container.
		currentTag = id;

		pushToStack(id, intent);
		getLocalActivityManager().removeAllActivities();
		container.removeAllViews();
		ImageLoader.getInstance().clearCache(new SnsImageInfo());

		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		container.addView(view);
		view.requestFocus();
		closeNavigateBar(true);
	}

	private void pushToStack(String id, Intent intent) {
		ActivityInfo info = null;
		int stackSize = activityStack.size();
		if (stackSize > 0) {
			info = activityStack.get(stackSize - 1);
		}
		// A new record is added only when both its id differs from the top's and its intent is not
		// equal to the top's; relaunching the same id, as the back key does, leaves the stack
		// unchanged.
		if (info == null || (!id.equals(info.id) && !intent.equals(info.intent))) {
			activityStack.add(new ActivityInfo(id, intent));
		}
		printStack("pushToStack");
	}

	/**
	 * Returns null, and changes nothing, when the stack is empty.
	 */
	private ActivityInfo popFromStack() {
		ActivityInfo info = null;
		int stackSize = activityStack.size();
		if (stackSize > 0) {
			info = activityStack.remove(stackSize - 1);
		}
		printStack("popFromStack id " + (info != null ? info.id : ""));
		return info;
	}

	/**
	 * Returns null on an empty stack without removing anything.
	 */
	private ActivityInfo getTopFromStack() {
		ActivityInfo info = null;
		int stackSize = activityStack.size();
		if (stackSize > 0) {
			info = activityStack.get(stackSize - 1);
		}
		printStack("getTopFromStack");
		return info;
	}

	@SuppressWarnings("unused")
	private void removeInfoByType(String type) {
		int stackSize = activityStack.size();
		// Walks from the end so removing an element does not shift entries not yet visited.
		for (int i = stackSize - 1; i >= 0; i--) {
			if (activityStack.get(i).id.equals(type)) {
				LogUtil.i(TAG, "removeInfoByType  one: " + activityStack.get(i).id);
				activityStack.remove(i);
			}
		}

	}

	private void removeInfoByServiceType(String mixType) {
		int stackSize = activityStack.size();
		// "all_sns" clears every social screen; "all_inbox" clears all-inbox, inbox and account
		// screens; other types remove nothing.
		if ("all_sns".equals(mixType)) {
			for (int i = stackSize - 1; i >= 0; i--) {
				String currentType = activityStack.get(i).id;
				if (SNSManager.SNS_SET.contains(currentType) || "all_sns".equals(currentType)) {
					LogUtil.i(TAG, "removeInfoByType MixType: " + mixType + " currentType: " + activityStack.get(i).id);
					activityStack.remove(i);
				}
			}
		} else if ("all_inbox".equals(mixType)) {
			for (int i = stackSize - 1; i >= 0; i--) {
				String currentType = activityStack.get(i).id;
				if ("all_inbox".equals(currentType) || "inbox".equals(currentType)
						|| "email_account".equals(currentType)) {
					LogUtil.i(TAG, "removeInfoByType MixType: " + mixType + " currentType: " + activityStack.get(i).id);
					activityStack.remove(i);
				}

			}
		}

	}

	private void printStack(String method) {
		LogUtil.i(TAG, "In " + method + ", stack size: " + activityStack.size());
		for (ActivityInfo info : activityStack) {
			LogUtil.i(TAG, "activity: " + info.id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		printStack("onReume()");
		if (isOpenFrist) {
			isOpenFrist = false;
			MixHelper.startFirstActivity(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mixAdapter != null) {
			// Positions include header views, so the count is subtracted to index the adapter.
			MenuItemInfo currentFeedBean = mixAdapter.getItem(position - mixMenuListView.getHeaderViewsCount());
			if (currentFeedBean != null && currentFeedBean.getMenuType() != null) {

				// Re-choosing the screen already shown just closes the bar, except for inbox and
				// account entries, where it closes only if the address also matches
				// beforeEmailADD.
				if (null != currentTag && currentTag.equals(currentFeedBean.getMenuType())) {
					if (!"inbox".equals(currentFeedBean.getMenuType())
							&& !"email_account".equals(currentFeedBean.getMenuType())) {
						closeNavigateBar(true);
						LogUtil.i(TAG, " not change!!");
						return;
					}
					if (null != beforeEmailADD && beforeEmailADD.equals(currentFeedBean.getEmailAddr())) {
						closeNavigateBar(true);
						LogUtil.i(TAG, "TAG_INBOX not change!!");
						return;
					}
				}

				if ("conversation".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, OneboxActivity.class);
					launchActivity("conversation", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("all_inbox".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, EmailListExpandActivity.class);
					intent.putExtra("boxType", 1);
					intent.putExtra("isFromMain", true);
					launchActivity("all_inbox", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("inbox".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, EmailListExpandActivity.class);
					intent.putExtra("boxType", 1);
					intent.putExtra("emailName", currentFeedBean.getEmailAddr());
					intent.putExtra("isFromMain", true);
					beforeEmailADD = currentFeedBean.getEmailAddr();
					launchActivity("inbox", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("email_account".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, MailBoxDetailActivity.class);
					intent.putExtra("emailName", currentFeedBean.getEmailAddr());
					intent.putExtra("isFromMain", true);
					beforeEmailADD = currentFeedBean.getEmailAddr();
					launchActivity("email_account", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("fax".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, EmailListExpandActivity.class);
					intent.putExtra("boxType", 1);
					intent.putExtra("fax", true);
					intent.putExtra("isFromMain", true);
					launchActivity("fax", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("direct_message".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, SnsDMUserTalkActivity.class);
					intent.putExtra("current_tag", currentFeedBean.getMenuType());
					launchActivity("direct_message", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else if ("my_feeds".equals(currentFeedBean.getMenuType())) {
					Intent intent = new Intent(this, SnsActivity.class);
					intent.putExtra("current_tag", currentFeedBean.getMenuType());
					launchActivity("my_feeds", intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				} else {
					Intent intent = new Intent(this, SnsActivity.class);
					intent.putExtra("current_tag", currentFeedBean.getMenuType());
					launchActivity(currentFeedBean.getMenuType(), intent);
					LogUtil.i(TAG, " Is " + currentFeedBean.getMenuType());
				}
			}
		}
	}

	/**
	 * @Title: sendMessageByObjUpdate
	 * @Description: 发消息时 同时 把 feedList存入 msg的obj中
	 */
	private void sendMessageByObjUpdate(int type, MixItemMsg msg) {
		// Only what value 0 is acted on by mHandler; the menu list travels in obj.
		Message message = new Message();
		message.what = type;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first result creates the adapter and attaches it to the list; later results
			// replace its data and redraw.
			if (mixAdapter != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						if (((MixItemMsg) msg.obj).getMenuList() != null) {
							mixAdapter.createMenuList(((MixItemMsg) msg.obj).getMenuList());
							mixAdapter.notifyDataSetChanged();
							LogUtil.i(TAG, "handleMessage CREATE_FEEDLIST ok!! " + ((MixItemMsg) msg.obj).getMenuList().size());
						}
					}
					break;
				default:
					break;
				}
			} else {
				if (msg.obj != null) {
					if (((MixItemMsg) msg.obj).getMenuList() != null) {
						mixAdapter = new MixAdapter(MixGroupActivity.this, ((MixItemMsg) msg.obj).getMenuList());
						mixMenuListView.setAdapter(mixAdapter);
						LogUtil.i(TAG, "handleMessage init ok!! " + ((MixItemMsg) msg.obj).getMenuList().size());
					}
				}
			}
			// Runs for every message, then starts another load if one was requested meanwhile.
			isLoading = false;
			if (hasNewTask) {
				LogUtil.i(TAG, "handleMessage hasNewTask start!!");
				loadMenuData();
			}
		}
	};

	private int getNavbarWidth() {
		// Display width minus the DISTANCE_PRE margin in pixels.
		return getWindowManager().getDefaultDisplay().getWidth() - ImageUtil.dip2px(this, DISTANCE_PRE);
	}

	public void openNavigateBar() {
		LogUtil.i(TAG, "openNavigateBar");
		Utils.hideSoftKeyboard(this);

		try {
			PackageManager pm = getPackageManager();
			// Saves the input mode declared for this activity and switches to pan while the bar is
			// open; closeNavigateBar restores it.
			mOldSoftInputMode = pm.getActivityInfo(getComponentName(), 0).softInputMode;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "process input mode failed: " + e.toString());
			e.printStackTrace();
		}

		mNavbar.setVisibility(View.VISIBLE);
		// Refreshes the content set and attaches the bar to the parent's content if it is not
		// attached yet.
		getParentContent();

		Animation.AnimationListener openListener = new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				mNavbar.bringToFront();
				mNavbar.requestFocus();

			}
		};

		// Starts from the current drag offset, so opening from a partial drag continues from where
		// the views are.
		animateNavBar(currentX, mNavBarWidth, ANIMATION_DURATION, openListener);
		currentX = mNavBarWidth;
		lastX = mNavBarWidth;
		mNavbarState = NavbarState.OPENED;
	}

	public void closeNavigateBar(boolean byAnim) {
		// Restores the mode saved in openNavigateBar; before any open, the field still holds its
		// default 0.
		getWindow().setSoftInputMode(mOldSoftInputMode);

		if (byAnim) {
			Animation.AnimationListener closeListener = new BaseAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The listener hides the bar when the slide back finishes.
					if (mNavbar.getVisibility() == View.VISIBLE) {
						mNavbar.setVisibility(View.GONE);
					}
				}
			};

			animateNavBar(currentX, 0, ANIMATION_DURATION, closeListener);
		} else {
			// Without animation the bar is hidden at once and each content view's kept animation
			// is cleared 200 ms later.
			mNavbar.setVisibility(View.GONE);
			for (final View v : mContent) {
				v.bringToFront();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.clearAnimation();
						v.invalidate();
					}
				}, MAGICNUM_TWO_HUN);
			}
		}

		// Cleared content set means the next drag or open collects the views again through
		// getParentContent.
		currentX = 0;
		lastX = 0;
		mNavbarState = NavbarState.CLOSED;
		mContent.clear();
	}

	/*
	 * 导航条拖动动画
	 * 
	 * @param fromX 当前拖拽起始位置
	 * 
	 * @param toX 当前拖拽结束位置
	 * 
	 * @param duration 持续时间
	 * 
	 * @param listener 监听器
	 */
	private void animateNavBar(int fromX, int toX, long duration, Animation.AnimationListener listener) {
		// Offsets are absolute pixels. A zero duration, used for drag steps, leaves the default so
		// the view jumps to toX; fillAfter keeps views at the end offset, since the animation does
		// not move their layout.
		TranslateAnimation translateanimation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);

		if (duration != 0) {
			translateanimation.setDuration(duration);
			translateanimation.setInterpolator(new LinearInterpolator());
		}
		translateanimation.setFillAfter(true);
		translateanimation.setAnimationListener(listener);

		// The same animation object is started on every content view.
		for (final View childView : mContent) {
			childView.bringToFront();
			childView.startAnimation(translateanimation);
		}
	}

	private void getParentContent() {
		// Works only when hosted inside a parent activity; otherwise the content set stays as it
		// was.
		if (null != getParent()) {
			ViewGroup viewgroup = (ViewGroup) getParent().getWindow().getDecorView().findViewById(android.R.id.content);
			if (viewgroup != null) {
				mContent.clear();
				for (int i = 0; i < viewgroup.getChildCount(); i++) {
					View childView = viewgroup.getChildAt(i);
					// Every child of the parent's content frame except the bar is moved when the
					// bar slides.
					if (GROUP_ACTIVITY_BAR != childView.getId()) {
						mContent.add(childView);
					}
				}

				if (mNavbar.getParent() == null) {
					viewgroup.addView(mNavbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			} else {
				LogUtil.e(TAG, "openNavigateBar: viewgroup is null");
			}
		}
	}

	/**
	 * @Title: initNavigateBar
	 * @Description: 初始化 导航条
	 */
	private void initNavigateBar() {

		mNavBarWidth = getNavbarWidth();
		// Inflated without a parent; getParentContent later adds it to the parent's content frame.
		mNavbar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.mix_navigate_bar, null);
		// Kept invisible until opened or dragged.
		mNavbar.setVisibility(View.INVISIBLE);
		mNavbar.setId(GROUP_ACTIVITY_BAR);
		gestureDetector = new GestureDetector(new ScrollGestureListener());
		
		View emptyView = mNavbar.findViewById(R.id.empty); 
		// A touch released without moving the bar closes it; every event also feeds the drag
		// logic, and the listener consumes them all.
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (currentX == lastX) {
						closeNavigateBar(true);
					}
				}
				innerTouchEvent(event);
				return true;
			}
		}); 
		mixMenuListView = (ListView) mNavbar.findViewById(R.id.mix_listview);

		// Lets the main frame forward its key presses to this activity's back handling.
		MainFrameActivity.getInstance().setMixOnkeyDown(new MixCallBack() {
			@Override
			public void onMixKeyDown(int keyCode, KeyEvent event) {
				onKeyDown(keyCode, event);
			}
		});

		View holderView = mixMenuListView;
		int width = getNavbarWidth();

		// Forces the list to the bar's computed width when its current width differs.
		if (holderView.getWidth() != width) {
			LogUtil.i(TAG, "Original holder width: " + holderView.getWidth() + ", new width: " + width);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			holderView.setLayoutParams(layoutparams);
			holderView.requestLayout();
		}
	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (scrollState == ScrollState.NONE) {
				LogUtil.i(TAG, "sState: " + scrollState + ", dxX: " + distanceX + ", dY: " + distanceY + ", e1: " + e1 + ", e2: " + e2);
			}

			if (scrollState == ScrollState.VERTICAL)
				return false;

			if (scrollState == ScrollState.NONE) {
				// Direction is fixed on the first scroll of a gesture. Example: distanceX -30 and
				// distanceY 10 give a ratio of 3, above 2, so it is horizontal; a vertical lock
				// makes later scrolls return false.
				if (distanceY == 0 || Math.abs(distanceX / distanceY) > MAGICNUM_TWO) {
					setScrollState(ScrollState.HORIZONTAL);
				} else {
					setScrollState(ScrollState.VERTICAL);
					return false;
				}
			}

			if (mContent.isEmpty()) {
				getParentContent();
			}

			if (mNavbar.getVisibility() != View.VISIBLE) {
				mNavbar.setVisibility(View.VISIBLE);
			}

			// distanceX is the previous position minus the new one, so a finger moving right 30 px
			// from offset 100 gives 130. Steps that would leave 0 to mNavBarWidth are dropped, not
			// clamped.
			int toX = currentX - (int) distanceX;

			if (toX >= 0 && toX <= mNavBarWidth) {
				animateNavBar(currentX, toX, 0, null);
				currentX = toX;
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			LogUtil.i(TAG, "onFling");

			if (scrollState != ScrollState.HORIZONTAL)
				return false;

			// A fling counts only for a horizontal gesture faster than the system's minimum fling
			// velocity.
			final int minVelocity = ViewConfiguration.get(MixGroupActivity.this).getScaledMinimumFlingVelocity();
			if (Math.abs(velocityX) > minVelocity) {
				fling = true;
			}
			return true;
		}
	}

	/**
	 * @Title: innerTouchEvent
	 * @Description: move 和 up 动作时的处理
	 * @return boolean
	 */
	private boolean innerTouchEvent(MotionEvent event) {
		boolean b = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			if (currentX != lastX) {

				LogUtil.i(TAG, "ACTION_UP, currentX: " + currentX + ", lastX: " + lastX);

				// The bar returns to where it settled when there was no fling and the drag was
				// shorter than DISTANCE converted with dip2px. Example: if that is 150 px, a
				// closed bar dragged 80 px closes again, while dragged 200 px it opens; an open
				// bar dragged 200 px closes.
				boolean gotoFirst = !fling && (Math.abs(currentX - lastX) < ImageUtil.dip2px(RalroVikDroid.getContext(), DISTANCE));

				if ((lastX == 0 && gotoFirst) || (lastX != 0 && !gotoFirst)) {
					closeNavigateBar(true);
				} else {
					openNavigateBar();
				}

				// The event is turned into a cancel so views below do not take the release as a
				// click; returning false passes the cancel on through the normal dispatch.
				event.setAction(MotionEvent.ACTION_CANCEL);
				b = false;
			}
			fling = false;
			setScrollState(ScrollState.NONE);
			break;
		}
		return b;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			float touchY = ev.getY();
			// Only gestures that start between 100 px from the top and 100 px above the screen
			// bottom drive the bar; touches in those bands go straight to the children.
			if (touchY > DISTANCE_INT && touchY < DISPLAYH - (DISTANCE)) {
				needHandleTouchEvent = true;
			} else {
				needHandleTouchEvent = false;
			}
		}
		// Events the gesture logic reports as handled stop here; the rest follow the normal
		// dispatch.
		if (!needHandleTouchEvent || !innerTouchEvent(ev)) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}

}
