/*
 * Launch screen that picks the app's first real screen once the entry database helper is ready. On
 * a first login it shows a waiting layout with a spinner; in every other case no content view is
 * set. If the helper singleton does not exist yet, a background thread opens it and then posts
 * BACK_DB to the handler; otherwise the handler runs BACK_DB at once. BACK_DB opens the user
 * guide, the main frame or the login screen, then finishes this activity. A progress dialog
 * appears only when the old database file exists and the new one does not, and PROGRESS messages
 * drive it.
 */
package com.ralrovik.ums.aas.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.CheckUpdate;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.File;

public class StartAvtivity extends BaseActivity {
	public static final String TAG = "StartAvtivity";
	private Button demonBtn;
	private ImageView rcsMainLogo;
	private View startWaittingRelativelayout;
	/**
	 * Message code handled by Myhandler; it means the database helper is ready and navigation can
	 * start.
	 */
	private static final int BACK_DB = 1;
	/**
	 * Public message code whose arg1 carries a progress value from 0 to MAX_PROGRESS for the
	 * database dialog.
	 */
	public static final int PROGRESS = 2;
	private ProgressBar probar;
	/**
	 * Cleared by initDialog when only the old database file is present; nothing in this class sets
	 * it back to true.
	 */
	public static boolean newdbExists = true;
	private ProgressDialog mProgressDialog;
	private static final int MAX_PROGRESS = 100;
	/**
	 * Static, so code outside this activity can post to it; each onCreate replaces it with a new
	 * handler bound to the new instance.
	 */
	public static Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtil.i(TAG, "onCreate......");
		// Only the first-login path inflates a layout, so startWaittingRelativelayout stays null
		// otherwise.
		if (SettingIpUtils.getInstance(RalroVikDroid.getContext())
				.isFirstLogin()) {
			setContentView(R.layout.start_waitting);
			startWaittingRelativelayout = findViewById(R.id.start_waitting_relativelayout);
			probar = (ProgressBar) findViewById(R.id.probar);
			probar.setVisibility(View.VISIBLE);

		}

