/*
 * Lists the IM and SNS services the user has not yet linked, lets the user pick one, and carries
 * out the binding. Two worker threads build the IM and SNS lists off the UI thread and post
 * messages to mHandler, which redraws each section on the UI thread. Tapping an IM row opens
 * BindImAccountActivity. Tapping an SNS row asks SNSManager for a bind body; its URL is opened in
 * InnerBrowserActivity, and the returned code triggers a fetch of bind info. actionSuccess and
 * actionFailure receive the asynchronous results and share bindType, body, bindResult and
 * odProfile with the request that started each step, so only one SNS bind should be in flight at a
 * time.
 */
package com.ralrovik.ums.contact.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.ui.InnerBrowserActivity;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.ListItemEntity;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.sns.model.ThirdServiceBean;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CreateListItem;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BindBody;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the listener for SNSManager and OdnoklassnikiController calls, so bind and profile
 * results come back through actionSuccess and actionFailure.
 */
public class AddNewServiceActivity extends BaseActivity implements OnClickListener,ActionHandlerListener{

	/**
	 * Extra result code accepted only for the Twitter request in onActivityResult, where it is
	 * handled the same way as a successful return.
	 */
	private static final long TW_HASBIND_CODE = 200056L;
	/**
	 * Request codes passed to startActivityForResult, one per service opened in the inner browser;
	 * onActivityResult switches on them, so the values must stay distinct from ADD_EMAIL and
	 * BIND_IM_REQUEST.
	 */
	private static final int VKONAKTE = 0;
	private static final int ODNOKLASS = 1;
	private static final int FACEBOOK = 2;
	private static final int TWITTER = 3;
	private static final int ADD_EMAIL = 4;
	/**
	 * Request code used for both IM binding entry points: tapping an IM row and the Odnoklassniki
	 * profile path in actionSuccess.
	 */
	private static final int BIND_IM_REQUEST = 5;
	/**
	 * Message codes posted by the worker threads; only REFRESH_SNS_LIST and REFRESH_IM_LIST lead
	 * to a redraw in mHandler.
	 */
	private static final int REFRESH_IM_LIST = 20;
	private static final int REFRESH_SNS_LIST = 21;
	private static final int REFRESH_EMAIL_LIST = 22;

	private List<ListItemEntity> snsServiceEntity;
	private LinearLayout snsServiceLay;
	private LinearLayout emailServiceLay;
	private ProgressDialog progressDialog;
	private List<ListItemEntity> emailServiceEntity;
	/**
	 * Created just before getBindSnsInfo is called, then read in actionSuccess for
	 * GET_ALL_SNS_INFO, so it must not be replaced while that request is pending.
	 */
	private BindResult bindResult;
	/**
	 * Set when an SNS row is tapped and read by every later callback to decide which network the
	 * result belongs to; it stays null until the first SNS tap.
	 */
	private String bindType = null;
	private OdProfile odProfile;
	/**
	 * Filled in by SNSManager.bindAccount; the BIND_BODY callback reads its URL to open the login
	 * page.
	 */
	private BindBody body;

	private LinearLayout imServiceLay;
	private List<ListItemEntity> imServiceEntity;
	private TextView imServiceTitleTxt;
	private TextView snsServiceTitleTxt;
	private TextView emailTitleTxt;

	/**
	 * Written on worker threads and read on the UI thread after the matching refresh message
	 * arrives; each rebuild replaces the whole bean.
	 */
	private ThirdServiceBean imThirdBean;
	private ThirdServiceBean snsThirdBean;

	private ThirdServiceBean emailThirdBean;
	/**
	 * A single Intent reused for every inner-browser launch, so its class and extras are
	 * overwritten on each bind.
	 */
	private Intent mIntent;

	private boolean activityDestroyed = false;

