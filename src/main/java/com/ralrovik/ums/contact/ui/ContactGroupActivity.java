/*
 * Shows contact list screens inside this activity group and adds a slide-out side menu for picking
 * a contact group, a linked social source or a contact tool (backup, restore, merge, source,
 * refresh). The menu entries are built on a worker thread in loadMenuData and handed to mHandler,
 * which creates or refills contactAdapter on the main thread. Touches pass through
 * dispatchTouchEvent to innerTouchEvent and the gesture detector, which drag every child of the
 * parent's content area except the bar sideways; on release the bar snaps open or closed from the
 * drag distance or a fling. Tapping an entry either swaps the embedded OrderContactActivity in
 * container, shows a confirm dialog or starts another activity. Backup and restore results come
 * back through actionSuccess/actionFailure, which close the progress dialog and show a toast.
 * currentX, lastX, mContent and mNavbarState are shared by openNavigateBar, closeNavigateBar and
 * the drag code and must be kept in step.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.contact.adapter.ContactListAdapter;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.mix.BaseAnimationListener;
import com.ralrovik.ums.mix.MixCallBack;
import com.ralrovik.ums.mix.MixItemMsg;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ContactGroupActivity
 */
public class ContactGroupActivity extends BaseActivityGroup implements
		AdapterView.OnItemClickListener,ActionHandlerListener {
	/**
	 * Log tag for the LogUtil calls in this activity.
	 */
	private static final String					TAG								= "ContactGroupActivity";
	public static final String TAG_BACKUP = "backup";

	/**
	 * View id given to the bar in initNavigateBar, so getParentContent can leave the bar out of
	 * the views that slide.
	 */
	private static final int GROUP_ACTIVITY_BAR = 0x01;
	/**
	 * 创建左边主菜单数据
	 */
	public static final int CREATE_LEFT_MENU = 0;
	/**
	 * Screen height in pixels, read once when the class loads. dispatchTouchEvent ignores presses
	 * within 100 px of the top or bottom edge; on a 1280 px screen only presses with 100 < y <
	 * 1180 reach the drag logic.
	 */
	public static final int DISPLAYH = RalroVikDroid.getContext().getResources().getDisplayMetrics().heightPixels;
	/**
	 * List inside the bar, found in initNavigateBar; its rows come from contactAdapter.
	 */
	private ListView contactMenuListView;
	
	/**
	 * Created once by showProgressDialog (first called from initMenu) and reused; dismiss() hides
	 * it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set true just before processItemClick launches a list screen. launchActivity reads it to
	 * decide whether the reused "all_tag" screen shows its group tips, then resets it.
	 * launchAllActivity never sets it, so that path shows no tips.
	 */
	private Boolean bSelectCategoryItem = false;
	
	/**
	 * Opens the bar when another component broadcasts "open_contact_group_menu". Registered in
	 * initMenu and unregistered in onDestroy.
	 */
	private BroadcastReceiver contactGroupBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents that are null or have an empty action are ignored.
			if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
				String strAction = intent.getAction();
				if ("open_contact_group_menu"
						.equals(strAction)) {
					openNavigateBar();
				}
			}
		}
	};
	// 是否有新的菜单加载请求
	private volatile boolean hasNewTask = false;
	
	/**
	 * Menu type of the last tapped entry. It is static, so it outlives this instance. It starts as
	 * "all_tag", so tapping "All" before anything else only closes the bar.
	 */
	private static String CURRENT_TAG = "all_tag";
	/** 当前显示的Activity区域 */
	private LinearLayout container = null;
	/** 是否正在加载菜单 */
	private boolean isLoading = false;
	/** 父容器中的子组件，主要用于在导航条弹出时，记录需要移动的子组件，在导航条关闭后将清空此容器 */
	private Set<View> mContent = new HashSet<View>();
	/**
	 * One Toast, made in initNavigateBar, is reused for every backup/restore message through
	 * setText.
	 */
	private Toast toast;
	
	
	/**
	 * Stays null until the first menu message arrives; mHandler creates it then and attaches it to
	 * the list.
	 */
	private ContactListAdapter contactAdapter;
	
	
	private void setHorSlideDirection(HorizontalSlideDirection horSlideDir) {
		horSlideDirection = horSlideDir;
	}
	/**
	 * 关闭导航条
	 * 
	 * @param normalClose
	 *            为true时以动画关闭，为false时直接隐藏导航条
	 */
	public void closeNavigateBar(boolean normalClose) {
		// 恢复输入法模式
		getWindow().setSoftInputMode(mOldSoftInputMode);
		
		// The animated close slides the content from currentX back to 0 over 240 ms. The bar is
		// hidden only when the animation ends, so it stays visible under the moving content.
		if (normalClose) {
			
			BaseAnimationListener closeListener = new BaseAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (View.VISIBLE == mNavbar.getVisibility()) {
						// 动画结束后才隐藏导航条
						mNavbar.setVisibility(View.GONE);
					}
				}
			};

			// Only the views in mContent are animated. The bar stays in place and is covered again
			// as they slide back to 0.
			animateNavBar(currentX, 0,240, closeListener);
		} else {
			// 非正常关闭时不需要动画
			mNavbar.setVisibility(View.GONE);
			// The non-animated path can leave each child holding a fill-after offset from an
			// earlier open. Each one is brought back on top of the bar, and its animation is
			// cleared 200 ms later on mHandler so it drops that offset and redraws at its real
			// position.
			Iterator<View> iterator = mContent.iterator();
			while (iterator.hasNext()) {
				final View childView = iterator.next();
				childView.bringToFront();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						childView.clearAnimation();
						childView.invalidate();
					}
				}, 200);
			}
		}

		// 更新状态
		currentX = 0;
		// lastX is reset together with currentX, so a later ACTION_UP without a drag sees currentX
		// == lastX and does nothing.
		lastX = 0;
		mNavbarState = NavbarState.CLOSED;
		// Emptied on every close. openNavigateBar and onScroll fill it again through
		// getParentContent.
		mContent.clear();
	}


	/**
	 * 是否需要处理事件操作
	 */
	private boolean needHandleTouchEvent = false;
	/**
	 * 包装触摸事件
	 * 
	 * @param ev
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Defaults to true, so events taken by the bar's drag handling are never passed to super.
		boolean result = true;
		// The edge check runs only on ACTION_DOWN. The result in needHandleTouchEvent then applies
		// to every later event of the same gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			float y = ev.getY();
			// 顶部和底部100像素范围内按下的事件不处理
			if (y > 100 && y < (DISPLAYH - 100)) {
				needHandleTouchEvent = true;
			} else {
				needHandleTouchEvent = false;
			}
		}
		// innerTouchEvent returns the detector's answer, which is true while onScroll drags
		// sideways. After a drag it sets the ACTION_UP to ACTION_CANCEL and returns false, so
		// super still gets the cancelled event.
		if (needHandleTouchEvent && innerTouchEvent(ev)) {
			// 事件已由导航条处理
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * 混合菜单列表
	 */
	public ListView getMixMenuListView() {
		return contactMenuListView;
	}
	
	/**
	 * Set to OPENED at the start of openNavigateBar's animation, not at its end, and to CLOSED in
	 * closeNavigateBar. The back key and onPause act on it.
	 */
	private NavbarState mNavbarState = NavbarState.CLOSED;

	public NavbarState getNavbarState() {
		return mNavbarState;
	}
	
	/**
	 * Swaps the screen shown in container. Any search in the current screen is cleared, the screen
	 * under id is started or reused through the local activity manager, its decor view is put in
	 * container, and the bar is closed. Every launch in this file uses OrderContactActivity, which
	 * is why the casts hold.
	 */
	public void launchActivity(String id,Intent intent) {
		container.removeAllViews();
		OrderContactActivity currentAc = (OrderContactActivity) getLocalActivityManager().getCurrentActivity();
		if (currentAc != null) {
			currentAc.clearSearch();
		}
		
		// getActivity returns null the first time an id is used, so reLoad and the tips only apply
		// to a screen that already exists. A new screen gets its intent through startActivity
		// below.
		OrderContactActivity orderActivity = (OrderContactActivity) getLocalActivityManager().getActivity(id);
		// Several menu types share the "ums_tag" slot. reLoad passes the new intent, whose
		// contact_tag extra names the group to show.
		if(orderActivity!=null && "ums_tag".equals(id)){
			orderActivity.reLoad(intent);
		}
		else if(orderActivity!=null && "all_tag".equals(id) && bSelectCategoryItem){
			orderActivity.showAllGroupTips();
		}
		
		bSelectCategoryItem = false;

		// The returned window's decor view is the content that goes into container.
		Window window = getLocalActivityManager().startActivity(id, intent);

		View view = window.getDecorView();
		container.addView(view);
		view.requestFocus();

		closeNavigateBar(true);	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header views, so they are subtracted to get the adapter index.
		if(contactAdapter!=null){
			MenuItemInfo currentFeedBean = contactAdapter.getItem(position - contactMenuListView.getHeaderViewsCount());
			processItemClick(currentFeedBean);
			
		}
	}
	void processItemClick(MenuItemInfo menuItemInfo) {
		// Entries with no menu type are ignored; the section titles built in initAllServiceList
		// only set a title.
		if(menuItemInfo==null ||  menuItemInfo.getMenuType()==null){
			return;
		}
		// Tapping the list type already shown only closes the bar. The five action types (backup,
		// recover, merge, source, refresh) are excluded from this check, so they run on every tap.
		if(ContactGroupActivity.CURRENT_TAG!=null && ContactGroupActivity.CURRENT_TAG.equals(menuItemInfo.getMenuType()) 
				&& !"backup_tag".equals(menuItemInfo.getMenuType()) 
		        && !"contact_recover_tag".equals(menuItemInfo.getMenuType()) 
		        && !"merge_contacts_tag".equals(menuItemInfo.getMenuType()) 
		        && !"source_of_contacts_tag".equals(menuItemInfo.getMenuType()) 
		        && !"refresh_tag".equals(menuItemInfo.getMenuType())){
			closeNavigateBar(true);	
			LogUtil.i(TAG, " not change!!");
			return;
		}
		// Updated for action types too, so after a backup a tap on the current list type launches
		// it again.
		ContactGroupActivity.CURRENT_TAG = menuItemInfo.getMenuType();
		// The three if/else chains below are separate, but each type string matches only one
		// branch.
		if("all_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent  = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","all_tag");
			// "All" is the only entry with its own embedded slot. Every other list type is
			// launched under "ums_tag", with the real type in the contact_tag extra.
			launchActivity("all_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}else if("ums_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","ums_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}else if("agent_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","agent_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}
		
		if("facebook_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","facebook_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}
		else if("google_talk_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","google_talk_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}
		else if("icq_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","icq_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}
		
		if("odnoklassniki_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","odnoklassniki_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}else if("vkontakte_tag".equals(menuItemInfo.getMenuType())){
			bSelectCategoryItem = true;
			Intent intent = new Intent(this, OrderContactActivity.class);
			intent.putExtra("contact_tag","vkontakte_tag");
			launchActivity("ums_tag",intent);
			LogUtil.i(TAG, " Is "+menuItemInfo.getMenuType());
		}else if("backup_tag".equals(menuItemInfo.getMenuType())){
			// Only a confirm dialog appears here; the backup itself starts from the dialog's
			// positive button in tipDialog.
			tipDialog(getResources().getString(R.string.backup),getResources().getString(R.string.backup_prompt)).show();
			closeNavigateBar(true);	
		}
		
		if("contact_recover_tag".equals(menuItemInfo.getMenuType())){
			closeNavigateBar(true);	
			tipDialog(getResources().getString(R.string.recover),getResources().getString(R.string.recover_prompt)).show();
		}else if("merge_contacts_tag".equals(menuItemInfo.getMenuType())){
			closeNavigateBar(true);	
			Intent intent = new Intent();
	        intent.setClass(this, MergeContactActivity.class);
	        startActivity(intent);
		}else if("source_of_contacts_tag".equals(menuItemInfo.getMenuType())){
			closeNavigateBar(true);	
			Intent intent = new Intent();
	        intent.setClass(this, ContactSourceActivity.class);
	        startActivity(intent);
		}else if("refresh_tag".equals(menuItemInfo.getMenuType())){
			closeNavigateBar(true);	
			// Refresh only reaches the "all_tag" screen, and only if it has already been created.
			OrderContactActivity orderActivity = (OrderContactActivity) getLocalActivityManager().getActivity("all_tag");
			if(orderActivity!=null){
				orderActivity.refreshContacts();
			}
			
		}
	}
	
	/**
	 * Opens the bar with a 240 ms slide from the current drag offset to full width. The soft input
	 * mode is switched to adjustPan while the bar is open, and closeNavigateBar restores the saved
	 * mode.
	 */
	public void openNavigateBar() {
		LogUtil.i(TAG, "openNavigateBar");
		Utils.hideSoftKeyboard(this);
		
		try {
			// 保存原输入法模式，导航条打开期间改为adjustPan
			PackageManager pm = getPackageManager();
			// Reads the softInputMode declared for this component, not the window's current mode.
			ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(),
					0);
			mOldSoftInputMode = activityInfo.softInputMode;
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "process input mode failed: "+e.toString());
			e.printStackTrace();
		}
		// The bar is made visible and, through getParentContent, attached to the parent's content
		// before the children slide, so it is there to be uncovered.
		mNavbar.setVisibility(View.VISIBLE);
		getParentContent();

		BaseAnimationListener openListener = new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide, the bar is raised above the content so it gets touches. The
				// menu is reloaded so the social entries match the currently linked services.
				mNavbar.bringToFront();
				mNavbar.requestFocus();
				loadMenuData();
			}
		};
		// Starting from currentX lets a bar that was dragged part of the way finish from where the
		// finger left it.
		animateNavBar(currentX, mNavBarWidth,240, openListener);

		currentX = mNavBarWidth;
		lastX = mNavBarWidth;
		mNavbarState = NavbarState.OPENED;
	}
	public void setNavbarState(NavbarState navbarState) {
		mNavbarState = navbarState;
	}
	
	@Override
	public void finish() {
		// Destroys every embedded screen before this activity finishes.
		getLocalActivityManager().removeAllActivities();
		super.finish();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes an open bar and consumes the key. Otherwise it starts the home screen, and
		// the key still goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getNavbarState() == NavbarState.OPENED) {
				closeNavigateBar(true);	
				return result;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		result = super.onKeyDown(keyCode, event);

		return result;
	}
	
    /**
     * Creates the dialog on first use and only updates it after that. The caller must call show().
     * Each call also sets a new key listener.
     */
    public ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // 监听Dialog的Key事件
        progressDialog.setOnKeyListener(new DialogOnKeyListener());
        return progressDialog;
    }

    /**
     * On back, sets PisaController's cancel flag once so the running sync session stops. It
     * returns false, so the cancelable dialog still handles back itself.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && !PisaController.getInstance().isBIsCancal()) {

                LogUtil.d("SettingContactActivity", " click back key, stop sync session");
                PisaController.getInstance().setBIsCancal(true);
            }
            return false;
        }

    }
	
	/**
	 * Shows the "All" screen and resets CURRENT_TAG to match. bSelectCategoryItem is left as it
	 * is, so no tips appear.
	 */
	public void launchAllActivity() {
		CURRENT_TAG = "all_tag";
		Intent intent = new Intent(this, OrderContactActivity.class);
		intent.putExtra("contact_tag","all_tag");
		launchActivity("all_tag",intent);
	}
	
	
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		// CAB_SYNC and BACKUP_CONTACT share one success branch.
		switch (action) {
	    case CAB_SYNC:
        case BACKUP_CONTACT:
            dismiss();
            // The count shown is successes minus entries with an empty name, floored at 0. With
            // 120 successes and 5 empty names the toast says 115; with 3 and 5 it says 0.
            int backCount = PisaController.getInstance().getISuccCount()
                    - PisaController.getInstance().getEmptyNameCount();
            if (backCount < 0) {
                backCount = 0;
            }
            String backUpMsg = String.format(getString(R.string.backup_success),
                    backCount);
            toast.setText(backUpMsg);
            toast.show();
			// The cached contact list is dropped and analysis is turned back on (tipDialog turned
			// it off), then code 5 is passed to NotifyActionManager, as on every result path here.
			PisaController.getInstance().setVContactList(null);
			PisaController.getInstance().setBNeedAnalysis(true);
			NotifyActionManager.getInstence().changeContactAction(5);
			LogUtil.d("SettingActivity", "Sync contact success");
			break;
		case RESTORE_CONTACT:
			// The restore count is the raw success count, with no empty-name adjustment.
			int restoreCount = PisaController.getInstance().getISuccCount();
			dismiss();
			String restoreMsg = String.format(getString(R.string.restore_success),
					restoreCount);
			toast.setText(restoreMsg);
			toast.show();
			PisaController.getInstance().setBNeedAnalysis(true);
			PisaController.getInstance().setVContactList(null);

			NotifyActionManager.getInstence().changeContactAction(5);
			LogUtil.d("SettingActivity", "Sync contact success");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		 // Each type dismisses the progress dialog and picks its message from errorType. A null
		 // errorType falls through to the type's general failure text.
		 switch (action) {
	        case CAB_SYNC:
                dismiss();

                // For CAB_SYNC only the group failure gets its own message.
                if (errorType != null && ErrorTypes.ERROR_SYNC_GROUP_FAILURE == errorType) {
                    toast.setText(getString(R.string.sync_group_failed));
                    toast.show();
                } else {
                    toast.setText(getString(R.string.sync_failed));
                    toast.show();
                }
                PisaController.getInstance().setBNeedAnalysis(true);
                NotifyActionManager.getInstence().changeContactAction(5);
                LogUtil.d("SettingActivity", "CAB_SYNC failed");
                break;
	        case BACKUP_CONTACT:
	            dismiss();

	            // Backup also has messages for the contact-size limit and HTTP disconnects.
	            if (errorType != null && ErrorTypes.ERROR_SYNC_GROUP_FAILURE == errorType) {
	                toast.setText(getString(R.string.sync_group_failed));
	                toast.show();
	            } else if (errorType != null && ErrorTypes.ERROR_CONTACTSIZE_VOER == errorType) {
	                toast.setText(getString(R.string.contactsize_over));
	                toast.show();
	            } else if (errorType != null && ErrorTypes.ERROR_HTTP_DISCONNECT == errorType) {
	                toast.setText(getString(R.string.please_try_later_or_check_the_network));
	                toast.show();
	            } else {
	                toast.setText(getString(R.string.backup_failed));
	                toast.show();
	            }
	            PisaController.getInstance().setBNeedAnalysis(true);
	            NotifyActionManager.getInstence().changeContactAction(5);
	            LogUtil.d("SettingActivity", "BACKUP_CONTACT failed");
	            break;
            case RESTORE_CONTACT:
                dismiss();

                // Restore has messages for group failure and HTTP disconnect only.
                if (errorType != null && ErrorTypes.ERROR_SYNC_GROUP_FAILURE == errorType) {
                    toast.setText(getString(R.string.sync_group_failed));
                    toast.show();
                } else if (errorType != null && ErrorTypes.ERROR_HTTP_DISCONNECT == errorType) {
                    toast.setText(getString(R.string.please_try_later_or_check_the_network));
                    toast.show();           
                } else {
                    toast.setText(getString(R.string.recover_fail));
                    toast.show();
                }
                PisaController.getInstance().setBNeedAnalysis(true);
                NotifyActionManager.getInstence().changeContactAction(5);
                LogUtil.d("SettingActivity", "RESTORE_CONTACT failed");
                break;
            default:
                break;
		 }
	}
    
    /**
     * Only dismisses the dialog if it exists and is showing.
     */
    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
	
	
	
	//=================================================================================
	/**
	 * 导航条的动画显示
	 * 
	 * @param fromX
	 *            开始 X 坐标
	 * @param toX
	 *            结束 X 坐标
	 * @param duration
	 *            动画时长，为0时不做动画
	 * @param animationListener
	 */
	private void animateNavBar(int fromX, int toX,long duration, Animation.AnimationListener animationListener) {
		// One TranslateAnimation, in absolute pixels from fromX to toX, is shared by every child
		// in mContent. With an empty mContent nothing moves, but the listener is also never
		// called.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
        //0时不设置时长和插值器
		if (duration!=0) {
			animation.setDuration(duration);
			animation.setInterpolator(new LinearInterpolator());
		}
		// fillAfter keeps the children drawn at toX after the animation ends. Their layout
		// position does not change, which is why a close without animation has to clear it.
		animation.setFillAfter(true);
		animation.setAnimationListener(animationListener);
		// 移动父容器中除导航条以外的子组件
		Iterator<View> iterator = mContent.iterator();
		while (iterator.hasNext()) {
			View childView = iterator.next();
			// Each moving child is raised above the bar, which sits in the same parent and is
			// uncovered as the children slide.
			childView.bringToFront();
			childView.startAnimation(animation);
		}

	}
	/**
	 * 导航条宽度为屏幕宽度减去55dp
	 * 
	 * @return 导航条的宽度
	 */
	private int getNavbarWidth() {
		// Bar width is the display width minus 55 dp. If 55 dp converts to 110 px on a 720 px wide
		// display, the bar is 610 px.
		return getWindowManager().getDefaultDisplay().getWidth() - ImageUtil.dip2px(this, 55);
	}
	

	/**
	 * 加载父容器的所有子组件，为了通过将此容器所有的子组件左右滑动来显示导航条
	 */
	private void getParentContent() {
		// With no parent activity, mContent is left unchanged and nothing slides.
		if (null != getParent()) {
			// Uses the parent activity's content root, so everything in the parent's content area
			// moves, not just this activity's views.
			ViewGroup contentGroup = (ViewGroup) getParent().getWindow().getDecorView().findViewById(android.R.id.content);
			if (null != contentGroup) {
				mContent.clear();
				for (int i = 0; i < contentGroup.getChildCount(); i++) {
					View childView = contentGroup.getChildAt(i);
					// 所有子组件需要左右移动，需要忽略Navbar
					if (GROUP_ACTIVITY_BAR != childView.getId()) {
						mContent.add(childView);
					}
				}
				// The bar is attached to the parent's content the first time only; after that it
				// already has a parent.
				if (null == mNavbar.getParent()) {
					contentGroup.addView(mNavbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}

			} 
			else {
				LogUtil.e(TAG, "openNavigateBar: viewgroup is null");
			}
		}
	}

	
	/** 请求该菜单的Handler */
	private Handler	mHandler	= new Handler() {
		/**
		 * 在主线程中更新菜单列表
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first menu message creates the adapter and sets it on the list. Later messages
			// refill the adapter in place and only handle CREATE_LEFT_MENU.
			if (contactAdapter != null) {
				switch (msg.what) {
				case CREATE_LEFT_MENU:
					// msg.obj is expected to be a MixItemMsg, as sent by sendMessageByObjUpdate.
					if (null != msg.obj&&((MixItemMsg) msg.obj).getMenuList()!=null) {
						contactAdapter.createMenuList(((MixItemMsg) msg.obj).getMenuList());
						contactAdapter.notifyDataSetChanged();
						LogUtil.i(TAG, "handleMessage CREATE_FEEDLIST ok!! "+((MixItemMsg) msg.obj).getMenuList().size());
					}
					break;

				default:
					break;
				}
			} else {
				if (null != msg.obj&&((MixItemMsg) msg.obj).getMenuList()!=null) {
					contactAdapter = new ContactListAdapter(ContactGroupActivity.this,((MixItemMsg) msg.obj).getMenuList());
					getMixMenuListView().setAdapter(contactAdapter);
					LogUtil.i(TAG, "handleMessage init ok!! "+((MixItemMsg) msg.obj).getMenuList().size());
					
				}
			}
			// Loading ends here. If loadMenuData was called while the worker was building the
			// list, hasNewTask is still true and one more load starts.
			isLoading = false;
			if (true == hasNewTask) {
				LogUtil.i(TAG, "handleMessage hasNewTask start!!");
				loadMenuData();
			}

		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initNavigateBar creates mNavbar and the list that getParentContent and
		// initMenu use, and loadMenuData needs the list ready to receive an adapter.
		setContentView(R.layout.contact_group_main);
		container = (LinearLayout) findViewById(R.id.contact_group_container);
		initNavigateBar();
		getParentContent();//提取需要一起移动的content
		initMenu();//初始化菜单
		loadMenuData();//菜单数据提取

		ContactHelper.startFirstActivity(this);
	}



	@Override
	protected void onDestroy() {
		if (null != contactGroupBroadcastReceiver) {
			// The receiver was registered in initMenu during onCreate.
			unregisterReceiver(contactGroupBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An open bar is hidden without animation when the activity pauses, so it comes back
		// closed.
		if (getNavbarState() == NavbarState.OPENED) {
			closeNavigateBar(false);	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	
	/**
	 * 构建导航菜单列表
	 * @return
	 */

	private ArrayList<MenuItemInfo> initAllServiceList() {
		// Builds the menu on the worker thread: a "groups" title, All, this app, one entry for
		// each linked social service in a fixed order, a "contacts assistant" title, then the five
		// tool actions. Each entry's label goes in setEmailAddr and its action in setMenuType.
		ArrayList<MenuItemInfo> menuList = new ArrayList<MenuItemInfo>();
		
		
		MenuItemInfo allGroupName = new MenuItemInfo();
		allGroupName.setMenuTitle(getString(R.string.groups));

		menuList.add(allGroupName);
		
		MenuItemInfo allContacts = new MenuItemInfo();
		allContacts.setEmailAddr(getString(R.string.contact_all));
		allContacts.setMenuType("all_tag");
		allContacts.setSnsImg(R.drawable.contact_sidebar_ico_all);
		menuList.add(allContacts);
		
		MenuItemInfo umsContacts = new MenuItemInfo();
		umsContacts.setEmailAddr(getString(R.string.app_name));
		umsContacts.setMenuType("ums_tag");
		umsContacts.setSnsImg(R.drawable.ico_mgf64);
		menuList.add(umsContacts);
		
		// Each entry below is added only if its service identifier is in the linked list.
		List<String> snsLinkedService = SNSManager.getInstence().getLinkedSNS();
		if(snsLinkedService.contains("mail.ru.im")){
			MenuItemInfo agentFriends = new MenuItemInfo();
			agentFriends.setEmailAddr(getString(R.string.sns_mail_ru));
			agentFriends.setMenuType("agent_tag");
			agentFriends.setSnsImg(R.drawable.ico_48);
			menuList.add(agentFriends);
		}
		
		if(snsLinkedService.contains("facebook")){
			MenuItemInfo facebookFriends = new MenuItemInfo();
			facebookFriends.setEmailAddr(getString(R.string.sns_facebook));
			facebookFriends.setMenuType("facebook_tag");
			facebookFriends.setSnsImg(R.drawable.ico_facebook48);
			menuList.add(facebookFriends);
		}
		
		if(snsLinkedService.contains("googletalk")){
			MenuItemInfo googleTalkFriends = new MenuItemInfo();
			googleTalkFriends.setEmailAddr(getString(R.string.sns_google_talk));
			googleTalkFriends.setMenuType("google_talk_tag");
			googleTalkFriends.setSnsImg(R.drawable.ico_talk48);
			menuList.add(googleTalkFriends);
		}
		
		if(snsLinkedService.contains("icq.im")){
			MenuItemInfo icqFriends = new MenuItemInfo();
			icqFriends.setEmailAddr(getString(R.string.icq_chat));
			icqFriends.setMenuType("icq_tag");
			icqFriends.setSnsImg(R.drawable.ico_icq48);
			menuList.add(icqFriends);
		}
		
		if(snsLinkedService.contains("odnoklassniki")){
			MenuItemInfo odnoklassnikiFriends = new MenuItemInfo();
			odnoklassnikiFriends.setEmailAddr(getString(R.string.sns_odn));
			odnoklassnikiFriends.setMenuType("odnoklassniki_tag");
			odnoklassnikiFriends.setSnsImg(R.drawable.ico_od48);
			menuList.add(odnoklassnikiFriends);
		}
		
		if(snsLinkedService.contains("vkontakte")){
			MenuItemInfo vkontakteFriends = new MenuItemInfo();
			vkontakteFriends.setEmailAddr(getString(R.string.vkon));
			vkontakteFriends.setMenuType("vkontakte_tag");
			vkontakteFriends.setSnsImg(R.drawable.ico_b48);
			menuList.add(vkontakteFriends);
		}
		
		MenuItemInfo contactAssistant = new MenuItemInfo();
		contactAssistant.setMenuTitle(getString(R.string.contacts_assistant));

		menuList.add(contactAssistant);
		
		MenuItemInfo backupContacts = new MenuItemInfo();
		backupContacts.setEmailAddr(getString(R.string.backup));
		backupContacts.setMenuType("backup_tag");
		backupContacts.setSnsImg(R.drawable.add_services_ico_blackup36);
		// Backup, recover and refresh do not open another screen, and those are the entries that
		// hide the right arrow.
		backupContacts.setHideRightArrow(true);
		menuList.add(backupContacts);
		
		MenuItemInfo revoverContacts = new MenuItemInfo();
		revoverContacts.setEmailAddr(getString(R.string.contact_recover));
		revoverContacts.setMenuType("contact_recover_tag");
		revoverContacts.setSnsImg(R.drawable.add_services_ico_restore36);
		revoverContacts.setHideRightArrow(true);
		menuList.add(revoverContacts);
		
		MenuItemInfo mergeContactsContacts = new MenuItemInfo();
		mergeContactsContacts.setEmailAddr(getString(R.string.Setting_MergeContact));
		mergeContactsContacts.setMenuType("merge_contacts_tag");
		mergeContactsContacts.setSnsImg(R.drawable.add_services_ico_merge36);
		mergeContactsContacts.setMergeContactsImg(R.drawable.merger_flag);
		menuList.add(mergeContactsContacts);
		
		MenuItemInfo sourceOfContacts = new MenuItemInfo();
		sourceOfContacts.setEmailAddr(getString(R.string.Setting_SelectData));
		sourceOfContacts.setMenuType("source_of_contacts_tag");
		sourceOfContacts.setSnsImg(R.drawable.add_services_ico_source36);
		menuList.add(sourceOfContacts);
		
		MenuItemInfo refreshContacts = new MenuItemInfo();
		refreshContacts.setEmailAddr(getString(R.string.sns_more_refush));
		refreshContacts.setMenuType("refresh_tag");
		refreshContacts.setSnsImg(R.drawable.contact_sidebar_ico_refresh);
		refreshContacts.setHideRightArrow(true);
		menuList.add(refreshContacts);
		
		return menuList;
	}

	
	
	/**
	 * 初始化菜单的点击事件、广播接收和返回键处理
	 */
	
	private void initMenu() {

		// Registers the menu click listener, the open-menu broadcast and a back-key hook in
		// MainFrameActivity. It also creates the progress dialog without showing it, so
		// tipDialog's progressDialog.isShowing() never sees null.
		getMixMenuListView().setOnItemClickListener(this);

		IntentFilter intentFilterRefresh = new IntentFilter(
				"open_contact_group_menu");
		registerReceiver(contactGroupBroadcastReceiver, intentFilterRefresh);
        //处理back事件
		MainFrameActivity.getInstance().setContactGroupOnkeyDown(new MixCallBack() {
            
            @Override
            public void onMixKeyDown(int keyCode, KeyEvent event) {
                // Key events handed on by MainFrameActivity go to this activity's own back
                // handling.
                ContactGroupActivity.this.onKeyDown(keyCode, event);
                
            }
        });
        showProgressDialog("");
	}

	/** 导航条宽度 */
	private int mNavBarWidth;
	/** 保存旧的输入法显示状态 */
	private int mOldSoftInputMode;
	/** 导航条 */
	private ViewGroup mNavbar;
	/**
	 * 初始化导航条，并支持手势操作
	 */
	private void initNavigateBar() {
		// The width is computed once; openNavigateBar and onScroll use it as the fully open
		// offset.
		mNavBarWidth = getNavbarWidth();
		mNavbar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.contact_navigate_bar, null);
		// The bar starts INVISIBLE and detached; openNavigateBar or the first horizontal onScroll
		// shows it.
		mNavbar.setVisibility(View.INVISIBLE);
		mNavbar.setId(GROUP_ACTIVITY_BAR);

		gestureDetector = new GestureDetector(new ScrollGestureListener());

		// Touches on the bar's empty area are always consumed. An ACTION_UP with no drag closes
		// the bar, and every event is also fed to innerTouchEvent so the bar can be dragged closed
		// from here.
		View emptyView = mNavbar.findViewById(R.id.empty);
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					// currentX equal to lastX means nothing moved since the bar last settled.
					if (currentX == lastX) {
						// 单纯的点击屏幕，关闭导航条
						closeNavigateBar(true);	
					}

				}
				innerTouchEvent(event);
				return true;
			}
		});
	

		contactMenuListView = (ListView) mNavbar.findViewById(R.id.contact_listview);
		// 菜单列表宽度与导航条宽度保持一致
		final View holderView = getMixMenuListView();
		final int width = getNavbarWidth();
		// Before layout getWidth() returns 0, so the list normally gets explicit params here to
		// match the bar width.
		if (holderView.getWidth() != width) {
			LogUtil.i(TAG, "Original holder width: "
							+ holderView.getWidth() + ", new width: "
							+ width);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			holderView.setLayoutParams(layoutParams);
			holderView.requestLayout();
		}
		// Uses the application context, so the toast does not hold this activity.
		toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_SHORT);
	}
	
	/** 上一次的X坐标 */
	private int lastX;
	/** 当前X坐标 */
	private int currentX;
	private GestureDetector gestureDetector;

	
	/**
	 * Set by onFling during a horizontal drag when the speed passes the system minimum, and
	 * cleared on every ACTION_UP.
	 */
	private boolean fling;
	/**
	 * 内部触碰事件
	 * 
	 * @param event
	 * @return
	 */
	private boolean innerTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first; this method only handles the release.
		boolean used = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (currentX != lastX) {
				LogUtil.i(TAG, "ACTION_UP, currentX: " + currentX + ", lastX: " + lastX);
				boolean tryToClose = false;
				// A fling, or a drag of at least 100 dp, switches the bar to the other state;
				// anything shorter returns it to where it started. If 100 dp is 200 px: bar closed
				// (lastX 0), drag to 80 → tryToClose, so it closes again; drag to 250 → it opens.
				// Bar open at 610, drag back to 500 (110 < 200) → it reopens.
				if (fling || Math.abs(currentX - lastX) >= ImageUtil.dip2px(RalroVikDroid.getContext(), 100)) {// 快速滑动或滑动距离达到阈值
					tryToClose = false;
				} else {
					tryToClose = true;
				}
				// 未达到阈值时回到起始状态，否则切换到另一状态
				if (lastX == 0 && tryToClose || lastX != 0 && !tryToClose) {
					closeNavigateBar(true);
				} else {
					openNavigateBar();
				}
				// 停止所有事件
				event.setAction(MotionEvent.ACTION_CANCEL);
				used = false;
			}
			// Any horizontal drag also cancels the release, even one that never moved currentX,
			// for example one pushed against the 0 or full-width limit.
			if (horSlideDirection == HorizontalSlideDirection.RIGHT) {
				// 停止所有事件
				event.setAction(MotionEvent.ACTION_CANCEL);
				used = false;
			} else if (horSlideDirection == HorizontalSlideDirection.LEFT) {
				// 停止所有事件
				event.setAction(MotionEvent.ACTION_CANCEL);
				used = false;
			}
			fling = false;
			// Gesture state is reset only here, so one gesture's classification lasts until the
			// finger lifts.
			setScrollState(ScrollState.NONE);
			setHorSlideDirection(HorizontalSlideDirection.NONE);
			break;

		default:
			break;
		}
		return used;
	}
	class ScrollGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = true;
			LogUtil.i(TAG, "onFling");
			// A fling counts only when the current gesture is already horizontal.
			if (scrollState != ScrollState.HORIZONTAL) {
				result = false;
			} else if (Math.abs(velocityX) > ViewConfiguration.get(
					ContactGroupActivity.this).getScaledMinimumFlingVelocity()) {//超过系统最小fling速度
				fling = true;
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean result = false;
			if (scrollState == ScrollState.NONE) {
				LogUtil.i(TAG, "sState: " + scrollState + ", dxX: " + distanceX
								+ ", dY: " + distanceY + ", e1: " + e1
								+ ", e2: " + e2);
			}
			if (scrollState != ScrollState.VERTICAL) {
				
				if (scrollState == ScrollState.NONE) {
					// The first scroll callback classifies the gesture. It is horizontal when
					// distanceY is 0 or |dx/dy| > 2: dx 9, dy 3 gives 3, horizontal; dx 4, dy 3
					// gives 1.33, vertical, and every later scroll in that gesture is ignored.
					if(distanceY == 0 || Math.abs(distanceX / distanceY) > 2) {//横纵位移比例
						setScrollState(ScrollState.HORIZONTAL);
					} else {
						setScrollState(ScrollState.VERTICAL);
						return result;
					}
				}
				
				// A positive distanceX means the finger moved left, which closes the bar.
				if (distanceX > 0) {
					setHorSlideDirection(HorizontalSlideDirection.LEFT);
				} else {
					setHorSlideDirection(HorizontalSlideDirection.RIGHT);
				}
				// mContent is empty after a close, so the first horizontal drag collects the views
				// to move.
				if (mContent.isEmpty()) {
					getParentContent();//提取需要一起移动的content
				}
				if (mNavbar.getVisibility() != View.VISIBLE) {
					mNavbar.setVisibility(View.VISIBLE);
				}
				// Subtracting distanceX follows the finger: a 10 px move to the right gives
				// distanceX -10, so the offset grows by 10.
				int toX = currentX - (int) distanceX;
				// Steps that would leave 0..mNavBarWidth are dropped whole, not clamped. With
				// currentX 605 and width 610, a +10 step is skipped and currentX stays 605.
				if (toX >= 0 && toX <= mNavBarWidth) {//限定移动范围在0到导航条宽度之间
					animateNavBar(currentX, toX,0, null);//不做动画，直接移动
					currentX = toX;
				}
				// Returning true makes dispatchTouchEvent swallow the move so the content below
				// does not scroll.
				result = true;
			}
			return result;
		}
	}
	
	/**
	 * Direction of the latest horizontal scroll step; innerTouchEvent reads it on release to
	 * cancel the event, then sets it back to NONE.
	 */
	private HorizontalSlideDirection horSlideDirection = HorizontalSlideDirection.NONE;
	enum HorizontalSlideDirection {
		NONE,
		LEFT,
		RIGHT
	}

	public enum NavbarState {
		CLOSED,
		OPENED;
	}
	/**
	 * 对横向和纵向进行分析
	 */
	enum ScrollState {
		HORIZONTAL,
		NONE,
		VERTICAL;
	}
	/**
	 * NONE until the first scroll step of a gesture, then HORIZONTAL or VERTICAL until ACTION_UP.
	 */
	private ScrollState scrollState = ScrollState.NONE;
	
	private void setScrollState(ScrollState scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 加载左边的menu，并处理status和数据更新
	 */
	private void loadMenuData() {
		// The request is recorded before the isLoading check. A call that comes while a load is
		// running leaves hasNewTask true, and mHandler starts one more load when the current one
		// ends.
		hasNewTask = true;
		if (false == isLoading) {
			isLoading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Cleared when the worker starts, so only requests made after this point cause
					// a reload.
					hasNewTask = false;
					MixItemMsg temMixMsg = new MixItemMsg();
					// Built off the main thread; the result reaches the UI only through mHandler.
					temMixMsg.setMenuList(initAllServiceList());
					sendMessageByObjUpdate(CREATE_LEFT_MENU, temMixMsg);
				}
			}).start();
		}
	}


	/**
	 * 向UI线程发送更新菜单的Message
	 */
	private void sendMessageByObjUpdate(int whatId, MixItemMsg obj) {
		Message message = new Message();
		message.what = whatId;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	@Override
    protected void startGA() {
        GAHelper.getInstance().activityStart(this);
    }
    
    @Override
    protected void stopGA() {
        GAHelper.getInstance().activityStop(this);
    }

    
    /**
     * Builds the confirm dialog; flag is both its title and the key for what the positive button
     * does. Only the backup and recover titles start work, and cancel does nothing.
     */
    private Dialog tipDialog(final String flag,String message){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(flag).
                setMessage(message).
                setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        if(flag.equals(getResources().getString(R.string.backup))){
                            
                             // The sync settings are set the same way for backup and restore; the
                             // result callbacks turn analysis back on.
                             SettingIpUtils.getInstance(RalroVikDroid.getContext()).setNeedSync(true);
                             PisaController.getInstance().setBStopCompare(false);
                             PisaController.getInstance().setBNeedAnalysis(false);
                            
                             // This activity is passed as its ActionHandlerListener, matching the
                             // actionSuccess/actionFailure handlers above.
                             SyncContactManager.getInstence().backupContact(ContactGroupActivity.this,SyncContactManager.SYNC_SERVER_TYPE_CAB);

                            // progressDialog is never null here because initMenu created it.
                            if (false == progressDialog.isShowing()) {
                                showProgressDialog(
                                        getResources().getString(R.string.backup_contact)).show();
                            }
                            
                        }else if(flag.equals(getResources().getString(R.string.recover))){
                            
                             SettingIpUtils.getInstance(RalroVikDroid.getContext()).setNeedSync(true);
                             PisaController.getInstance().setBStopCompare(false);
                             PisaController.getInstance().setBNeedAnalysis(false);
                            
                             SyncContactManager.getInstence().restoreContact(ContactGroupActivity.this,SyncContactManager.SYNC_SERVER_TYPE_CAB);

                            if (false == progressDialog.isShowing()) {
                                showProgressDialog(
                                        getResources().getString(R.string.setting_recover))
                                                .show();
                            }
                        }
                    }

                }).
                setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).
                create();
        return alertDialog;
    }

}
