/*
 * Shows the About screen with the app name, a fixed build label, the version name read from the
 * package manager, a decoded background image and buttons to go back or open the feedback screen.
 * The background bitmap is decoded in setLayoutBackground during initCom and recycled in
 * onDestroy, so the layout's background must stay the BitmapDrawable set here for the screen's
 * lifetime. Analytics start and stop are passed to GAHelper, and both ActionHandlerListener
 * callbacks are left empty.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.FeedBackActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.CheckUpdate;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class SettingAboutActivity extends BaseActivity implements ActionHandlerListener {
	
	private TextView aboutTxt = null, titleTxt = null;
	private Button backBtn;
	private TextView builderTxt;
	private TextView mversionTextView;
	private RelativeLayout settingAboutLay;
	private ImageView relaxationRcsLogo;
	private  CheckUpdate post;
	private Button mFeedBackButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about_ralrovik);
		initCom();
	}
	
	private void initCom() {
		aboutTxt = (TextView) findViewById(R.id.setting_about_rcs_txt);
		aboutTxt.setText(R.string.app_name);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		
		backBtn = (Button) findViewById(R.id.title_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		settingAboutLay = (RelativeLayout) findViewById(R.id.setting_about_lay);
		relaxationRcsLogo = (ImageView) findViewById(R.id.rcs_main_logo);
		// The bitmap is decoded by hand so that onDestroy can recycle it explicitly.
		setLayoutBackground(settingAboutLay, R.drawable.relaxation_aas_about_bg);
		relaxationRcsLogo.setBackgroundResource(R.drawable.relaxation_rcs_logo);
		
		titleTxt.setText(R.string.about_ralrovik_modify);
		builderTxt = (TextView)findViewById(R.id.rcs_waitting_logo);
		builderTxt.setText("(11516)");
		mversionTextView = (TextView)findViewById(R.id.setting_about_svn_version_txt);
		showVersion();
		mFeedBackButton = (Button) findViewById(R.id.feed_back_btn);
		mFeedBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingAboutActivity.this, FeedBackActivity.class);
				startActivity(intent);
			}
		});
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
	protected void onResume() {
		super.onResume();
		// Timing recorded under "About" is stopped each time the screen returns to the foreground.
		stopTiming("About");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBackgroundRes(settingAboutLay);
		if (post != null) {
			post.dismisspAllDialog();
			post.removeContext();
			post  = null;
		}
	}
	
	private void showVersion(){
		String version = getResources().getString(R.string.version);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pmInfo = pm.getPackageInfo(getPackageName(), 0);
			// Yields "<version label> <versionName>"; if the package lookup fails, the label alone
			// is shown.
			version = version + " " + pmInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mversionTextView.setText(version);
	}
	
	public void recycleBackgroundRes(View viewBackground) {
		// Casts the current background to BitmapDrawable, detaches it from the view and its
		// callback, then recycles its bitmap, which must not be drawn afterwards; a background of
		// any other type fails the cast.
		BitmapDrawable bd = (BitmapDrawable) viewBackground.getBackground();
		viewBackground.setBackgroundResource(0);
		bd.setCallback(null);
		bd.getBitmap().recycle();
	}
	
	public void setLayoutBackground(View viewBackground,int id) {
		Bitmap loginScrollBitmap = BitmapFactory.decodeResource(getResources(), id);
		BitmapDrawable loginScrollBg = new BitmapDrawable(getResources(), loginScrollBitmap);
		viewBackground.setBackgroundDrawable(loginScrollBg);
	}
	
	/**
	 * Both callbacks are empty, so reported action results have no effect on this screen.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,String errorMsg) {

	}

}