	private Button titleLeftBtn;
	private TextView titleTxt;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_new_service_lay);
		mIntent = new Intent();
		// Views must exist before the two loaders start, because their refresh messages
		// immediately touch the section layouts and titles.
		initViews();
		initImThirdBean();
		initSnsThirdBean();
	}

	/**
	 * Builds the IM section from SNSManager.IM_LIST minus the types that are already bound. The
	 * service title is used as the key of every map, so two types with the same title would share
	 * one image and one attached type.
	 */
	private void initImThirdBean() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				imThirdBean = new ThirdServiceBean();
		
				List<String> unBindedImNameList = new ArrayList();
				ArrayList<String> allImServiceList = new ArrayList();
				// facebook.im and odnoklassniki.im are never offered here; actionSuccess links
				// them when the matching SNS bind succeeds.
				allImServiceList.addAll(SNSManager.IM_LIST);
				allImServiceList.remove("multifon.im");
				allImServiceList.remove("odnoklassniki.im");
				
				Map<String, Integer> unLinkedImImgMap = new HashMap<String, Integer>();
				Map<String, Object> unLinkedImAttachedInfoMap = new HashMap<String, Object>();
				if(allImServiceList.contains("facebook.im")){
				    allImServiceList.remove("facebook.im");
				}

				int size = allImServiceList.size();
				for (int i = 0; i < size; i++) {
					String imType = allImServiceList.get(i);
					// Only types that checkIsBingSNS reports as not bound are listed; if every IM
					// type is bound, the list is empty and showImService hides the section.
					if (!SNSManager.getInstence().checkIsBingSNS(imType)) {
						String title = SnsStatusUtils.getThirdServiceTitle(
								imType, AddNewServiceActivity.this);
						
						unBindedImNameList.add(title);
						unLinkedImImgMap.put(title,
								SNSManager.SNS_DRAWABLE_MAP.get(imType));
						// The attached info is the raw type string, which startAccountInfoActivity
						// later receives when the row is tapped.
						unLinkedImAttachedInfoMap.put(title,imType);
					}
				}
				imThirdBean.setLinkedSNS(unLinkedImImgMap);
				imThirdBean.setLinkedSNSName(unBindedImNameList);
				imThirdBean.setAttachedInfo(unLinkedImAttachedInfoMap);
				// The view update is left to mHandler, because this runs on a background thread
				// and cannot touch views.
				mHandler.sendEmptyMessage(REFRESH_IM_LIST);
			}
		}).start();

	}

	/**
	 * Same pattern as initImThirdBean, but over SNSManager.SNS_LIST with my_feeds left out. It is
	 * rerun after every GET_ALL_SNS_INFO result so that a newly bound network drops out of the
	 * list.
	 */
	private void initSnsThirdBean() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				snsThirdBean = new ThirdServiceBean();
				List<String> unBindedSnsNameList = new ArrayList();
				ArrayList<String> allSnsServiceList = new ArrayList();
				Map<String, Integer> unLinkedSnsImgMap = new HashMap<String, Integer>();
				Map<String, Object> unLinkedSnsAttachedInfoMap = new HashMap<String, Object>();
				allSnsServiceList.addAll(SNSManager.SNS_LIST);
				if (allSnsServiceList.contains("my_feeds")) {
					allSnsServiceList.remove("my_feeds");
				}
				
				int size = allSnsServiceList.size();
				for (int i = 0; i < size; i++) {
					String snsType = allSnsServiceList.get(i);
					if (!SNSManager.getInstence().checkIsBingSNS(snsType)) {
						String title = SnsStatusUtils.getThirdServiceTitle(snsType, AddNewServiceActivity.this);
						unBindedSnsNameList.add(title);
						unLinkedSnsImgMap.put(title,SNSManager.SNS_DRAWABLE_MAP.get(snsType));
						unLinkedSnsAttachedInfoMap.put(title, snsType);
					}
				}
				snsThirdBean.setLinkedSNS(unLinkedSnsImgMap);
				snsThirdBean.setLinkedSNSName(unBindedSnsNameList);
				snsThirdBean.setAttachedInfo(unLinkedSnsAttachedInfoMap);
				// Posts to mHandler so that showSnsService runs on the UI thread.
				mHandler.sendEmptyMessage(REFRESH_SNS_LIST);

			}
		}).start();
	}

	/**
	 * Runs only after an ADD_EMAIL result. Each domain in EMAIL_LIST serves as its own display
	 * name, image key and attached info.
	 */
	private void initEmailThirdBean() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				emailThirdBean = new ThirdServiceBean();
				List<EmailAccount> emailList = EmailConfigDbHelper
						.getInstance().queryAllEmail();
				// With five or more stored email accounts, the bean is left empty. For example,
				// with 4 accounts every domain is listed, but with 5 none are.
				if (emailList != null && emailList.size() >= 5) {
					Log.i("", "");
				} else {
					List<String> emailDomainList = new ArrayList();
					ArrayList<String> allEmailDomainList = new ArrayList();
					Map<String, Integer> emailDomainImgMap = new HashMap<String, Integer>();
					Map<String, Object> emailDomainAttachedInfoMap = new HashMap<String, Object>();

					allEmailDomainList.addAll(SNSManager.EMAIL_LIST);
					int size = allEmailDomainList.size();
					for (int i = 0; i < size; i++) {
						String emailDomain = allEmailDomainList.get(i);
						emailDomainList.add(emailDomain);
						emailDomainImgMap.put(emailDomain,
								SNSManager.SNS_DRAWABLE_MAP.get(emailDomain));
						emailDomainAttachedInfoMap.put(emailDomain,
								emailDomain);
					}
					emailThirdBean.setLinkedSNS(emailDomainImgMap);
					emailThirdBean.setLinkedSNSName(emailDomainList);
					emailThirdBean.setAttachedInfo(emailDomainAttachedInfoMap);
				
				}

				// Sent in both branches, so a refresh message follows every rebuild.
				mHandler.sendEmptyMessage(REFRESH_EMAIL_LIST);
			}

		}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so it is bound to the main looper and the show methods run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_SNS_LIST:
				showSnsService();
				break;
			case REFRESH_IM_LIST:
				showImService();
				break;
			case REFRESH_EMAIL_LIST:
				break;

			}
		}

	};

	

	/**
	 * Routes a tapped type: an empty or null type is ignored, IM types open the account form, and
	 * SNS types start an asynchronous bind whose answer arrives as BIND_BODY. A type found in
	 * neither list does nothing.
	 */
	private void startAccountInfoActivity(String snsType) {
		if (StringUtil.isNullOrEmpty(snsType)) {
			return;
		}
		// IM_LIST is checked first, so a type present in both lists is treated as IM.
		if (SNSManager.IM_LIST.contains(snsType)) {
			Intent intent = new Intent();
			intent.putExtra("sns_type", snsType);
			intent.setClass(this, BindImAccountActivity.class);
			startActivityForResult(intent, BIND_IM_REQUEST);
		} else if (SNSManager.SNS_LIST.contains(snsType)) {
			// A fresh body and bindType are set before the request, because the BIND_BODY callback
			// reads both.
			body = new BindBody();
			bindType = snsType;
			SNSManager.getInstence().bindAccount(this, body, snsType);
			showProgressDialog(getResources().getString(
					R.string.sns_innter_loading));
		}
	}

	/**
	 * Rebuilds the SNS section from scratch; removeAllViews prevents rows from piling up when it
	 * runs again after a bind.
	 */
	private void showSnsService() {
		snsServiceLay.removeAllViews();
		// A null bean, null name list or empty list hides both the title and the layout.
		if (snsThirdBean == null || snsThirdBean.getLinkedSNSName() == null
				|| snsThirdBean.getLinkedSNSName().size() <= 0) {
			snsServiceTitleTxt.setVisibility(View.GONE);
			snsServiceLay.setVisibility(View.GONE);
			return;
		}
		snsServiceLay.setVisibility(View.VISIBLE);
		snsServiceTitleTxt.setVisibility(View.VISIBLE);
		snsServiceEntity = new ArrayList<ListItemEntity>();
		for (int i = 0; i < snsThirdBean.getLinkedSNSName().size(); i++) {
			String itemName = snsThirdBean.getLinkedSNSName().get(i);
			// The Integer is unboxed to int, so every listed name needs an image entry; that comes
			// from SNS_DRAWABLE_MAP having a drawable for each type.
			int leftImg = snsThirdBean.getLinkedSNS().get(itemName);
			Object itemAttachedInfo = snsThirdBean.getAttachedInfo().get(
					itemName);
			ListItemEntity listItem = new ListItemEntity(itemName, leftImg,
					R.drawable.rcs_nextpage, "", itemAttachedInfo);
			snsServiceEntity.add(listItem);
		}
		// Each row uses the shared onclick listener, which passes the row tag to
		// startAccountInfoActivity.
		CreateListItem.setAdapter(this, R.layout.list_select_item,
				snsServiceLay, snsServiceEntity, onclick, true);
	}

	/**
	 * Mirror of showSnsService for the IM section, with the same hide-on-empty rule and the same
	 * need for an image entry for each name.
	 */
	private void showImService() {
		imServiceLay.removeAllViews();
		if (imThirdBean == null || imThirdBean.getLinkedSNSName() == null
				|| imThirdBean.getLinkedSNSName().size() <= 0) {
			imServiceTitleTxt.setVisibility(View.GONE);
			imServiceLay.setVisibility(View.GONE);
			return;
		}
		imServiceLay.setVisibility(View.VISIBLE);
		imServiceTitleTxt.setVisibility(View.VISIBLE);
		imServiceEntity = new ArrayList<ListItemEntity>();

		for (int i = 0; i < imThirdBean.getLinkedSNSName().size(); i++) {
			String itemName = imThirdBean.getLinkedSNSName().get(i);
			int leftImg = imThirdBean.getLinkedSNS().get(itemName);
			Object itemAttachedInfo = imThirdBean.getAttachedInfo().get(
					itemName);
			ListItemEntity listItem = new ListItemEntity(itemName, leftImg,
					R.drawable.rcs_nextpage, "", itemAttachedInfo);
			imServiceEntity.add(listItem);
		}
		CreateListItem.setAdapter(this, R.layout.list_select_item,
				imServiceLay, imServiceEntity, onclick, true);
	}

	/**
	 * Wires the title bar back button to this activity's onClick. The email title starts hidden
	 * because no email list is built at creation.
	 */
	private void initViews() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setText(R.string.back);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.add_service_title);
		titleTxt.setVisibility(View.VISIBLE);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setOnClickListener(this);

		imServiceLay = (LinearLayout) findViewById(R.id.im_service_lay);
		snsServiceLay = (LinearLayout) findViewById(R.id.sns_service_lay);
		emailServiceLay = (LinearLayout) findViewById(R.id.email_service_lay);
		imServiceTitleTxt = (TextView) findViewById(R.id.imtitletxt);
		snsServiceTitleTxt = (TextView) findViewById(R.id.snstitletxt);
		emailTitleTxt = (TextView) findViewById(R.id.add_email_txt);
		emailTitleTxt.setVisibility(View.GONE);

	}

	/**
	 * Safe to call repeatedly: it does nothing when no dialog exists or it is already hidden.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Reuses one dialog for the whole activity. Calling it while the dialog is showing only
	 * updates the message, and setCancelable(false) means only dismissProgress closes it.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Only String tags are used; rows with any other tag, or none, are ignored.
	 */
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof String) {
				startAccountInfoActivity((String) v.getTag());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		this.stopTiming("AddServices");
	}

	/**
	 * For the browser request codes, the outcome comes from the "resultCode" long extra rather
	 * than the resultCode parameter. A null Intent leaves it at 0, which none of the cases accept,
	 * so the bind error toast is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		long backCode = 0;
		if (data != null) {
			backCode = data.getLongExtra("resultCode", 0);
		}

		// request codes are the SNS types opened in the inner browser
		switch (requestCode) {
		case VKONAKTE:

			// On an accepted code, a new bindResult is created and bind info is requested; the
			// answer returns as GET_ALL_SNS_INFO. Vkontakte accepts one more code than the other
			// networks.
			if (200001L == backCode
					|| 200064L == backCode
					|| 200076L == backCode) {
				bindResult = new BindResult();
				showProgressDialog(getString(R.string.sns_get_info));
				SNSManager.getInstence().getBindSnsInfo(this, bindResult);
			} else
				Toast.makeText(this, getString(R.string.sns_bind_default_error),
						Toast.LENGTH_SHORT).show();

			break;
		case ODNOKLASS:
			if (200001L == backCode
					|| 200076L == backCode) {
				bindResult = new BindResult();
				SNSManager.getInstence().getBindSnsInfo(this, bindResult);
				showProgressDialog(getString(R.string.sns_get_info));
			} else
				Toast.makeText(this, getString(R.string.sns_bind_default_error),
						Toast.LENGTH_SHORT).show();

			break;
		case FACEBOOK:
			if (200001L == backCode
					|| 200076L == backCode) {
				bindResult = new BindResult();
				SNSManager.getInstence().getBindSnsInfo(this, bindResult);
				showProgressDialog(getString(R.string.sns_get_info));

			} else
				Toast.makeText(this, getString(R.string.sns_bind_default_error),
						Toast.LENGTH_SHORT).show();
			break;
		case TWITTER:
			if (200001L == backCode
					|| 200076L == backCode) {
				bindResult = new BindResult();
				SNSManager.getInstence().getBindSnsInfo(this, bindResult);
				showProgressDialog(getString(R.string.sns_get_info));

			} else if (AddNewServiceActivity.TW_HASBIND_CODE == backCode) {
				bindResult = new BindResult();
				SNSManager.getInstence().getBindSnsInfo(this, bindResult);
				showProgressDialog(getString(R.string.sns_get_info));
			} else {
				Toast.makeText(this, getString(R.string.sns_bind_default_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Rebuilds the email bean whatever the result code; the resulting message does not redraw
		// a section.
		case ADD_EMAIL:
			initEmailThirdBean();

			break;
		// Refreshes the IM list only when the form reports isbind true. A missing Intent or false
		// leaves the list as it was.
		case BIND_IM_REQUEST:
			if (data != null) {
				boolean bindRes = data
						.getBooleanExtra("isbind", false);
				if (bindRes) {
					initImThirdBean();
				}

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	

	

	/**
	 * The flag makes late SNS callbacks return early instead of touching a finished activity.
	 * Dismissing avoids leaking the dialog window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDestroyed = true;
		dismissProgress();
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
	 * Continues each bind step: BIND_BODY opens the login page, GET_ALL_SNS_INFO finishes the
	 * bind, OD_GET_PROFILE hands the Odnoklassniki user name to the IM form, and
	 * IM_BIND_THIRD_ACCOUNT stores the facebook.im account.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		if (activityDestroyed) {
			return;
		}
		switch (action) {
		case GET_ALL_SNS_INFO:
			dismissProgress();
			// A null info list skips both toasts, but the SNS list is still rebuilt below.
			if (bindResult.getBindInfos() != null) {

				LoginFlowManager.getInstance(RalroVikDroid.getContext())
						.setBindList(bindResult);
				// Rechecks the bound state after setBindList, so success means the network now
				// shows as bound.
				if (SNSManager.getInstence().checkIsBingSNS(bindType)) {
					// A Facebook bind also links facebook.im and starts an XMPP OAuth bind with
					// the current user account and id, passing this activity along.
					if ("facebook".equals(bindType)) {
						SNSManager.getInstence().addLinkedService(
								"facebook.im");
						XmppManager.getInstance().bind3rdAccountOauth(
								AddNewServiceActivity.this,
								AASManager
										.getInstence()
										.getUserInfo()
										.getUserAccount(),
								AASManager
										.getInstence()
										.getUserInfo()
										.getUserid(),
								"",
								"facebook.im-connector.com");
					}
					if ("odnoklassniki".equals(bindType)) {
						SNSManager.getInstence().addLinkedService(
								"odnoklassniki.im");
					}
					int tipsResId = SNSManager.SNS_STRING_MAP.get(bindType);
					Toast.makeText(this, getString(R.string.sns_bind_ok), Toast.LENGTH_SHORT).show();
					// Sets the pre_ and next_ URL entries for this network to null in SnsIcoUtils.
					SnsIcoUtils.getInstance(RalroVikDroid.getContext())
							.setUrlByUserid("pre_" + bindType, null);
					SnsIcoUtils.getInstance(RalroVikDroid.getContext())
							.setUrlByUserid("next_" + bindType, null);
					NotifyActionManager.getInstence().changStatus(bindType, SnsStatusUtils.getOfflinePresence());
					// Asks AutoSyncService to fetch friends for this network only. The type_list
					// extra is a list that wraps one list holding just bindType.
					Intent intent = new Intent(this, AutoSyncService.class);
					intent.putExtra("OPERATION",
							"com.ralrovik.sns.service.GET_FRIENDS");
					Bundle bundle = new Bundle();
					ArrayList typeLists = new ArrayList();
					ArrayList<String> typeList = new ArrayList<String>();
					typeList.add(bindType);
					typeLists.add(typeList);
					bundle.putParcelableArrayList("type_list",
							typeLists);
					intent.putExtras(bundle);
					startService(intent);
				} else {
					// On failure, the toast names the network. For any other bindType the name is
					// empty, so only the failure text shows.
					String type = "";
					if ("facebook".equals(bindType)) {
						type = getString(R.string.sns_facebook);

					} else if ("twitter".equals(bindType)) {
						type = getString(R.string.sns_twitter);
					} else if ("vkontakte".equals(bindType)) {
						type = getString(R.string.vkon);
					} else if ("odnoklassniki".equals(bindType)) {
						type = getString(R.string.sns_odn);
					}
					Toast.makeText(RalroVikDroid.getContext(),
							type + " " + getString(R.string.sns_bind_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

			// Runs after both success and failure, so the SNS section always reflects the latest
			// bound state.
			initSnsThirdBean();
			MixHelper.refreshMenu();
			// For Odnoklassniki, the profile is fetched whether or not the check above passed; the
			// result arrives as OD_GET_PROFILE.
			if ("odnoklassniki".equals(bindType)) {
				odProfile = new OdProfile();
				OdnoklassnikiController.getInstance().getProfileById(this,
						odProfile, null);
				showProgressDialog(getString(R.string.sns_innter_loading));
			}

			break;
		// Answer to bindAccount. The body URL is opened in the inner browser, using the request
		// code that matches the network so that onActivityResult can tell the networks apart. The
		// progress dialog shown when the row was tapped is closed here.
		case BIND_BODY:
			if ("facebook".equals(bindType)) {
				String url = body.getUrl();
				mIntent.setClass(AddNewServiceActivity.this,
						InnerBrowserActivity.class);
				mIntent.putExtra("sns_type",
						getString(R.string.sns_facebook));
				mIntent.putExtra("url", url);
				startActivityForResult(mIntent, FACEBOOK);
				dismissProgress();
			} else if ("twitter".equals(bindType)) {
				String urlTwitter = body.getUrl();
				mIntent.setClass(AddNewServiceActivity.this,
						InnerBrowserActivity.class);
				mIntent.putExtra("sns_type",
						getString(R.string.sns_twitter));
				mIntent.putExtra("url", urlTwitter);
				startActivityForResult(mIntent, TWITTER);
				dismissProgress();
			} else if ("odnoklassniki".equals(bindType)) {
				String urlOd = body.getUrl();
				mIntent.setClass(AddNewServiceActivity.this,
						InnerBrowserActivity.class);
				mIntent.putExtra("sns_type",
						getString(R.string.sns_odn));
				mIntent.putExtra("url", urlOd);
				startActivityForResult(mIntent, ODNOKLASS);
				dismissProgress();
			} else if ("vkontakte".equals(bindType)) {
				String urlOd = body.getUrl();
				mIntent.setClass(AddNewServiceActivity.this,
						InnerBrowserActivity.class);
				mIntent.putExtra("sns_type",
						getString(R.string.vkon));
				mIntent.putExtra("url", urlOd);
				startActivityForResult(mIntent, VKONAKTE);
				dismissProgress();
			}

			break;
		// Needs odProfile from the Odnoklassniki branch above. A null person, or a URL with no
		// slash, ends the flow silently.
		case OD_GET_PROFILE:
			dismissProgress();
			OdPerson person = odProfile.getPerson();
			if (person != null) {
				String url = person.getProfileUrl();
				if (!StringUtil.isNullOrEmpty(url) && url.contains("/")) {
					// Takes the text after the last slash. For example, "a/b/c" gives "c", and a
					// URL ending in a slash gives an empty name.
					String username = url.substring(url.lastIndexOf("/") + 1);
					UserImAccountInfo userOdAccountInfo = new UserImAccountInfo();
					userOdAccountInfo.setImAccount(username);
					userOdAccountInfo.setImType("odnoklassniki.im");
					userOdAccountInfo.setAutoSignIn(true);
					// Stores the name as an auto sign-in odnoklassniki.im account before opening
					// the form, which receives it as od_account.
					ThirdServiceUserAccountDbHelper.getInstance(
							RalroVikDroid.getContext())
							.insertOrUpdateThirdAccount(userOdAccountInfo);

					Intent intent = new Intent();
					intent.putExtra("sns_type",
							"odnoklassniki.im");
					intent.putExtra("od_account", username);
					intent.setClass(AddNewServiceActivity.this,
							BindImAccountActivity.class);
					startActivityForResult(intent, BIND_IM_REQUEST);

				}
			}

			break;

		// Stores facebook.im under the Facebook user id from AASManager, with connect service set
		// to true. The failure case below stores the same record with it set to false.
		case IM_BIND_THIRD_ACCOUNT:
			UserImAccountInfo userAccountInfo = new UserImAccountInfo();
			userAccountInfo.setImType("facebook.im");
			userAccountInfo.setAutoSignIn(true);
			userAccountInfo.setConnectService(true);
			userAccountInfo.setImAccount(AASManager.getInstence()
					.getFacebookUserId());
			ThirdServiceUserAccountDbHelper.getInstance(null)
					.insertOrUpdateThirdAccount(userAccountInfo);
			break;
		default:
			break;
		}

	}

	/**
	 * Mostly closes the progress dialog; only BIND_BODY tells the user why. Timeouts and
	 * disconnects get the network message, and other errors, including a null type, get the
	 * default one.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		if (activityDestroyed) {
			return;
		}
		switch (action) {
		case GET_ALL_SNS_INFO:
			dismissProgress();
			break;
		case BIND_BODY:
			dismissProgress();
			if (errorType != null
					&& (ErrorTypes.ERROR_HTTP_TIMEOUT == errorType || ErrorTypes.ERROR_HTTP_DISCONNECT == errorType)) {
				Toast.makeText(this,
						getString(R.string.sns_bind_nework_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.sns_bind_default_error),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case OD_GET_PROFILE:
			dismissProgress();

			break;
		case IM_BIND_THIRD_ACCOUNT:
			UserImAccountInfo userAccountInfo = new UserImAccountInfo();
			userAccountInfo.setImType("facebook.im");
			userAccountInfo.setAutoSignIn(true);
			userAccountInfo.setConnectService(false);
			userAccountInfo.setImAccount(AASManager.getInstence()
					.getFacebookUserId());
			ThirdServiceUserAccountDbHelper.getInstance(null)
					.insertOrUpdateThirdAccount(userAccountInfo);

			break;

		default:
			break;
		}

	}

	/**
	 * Handles only the title bar back button, which closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}

	}

}
