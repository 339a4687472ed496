/*
 * Drives the settings screen: a profile header with name, number, sex icon and head image, a list
 * of linked third-party IM and SNS accounts, online and offline buttons, and rows that open
 * sub-settings screens. The account list is built off the main thread by LoadServicesThread
 * through getServices and applied on the main thread through refreshThirdService. Reloads are
 * started by onResume, by the two broadcast receivers registered in onCreate, by setStatusChanged
 * and by the action callbacks. onActivityResult sets flags that the next onResume reads and
 * resets. Sign-out and exit both stop background services, and exit also ends the process.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.IMProfileActivity;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.ListItemEntity;
import com.ralrovik.ums.more.setting.ui.MessageManagementActivity;
import com.ralrovik.ums.more.setting.ui.PersonalActivity;
import com.ralrovik.ums.more.setting.ui.SecuritySettingActivity;
import com.ralrovik.ums.more.setting.ui.SettingAboutActivity;
import com.ralrovik.ums.more.setting.ui.SettingContactActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.sns.model.ThirdServiceBean;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CreateListItem;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.SnsStatusChangedListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppLogic;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager.ThridServiceType;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * More设置Activity
 **/
public class SettingsActivity extends BaseActivity implements
				ActionHandlerListener,SnsStatusChangedListener,OnClickListener {

	/**
	 * Log tag passed to LogUtil in this class.
	 */
	public static final String TAG = "SettingsActivity";
	
	/**
	 * Values of the "synctype" extra compared in snycProfileReceiver: SYNC_SNS, SYNC_IM and
	 * KICKOFF_MAILRU reload the account list, SYNC_PROIFLE reloads the profile header, and
	 * SYNC_EMAIL only writes an empty log line.
	 */
	public static final String SYNC_SNS = "sync_sns";
	public static final String SYNC_IM = "sync_im";
	public static final String SYNC_EMAIL = "sync_email";
	public static final String SYNC_PROIFLE = "sync_profile";
	public static final String KICKOFF_MAILRU = "kickoff_mailru";
	
	
	/**退出菜单**/
	private static final int MENU_EXIT = 0;

	/**
	 * Broadcast by loginOut and by the exit confirmation, in both cases after the
	 * "com.ralrovik.action.finish" broadcast and after the login flag is set to false.
	 */
	private static final String SIGNOUT = "com.ralrovik.action.widget.signout";
	
	private Date preDate;
	private TextView titleTxt;
	private Button leftBtn;
	/**
	 * Read from the "ConversationPageTag" extra in init; it decides whether the title's back
	 * button is shown and whether the Back key uses default handling or jumps to the home screen.
	 */
	private boolean isConversationTag;
	private View switchlayout;
	private View imtitle;
	private View mRlAbout;
	
	private LinearLayout imlayout;
	private View headLayout;
	private ImageView headIV;
	private TextView nameTV;
	private View progeressText;
	private TextView tvNumber;
	private MyProfile myProfile;
	private ProgressBar progressBar;
	private Button onlineBTN;
	private Button offlineBTN;
	/**
	 * Set by toogleOffOrON together with disabling both buttons; it is cleared and the buttons
	 * re-enabled only when an IM_BIND_THIRD_ACCOUNT or IM_LOGOUT_IM result reaches actionSuccess
	 * or actionFailure.
	 */
	private boolean isOnOrOffLoading = false;
	private View widgetScroll;
	private View addLayout;
	private View addtips;
	
	private View mRlMessagesManagement;
	private View mRlSettingPrivacy;
	private View mRlSettingSecurity;
	private View mRlBalance;
	private View signOutLayout;
	private View moresplite;
	private ImageView mSexImageView;
	
	/**
	 * Non-cancellable "logging out" dialog from createLogoutRunning; isLogOutDialog is the
	 * sign-out confirmation. onDestroy dismisses both if showing.
	 */
	private Dialog logOutDialog = null;
	private Dialog isLogOutDialog = null;
	
	public static final int FROMIMPROFILE = 11;
	public static final int FROMSNSPROFILE = 12;
	/**
	 * Set in onActivityResult after returning from an IM or SNS profile screen; onResume reads
	 * them to pick the reload type and then resets both to false.
	 */
	private boolean isFromIMUnbind = false;
	private boolean isFromSNSUnbind = false;
	/**
	 * True only between onResume and onPause, so a vk_unavailable broadcast arriving while the
	 * screen is in the background shows no dialog.
	 */
	private boolean isAction = false;
	/**
	 * Assigned by both exitDialog and createExitDialog, so it holds whichever confirmation was
	 * built last; onDestroy dismisses it if showing.
	 */
	private AlertDialog mDialog = null;
	
	/**监听组件click 事件**/
	private OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the row's left label as the account title; an empty title does nothing. The
			// Odnoklassniki and Facebook SNS titles are swapped for their chat titles, so tapping
			// either row goes through the IM lookup in startAccountInfoActivity.
			TextView leftText = (TextView) v.findViewById(R.id.list_item_left_txt);
			String title = leftText.getText().toString();
			if(!StringUtil.isNullOrEmpty(title)){
				/*跳转至第三方账号页面*/
				String odChat = RalroVikDroid.getContext().getString(R.string.odnoklass_chat);
				String odSns = RalroVikDroid.getContext().getString(R.string.sns_odn);
				String facebookChat = RalroVikDroid.getContext().getString(R.string.sns_facebook_chat);
				String facebookSns = RalroVikDroid.getContext().getString(R.string.sns_facebook);
				if(odSns.equals(title)){
					title = odChat;
				}else if(facebookSns.equals(title)){
					title = facebookChat;
				}
				startAccountInfoActivity(title);
			}
		}
	}; 
	/**
	 * A profile-change broadcast reloads the header; a vk_unavailable broadcast shows the VK
	 * notice only while resumed and while the stored VK flag is still set.
	 */
	private BroadcastReceiver profileBroadCastReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.ralrovik.action.ums_profilechange".equals(intent.getAction()))
			{
				loadProfile();
			}else if("com.megfon.ums.vk_unavailable".equals(intent.getAction())){
				if(isAction){
					boolean needShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkUnavailableNotification();
					if(needShowNotification){
						showNotificationVkUnavailable();
					}
				}
			}
		}
	};
	
	/** 第三方绑定发生改变时 ，接收的广播类 */
	private BroadcastReceiver snycProfileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both the SNS and the IM case reload with SNSANDIM, and a non-ALL reload refreshes
			// the rows but neither reveals the scroll view nor hides the progress bar.
			String type = intent.getStringExtra("synctype");
			if (SYNC_SNS.equals(type)) {
				ThridServiceType[] serviceTypes = { ThridServiceType.SNSANDIM };
				new LoadServicesThread(serviceTypes).start();
			} else if (SYNC_IM.equals(type)) {
				ThridServiceType[] imtypes = { ThridServiceType.SNSANDIM };
				new LoadServicesThread(imtypes).start();
			} else if (SYNC_EMAIL.equals(type)) {
				Log.i("", "");
			} else if (SYNC_PROIFLE.equals(type)) {
				loadProfile();
			}else if(KICKOFF_MAILRU.equals(type)){
				// "kicktype" is used as a key into IM_TITLE_MAP, and the resulting string resource
				// is formatted into agent_kickoff for a short toast. Without the extra, no toast
				// is shown, but the list still reloads.
				String kickType = intent.getStringExtra("kicktype");
				if(kickType != null){
					kickType = getString(R.string.agent_kickoff, getString(SNSManager.getInstence().IM_TITLE_MAP.get(kickType)));
					Toast.makeText(RalroVikDroid.getContext(), kickType, Toast.LENGTH_SHORT).show();
				}
				ThridServiceType[] serviceTypes = { ThridServiceType.SNSANDIM };
				new LoadServicesThread(serviceTypes).start();
			}
		}
	};
	
	/**
	 * Sets the loaded bitmap on the target ImageView only when it is non-null. The default-image
	 * callback is empty, so the view keeps whatever drawable it already had.
	 */
	private class MyprofileImageCallback implements IImageCallBack{
		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			if (bitmap != null) {
				ImageView imageView = (ImageView) widget;
				imageView.setImageBitmap(bitmap);
			}
		}
		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		
		// init must run first: setListner, showProgressDialog and loadProfile all use the views it
		// looks up.
		init();
		setListner();
		// The progress bar stays visible until an ALL-type LoadServicesThread hides it; on a first
		// start, the plain branch of onResume supplies that reload.
		showProgressDialog();
		loadProfile();
		
		//注册Profile数据改变时的广播
		IntentFilter profilefilter = new IntentFilter("com.ralrovik.action.ums_profilechange");
		profilefilter.addAction("com.megfon.ums.vk_unavailable");
		// Both receivers stay registered for the whole lifetime of the activity, including while
		// paused, and are unregistered in onDestroy.
		registerReceiver(profileBroadCastReceiver,profilefilter);
		IntentFilter syncprofilefilter = new IntentFilter("com.ralrovik.syncprofle.notify");
		registerReceiver(snycProfileReceiver, syncprofilefilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAction = true;
		// Returning from an IM profile reloads with IMSERVICE, returning from an SNS profile uses
		// SNSANDIM, and any other resume uses ALL. getServices always builds the full list, so the
		// type only decides whether the scroll view is shown and the progress hidden.
		if(isFromIMUnbind){
			ThridServiceType[] serviceTypes = { ThridServiceType.IMSERVICE };
			new LoadServicesThread(serviceTypes).start();
		}else if(isFromSNSUnbind){
			ThridServiceType[] serviceTypes = { ThridServiceType.SNSANDIM };
			new LoadServicesThread(serviceTypes).start();
		}else{
			ThridServiceType[] serviceTypes = { ThridServiceType.ALL };
			new LoadServicesThread(serviceTypes).start();
		}
		// Reset so that the next resume without an activity result reloads with ALL.
		isFromSNSUnbind = false;
		isFromIMUnbind = false;
		// Registered on every resume and removed in onPause, so state callbacks reach this screen
		// only while it is in the foreground.
		NotifyActionManager.getInstence().setStateListener(this);
		
		LoginFlowManager.getInstance(RalroVikDroid.getContext()).myprofileGetBindinfo();
		stopTiming("MyProfile");
		boolean needShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkUnavailableNotification();
		if(needShowNotification){
			showNotificationVkUnavailable();
		}
		// The OD notice needs both the flow manager's request and the "not yet shown" flag. If a
		// VK dialog already exists, showNotificationOd creates the OD dialog but does not show it;
		// the VK confirm handler later calls it again.
		boolean needShoeOdUnavailable = LoginFlowManager.getInstance(RalroVikDroid.getContext()).odNeedShowNotification();
		if(needShoeOdUnavailable){
			boolean hadShowOdNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getOdHadShowNotification();
			if(!hadShowOdNotification){
				showNotificationOd();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On RESULT_OK the account rows are removed at once; the reload started by the following
		// onResume fills them again.
		case FROMIMPROFILE:
			if(resultCode == RESULT_OK){
				imlayout.removeAllViews();
			}
			isFromIMUnbind = true;
			break;
		case FROMSNSPROFILE:
			if(resultCode == RESULT_OK){
				imlayout.removeAllViews();
			}
			isFromSNSUnbind = true;
			break;
		default:
			break;
		}
	}
	
	private void setListner() {
		headLayout.setOnClickListener(this);
		onlineBTN.setOnClickListener(this);
		offlineBTN.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		signOutLayout.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		mRlMessagesManagement.setOnClickListener(this);
		mRlSettingPrivacy.setOnClickListener(this);
		mRlSettingSecurity.setOnClickListener(this);
		mRlBalance.setOnClickListener(this);
		mRlAbout.setOnClickListener(this);
		findViewById(R.id.setting_system).setOnClickListener(this);
		findViewById(R.id.setting_contacts_assistant).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Shared intent for the setClass branches; the profile and add-account branches build
		// their own intents.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.smain_person:
			Intent intent3 = new Intent(this, MyUMSProfileEditActivity.class);
			startActivity(intent3);
			break;
		
		/*IM上线*/
		case R.id.onlineBTN:
			// 0 requests online and 1 requests offline in toogleOffOrON.
			toogleOffOrON(0);
			break;

		/*IM下线*/
		case R.id.offlineBTN:
			toogleOffOrON(1);
			break;

		/*添加账号*/
		case R.id.addLayout:
			intent = new Intent(this, AddNewServiceActivity.class);
			startActivity(intent);
			break;

		/*留言管理*/
		case R.id.rl_messages_management:
			intent.setClass(this, MessageManagementActivity.class);
			startActivity(intent);
			break;

		/*隐私设置*/
		case R.id.rl_setting_privacy:
			intent.setClass(this, PersonalActivity.class);
			startActivity(intent);
			break;

		/*安全设置*/
		case R.id.rl_setting_security:
			intent.setClass(this, SecuritySettingActivity.class);
			startActivity(intent);
			break;

		/*余额查询*/
		case R.id.rl_balance:
			intent.setClass(this, BalanceActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_system:
			intent.setClass(this, SettingSystemActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_contacts_assistant:
			intent.setClass(this, SettingContactActivity.class);
			startActivity(intent);
			break;

		/*关于*/
		case R.id.rl_about:
			intent.setClass(this, SettingAboutActivity.class);
			startActivity(intent);
			break;

		/*退出*/
		case R.id.setting_sign_out:
			// Only asks for confirmation; the logout itself starts from the dialog's positive
			// button.
			isLogOutDialog = createExitDialog();
			isLogOutDialog.show();
			break;

		case R.id.title_left_btn:
			// This button is visible only when isConversationTag is set.
			finish();
			break;
		}
	}
	
	private void refreshThirdService(List<ListItemEntity> allservices) {
		// Rows are cleared first so that repeated refreshes never stack duplicates. A null or
		// empty list hides the section title, the online/offline switch and the list itself.
		imlayout.removeAllViews();
		if(allservices == null || allservices.size()<=0){
			imtitle.setVisibility(View.GONE);
			switchlayout.setVisibility(View.GONE);
			imlayout.setVisibility(View.GONE);
		}else{
			// The online/offline switch is shown only when SNSManager reports at least one IM
			// service, even if the list contains SNS entries.
			if(SNSManager.getInstence().getIMService() != null && SNSManager.getInstence().getIMService().size()>0){
				switchlayout.setVisibility(View.VISIBLE);
			}else{
				switchlayout.setVisibility(View.GONE);
			}
			imtitle.setVisibility(View.VISIBLE);
			imlayout.setVisibility(View.VISIBLE);
			// CreateListItem builds one myproifle_im_item row per entity, and each row uses
			// menuClickListener.
			CreateListItem.setAdapter(this, R.layout.myproifle_im_item, 
					imlayout, allservices, menuClickListener,true);
		}
	}
	
	class DelDataBaseRunnable implements Runnable {

		private List<String> delList;

		DelDataBaseRunnable(List<String> delList) {
			this.delList = delList;
		}

		@Override
		public void run() {

			for (int i = 0; i < delList.size(); i++) {
				String snstype = delList.get(i);
				if ("facebook".equals(snstype)) {
					SNSManager.getInstence().removeLinkedService(
							"facebook.im");
					ThirdServiceUserAccountDbHelper.getInstance(
							RalroVikDroid.getContext()).delThirdAccountInfoByType(
							"facebook.im");
				}
				// 删除SnsIcoUtils中的关于该账号信息
				SnsIcoUtils.getInstance(RalroVikDroid.getContext())
						.setUrlByUserid("pre_" + snstype, "");
				SnsIcoUtils.getInstance(RalroVikDroid.getContext())
						.setUrlByUserid("next_" + snstype, "");

				// 删除该类型的好友信息
				ThirdServiceFriendDbHelper.getInstance(
						RalroVikDroid.getContext()).deleteFriendByType(
						snstype);
				// 删除linkInfo表关于该账号的数据信息
				ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
						.unLinkThirdFriendByType(snstype);
				// 删除该类型的feed数据
				FeedListDbHelper.getInstance().delFeedByType(snstype);
				// 更新联系人关于该类型的关联信息
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.updateContactLinkInfos(snstype);
			}
			NotifyActionManager.getInstence().changeContactAction(5);

			// 通知刷新列表
			MixHelper.unBindService();
		}
	}
	
	
	/**
	 * get service from dbHelper
	 * @param serviceType
	 * @return
	 */
	private List<ListItemEntity> getServices(SNSManager.ThridServiceType serviceType){
		// Walks the linked names from SnsStatusUtils in their order, finds each name's icon in the
		// linked-SNS map, and skips names that are null or have no icon. The status message may be
		// null. The result is never null; it is empty when nothing is linked.
		LogUtil.d(TAG,">>>>>>>>>>>>>>>getServices<<<<<<<<<<<<<<");
		List<ListItemEntity> resultList = new ArrayList<ListItemEntity>();
		ThirdServiceBean thirdBean = SnsStatusUtils.allServiceBean(this);
		if(thirdBean.getLinkedSNSName().size() > 0){
			for (int i = 0; i < thirdBean.getLinkedSNSName().size(); i++) {
				String itemName = thirdBean.getLinkedSNSName().get(i);
				if(itemName != null){
					Integer leftImg = thirdBean.getLinkedSNS().get(itemName);
					if(leftImg != null){
						String statusMessage = thirdBean.getMessage().get(itemName);
						ListItemEntity listItem = new ListItemEntity(itemName, leftImg,
								R.drawable.rcs_nextpage,statusMessage);
						resultList.add(listItem);
					}
				}
			}	
			return resultList;
		}
		return resultList;
	}
	
	
	/**
	 * form single account list item,open the profile activity
	 * @param accountTitle
	 */
	private void startAccountInfoActivity(String accountTitle){
		// Title lookup first tries an IM type; if none is found, it tries an SNS type. A title
		// that resolves to an IM type missing from the IM service list opens nothing and does not
		// fall back to the SNS lookup.
		String snsType = SnsStatusUtils.getThirdServiceTypeByTitle(accountTitle,this);
		if(!StringUtil.isNullOrEmpty(snsType)){
			SNSManager snsManager = SNSManager.getInstence();
			if (snsManager.getIMService().contains(snsType)) {
				// facebook.im and odnoklassniki.im open the SNS profile screen with their base
				// type plus "is_im_profile" and request FROMSNSPROFILE; every other IM type opens
				// IMProfileActivity with FROMIMPROFILE.
				if("facebook.im".equals(snsType)){
					Intent intent = new Intent(this,SnsProfileActivity.class);
					intent.putExtra("sns_type", "facebook");
					intent.putExtra("is_im_profile", "facebook.im");
					startActivityForResult(intent, FROMSNSPROFILE);
				}else if("odnoklassniki.im".equals(snsType)){
					Intent intent = new Intent(this,SnsProfileActivity.class);
					intent.putExtra("sns_type", "odnoklassniki");
					intent.putExtra("is_im_profile", "odnoklassniki.im");
					startActivityForResult(intent, FROMSNSPROFILE);
				}else{
					Intent intent = new Intent(this,IMProfileActivity.class);
					intent.putExtra("sns_type", snsType);
					startActivityForResult(intent, FROMIMPROFILE);
				}
			}
		}else{
			snsType = SnsStatusUtils.getSnsTypeBytitle(accountTitle,this);
			if(!StringUtil.isNullOrEmpty(snsType)){
				SNSManager snsManager = SNSManager.getInstence();
				// An SNS type opens its profile only if SNSManager lists it among the SNS
				// services.
				if (snsManager.getSNSService().contains(snsType)) {
					Intent intent = new Intent(this,SnsProfileActivity.class);
					intent.putExtra("sns_type", snsType);
					startActivityForResult(intent, FROMSNSPROFILE);
				}
			}
		}
	}
	
	private void loadProfile() {
		// The photo data is dropped from the loaded profile; the header image comes from
		// showHeadImage, which is keyed by the user id.
		myProfile = MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile();
		if (myProfile != null) {
			myProfile.setPhotoBase(null);
		}
		showHeadImage();
		if (myProfile != null) {
			if(!StringUtil.isNullOrEmpty(myProfile.getDisplayName())){
				nameTV.setText(myProfile.getDisplayName());
			}else{
				nameTV.setText(getString(R.string.no_set_nickname_tip));
			}
			if(!StringUtil.isNullOrEmpty(myProfile.getUserAccount())){
				tvNumber.setText(myProfile.getUserAccount());
			}else{
				// Fallback to the logged-in account number, prefixed with "+7" when missing, e.g.
				// "12345" becomes "+712345" while "+712345" is kept as is. An empty number leaves
				// the text unchanged.
				String number = AASManager.getInstence().getUserInfo().getUserAccount();
				if(!StringUtil.isNullOrEmpty(number))
				{
					if(!number.startsWith("+7")){
						tvNumber.setText("+7"+number);
					}else{
						tvNumber.setText(number);
					}
				}
			}

			// A null sex leaves the icon untouched; any value other than Male or Female clears it.
			if (myProfile.getSex() != null) {
				if (Person.Sex.Male == myProfile.getSex()) {
					mSexImageView.setImageResource(R.drawable.sex_man);
				} else if (Person.Sex.Female == myProfile.getSex()) {
					mSexImageView.setImageResource(R.drawable.sex_women);
				} else {
					mSexImageView.setImageDrawable(null);
				}
			}
		} else {
			// With no stored profile, the header shows the placeholder name, no sex icon and the
			// account number from AASManager, formatted the same way as above.
			nameTV.setText(getString(R.string.no_set_nickname_tip));
			mSexImageView.setImageDrawable(null);
			String number = AASManager.getInstence().getUserInfo().getUserAccount();
			if(!StringUtil.isNullOrEmpty(number))
			{
				if(!number.startsWith("+7")){
					tvNumber.setText("+7"+number);
				}else{
					tvNumber.setText(number);
				}
			}
		}
	}
	
	private void showHeadImage(){
		// The request is keyed by the user id and "ums", with a square decorator whose side is 120
		// dp converted to pixels by ImageUtil.dip2px. Caching is turned off for this request, and
		// the result arrives through MyprofileImageCallback.
		HeadImageInfo imageInfo = new HeadImageInfo(AASManager.getInstence().getUserInfo().getUserid(), "ums");
		int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 120.0F);
		imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 8));
		imageInfo.setNeedCache(false);
		
		imageInfo.setCallback(new MyprofileImageCallback());
		ImageLoader.getInstance().displayImage(headIV, imageInfo);
	}
	
	
	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.no_sns_more_progres);
		progeressText = findViewById(R.id.progress_dialog_txt);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		widgetScroll = findViewById(R.id.widget_scroll);
		headLayout = findViewById(R.id.smain_person);
		
		//标题
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.settings);
		imtitle = findViewById(R.id.imtitle);
		
		switchlayout = findViewById(R.id.switchlayout);
		switchlayout.setVisibility(View.GONE);
		headIV = (ImageView) findViewById(R.id.my_Image);
		nameTV = (TextView) findViewById(R.id.my_name);
		onlineBTN = (Button) findViewById(R.id.onlineBTN);
		offlineBTN = (Button) findViewById(R.id.offlineBTN);
		imlayout = (LinearLayout) findViewById(R.id.imLayout);
		addLayout = findViewById(R.id.addLayout);
		addtips = findViewById(R.id.addtips);
		
		/**性别图标*/
		mSexImageView = (ImageView) findViewById(R.id.sex_img);
		
		/**留言管理*/
		mRlMessagesManagement = findViewById(R.id.rl_messages_management);
		/**隐私设置*/
		mRlSettingPrivacy = findViewById(R.id.rl_setting_privacy);
		/**安全设置*/
		mRlSettingSecurity = findViewById(R.id.rl_setting_security);
		/**余额查询*/
		mRlBalance = findViewById(R.id.rl_balance);
		/**关于*/
		mRlAbout = findViewById(R.id.rl_about); 
		/**退出**/
		signOutLayout = findViewById(R.id.setting_sign_out);
		
		moresplite = findViewById(R.id.moresplite);
		
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		// The extras may be missing, in which case the flag stays false. showLeftBtn below
		// re-applies the same state and also hides the button when the flag is false.
		if(getIntent() != null && getIntent().getExtras() != null){
			isConversationTag = getIntent().getExtras().getBoolean("ConversationPageTag");
			if(isConversationTag){
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(R.string.back);
			}
		}
		
		showLeftBtn();
	}
	
	/**
	 * 根据不同的连接和显示
	 */
	private void showLeftBtn(){
			// INVISIBLE rather than GONE keeps the button's space in the title bar.
			if(isConversationTag){
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(R.string.back);
			}else{
				leftBtn.setVisibility(View.INVISIBLE);
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Mirrors the registration in onResume, so no state callbacks arrive while paused.
		NotifyActionManager.getInstence().removeStateListener(this);
		isAction  = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the two receivers registered in onCreate.
		if (snycProfileReceiver != null)
			unregisterReceiver(snycProfileReceiver);
		if(profileBroadCastReceiver != null)
			unregisterReceiver(profileBroadCastReceiver);
		myProfile = null;
		
		// Open dialogs are dismissed here because Android reports a leaked window for dialogs
		// still showing when their activity is destroyed.
		if(logOutDialog != null)
		{
			if(logOutDialog.isShowing())
			{
				logOutDialog.dismiss();
			}
		}
		if(isLogOutDialog != null)
		{
			if(isLogOutDialog.isShowing()){
				isLogOutDialog.dismiss();
			}
		}
		
		if(mDialog != null)
		{
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		
		
		// Clears the listener field held by the XmppLogic singleton, so it no longer refers to
		// this destroyed screen.
		XmppLogic.getInstance().publishlistener = null;
	}

	
	private void toogleOffOrON(int type) {
		// Without an XMPP connection it only shows a toast; the buttons stay enabled and
		// isOnOrOffLoading is not set.
		if(!XmppManager.getInstance().isConnectedFlag())
		{
			Toast.makeText(RalroVikDroid.getContext(), R.string.error_http_disconnect	, Toast.LENGTH_SHORT).show();
		    return;
		}
		showProgressDialog();
		onlineBTN.setEnabled(false);
		offlineBTN.setEnabled(false);
		isOnOrOffLoading = true;
		// The same fixed list of six IM types is sent in both directions; only the 0 or 1 argument
		// differs.
		String[]imlist = {"googletalk","vkontakte.im", "mail.ru.im", "facebook.im", "odnoklassniki.im", "icq.im"};
		if(type == 0){
			XmppLogic.getInstance().XmppPushlishOnlineOrOffline(this, 0, Arrays.asList(imlist));
		}else{
			XmppLogic.getInstance().XmppPushlishOnlineOrOffline(this, 1, Arrays.asList(imlist));
		}
	}
		
	
	@Override
	public void actionSuccess(final ActionTypes action, String msg) {
		// LOGOUT leads to loginOut, IM_LOGOUT_XMPP to loginOutXMPP(true), and every other action
		// to a full list reload on a background thread.
		switch (action) {
		case LOGOUT:
			loginOut();
			break;
		case IM_LOGOUT_XMPP:
			loginOutXMPP(true);
			break;
		default:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// serviceTypes holds IMSERVICE, so the plain refresh branch runs; the progress
					// bar is hidden by the unconditional dismiss further down.
					final ThridServiceType[] serviceTypes ={ ThridServiceType.IMSERVICE };
					final List<ListItemEntity> allServices = getServices(ThridServiceType.ALL);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ThridServiceType.ALL == serviceTypes[0]) {
								widgetScroll.setVisibility(View.VISIBLE);
								refreshThirdService(allServices);
								dismissProgressDialog();
							} else {
								refreshThirdService(allServices);
							}
							int allsize = allServices.size();
							LogUtil.d(TAG, "all size = "+ allsize );
							// Exactly seven entries hide the add-account row and its tip; any
							// other count shows them.
							if(allsize  == 7){
								addLayout.setVisibility(View.GONE);
								addtips.setVisibility(View.GONE);
							}else{
								addLayout.setVisibility(View.VISIBLE);
								addtips.setVisibility(View.VISIBLE);
							}
							
							dismissProgressDialog();
							// Only bind and IM-logout results finish an online/offline request;
							// other actions leave the buttons disabled.
							if(isOnOrOffLoading){
								if(action == ActionTypes.IM_BIND_THIRD_ACCOUNT
										||action == ActionTypes.IM_LOGOUT_IM){
									onlineBTN.setEnabled(true);
									offlineBTN.setEnabled(true);
									isOnOrOffLoading = false;
								}
							}
							if(action == ActionTypes.IM_BIND_THIRD_ACCOUNT){
								LogUtil.d(TAG, "IM上线完毕");
							}else if(action == ActionTypes.IM_LOGOUT_IM){
								LogUtil.d(TAG, "IM下线完毕");
							}
						}
					});
				}
			}).start();
			break;
		}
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
	public void actionFailure(final ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		// Same routing as actionSuccess, except that an IM_LOGOUT_XMPP failure passes false, which
		// skips the "Leave" status change but still logs out.
		switch (action) {
		case LOGOUT:
			loginOut();
			break;
		case IM_LOGOUT_XMPP:
			loginOutXMPP(false);
			break;
		default:
			 new Thread(new Runnable() {
					@Override
					public void run() {
						final ThridServiceType[] serviceTypes ={ ThridServiceType.IMSERVICE };
						final List<ListItemEntity> allServices = getServices(ThridServiceType.ALL);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ThridServiceType.ALL == serviceTypes[0]) {
									widgetScroll.setVisibility(View.VISIBLE);
									refreshThirdService(allServices);
									dismissProgressDialog();
								} else {
									refreshThirdService(allServices);
								}
								LogUtil.d(TAG, "all size = "+ allServices .size());
								if(allServices .size() == 7){
									addLayout.setVisibility(View.GONE);
									addtips.setVisibility(View.GONE);
								}else{
									addLayout.setVisibility(View.VISIBLE);
									addtips.setVisibility(View.VISIBLE);
								}
								
								dismissProgressDialog();
								if(isOnOrOffLoading){
									if(action == ActionTypes.IM_BIND_THIRD_ACCOUNT
											||action == ActionTypes.IM_LOGOUT_IM){
										onlineBTN.setEnabled(true);
										offlineBTN.setEnabled(true);
										isOnOrOffLoading = false;
									}
								}
							}
						});
					}
				}).start();
			
			break;
		}
	}
	
	
	/**
	 * Only the first vararg element is kept, and type[0] is read without a check, so callers must
	 * pass at least one type.
	 */
	class LoadServicesThread extends Thread{
		
		ThridServiceType serviceType;
		List<ListItemEntity> allServices = new ArrayList<ListItemEntity>();
		LoadServicesThread(ThridServiceType ...type){
			this.serviceType = type[0];
		}
		
		@Override
		public void run() {
			LogUtil.d(TAG, ">>>>>>>>>>>>>>>load service<<<<<<<<<<<<<<");
			// Always loads the full list; serviceType only affects the UI step below.
			allServices = getServices(ThridServiceType.ALL);
			// The views may only be touched on the main thread, so the result is posted back with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(ThridServiceType.ALL == serviceType){
						widgetScroll.setVisibility(View.VISIBLE);
						refreshThirdService(allServices);
						dismissProgressDialog();
					}else{
						refreshThirdService(allServices);
					} 
					int allsize = allServices.size();
					LogUtil.d(TAG, "all size = "+ allsize );
					if(allsize ==7){
						addLayout.setVisibility(View.GONE);
						addtips.setVisibility(View.GONE);
					}else{
						addLayout.setVisibility(View.VISIBLE);
						addtips.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	

	/**
	 * 显示进度条
	 */
	private void showProgressDialog(){
		// The "dialog" is an inline progress bar plus text in the layout, toggled by visibility.
		progressBar.setVisibility(View.VISIBLE);
		progeressText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 取消进度条
	 */
	private void dismissProgressDialog(){
		progressBar.setVisibility(View.GONE);
		progeressText.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened from the conversation page, keys use default handling. Otherwise the first
		// Back press, not a repeat, starts the home-screen launcher intent instead of finishing
		// this activity and returns false.
		boolean r = true;
		if(isConversationTag)
		{
			r = super.onKeyDown(keyCode, event);
		}else
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		        Intent i = new Intent(Intent.ACTION_MAIN);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.addCategory(Intent.CATEGORY_HOME);
		        startActivity(i);
		        r = false;
		    }else
		    {
		    	r = super.onKeyDown(keyCode, event);
		    }
		}
		return r;
	}

	@Override
	public boolean setStatusChanged(final String imType, String status) {
		// IM-related status types reload with IMSERVICE, "snsloadsuccess" reloads with SNSSERVICE,
		// and any other type is ignored. The method always returns false.
		if("deafault".equals(imType)||"notice_offine".equals(imType)||
				SNSManager.IM_SET.contains(imType))
		{	
			ThridServiceType[] serviceTypes ={ ThridServiceType.IMSERVICE};
			new LoadServicesThread(serviceTypes).start();
		}else if("snsloadsuccess".equals(imType)){
			ThridServiceType[] serviceTypes ={ ThridServiceType.SNSSERVICE };
			new LoadServicesThread(serviceTypes).start();
		}
		return false;
	}
	
	/**
	 * 显示退出提示
	 */
	public Dialog exitDialog() {
		
		// Exit confirmation, opened from the options menu; it is separate from the sign-out
		// confirmation in createExitDialog.
		mDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.exit_title)
		.setMessage(R.string.exit_confirm)
		.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
						// The user-logout broadcast, the cleared login flag and the widget
						// sign-out broadcast are all sent before the background cleanup starts.
						logout(SettingsActivity.this);//登出服务器
						//发送用户注销的广播
						LogUtil.d(TAG, "send broadcast in myprofile : com.ralrovik.action.finish");
						Intent intent = new Intent();
						intent.setAction("com.ralrovik.action.finish");
						RalroVikDroid.getContext().sendBroadcast(intent);
						AASManager.getInstence().setLoginSucceed(false);
						
						// 通知桌面小部件登出
						Intent signout = new Intent();
						signout.setAction(SIGNOUT);
						sendBroadcast(signout);
						// Cleanup runs off the main thread: it resets the third-party connection
						// state, stops services, clears login data and destroys the merge logic.
						// It then sleeps one second, finishes, closes the entry database and ends
						// the process. An interrupt during the sleep only prints the trace and
						// continues.
						new Thread()
						{
							public void run()
							{
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
								stopAllServices();
								
								LoginUtils.clearLoginData();
								ContactMergeLogic.getInstance().deStroyInstance();
								try {
									sleep(1000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								finish();
								EntryDbHelper.getInstance(RalroVikDroid.getContext()).close();
								// The process is killed here, so nothing after these calls runs.
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}.start();
					}
				})
		.setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).create();
		return mDialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that repeated calls never add the exit item twice.
		menu.clear();
		menu.add(0, MENU_EXIT, 1, getString(R.string.exit_app)).setIcon(R.drawable.menu_bg_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case MENU_EXIT:
			exitDialog().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void createLogoutRunning(){
		// Not cancellable by the user; in this class, only onDestroy dismisses it.
		logOutDialog = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setView(LayoutInflater.from(this).inflate(R.layout.logout_dialog, null))
		.create();
		logOutDialog.show();
	}
	
	private Dialog createExitDialog(){
		mDialog = new AlertDialog.Builder(this)
		 .setTitle(R.string.delete_dialog_warning)
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setMessage(R.string.more_msg_log_ougt_czy)
         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog and the sign-out flag are set before the XMPP logout
				// request. Services are stopped and the IM list cleared right after, without
				// waiting for any result.
				createLogoutRunning();
				XmppManager.getInstance().setSignOutFlag(true);
				XmppManager.getInstance().logoutXmppServer(SettingsActivity.this);
				stopAllServices();
			    SNSManager.getInstence().clearImList();
			}
		}).create();
		return mDialog;
	}
	
	/**
	 * Shared by sign-out and exit: stops the IM and auto-sync services, cancels all onebox alarms
	 * and cancels the login flow's pending listen.
	 */
	public void stopAllServices(){
		//退出登录之后将所有的服务都停掉
		//停掉imService的方式
		Intent stopreceiverservice = new Intent(this, IMService.class);
		stopService(stopreceiverservice);
		//停止自动同步服务
		Intent stopAutoSync = new Intent(this, AutoSyncService.class);
		stopService(stopAutoSync);
		//取消定时提醒
		OneboxAlarmManager.getInstence().cancelAllAlarm();
		//将异步验证取消
		LoginFlowManager.getInstance(RalroVikDroid.getContext()).cancelListen();
	}
	
	private void loginOut() {
		//取消自动登录流程
		LoginFlowManager.getInstance(RalroVikDroid.getContext()).stopLoginFolw();
		LoginUtils.setLogOut(true);
		ImageLoader.getInstance().cleanCache();
		SnsIcoUtils.getInstance(RalroVikDroid.getContext()).clear();
		ContactImageInfoCache.getInstance().clear();
		UserLoginHistoryInfo loginInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
		if(loginInfo != null)
		{
			// The stored history entry keeps the user but loses the password and the auto-login
			// and remember-password flags.
			loginInfo.setPassword("");
			loginInfo.setAutoLogin(false);
			loginInfo.setRememberPsd(false);
			LoginDBHelper.getInstance(RalroVikDroid.getContext()).updataLoginHistoryNote(loginInfo);
		}
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
		// 退出进程的广播
		Intent intentbroadcast = new Intent();
		intentbroadcast.setAction("com.ralrovik.action.finish");
		sendBroadcast(intentbroadcast);
		AASManager.getInstence().setLoginSucceed(false);
		// 通知桌面小部件登出
		Intent signout = new Intent();
		signout.setAction(SIGNOUT);
		sendBroadcast(signout);
		AASManager.getInstence().resetAccountList();
		ContactMergeLogic.getInstance().resetAllAccount();
		Intent intent2 = new Intent();
		intent2.putExtra("isFromSignout", true);
		intent2.setClass(this, LoginActivity.class);
		startActivity(intent2);
	}
	
	private void loginOutXMPP(boolean flag){
		if(flag){
			// The "Leave" network status is set only when the XMPP logout succeeded; AASManager
			// logout and the PisaController stop flags apply in both cases.
			NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
		}
		AASManager.getInstence().logout(this);
		PisaController.getInstance().setBIsCancal(true);
		PisaController.getInstance().setBStopCompare(true);
	}
	
	/**
	 * Each field is non-null from creation until its confirm button is pressed. Each show method
	 * checks the other field, so the VK and OD notices never appear together; confirming one may
	 * then open the other.
	 */
	private AlertDialog vkdialog;
	private AlertDialog oddialog;
	private void showNotificationVkUnavailable() {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		if(builder != null){
			builder.setTitle(R.string.vkontakte_chat);
			builder.setMessage(R.string.vk_unavailable);
			builder.setPositiveButton(getString(R.string.comfirm),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming clears the stored VK request and marks it as shown, then offers
					// the OD notice if it is still pending.
					SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setVkUnavailableNotification(false);
					SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setVkVkHadShowNotification(true);
					vkdialog = null;
					boolean needShoeOdUnavailable = LoginFlowManager.getInstance(RalroVikDroid.getContext()).odNeedShowNotification();
					if(needShoeOdUnavailable){
						boolean hadOdShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getOdHadShowNotification();
						if(!hadOdShowNotification){
							showNotificationOd();
						}
					}
				}
			});
			// An existing vkdialog is reused, so on a repeat call the new builder is never used.
			// The dialog is shown only when not already showing and when no OD dialog is pending.
			if(vkdialog == null){
				vkdialog = builder.create();
				vkdialog.setCancelable(false);
			}
			if(vkdialog != null && !vkdialog.isShowing()){
				if(null == oddialog){
					vkdialog.show();
				}
			}
		}
	}
	
	private void showNotificationOd(){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setMessage(R.string.od_unavailable);
		builder.setPositiveButton(getString(R.string.comfirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Marks the OD notice as shown, then opens the VK notice if it is still
						// requested and has not been shown.
						SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setOdHadShowNotification(true);
						oddialog =  null;
						boolean needShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkUnavailableNotification();
						if(needShowNotification){
							boolean hadVkShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkHadShowNotification();
							if(!hadVkShowNotification){
								showNotificationVkUnavailable();
							}
						}
					}

				});
		// Same reuse rule as the VK notice: an existing oddialog is kept, and it is shown only
		// while vkdialog is null.
		if(oddialog == null){
			oddialog = builder.create();
			oddialog.setCancelable(false);
		}
		if(oddialog != null && !oddialog.isShowing()){
			if(null == vkdialog){
				oddialog.show();
			}
		}
	}
}
