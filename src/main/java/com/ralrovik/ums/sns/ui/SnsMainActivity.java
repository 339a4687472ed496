/*
 * Hosts the social-feed screen as an activity group: a title bar with refresh, new-post and
 * service-switch controls, and a content area into which startActivity embeds one child activity's
 * view at a time. onCreate builds the views, wires the listeners and registers the switch-service
 * broadcast receiver, which onDestroy unregisters. onResume shows either the feed area or the
 * connect-a-service panel, depending on whether an SNS service is bound, unless a refresh is
 * running. Refresh progress arrives as messages on mHandler, which sets the isRefreshing flag and
 * the title controls; the popup from showPopWindow lists the bound services and routes choices
 * through onclickListener.
 */
package com.ralrovik.ums.sns.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.ui.AddNewServiceActivity;
import com.ralrovik.ums.sns.model.ThirdServiceBean;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.HashMap;
import java.util.Map;

public class SnsMainActivity extends BaseActivityGroup implements
		ActionHandlerListener, OnClickListener {

	/* 弹出窗口的水平偏移量(dip) */
	public static final int DIPS = 20;
	private static final String TAG = "SnsMainActivity";
	private LinearLayout titleLay;
	private TextView titleTxt;
	private ImageView titleMenu;
	private Button rightBtn;
	private Button leftBtn;
	private ProgressBar leftProgressBtn;

	private LinearLayout linearParentLayout;
	private LinearLayout linearMenu;
	private RelativeLayout snsEnterToService;
	private Button snsToService;

	/**
	 * Tag of the child activity currently embedded by startActivity; it is null until the first
	 * child starts and is used to find and destroy that child on the next switch.
	 */
	private String beforeTag;
	/**
	 * Popup from the latest showPopWindow call; onDestroy dismisses it if it is still showing, so
	 * the window does not outlive the activity.
	 */
	private PopupWindow pop;
	/**
	 * Bound-service data reloaded each time the popup opens; the popup's touch interceptor sets it
	 * back to null.
	 */
	private ThirdServiceBean thirdBean;
	/**
	 * Receives the switch-service broadcast registered in onCreate; an intent without a
	 * service_tag extra is ignored, otherwise the tag goes to startSNSFeedsPage.
	 */
	public BroadcastReceiver switchServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String tagstring = intent.getStringExtra("service_tag");
				if (tagstring != null) {
					startSNSFeedsPage(tagstring);
				}
			}
		}

	};
	/**
	 * Maps a child tag to its decor view, so startActivity can hide and detach the previous
	 * child's view.
	 */
	private Map<String, View> views = new HashMap<String, View>();
	/**
	 * True between a SHOW_REFRESH and a STOP_REFRESH message that carry a trigger tag; while it is
	 * set, onResume leaves the current content alone.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_group_layout);
		// initView must run first, since setImage and setListener use the views it looks up.
		initView();
		setImage();
		setListener();

		/* 注册广播接收器 */
		IntentFilter filter = new IntentFilter(
				"com.ralrovik.action.switchServiceReceiver");
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(switchServiceReceiver, filter);

	}

	private void setImage() {
		titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);
	}

	private void initView() {
		titleLay = (LinearLayout) findViewById(R.id.sns_title);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.all_social_feeds);
		titleMenu = (ImageView) findViewById(R.id.title_status);
		titleMenu.setVisibility(View.VISIBLE);
		titleMenu.setImageResource(R.drawable.sns_menu_icon);

		linearMenu = (LinearLayout) findViewById(R.id.menu_linear_layout);

		rightBtn = (Button) findViewById(R.id.title_right_btn);
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftProgressBtn = (ProgressBar) findViewById(R.id.no_more_progres);

		leftBtn.setVisibility(View.VISIBLE);
		titleMenu.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.sns_refresh_btn_xml);
		leftBtn.setText("");
		rightBtn.setBackgroundResource(R.drawable.sns_new_feeds_btn_xml);
		rightBtn.setText("");

		snsEnterToService = (RelativeLayout) findViewById(R.id.sns_more_refush);
		snsToService = (Button) findViewById(R.id.sns_easy_to_open);

		linearParentLayout = (LinearLayout) findViewById(R.id.sns_main_view);
	}

	private void setTitleText(String str) {
		titleTxt.setText(str);
	}

	private void setListener() {
		titleLay.setOnClickListener(this);
		titleMenu.setOnClickListener(this);
		linearMenu.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		snsToService.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(switchServiceReceiver);
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// pull_to_refresh is the same string mHandler checks to swap the refresh button for
			// the progress spinner.
			NotifyActionManager.getInstence().refreshFeedList(
					"op_get_home_feeds", "pull_to_refresh");
			break;
		case R.id.sns_title:
		case R.id.title_txt:
		case R.id.menu_linear_layout:
		case R.id.title_status:
			showPopWindow();
			break;
		case R.id.title_right_btn:
			// When twitter is bound, the user picks between a status update and a direct message;
			// otherwise only a new feed can be written, so the composer opens directly.
			if (SNSManager.getInstence().checkIsBingSNS("twitter")) {
				showNewDialog().show();
			} else {
				Intent i = new Intent(SnsMainActivity.this,
						SnsNewFeedActivity.class);
				i.putExtra("sns_feeds", "new_feed");
				startActivity(i);
			}

			break;
		case R.id.sns_easy_to_open:
			Intent intent = new Intent(this, AddNewServiceActivity.class);
			startActivity(intent);
			break;
		}
	}

	private Dialog showNewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.sns_new);

		// The dialog's which index follows this array: 0 is the update entry and 1 the
		// direct-message entry, matching the branches below.
		builder.setItems(
				new String[] {
						getResources().getString(R.string.update),
						getResources().getString(R.string.direct_msg) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == 0) {
							Intent i = new Intent(
									SnsMainActivity.this,
									SnsNewFeedActivity.class);
							i.putExtra("sns_feeds", "new_feed");
							startActivity(i);
						} else if (which == 1) {
							Intent intent = new Intent();
							intent.setClass(
									SnsMainActivity.this,
									SnsChooseFriendActivity.class);
							startActivity(intent);
						}
					}
				});
		return builder.create();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled, so holding the key starts the home
		// screen once; for this key super.onKeyDown is skipped and the key is not passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出窗口
	 */
	private void showPopWindow() {

		// Reloads the bound services on every open, so the list reflects bindings made since the
		// last popup; the bean and its name list must be non-null here.
		thirdBean = SnsStatusUtils.showBingedSNS(SnsMainActivity.this,
				SNSManager.ThridServiceType.SNSSERVICE);
		// The arrow points up while the popup is open; the touch interceptor below points it down
		// again.
		titleMenu.setImageResource(R.drawable.sns_menu_icon_up);
		LinearLayout popView = (LinearLayout) LinearLayout.inflate(
				this, R.layout.sns_switch_chose, null);
		popView.findViewById(R.id.sns_all_switch).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						LogUtil.i(TAG, "switch...All-SNS");
						setTitleText(getString(R.string.all_social_feeds));
						startSNSInfoFeedsOrMessage();
					}
				});

		popView.findViewById(R.id.sns_my_switch).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						LogUtil.i(TAG, "switch...My-Feed");
						setTitleText(getString(R.string.my_sns));
						startSNSInfoFeedsOrMessage();
					}
				});
		int i;
		int thirdLength = thirdBean.getLinkedSNSName().size();
		TextView tempText;
		TextView directText;
		// Appends one entry per linked service name after the layout's fixed entries, and a name
		// whose tag is twitter gets an extra direct-message entry right after it; for example,
		// names [A, B] with B mapping to twitter yield A, B, then the direct-message entry.
		for (i = 0; i < thirdLength; i++) {

			tempText = (TextView) TextView.inflate(this,
					R.layout.sns_switch_button, null);

			tempText.setText(thirdBean.getLinkedSNSName().get(i));
			tempText.setOnClickListener(onclickListener);
			popView.addView(tempText);

			/*
			 * 处理twitter单独的私信方式
			 */
			if ("twitter"
					.equals(SnsStatusUtils.swithServiceToTag(thirdBean
							.getLinkedSNSName().get(i),
							SnsMainActivity.this))) {

				directText = (TextView) TextView.inflate(this,
						R.layout.sns_switch_button, null);

				directText.setText(getString(R.string.direct_msg));
				directText.setOnClickListener(onclickListener);
				popView.addView(directText);

			}
		}

		pop = new PopupWindow(this);

		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to its entries.
		pop.setWidth(-2);
		pop.setHeight(-2);
		pop.setTouchable(true);
		pop.setFocusable(true);
		// Needed so that touches outside the popup reach the interceptor below as ACTION_OUTSIDE
		// events.
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);
		pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rcs_dialog_bg_m));
		// Every touch resets the menu icon and clears thirdBean; outside touches dismiss the popup
		// and are consumed, while inside touches return false so the entries still get their
		// clicks.
		pop.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				titleMenu.setImageResource(R.drawable.sns_menu_icon);
				thirdBean = null;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
					return true;
				}
				return false;
			}
		});
		// Shifts the popup left by DIPS converted to pixels; for example, if dip2px returns 30,
		// the popup's left edge sits 30 px left of linearMenu's.
		int xf = ImageUtil.dip2px(this, DIPS);
		pop.showAsDropDown(linearMenu, -xf, 0);
	}

	/**
	 * Shared by every service and direct-message entry added in showPopWindow; startSNSFeeds
	 * receives the chosen entry's trimmed label text, so it gets display names rather than tags.
	 */
	private OnClickListener onclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			pop.dismiss();

			LogUtil.i(TAG, "choose : " + ((TextView) v).getText()
					+ "----------------------");

			startSNSFeeds(((TextView) v).getText().toString().trim());
		}
	};
	/**
	 * msg.obj names the refresh trigger: pull_to_refresh swaps the refresh button for a spinner,
	 * switch_to_refresh disables the title controls, and STOP_REFRESH undoes whichever of these
	 * was applied.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SnsStatusUtils.SHOW_REFRESH: // 开始刷新
				if (null != msg.obj) {
					// Set only when a trigger tag is present, so a SHOW_REFRESH with a null obj
					// only logs.
					isRefreshing = true;
					if ("pull_to_refresh".equals((String) msg.obj)) {
						leftBtn.setVisibility(View.GONE);
						leftProgressBtn.setVisibility(View.VISIBLE);
					} else if ("switch_to_refresh"
							.equals((String) msg.obj)) {
						showProgressDialog(null);
					}

				}
				LogUtil.i(TAG,
						"SnsMainActivity handleMessage : SHOW_REFRESH >>>>>>>>>>> ok");
				break;

			case SnsStatusUtils.STOP_REFRESH: // 停止刷新
				if (null != msg.obj) {
					isRefreshing = false;
					if ("pull_to_refresh".equals((String) msg.obj)) {
						leftBtn.setVisibility(View.VISIBLE);
						leftProgressBtn.setVisibility(View.GONE);
					} else if ("switch_to_refresh"
							.equals((String) msg.obj)) {
						dismissPrgressDialog();
					}
				}
				LogUtil.i(TAG,
						"SnsMainActivity handleMessage : STOP_REFRESH >>>>>>>>>>> ok");
				break;

			case SnsStatusUtils.SWITCH_VIEW:// 替换视图
				LogUtil.i(TAG,
						"SnsMainActivity handleMessage : SWITCH_VIEW >>>>>>>>>>> ok");
				break;
			}
		}
	};

	public void startSNSFeeds(String chooseName) {

	}

	public void startSNSFeedsPage(String chooseName) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips reloading while a refresh runs, so coming back to this screen mid-refresh does not
		// restart the feed page.
		if (!isRefreshing) {
			if (SNSManager.getInstence().isBindSNSService()) {
				enableView();
				// Loads the page tagged all_sns on every resume while a service is bound.
				startSNSFeedsPage("all_sns");
			} else {
				disAbleView();
			}
		}
	}

	private void startSNSInfoFeedsOrMessage() {
	}

	private void startFeedListActivity() {
	}

	private void startDirectMessageActivity() {
	}

	@Override
	public void actionSuccess(ActionTypes actionType, String actionResult) {

	}

	@Override
	public void actionFailure(ActionTypes actionType, ErrorTypes errorType,
			String errorMsg) {

	}

	/**
	 * No dialog is built and str is not read; the five title controls stay disabled until
	 * dismissPrgressDialog re-enables the same five.
	 */
	public void showProgressDialog(String str) {
		titleLay.setEnabled(false);
		titleMenu.setEnabled(false);
		linearMenu.setEnabled(false);
		rightBtn.setEnabled(false);
		leftBtn.setEnabled(false);
	}

	public void dismissPrgressDialog() {
		titleLay.setEnabled(true);
		titleMenu.setEnabled(true);
		linearMenu.setEnabled(true);
		rightBtn.setEnabled(true);
		leftBtn.setEnabled(true);
	}

	/**
	 * Without a bound service, the panel leading to the add-service screen replaces the feed area
	 * and the title actions are hidden or disabled; enableView reverses each of these changes.
	 */
	private void disAbleView() {
		snsEnterToService.setVisibility(View.VISIBLE);
		linearParentLayout.setVisibility(View.GONE);
		titleLay.setEnabled(false);
		titleMenu.setVisibility(View.GONE);
		linearMenu.setEnabled(false);
		rightBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
	}

	private void enableView() {
		snsEnterToService.setVisibility(View.GONE);
		linearParentLayout.setVisibility(View.VISIBLE);
		titleLay.setEnabled(true);
		titleMenu.setVisibility(View.VISIBLE);
		linearMenu.setEnabled(true);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("sns", "onActivityResult in ContactActivity");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Swaps the embedded child. The child under beforeTag is hidden, dropped from views and
	 * destroyed, and removeAllActivities clears any others, so at most one child lives at a time.
	 * The new child then starts under tag with a current_tag extra, and its decor view fills
	 * linearParentLayout. With a null intent the old child is still torn down, but beforeTag keeps
	 * the old tag.
	 */
	private void startActivity(String tag, Intent intent) {
		View beforeView = null;
		Window window;
		View currentView;

		if (beforeTag != null) {
			beforeView = views.get(beforeTag);

			if (beforeView != null) {
				beforeView.setVisibility(View.GONE);
			}
			views.remove(beforeTag);
			getLocalActivityManager().destroyActivity(beforeTag, true);
			getLocalActivityManager().removeAllActivities();

		}

		if (intent != null) {
			LogUtil.i(TAG, "-------start view");

			intent.putExtra("current_tag", tag);
			window = getLocalActivityManager().startActivity(tag, intent);

			// Recorded before the window check, so a start that returns no window still counts as
			// the current tag at the next swap.
			beforeTag = tag;
			if (window != null) {
				currentView = window.getDecorView();

				if (currentView != null) {
					// The old decor view is detached from its parent only if the new child did not
					// reuse the same view object.
					if (beforeView != null
							&& !currentView.equals(beforeView)) {
						if (beforeView.getParent() != null) {
							((ViewGroup) beforeView.getParent())
									.removeView(beforeView);
						}
					}

					views.put(tag, currentView);

					currentView.setVisibility(View.VISIBLE);
					// Makes the decor view focusable and, through FOCUS_AFTER_DESCENDANTS, gives
					// its children the first chance at focus, so requestFocus below lands inside
					// the child.
					currentView.setFocusableInTouchMode(true);
					((ViewGroup) currentView)
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

					// A reused view may still be attached, and adding a view that has a parent
					// throws, so only a parentless view is added.
					if (currentView.getParent() == null) {
						linearParentLayout
								.addView(currentView,
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.FILL_PARENT));
					}

					currentView.requestFocus();
				}
			}

		}

	}

}