		// Must exist before the thread below starts, because the thread posts to it; it is built
		// on the UI thread, so the messages it handles run there.
		mhandler = new Myhandler();
		// Runs before the database is opened, so the dialog is already showing if the old database
		// file is found.
		initDialog();
		if(EntryDbHelper.singleton == null){
			// open the database off the UI thread, then continue in the handler
			new Thread(new Runnable(){
				@Override
				public void run() {
					EntryDbHelper.getInstance(RalroVikDroid.getContext()).open();
					mhandler.sendEmptyMessage(BACK_DB);
					LogUtil.i(TAG, "singleton sendEmptyMessage......");
				}
			}).start();
		}else{
			// The helper is already open, so handleMessage is called directly and synchronously
			// instead of being queued; navigation and finish() happen inside onCreate.
			Message mes = Message.obtain();
            mes.what = BACK_DB;
            mhandler.handleMessage(mes);
			LogUtil.i(TAG, "sendEmptyMessage......");
		}
	}

	private void checkUpdate(){
		CheckUpdate post = new CheckUpdate();
		post.start(ActionHandlerListener.ActionTypes.CHECK_APK_VERSION);
	}

	/**
	 * Example: entryrcsbase.db missing and rcsbase.db present → newdbExists becomes false and a
	 * horizontal dialog with max 100 is shown. Any other combination leaves mProgressDialog unset.
	 */
	private void initDialog() {
		File newdatabaseFile = getDatabasePath("entryrcsbase.db");
		File olddatabaseFile = getDatabasePath("rcsbase.db");
		if (!newdatabaseFile.exists() && olddatabaseFile.exists()) {
			newdbExists = false;
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
			mProgressDialog.setTitle(R.string.backdb_title);
			mProgressDialog.setMessage(getString(R.string.backdb_msg));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(MAX_PROGRESS);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_DB:
				LogUtil.v(TAG, "SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin()"+SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin());
				// The inner check only guards resetting the flag; the guide launch and the
				// transition below run for every first login.
				if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin()) {
					if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin())
						SettingIpUtils.getInstance(RalroVikDroid.getContext()).setFirsrLogin(false);
							UserGuideActivity.actionToGuide(StartAvtivity.this, null, null, 2, getIntent());
							overridePendingTransition(-1, -1);			
				} else {
					boolean isShowMain = false;
					getIntent().getBooleanExtra("from_widget_flag", false);
					UserInfoModel user = AASManager.getInstence().getUserInfo();
					// The stored user counts as complete only when account, user id and password
					// are all non-empty.
					if (user != null
							&& !StringUtil.isNullOrEmpty(user.getUserAccount())
							&& !StringUtil.isNullOrEmpty(user.getUserid())
							&& !StringUtil.isNullOrEmpty(user.getPasswd())) {
						isShowMain = true;
					}
					LogUtil.d(TAG, "user " + isShowMain + " mainpad : "
							+ MainFrameActivity.loginSucced);
					// Launch actions are tested in a fixed order. Each matching branch resets the
					// action to INVALIDE_ACTION_LAUNCH, so the one-shot request is not reused on
					// the next start. The offline variant also asks the main frame to run
					// authentication.
					if (AASManager.getInstence().getLaunchAction() == Constants.LAUNCH_ACTION_MAINACTIVITY_ONLINE) {
						AASManager.getInstence().setLaunchAction(Constants.INVALIDE_ACTION_LAUNCH);
						Intent startIntent = new Intent(StartAvtivity.this,
								MainFrameActivity.class);
						startActivity(startIntent);
					} else if (AASManager.getInstence().getLaunchAction() == Constants.LAUNCH_ACTION_MAINACTIVITY_OFFLINE) {
						AASManager.getInstence().setLaunchAction(Constants.INVALIDE_ACTION_LAUNCH);
						Intent startIntent = new Intent(StartAvtivity.this,
								MainFrameActivity.class);
						AASManager.getInstence().setNeedAASInMainframe(true);
						startActivity(startIntent);
					} else if (AASManager.getInstence().getLaunchAction() == Constants.LAUNCH_ACTION_LOGINWAITTING) {
						LogUtil.d(TAG,
								"start activity : LAUNCH_ACTION_LOGINWAITTING ");
						AASManager.getInstence().setLaunchAction(Constants.INVALIDE_ACTION_LAUNCH);
						Intent intent = new Intent(StartAvtivity.this,
								LoginActivity.class);
						intent.putExtra("loginactivityneedwaitting",
								true);
						startActivity(intent);
						overridePendingTransition(-1, -1);
					} else if (MainFrameActivity.loginSucced && isShowMain) {
						AASManager.getInstence().setLaunchAction(Constants.INVALIDE_ACTION_LAUNCH);
						String pageIndex = getIntent().getStringExtra(
								"default_tag");
						LogUtil.d(TAG, " RalrovikWidget.WIDGET_DEFAULT_TAG "
								+ pageIndex + " is login success : "
								+ AASManager.getInstence().isLoginSucceed());
						if (!AASManager.getInstence().isLoginSucceed()) {
							AASManager.getInstence().setNeedAASInMainframe(
									true);
						}
						Intent startIntent = new Intent(StartAvtivity.this,
								MainFrameActivity.class);
						if (!StringUtil.isNullOrEmpty(pageIndex)) {
							startIntent.putExtra("default_tag",
									pageIndex);
						}
						startActivity(startIntent);
					} else {
						LoginActivity.actionLogin(StartAvtivity.this);
	                    overridePendingTransition(-1, -1);
					}
				}
				// Every BACK_DB branch ends here, so the launch screen never stays in the back
				// stack.
				if(!isFinishing()){
					finish();
				}
				break;
			case PROGRESS:
				// Example: arg1 = 40 sets the bar to 40 of 100; arg1 = 100 or more dismisses the
				// dialog.
				if (msg.arg1 >= MAX_PROGRESS) {
					mProgressDialog.dismiss();
				} else {
					mProgressDialog.setProgress(msg.arg1);
				}
			}

		}
	}

	private void initView() {
		demonBtn = (Button) findViewById(R.id.guide_btn);
		rcsMainLogo = (ImageView) findViewById(R.id.rcs_main_logo);
		String language = getResources().getConfiguration().locale
				.getLanguage();
		if ("ru".equals(language)) {
			rcsMainLogo.setBackgroundResource(R.drawable.login_loadingbg_logo_ru);
		} else {
			rcsMainLogo.setBackgroundResource(R.drawable.login_loadingbg_logo_ru);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy......");
		super.onDestroy();
		// Clears the waiting layout's background; this is a no-op when that layout was never
		// inflated.
		recycleBackgroundRes(startWaittingRelativelayout);
	}
	
	/**
	 * Resource id 0 removes the view's background drawable.
	 */
	public void recycleBackgroundRes(View viewBackground) {
        if (viewBackground != null) {
        	viewBackground.setBackgroundResource(0);
        }
    }

}
